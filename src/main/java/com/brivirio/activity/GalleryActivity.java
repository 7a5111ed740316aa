/*
 * Shows a grid of gallery items for the id passed in the extra_bookid extra. onCreate validates
 * that id and sends request 24. onHttpResult decodes the reply and filters it into the static
 * UDefine.GALLERY_DATA list. startGalleryDown then finds model files under the id's resource path
 * that are missing or the wrong size. If any need fetching, a DownloadTask runs behind a
 * non-cancelable progress dialog and onDownloadcompleted builds the adapter; otherwise the adapter
 * is built at once. GALLERY_DATA is shared state: the adapter is built over it, reloaded from it
 * on resume after a tap, and cleared in onDestroy.
 */
package com.brivirio.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.brivirio.adapter.GalleryListAdapter;
import com.brivirio.data.GalleryData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The animation callbacks are empty; the UDialog, HTTP and download listener methods drive the
 * screen's flow.
 */
public class GalleryActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, Animation.AnimationListener, DownloadTask.OnDownloadTaskListener, HttpMultiTask.OnHttpTaskResultListener {


    /**
     * Glide request manager tied to this activity and handed to each GalleryListAdapter built
     * here.
     */
    public RequestManager mGlide;

    public ProgressDialog m_progressDialog;
    private String strBID;
    private GalleryListAdapter mGalleryListAdapter;
    /**
     * Set when an item is tapped, so the next onResume reloads the adapter once and clears it
     * again.
     */
    private boolean isReload;

    private DownloadTask downTask;
    private UDialog mUDialog;

    //====== Layout View =======
    private ProgressBar pb_loading;
    private GridView gv_gallery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGlide = Glide.with(this);

