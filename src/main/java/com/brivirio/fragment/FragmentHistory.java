package com.brivirio.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.activity.BookDetailActivity;
import com.brivirio.activity.MenuDetailActivity;
import com.brivirio.adapter.HistoryListAdapter;
import com.brivirio.data.HistoryData;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.util.UDebug;
import com.jijon.util.UFile;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows the downloaded-book history built from JSON pages collected in jarrData, hides books whose
 * per-book preference is false, and shows and deletes the files under the app's external files
 * directory.
 */
public class FragmentHistory extends Fragment implements HistoryListAdapter.OnItemClickListener {
    private final String TAG = FragmentHistory.class.getSimpleName();

    // 현재 Activity
    private MenuDetailActivity activity;
    // Glide
    private RequestManager mGlide;
    // 전체 사용량 보여주는 화살표
    private LinearLayout lay_size;
    // 사용량
    private TextView tv_ressize;
    // 삭제 버튼
    private RelativeLayout lay_delete;
    // 히스토리 데이터 리스트
    private ArrayList<HistoryData> mList = new ArrayList<>();
    // 히스토리 JSON 값을 담음
    private JSONArray jarrData = new JSONArray();
    // 메인 리스트
    private RecyclerView rvFrame;
    // 아답터
    private HistoryListAdapter mHistoryListAdapter;
    // 리스트뷰 레이아웃 매니저
    private LinearLayoutManager mLayoutManager;
    // 비어있을때 등록된 책이 없습니다 보여주는 화면
    private RelativeLayout lay_nodata;
    // 파일 사이즈
    private long fileSize = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreateView");
        // The hosting activity must be a MenuDetailActivity, or this cast throws.
        activity = (MenuDetailActivity) getActivity();
        mGlide = Glide.with(activity);

