/*
 * Shows a popup with one text body fetched from the server for the book id passed in the intent.
 * onCreate starts request 8, and onHttpResult parses the reply, sets the title from "memo" and
 * hands "txt" with a computed width to FragmentTextView through selectFragment. An empty text or a
 * failed request shows a dialog, and confirming any of them closes the popup. The reply is parsed
 * as plain JSON with no decoding step.
 */
package com.brivirio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentTextView;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.view.UDialog;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class DetailTextActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_NO_DATA = 4;
    private UDialog mUDialog;
    private int nDialogType;
    private ProgressBar pb_loading;
    private FragmentTextView mFragmentTextShow;
    private String strText;
    private String strUID;
    /**
     * Screen width minus 150dp in pixels; for example 1080px wide at density 3 gives 1080 - 450 =
     * 630.
     */
    private float displayWidth;
    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_guide);

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // strUID stays null when the intent carries no extras, and that null is still sent in
            // the request.
            strUID = extras.getString(getString(R.string.extra_bookid));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels - (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pb_loading.setVisibility(View.VISIBLE);
        if (isCheckPremissions()) {
            finish();
        } else {
            HttpMultiTask mTask = new HttpMultiTask(DetailTextActivity.this, 8);
            mTask.setOnHttpTaskResultListener(this);
            mTask.execute(UUtil.getString(this, R.string.url_text), new HttpProtocol().getText(strUID));
        }
    }

    /**
     * param is not used. The fragment is built once with the width and text current at that
     * moment; later calls reuse it without new data. commitAllowingStateLoss lets a reply that
     * arrives after the activity saved its state still replace the content.
     */
    public void selectFragment(int param) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mFragmentTextShow == null) {
            mFragmentTextShow = new FragmentTextView();
            mFragmentTextShow.setInitData(displayWidth, strText);
        }
        transaction.replace(R.id.lay_content, mFragmentTextShow);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    public void hideProgressBar() {
        pb_loading.setVisibility(View.GONE);
    }

    /**
     * DIALOG_NO_DATA reuses the load-error message, so the user sees the same text for an empty
     * body and a bad reply.
     */
    public void showUDialog(int nDialog) {
        nDialogType = nDialog;
        switch (nDialogType) {
            case DIALOG_TIMEOUT:
                mUDialog.setText(getString(R.string.dialog_timeout));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_DISCONNECT:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_NO_DATA:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
        }
        mUDialog.setTitle(UUtil.getString(this, R.string.dialog_noti));
        mUDialog.setCancel(false);
        mUDialog.showDialog();
    }

    public void onClicked(View view) {
        finish();

    }

    @Override
    public void onClick(UDialog dialog, int nCancel) {

        // Confirming any of the four dialog types closes the popup, so every error ends this
        // screen.
        if (nCancel == 3) {
            if (nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_TIMEOUT) {
                finish();
            } else if (nDialogType == DIALOG_NO_DATA || nDialogType == DIALOG_DISCONNECT) {
                finish();
            }
        }

    }

    @Override
    public void onHttpResult(int task_id, String url, byte[] result) {
        HttpResultData mResultData = new HttpResultData();
        try {
            mResultData.setData(new String(result));
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        // Code "0" means the request got through; any other code picks a dialog from the transport
        // code.
        if (mResultData.getCode().equals("0")) {

            try {
                JSONObject jObject = new JSONObject(new String(result));
                if (task_id == 8) {
                    strText = UJson.getString(jObject, "txt", "");
                    // Without "memo" in the reply the title falls back to a fixed default label.
                    tv_title.setText(getString(R.string.popup_title, UJson.getString(jObject, "memo", "상세내용")));
                    if (TextUtils.isEmpty(strText)) {
                        hideProgressBar();
                        showUDialog(DIALOG_NO_DATA);
                    } else {
                        selectFragment(0);
                    }
                } else {
                    hideProgressBar();
                    UDefine.USER_COIN = Integer.parseInt(UJson.getString(jObject, "coin", "0"));
                    selectFragment(0);
                }
            } catch (Exception e) {
                // A JSON parse error or bad coin number is shown as a data-load error, which
                // closes the popup when confirmed.
                showUDialog(DIALOG_DATA_ERROR);
            }

        } else {
            if (mResultData.getCode().equals("-1100")) {
                showUDialog(DIALOG_DISCONNECT);
            } else if (mResultData.getCode().equals("-1200")) {
                showUDialog(DIALOG_TIMEOUT);
            } else {
                showUDialog(DIALOG_DATA_ERROR);
            }
        }
    }

}