        // Keeps the screen on and turns it on while the gallery is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strBID = bundle.getString(getString(R.string.extra_bookid));
            // The layout and dialog are set up before the id check, so initLayout's view lookups
            // succeed even on the paths that finish right away.
            setContentView(R.layout.activity_gallery);
            mUDialog = new UDialog(this, true);
            mUDialog.setUDialogClickListener(this);
            initLayout();
            // An id that UUtil.getInteger turns into zero or less closes the screen without
            // sending any request.
            if (UUtil.getInteger(strBID) <= 0) {
                finish();
            } else {
                // The request is sent only when isCheckPremissions returns false; a true result
                // finishes the activity.
                if (isCheckPremissions()) {
                    finish();
                } else {
                    sendGalleryList();
                }
            }
        } else {
            finish();
        }
    }

    private void initLayout() {
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        gv_gallery = (GridView) findViewById(R.id.gv_gallery);
        gv_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position i is passed as the gallery index extra to
                // GalleryViewActivity.
                Intent i_gallery = new Intent(GalleryActivity.this, GalleryViewActivity.class);
                i_gallery.putExtra(UUtil.getString(GalleryActivity.this, R.string.extra_gallery_index), i);
                startActivity(i_gallery);
                isReload = true;
            }
        });
    }

    @Override
    protected void onResume() {
        // Reload only happens once the adapter exists, so returning before the list has loaded
        // does nothing.
        if (mGalleryListAdapter != null && isReload) {
            mGalleryListAdapter.reload(UDefine.GALLERY_DATA);
            isReload = false;
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        if (mUDialog != null) mUDialog.cancel();
        // Clears the static list shared with the adapter when this screen goes away.
        UDefine.GALLERY_DATA.clear();
        super.onDestroy();
    }


    private void sendGalleryList() {
        pb_loading.setVisibility(View.VISIBLE);

        // 24: gallery list request
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 24);
        // The reply arrives in onHttpResult with nCode 24, which selects the decrypt and
        // gallery-parse branches there.
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_gallery_list), new HttpProtocol().getGalleryList(this, strBID));
    }

    private void setGalleryAdapter() {
        mGalleryListAdapter = new GalleryListAdapter(this, mGlide, UDefine.GALLERY_DATA);
        gv_gallery.setAdapter(mGalleryListAdapter);
    }

    /**
     * Builds a new list from the JSON array: entries whose setData throws are skipped, and the
     * rest are kept only if strUse is "Y" or the application's isCheatMode flag is set. An empty
     * array yields an empty list.
     */
    public ArrayList<GalleryData> setGalleryData(JSONArray javArray) {
        ArrayList<GalleryData> arGalleryData = new ArrayList<GalleryData>();

        for (int i = 0; i < javArray.length(); i++) {
            GalleryData mGalleryData = new GalleryData();
            try {
                mGalleryData.setData(javArray.getJSONObject(i));
            } catch (JSONException e) {
                continue;
            }
            if (mGalleryData.strUse.equals("Y") || MyApplication.getInstance().isCheatMode) {
                arGalleryData.add(mGalleryData);
            }
        }
        return arGalleryData;
    }

    public void startGalleryDown() {
        pb_loading.setVisibility(View.GONE);
        // An empty filtered list finishes the activity instead of showing an empty grid.
        if (UDefine.GALLERY_DATA.size() > 0) {
            Hashtable<String, String> hasDowList = getDownloadList();
            Enumeration<String> keyList = hasDowList.keys();
            ArrayList<DownLoadData> arrayList = getDownList(hasDowList, keyList);

            // The progress maximum counts the distinct download URLs in the table; three entries
            // show progress as 0 of 3.
            int nCount = hasDowList.size();
            if (nCount > 0) {
                mUDialog.setTitle(getString(R.string.dialog_progress_title));
                mUDialog.setProgress(getString(R.string.dialog_progress_text), getString(R.string.dialog_progress_help), 0, nCount);
                mUDialog.setButton((byte) 3);
                mUDialog.setCancelable(false);
                mUDialog.showDialog();
                downTask = null;
                // downTask reports back through onDownloadCount for progress and
                // onDownloadcompleted when done.
                downTask = new DownloadTask(this, 0, arrayList, false);
                downTask.setOnDownloadTaskListener(this);
                downTask.execute();
            } else {
                // No file needs fetching, so the grid is filled straight away.
                setGalleryAdapter();
            }
        } else {
            finish();
        }
    }

    private ArrayList<DownLoadData> getDownList(Hashtable<String, String> hasDowList, Enumeration<String> keyList) {
        ArrayList<DownLoadData> arrayList = new ArrayList<>();
        try {
            // Pulls one key from the enumeration per table entry, so keys and loop count stay in
            // step; any exception stops the loop and returns what was collected so far.
            for (int i = 0; i < hasDowList.size(); i++) {
                DownLoadData mDownLoadData = new DownLoadData();
                String strDownUrl = keyList.nextElement();
                // The save name is the text after the last slash, e.g. "a/b/m.obj" gives "m.obj",
                // which matches the strModelUrl that setDownList checked.
                mDownLoadData.strSaveFileName = strDownUrl.substring(strDownUrl.lastIndexOf("/") + 1, strDownUrl.length());
                mDownLoadData.strSavePath = UDefine.RES_PATH(this, strBID);
                mDownLoadData.strUrl = strDownUrl;
                File file = new File(mDownLoadData.strSavePath, mDownLoadData.strSaveFileName);
                // Files already on disk are left out, so only absent ones are queued.
                if (!file.exists()) {
                    arrayList.add(mDownLoadData);
                }
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    //3d 파일이 모두 있는지 검사합니다.
    private Hashtable<String, String> getDownloadList() {
        Hashtable<String, String> strHashTable = new Hashtable<>();

        for (GalleryData data : UDefine.GALLERY_DATA) {
            setDownList(strHashTable, data);
        }

        return strHashTable;
    }

     /**
      * Only entries whose strModelUrl is non-empty and contains a dot are considered. The key is
      * strDownLoad + strModelUrl, e.g. "a/b/" + "m.obj" gives "a/b/m.obj". Because it is a
      * Hashtable key, two items with the same URL queue one download.
      */
     private void setDownList(Hashtable<String, String> strHashTable, GalleryData data) {
        //파일이 없거나, 사이즈가 틀린 것만 다운로드 합니다.
        if (!TextUtils.isEmpty(data.strModelUrl) && data.strModelUrl.indexOf(".") > -1) {
            File m3dFile = new File(UDefine.RES_PATH(this, strBID), data.strModelUrl);
            if (!m3dFile.exists()) {
                // 없으면 다운로드
                strHashTable.put(data.strDownLoad + data.strModelUrl, "down");
            } else {
                //파일이 있어도 사이즈가 맞지 않으면 파일을 지웁니다.
                if (m3dFile.length() != data.nSize) {
                    // A file whose length differs from nSize is removed first, so the download
                    // replaces it.
                    m3dFile.delete();
                    // 없으면 다운로드
                    strHashTable.put(data.strDownLoad + data.strModelUrl, "down");
                }
            }
        }
    }


    private int nDialogType;
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_LOADDATA_ERROR = 5;
    private final int DIALOG_DISCONNECT_ERROR = 6;

    private void showUDialog(int nType) {
        // The type is remembered so onClick knows which dialog its button press belongs to.
        nDialogType = nType;
        switch (nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DISCONNECT_ERROR:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_close));
                break;

            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_LOADDATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
        }

        // The dialog can't be dismissed by cancelling; the user has to press its button.
        mUDialog.setCancel(false);
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public void onFinishClicked(View target) {
        finish();
    }

    @Override
    public void onClick(UDialog dialog, int nCnt) {
        // Button 3 closes the activity for every dialog type showUDialog sets; buttons 1 and 2
        // have no action.
        if (nCnt == 3) {
            switch (nDialogType) {
                case DIALOG_TIMEOUT:
                case DIALOG_DATA_ERROR:
                case DIALOG_DISCONNECT:
                case DIALOG_LOADDATA_ERROR:
                case DIALOG_DISCONNECT_ERROR:
                    finish();
                    break;
            }
        } else if (nCnt == 1) {
            switch (nDialogType) {
            }
        } else if (nCnt == 2) {
            switch (nDialogType) {
            }
        }
    }

    @Override
    public void onHttpResult(int nCode, String strUrl, byte[] bData) {
        HttpResultData mHttpResult = new HttpResultData();
        // The raw body is kept as the fallback text if Base64 decoding or decryption throws.
        String strResult = new String(bData);
        if (nCode == 24) {
            try {
                byte[] encryptionBytes = Base64.decode(bData, 0);
                if (encryptionBytes != null) {
                    // Reply 24 is Base64-decoded with flag 0 (DEFAULT) and then passed to
                    // Util.getByteDecrypt to get the text.
                    strResult = new String(Util.getByteDecrypt(encryptionBytes));
                }
            } catch (Exception e) {
            }
        }
        try {
            // Text that HttpResultData can't parse is reported as a disconnect.
            mHttpResult.setData(strResult);
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }
        // Code "0" is success; "-1100" maps to the disconnect dialog, "-1200" to the timeout
        // dialog, and any other code to the data error dialog.
        if (mHttpResult.getCode().equals("0")) {
            if (nCode == 24) {
                try {
                    // The same decoded text that gave the result code is parsed again as a JSON
                    // array of gallery items, replacing the static list.
                    UDefine.GALLERY_DATA = setGalleryData(new JSONArray(strResult));
                    startGalleryDown();
                } catch (Exception e) {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        } else if (mHttpResult.getCode().equals("-1100")) {
            showUDialog(DIALOG_DISCONNECT);
        } else if (mHttpResult.getCode().equals("-1200")) {
            showUDialog(DIALOG_TIMEOUT);
        } else  {
            showUDialog(DIALOG_DATA_ERROR);
        }
    }

    @Override
    public void onDownloadcompleted() {
        // Skips adapter setup when the activity is already closing, since the views may be gone.
        if (!isFinishing()) {
            mUDialog.cancel();
            // The adapter is built 30 ms after the progress dialog is cancelled, and any exception
            // from setGalleryAdapter is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setGalleryAdapter();
                    } catch (Exception e) {
                    }
                }
            }, 30);
        }
    }

    @Override
    public void onDownloadError(int index, int errorCode) {

    }

    @Override
    public void onDownloadCancel(int id) {
    }

    @Override
    public void onDownloadCount(int index, int count) {
        // index is zero-based. Index 0 shows as 1 of count.
        mUDialog.setProgress(index + 1);
    }

    @Override
    public void onDownloadSize(int size, int fileSize) {

    }
}