        View v = inflater.inflate(R.layout.fragment_history, container, false);
        initDisplay(v);
        setAllSizeDisplay();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is rebuilt from jarrData on every resume, so a per-book preference changed on
        // another screen takes effect when this screen returns.
        setList();
        // Usage is measured again because files may have been added or removed while another
        // screen was in front.
        setAllSizeDisplay();
    }

    /**
     * 화면을 초기화 한다.
     *
     * @param v View
     */
    private void initDisplay(View v) {
        // 전체 사용량 보여주는 화살표
        lay_size = (LinearLayout) v.findViewById(R.id.lay_size);
        // 사용량
        tv_ressize = (TextView) v.findViewById(R.id.tv_ressize);
        // 삭제 버튼
        lay_delete = (RelativeLayout) v.findViewById(R.id.lay_delete);
        // 전체 삭제 버튼
        lay_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File dir = activity.getExternalFilesDir(null);
                if (dir != null)
                    new DeleteTask().execute(new File(dir.getPath()));
            }
        });

        // 레이아웃 메니저
        mLayoutManager = new LinearLayoutManager(getContext());

        // 비어있을때 등록된 책이 없습니다 보여주는 화면
        lay_nodata = (RelativeLayout) v.findViewById(R.id.lay_nodata);
        // 메인 리스트
        rvFrame = (RecyclerView) v.findViewById(R.id.rv_fragment_recyclerview);
        // 메인 리스트 레이아웃 메니져 셋팅
        rvFrame.setLayoutManager(mLayoutManager);
        rvFrame.setHasFixedSize(true);
        // 리스트 스크롤 이벤트
        rvFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // count is the last index, not the size. With 30 items, count is 29, and more
                // history is requested once the last fully visible position passes 19. count > 0
                // means at least two items. This runs on every scroll callback, so sendHistoryAdd
                // can be called many times for the same page.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 마지막위치 알아내기.
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // 아답터 정보 가져오기
                RecyclerView.Adapter ad = recyclerView.getAdapter();
                // 총 아이템 갯수
                int count = ad.getItemCount() - 1;

                // 2개 이상이 있을때 부터 작동하도록 한다
                if (count > 0)
                    // 10개 정도 남았을때 부터 부가 데이터를 가져오도록 한다.
                    if (lastVisibleItemPosition > count - 10)
                        // 리스트 추가
                        activity.sendHistoryAdd();
            }
        });

        // 아답터가 없다면 아답터를 생성한다
        if (mHistoryListAdapter == null) {
            // The adapter is built only once, with mList. setList later clears and refills that
            // same list in place.
            mHistoryListAdapter = new HistoryListAdapter(activity, mGlide, mList);
            mHistoryListAdapter.setOnItemClickListener(this);
            rvFrame.setAdapter(mHistoryListAdapter);
        }
    }

    /**
     * 데이터를 만들어서 리스트로 보여 준다
     */
    public void setList() {
        // Rebuilt from scratch each time, because jarrData holds every page received so far.
        mList.clear();

        try {
            // jsondata를 보기 쉽게 joblist형태로 저장
            for (int i = 0; i < jarrData.length(); i++) {
                HistoryData data = new HistoryData();
                // The filter key is pref_book_history followed by the book ID. Its default is
                // true, so a book is listed unless that preference was explicitly set to false.
                data.setData(jarrData.getJSONObject(i));

                // 필터 작업을 한다.
                if (UPreferences.getBoolean(activity, getString(R.string.pref_book_history) + data.strBookID, true))
                    mList.add(data);
            }

            // list새로 갱신된 정보 넣어주기
            mHistoryListAdapter.reload(mList);
            // An empty result, including one where every book is filtered out, replaces the list
            // with the no-data view.
            if (mList.size() == 0) {
                // 아이템 갯수가 없다면 xml에 등록된 비어있는 화면을 보여 준다
                rvFrame.setVisibility(View.GONE);
                lay_nodata.setVisibility(View.VISIBLE);
            } else {
                rvFrame.setVisibility(View.VISIBLE);
                lay_nodata.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // 예외처리 발생시 activity 종료
            activity.finish();
        } // catch
    }

    /**
     * JSONArray형태로 데이터를 넘겨 받는다
     *
     * @param _jarr JSONArray
     */
    public void setData(JSONArray _jarr) {
        // 리스트 정보 갱신
        for (int i = 0; i < _jarr.length(); i++) {
            try {
                // Pages are appended, never replaced, so jarrData keeps growing for the life of
                // the fragment. An element that cannot be read is skipped and the rest are still
                // added.
                jarrData.put(_jarr.get(i));
            } catch (JSONException e) {
            }
        }

        setList();
    }

    @Override
    public void onItemClick(int type, int message, int position) {
        // 클릭 리스너
        switch (type) {
            case 1:
                switch (message) {
                    case 0:
                        // Delete and open both index the filtered list. Delete reads through the
                        // adapter, open reads mList directly, and both rely on the two holding the
                        // same rows.
                        HistoryData data = (HistoryData) mHistoryListAdapter.getItem(position);

                        // 삭제 버튼을 눌렀을때
                        new DeleteTask().execute(new File(UDefine.BASE_PATH(activity, data.strBookID)));
                        break;
                    case 1:
                        // 이미지 버튼을 눌렀을때
                        String strBookID = mList.get(position).strBookID;
                        // Book상세 갈수 있도록 처리한다
                        Intent intent = new Intent(activity, BookDetailActivity.class);
                        intent.putExtra(getString(R.string.extra_bookid), strBookID);
                        startActivity(intent);
                        // The popup animation must be set right after startActivity to apply to
                        // that transition.
                        activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                        break;
                }
                break;
        }
    }

    /**
     * 전체 사용량을 보여 준다
     */
    private void setAllSizeDisplay() {
        // lay_size is null until initDisplay has run.
        if (lay_size != null) {
            // 전체 사용량
            String strAllSize = getAllFileSize();
            // 전체 사용량을 보여 준다
            if (TextUtils.isEmpty(strAllSize))
                lay_size.setVisibility(View.GONE);
            else {
                lay_size.setVisibility(View.VISIBLE);
                // 사용량
                tv_ressize.setText(UUtil.getString(activity, R.string.display_allsize, strAllSize));
            }
        }
    }

    /**
     * 전체 사용량 구하여 문자열로 리턴 한다
     *
     * @return 전체 사용량
     */
    private String getAllFileSize() {
        // Reset here because checkDirectorySize adds into the field. The bytes are first cut to
        // whole KB, then divided by 1024. For example, 1,572,864 bytes gives 1536 KB and 1.50 MB,
        // shown as "1.50". Under 1 KB total gives 0, which returns "" and hides the row.
        fileSize = 0;
        // 파일 사이즈
        float mega = 0;

        // Without external storage there is nothing to measure, and the size row is hidden.
        if (activity.getExternalFilesDir(null) == null)
            return "";

        // 폴더 사용량 가져오기
        checkDirectorySize(new File(activity.getExternalFilesDir(null).getPath()));

        // 변환 한다. (KB 단위는 정수로 자른다)
        mega = (fileSize / 1024L) / 1024.0F;

        // 문자열 변환
        if (mega > 0)
            return String.format("%.2f", mega);
        else
            return "";
    }

    /**
     * 폴더 사용량 가져오기
     */
    private void checkDirectorySize(File file) {
        // 정해진 폴더 아래에 있는 파일리스트를 구함
        if (file.isDirectory()) {
            // 디렉토리면 하위 디렉토리 탐색
            for (File fk : file.listFiles())
                checkDirectorySize(fk);
        } else {
            // 파일 용량 후산
            fileSize += file.length();
        }
    }

    /**
     * Deletes one file or directory off the main thread. The result is false only when
     * UFile.deleteFile throws.
     */
    public class DeleteTask extends AsyncTask<File, Boolean, Boolean> {
        private File item;

        @Override
        protected Boolean doInBackground(File... params) {
            try {
                item = params[0];
                UFile.deleteFile(item);
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 전체 갱신
            mHistoryListAdapter.notifyDataSetChanged();

            if (result) {
                Util.showToast(activity, R.string.toast_res_delete);
                // 리스트 정보 갱신
                setAllSizeDisplay();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
