/*
 * Shows a paged list of either coin use history or coin charge history inside CoinUseInfoActivity.
 * setData picks the mode before the view is built, and initDisplay then sets the column titles,
 * attaches the matching adapter and requests page 1. Scrolling near the end of the list requests
 * the next page through HttpMultiTask, tagged 19 for use or 18 for charge. onHttpResult decodes
 * the reply, appends the parsed rows to the adapter for that tag, or shows an error dialog whose
 * OK button closes the activity. isSend, isLastList and nNextPageIndex are shared by the request
 * and response paths, so only one request is sent at a time and paging stops after the last page.
 */
package com.brivirio.fragment;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.CoinUseInfoActivity;
import com.brivirio.adapter.CoinChargeInfoListAdapter;
import com.brivirio.adapter.CoinUseInfoListAdapter;
import com.brivirio.data.CoinChargeData;
import com.brivirio.data.CoinUseData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own dialog click listener and HTTP result listener, so dialog buttons arrive in
 * onClick and server replies arrive in onHttpResult.
 */
public class FragmentCoinUseInfo extends Fragment implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener
{
    private final String TAG = FragmentCoinUseInfo.class.getSimpleName();



    private ListView lv_coin;

    private CoinUseInfoListAdapter mCoinUseInfoListAdapter;
    private CoinChargeInfoListAdapter mCoinChargeInfoListAdapter;

    private CoinUseInfoActivity activity;

    private UDialog mUDialog;

    /**
     * Page number to request next; each send stores the requested index plus one, so after page 1
     * is requested it holds 2.
     */
    private int nNextPageIndex;
    /**
     * True from the moment a request is sent until its reply has been handled, so the frequent
     * onScroll callbacks cannot start duplicate requests.
     */
    private boolean isSend;
    /**
     * Once true, no further page is requested; it is set by a short page or by a parse failure
     * after the first page.
     */
    private boolean isLastList;

    /**
     * 1 selects use history and any other value selects charge history; it must be set through
     * setData before onCreateView runs.
     */
    private int nType;

    /* Dialog Type */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_NO_DATA = 4;

    /**
     * Remembers which dialog is showing so onClick knows how to react to its button.
     */
    private int nDialogType;

    /**
     * Backing lists handed to the two adapters, which append to them as pages arrive.
     */
    private ArrayList<CoinUseData> mUseList = new ArrayList<CoinUseData>();
    private ArrayList<CoinChargeData> mChargeList = new ArrayList<CoinChargeData>();

