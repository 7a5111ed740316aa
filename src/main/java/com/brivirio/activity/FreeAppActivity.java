/*
 * Shows a list of offered apps fetched from the server and lets the user claim a reward for an
 * item. onResume requests the list with code 35; onHttpResult decodes and decrypts the reply,
 * checks it with HttpResultData and, for code 35, refills mList and installs a new adapter whose
 * item clicks either send a charge request with code 36 or open a help dialog. A success or
 * duplicate reply to a charge requests the list again, so the screen refreshes after each claim.
 * Failures map server codes to one of three notice dialogs, and nDialogType, set by showUDialog,
 * tells onClick which dialog a pressed button belongs to.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivirio.adapter.FreeAppListAdapter;
import com.brivirio.data.FreeAppData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreeAppActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {

    /**
     * Values for nDialogType: onClick closes the screen for the first three, while the fourth
     * offers close and move buttons for the selected app.
     */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_FREEAPP = 4;

    private int nDialogType;

    private FreeAppListAdapter mFreeAppListAdapter;
    private UDialog mUDialog;

    private ListView lv_free;
    private TextView tv_nodata;
    private ProgressBar pb_loading;

    /**
     * Item clicked most recently; the help dialog text and the move button both read it, so it
     * must be set before either is used.
     */
    private FreeAppData mFreeAppData;
    private ArrayList<FreeAppData> mList = new ArrayList<>();

    private RequestManager mGlide;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mGlide = Glide.with(this);

        setContentView(R.layout.activity_free_app);

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        lv_free = findViewById(R.id.lv_free_app);
        tv_nodata = findViewById(R.id.tv_nodata);
        tv_nodata.setVisibility(View.GONE);

        pb_loading = findViewById(R.id.pb_loading);

        if (isCheckPremissions()) {
            
            finish();
        }
    }

    @Override
    protected void onResume() {

        // Runs on every resume, so the list reloads each time the screen returns to the
        // foreground, for example after coming back from a store page.
        if (!isCheckPremissions()) sendFreeAppList();

        super.onResume();
    }

    @Override
    public void onClick(UDialog dialog, int which) {

        switch (which) {
            // Button 3 closes the screen only for the three error dialogs; for DIALOG_FREEAPP it
            // does nothing here.
            case 3:

                if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT) {

                    finish();
                }
                break;

            // Button 2 acts only for DIALOG_FREEAPP, using the item stored in mFreeAppData.
            case 2:

                if (nDialogType == DIALOG_FREEAPP) {

                    // An installed app is launched directly with the book id and push type
                    // "episode"; without a launch intent the user is sent to a store page instead.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mFreeAppData.strPackage);
                    if (launchIntent != null) {

                        launchIntent.putExtra(getString(R.string.extra_bookid), mFreeAppData.strBookID);
                        launchIntent.putExtra(getString(R.string.extra_push_type), "episode");
                        startActivity(launchIntent);

                    } else {

                        // With no link set, a market URI built from the package name is opened.
                        if (TextUtils.isEmpty(mFreeAppData.strLink)) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            intent.setData(Uri.parse("market://details?id=" + mFreeAppData.strPackage));

                            startActivity(intent);

                        } else {

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            // A full URL is used as is; a link starting with QA has every QA
                            // replaced by 00 and is appended to a fixed store address, so "QA12"
                            // becomes "0012"; any other link sets no data, and nothing starts.
                            if (UUtil.isUrl(mFreeAppData.strLink))
                                intent.setData(Uri.parse(mFreeAppData.strLink));

                            else if (mFreeAppData.strLink.indexOf("QA") == 0)
                                intent.setData(Uri.parse("https://onesto.re/" + mFreeAppData.strLink.replace("QA", "00")));

                            if (intent.getData() != null) startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    private void sendFreeAppList() {

        pb_loading.setVisibility(View.VISIBLE);

        // Request code 35 marks the list reply in onHttpResult; the device id from HttpProtocol is
        // sent with it.
        HttpMultiTask task = new HttpMultiTask(this, 35);
        task.setOnHttpTaskResultListener(this);
        task.execute(getString(R.string.url_free_app_list), new HttpProtocol().getDeviceId(this));
    }

    private void setData(String data) {

        // Cleared first so a reload replaces the old items; if parsing fails partway, the items
        // read before the failure are kept.
        mList.clear();

        try {

            JSONArray ja = new JSONArray(data);

            for (int i = 0; i < ja.length(); i++) {

                FreeAppData mFreeAppItem = new FreeAppData();
                mFreeAppItem.setData(ja.getJSONObject(i));

                // Only items with state below 2 are listed; the click handler acts on states 0 and
                // 1.
                if (mFreeAppItem.state < 2) mList.add(mFreeAppItem);
            }

        } catch (Exception e) {

        }

        if (mList.size() == 0) {

            tv_nodata.setVisibility(View.VISIBLE);

        } else {

            tv_nodata.setVisibility(View.GONE);
        }
    }

    public void onFinishClicked(View v) {

        finish();
    }

    private void showUDialog(int nType) {

        // Does nothing when the dialog was never built.
        if (mUDialog == null) return;

        // Recorded before showing so onClick can tell which dialog the pressed button belongs to.
        nDialogType = nType;

        mUDialog.setTitle(getString(R.string.dialog_noti));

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

            case DIALOG_FREEAPP:

                // Replaces the generic title set above and shows the selected app's help text, so
                // mFreeAppData must already be set.
                mUDialog.setTitle(getString(R.string.free_title));
                mUDialog.setText(mFreeAppData.strHelp);
                mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.dialog_btn_move));
                break;
        }

        mUDialog.setCancel(true);
        mUDialog.showDialog();
    }

    @Override
    public void onHttpResult(int nCode, String strUrl, byte[] res) {

        HttpResultData rt = new HttpResultData();

        // The progress bar is hidden as soon as any reply arrives, before parsing, so error paths
        // do not leave it spinning.
        pb_loading.setVisibility(View.GONE);

        // The raw reply text is kept for codes other than 35 and 36, and when decoding or
        // decryption throws.
        String sf = new String(res);

        // 35: 무료앱 목록, 36: 무료앱 충전 (응답이 Base64 + 암호화)
        if (nCode == 35 || nCode == 36) {

            try {

                // For codes 35 and 36 the reply is Base64 decoded and then decrypted; any
                // exception leaves sf as the raw text.
                byte[] de = Base64.decode(res, Base64.DEFAULT);

                if (de != null) sf = new String(Util.getByteDecrypt(de));

            } catch (Exception e) {

            }
        }

        try {

            // A reply that HttpResultData cannot parse is reported as a disconnect, and nothing
            // else is handled.
            rt.setData(sf);

        } catch (Exception e) {

            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        // Code "0" means success; "-1100" maps to the disconnect dialog, "-1200" to the timeout
        // dialog, and any other code to the data error dialog.
        if (rt.getCode().equals("0")) {

            if (nCode == 35) {

                // setData parses the same reply text as a JSON array of items, and each load
                // builds a new adapter that replaces the previous one.
                setData(sf);

                mFreeAppListAdapter = new FreeAppListAdapter(this, mGlide, mList);
                mFreeAppListAdapter.setOnItemClickListener(new FreeAppListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id, int position) {

                        // The position indexes mList, the list handed to the adapter.
                        mFreeAppData = mList.get(position);

                        // State 0 with isDownApp set, or state 1, sends a charge request with code
                        // 36 for the item's free id; state 0 without isDownApp shows the help
                        // dialog instead.
                        if (mFreeAppData.state == 0) {

                            if (mFreeAppData.isDownApp) {

                                pb_loading.setVisibility(View.VISIBLE);

                                HttpMultiTask task = new HttpMultiTask(FreeAppActivity.this, 36);
                                task.setOnHttpTaskResultListener(FreeAppActivity.this);
                                task.execute(getString(R.string.url_free_app_charge), new HttpProtocol().getFreeAppCharge(FreeAppActivity.this, mFreeAppData.strFreeID));

                            } else {

                                showUDialog(DIALOG_FREEAPP);
                            }

                        } else if (mFreeAppData.state == 1) {

                            pb_loading.setVisibility(View.VISIBLE);

                            HttpMultiTask task = new HttpMultiTask(FreeAppActivity.this, 36);
                            task.setOnHttpTaskResultListener(FreeAppActivity.this);
                            task.execute(getString(R.string.url_free_app_charge), new HttpProtocol().getFreeAppCharge(FreeAppActivity.this, mFreeAppData.strFreeID));
                        }
                    }
                });

                lv_free.setAdapter(mFreeAppListAdapter);

            } else if (nCode == 36) {

                try {

                    JSONObject job = new JSONObject(sf);

                    // "success" updates the coin data from the reply and reloads the list,
                    // "duplicate" reloads without touching coins, and any other value only shows
                    // an error toast; JSON errors are dropped silently.
                    String state = UJson.getString(job, "state", "");
                    if (state.equals("success")) {

                        UDefine.setCoinData(job);

                        sendFreeAppList();
                        Util.showToast(this, R.string.toast_free_app_success);

                    } else if (state.equals("duplicate")) {

                        sendFreeAppList();
                        Util.showToast(this, R.string.toast_free_app_duplicate);

                    } else {

                        Util.showToast(this, R.string.toast_free_app_error);
                    }

                } catch (Exception e) {

                }
            }

        } else if (rt.getCode().equals("-1100")) {

            showUDialog(DIALOG_DISCONNECT);

        } else if (rt.getCode().equals("-1200")) {

            showUDialog(DIALOG_TIMEOUT);

        } else {

            showUDialog(DIALOG_DATA_ERROR);
        }
    }
}