    /**
     * onCreateView 프래그먼트가 생성될 때 수행되는 콜백 메소드.
     * 메소드 안에서는 프래그먼트에 보여질 뷰객체를 생성하고 컨트롤 초기화 등의 작업을 한다.
     *
     * @param inflater LayoutInflater 레이아웃 설정 정보를 메모리에 올리는 객체
     * @param container 레이아웃을 감싸는 부모 객체
     * @param savedInstanceState Bundle 저장된 액티비티 상태 정보
     * @return View 프래그먼트에 보여질 뷰
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        UDebug.debug(TAG, "onCreateView");

        // The cast requires the host to be CoinUseInfoActivity; any other host throws
        // ClassCastException here.
        activity = (CoinUseInfoActivity) getActivity();
        mUDialog = new UDialog(activity, true);
        mUDialog.setUDialogClickListener(this);

        View view = inflater.inflate(R.layout.fragment_coinuseinfo, container, false);

        initDisplay(view);

        return view;
    }

    /**
     * initDisplay 컨트롤들의 초기화 작업을 수행
     *
     * @return void
     */
    private void initDisplay(View view)
    {
        lv_coin = (ListView)view.findViewById(R.id.lv_coin);
        lv_coin.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                //리스트 끝에 가까워지면 다음 페이지를 요청
                if(totalItemCount > 0 && firstVisibleItem + visibleItemCount > totalItemCount - 10)
                {
                    sendAdd();
                }
            }
        });
        mCoinUseInfoListAdapter = new CoinUseInfoListAdapter(activity, mUseList); //코인 사용 금액 리스트의 어댑터 생성
        mCoinChargeInfoListAdapter = new CoinChargeInfoListAdapter(activity, mChargeList); //코인 충전 금액 리스트의 어댑터 생성

        TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
        TextView tv_coin = (TextView)view.findViewById(R.id.tv_coin);
        TextView tv_lips = (TextView)view.findViewById(R.id.tv_lips);
        TextView tv_type = (TextView)view.findViewById(R.id.tv_type);

        if(nType == 1) //코인 사용 내역을 클릭했을 때
        {
            tv_title.setText(UUtil.getString(activity, R.string.use_title));
            tv_coin.setText(UUtil.getString(activity, R.string.use_count_coin_title));
            tv_lips.setText(UUtil.getString(activity, R.string.use_count_lips_title));
            tv_type.setText(UUtil.getString(activity, R.string.use_type_title));

            // Requests page 1 before the adapter is attached, which leaves nNextPageIndex at 2.
            sendCoinUseList(1);
            lv_coin.setAdapter(mCoinUseInfoListAdapter);
        }
        else //코인 충전 내역을 클릭했을 때
        {
            tv_title.setText(UUtil.getString(activity, R.string.charge_title));
            tv_coin.setText(UUtil.getString(activity, R.string.charge_coin_count_title));
            tv_lips.setText(UUtil.getString(activity, R.string.charge_lips_count_title));
            tv_type.setText(UUtil.getString(activity, R.string.charge_type_title));

            sendCoinChargeList(1);
            lv_coin.setAdapter(mCoinChargeInfoListAdapter);
        }
    }

    /**
     * setData 액티비티에서 전달받은 데이터를 설정
     *
     * @param nType int
     * @return void
     */
    public void setData(int nType)
    {
        // initDisplay reads this value, so calling it after the view exists has no effect on the
        // titles or the adapter.
        this.nType = nType;
    }

    /**
     * sendAdd 리스트 뷰의 스크롤이 발생되었을 때 인덱스값을 변경하여 내역들을 요청한다.
     *
     * @return void
     */
    private void sendAdd()
    {
        // Uses the stored next page number, so each call asks for the page after the last one
        // requested.
        if(nType == 1)
        {
            sendCoinUseList(nNextPageIndex);
        }
        else
        {
            sendCoinChargeList(nNextPageIndex);
        }

    }

    /**
     * sendCoinUseList 코인 사용 내역을 요청
     *
     * @param nNextIndex int
     * @return void
     */
    private void sendCoinUseList(int nNextIndex)
    {
        // Skips the call while a request is in flight or after the last page; the send methods do
        // nothing in that case.
        if(!isSend && !isLastList)
        {
            // With no activity, nothing is sent and isSend stays false, so a later scroll can try
            // again.
            if(activity != null)
            {
                isSend = true;
                // Advanced before the reply arrives so the next scroll asks for the following
                // page.
                nNextPageIndex = nNextIndex + 1;
                activity.showProgressBar();
                // The tag 19 comes back as nType in onHttpResult and routes the rows to the use
                // adapter.
                HttpMultiTask task = new HttpMultiTask(activity, 19); //19: 코인 사용 내역 요청
                task.setOnHttpTaskResultListener(this);
                task.execute(UUtil.getString(activity, R.string.url_coin_use_list), new HttpProtocol().getUserDataList(activity, nNextIndex, ""));
            }
        }
    }

    /**
     * sendCoinChargeList 코인 충전 내역을 요청
     *
     * @param nNextIndex int
     * @return void
     */
    private void sendCoinChargeList(int nNextIndex)
    {
        if(!isSend && !isLastList)
        {
            if(activity != null)
            {
                isSend = true;
                nNextPageIndex = nNextIndex + 1;
                activity.showProgressBar();
                // The tag 18 comes back as nType in onHttpResult and routes the rows to the charge
                // adapter.
                HttpMultiTask task = new HttpMultiTask(activity, 18); //18: 코인 충전 내역 요청
                task.setOnHttpTaskResultListener(this);
                task.execute(UUtil.getString(activity, R.string.url_coin_charge_list), new HttpProtocol().getUserDataList(activity, nNextIndex, ""));
            }
        }
    }

    /**
     * setCoinChargeInfo 전달받은 json 데이터를 처리한다.
     *
     * @param array JSONArray
     * @return  List<CoinChargeData>
     */
    private List<CoinChargeData> setCoinChargeInfo(JSONArray array)
    {
        List<CoinChargeData> list = new ArrayList<>();
        // Entries that throw JSONException are skipped, so the returned list can be shorter than
        // the array.
        for(int i = 0; i < array.length(); i++)
        {
            CoinChargeData data = new CoinChargeData();

            try
            {
                data.setData(array.getJSONObject(i));
                list.add(data);
            }
            catch(JSONException e)
            {
            }
        }

        return list;
    }

    /**
     * setCoinUseInfo 전달받은 json의 코인 정보를 처리한다.
     *
     * @param array JSONArray
     * @return List<CoinUseData>
     */
    private List<CoinUseData> setCoinUseInfo(JSONArray array)
    {
        List<CoinUseData> list = new ArrayList<>();
        for(int i = 0; i < array.length(); i++)
        {
            CoinUseData data = new CoinUseData();

            try
            {
                data.setData(array.getJSONObject(i));
                list.add(data);
            }
            catch(JSONException e)
            {
            }
        }

        return list;
    }

    /**
     * showUDialog UDialog를 표시
     *
     * @param nType int
     * @return void
     */
    public void showUDialog(int nType)
    {
        // Stored so onClick can tell which dialog's button was pressed.
        nDialogType = nType;

        switch(nDialogType)
        {
            case DIALOG_TIMEOUT:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_timeout));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            case DIALOG_DATA_ERROR:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_data_load_error));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_disconnect));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            // A missing-data dialog shows the same message as a data error.
            case DIALOG_NO_DATA:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_data_load_error));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
        }
        mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
        mUDialog.setCancel(false);
        mUDialog.showDialog();
    }

    @Override
    public void onClick(UDialog dialog, int nType)
    {
        //3: 단일 확인 버튼, 1: 왼쪽 버튼, 2: 오른쪽 버튼
        if(nType == 3)
        {
            // Every one of the four dialog types closes the activity when its single OK button is
            // pressed.
            switch(nDialogType)
            {
                case DIALOG_TIMEOUT:
                case DIALOG_DATA_ERROR:
                case DIALOG_DISCONNECT:
                case DIALOG_NO_DATA:
                    activity.finish();
                    break;
            }
        }
        else if(nType == 1)
        {
            switch(nDialogType)
            {

            }
        }
        else if(nType == 2)
        {
            switch(nDialogType)
            {

            }
        }
    }

    @Override
    public void onHttpResult(int nType, String url, byte[] result)
    {
        HttpResultData mData = new HttpResultData();

        // The raw reply is kept as a fallback, so if Base64 decoding or decryption throws, the
        // undecoded text is parsed instead.
        String encData = new String(result);
        try
        {
            byte[] tmp = Base64.decode(result, Base64.DEFAULT);
            if(tmp != null)
            {
                encData = new String(Util.getByteDecrypt(tmp));
            }
        }
        catch(Exception e)
        {
        }

        try
        {
            // If the reply cannot be parsed, the disconnect dialog is shown and the method returns
            // at once, skipping everything below.
            mData.setData(encData);
        }
        catch(Exception e)
        {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        activity.hideProgressBar();
        if(mData.getCode().equals("0"))
        {
            try
            {
                JSONArray array = new JSONArray(mData.getData());
                // A page holds at most 50 entries; for example, 50 rows leave paging open, while
                // 37 rows mark this as the final page.
                if( array.length() < 50 ){
                    isLastList = true; //한 페이지 최대 개수보다 적으면 마지막 페이지
                }
                // Here nType is the task tag passed back by HttpMultiTask, not the fragment's mode
                // field.
                if(nType == 19)
                {
                    mCoinUseInfoListAdapter.add(setCoinUseInfo(array));
                }
                else if(nType == 18)
                {
                    mCoinChargeInfoListAdapter.add(setCoinChargeInfo(array));
                }
            }
            catch(Exception e)
            {
                // A value of 2 means page 1 failed, so the list is hidden; a failure on a later
                // page ends paging instead.
                if(nNextPageIndex == 2)
                {
                    lv_coin.setVisibility(View.GONE);
                }
                else{
                    isLastList = true;
                }

                // Steps back to the page that failed, for example from 4 to 3 when page 3 could
                // not be parsed.
                if(nNextPageIndex > 1) nNextPageIndex = nNextPageIndex - 1;
            }
        }
        else if(mData.getCode().equals("-1100"))
        {
            showUDialog(DIALOG_DISCONNECT);
        }
        else if(mData.getCode().equals("-1200"))
        {
            showUDialog(DIALOG_TIMEOUT);
        }
        else
        {
            showUDialog(DIALOG_DATA_ERROR);
        }

        // Clearing the flag here allows the next scroll to send a request.
        isSend = false;
    }
}
