/*
 * Takes the launch extras and either shows a confirm dialog that forwards to a chat or call
 * screen, or downloads the gacha card files passed in as a parcelable list. The outcome reaches
 * the caller through the overridden finish, which sets RESULT_OK or RESULT_CANCELED from
 * isSuccess. isSuccess starts true and is cleared by missing extras, an empty list inside
 * startGachaDown, a download error or a cancel; completion and the dialog buttons leave it as it
 * is. DownloadTask reports back through the listener methods, and all of them except the size and
 * count callbacks end the activity.
 */
package com.brivirio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.brivirio.data.CardData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.util.UPreferences;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DownloadActivity extends GoogleAnalyticsActivity implements DownloadTask.OnDownloadTaskListener {

    private final String TAG = DownloadActivity.class.getSimpleName();

    private int nType;

    private String strCterName;
    private String strSoundUrl;
    private String strBid;

    private DownloadTask downTask;

    private List<CardData> mList = new ArrayList<>();

    /**
     * Starts true, so any exit without an explicit failure reports RESULT_OK; finish reads it, so
     * it must be set before finish is called.
     */
    private boolean isSuccess = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nType = extras.getInt(getString(R.string.extra_activity_type));
            strBid = extras.getString(getString(R.string.extra_bookid));
            strCterName = extras.getString(getString(R.string.extra_cter_name));
            strSoundUrl = extras.getString(getString(R.string.extra_sound_url));
        } else {
            // Cleared before finishing so the overridden finish returns RESULT_CANCELED; the
            // return skips the layout and all branch handling.
            isSuccess = false;
            finish();
            return;
        }

        setContentView(R.layout.activity_download);

        // When isCheckPremissions returns true the activity ends here with isSuccess still true,
        // so the caller receives RESULT_OK.
        if (isCheckPremissions()) {
            finish();
            return;
        }

        // Type 100 offers to open the chat screen for strCterName; both buttons write false to the
        // pref_sms_push_popup preference before finishing.
        if (nType == 100) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.dialog_sms_receive, strCterName)).setCancelable(false).setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent(DownloadActivity.this, SmsFragmentActivity.class);
                    i.putExtra(getString(R.string.extra_activity_type), 100);
                    i.putExtra(getString(R.string.extra_bookid), strBid);
                    // Chapter and page go out as the string "0" and the reply as an empty string,
                    // with the chat opened in SMS_CHATTING mode.
                    i.putExtra(getString(R.string.extra_chapterid), "0");
                    i.putExtra(getString(R.string.extra_cur_page), "0");
                    i.putExtra(getString(R.string.extra_cter_name), strCterName);
                    i.putExtra(getString(R.string.extra_sms_reply), "");
                    i.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
                    startActivity(i);

                    UPreferences.setBoolean(DownloadActivity.this, getString(R.string.pref_sms_push_popup), false);

                    finish();
                }
            }).setNegativeButton(getString(R.string.dialog_btn_cencel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    UPreferences.setBoolean(DownloadActivity.this, getString(R.string.pref_sms_push_popup), false);

                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (nType == 500) {

            // Type 500 follows the type 100 branch but targets TelFragmentActivity, also forwards
            // strSoundUrl, and neither button touches the popup preference.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.dialog_tel_receive, strCterName)).setCancelable(false).setPositiveButton(getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent i = new Intent(DownloadActivity.this, TelFragmentActivity.class);
                    i.putExtra(getString(R.string.extra_activity_type), 500);
                    i.putExtra(getString(R.string.extra_bookid), strBid);
                    i.putExtra(getString(R.string.extra_chapterid), "0");
                    i.putExtra(getString(R.string.extra_cur_page), "0");
                    i.putExtra(getString(R.string.extra_cter_name), strCterName);
                    i.putExtra(getString(R.string.extra_sound_url), strSoundUrl);
                    startActivity(i);

                    finish();
                }
            }).setNegativeButton(getString(R.string.dialog_btn_cencel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } else {

            // Any other type reads the card list; an empty list finishes with isSuccess still
            // true, so the caller gets RESULT_OK.
            mList = extras.getParcelableArrayList(getString(R.string.extra_gacha_list));
            if (mList.size() > 0) startGachaDown();
            else finish();
        }
    }

    @Override
    public void finish() {

        // Every call to finish, including those from dialog buttons and task callbacks, passes
        // through here, so the result code matches isSuccess at that moment.
        if (isSuccess) {

            setResult(RESULT_OK);

        } else {

            setResult(RESULT_CANCELED);
        }

        super.finish();
    }

    // 가챠 카드 다운로드
    private void startGachaDown() {

        if (mList.size() > 0) {

            // Both tables are built against the gacha folder; when the table comes back empty
            // there is nothing to fetch and the screen finishes as a success.
            Hashtable<String, String> mtable = Util.getDownloadList(mList, UDefine.GACHA_PATH(this));
            ArrayList<DownLoadData> list = Util.getDownList(mtable, mtable.keys(), UDefine.GACHA_PATH(this));

            if (mtable.size() > 0) {

                // The old task reference is dropped before a new DownloadTask with id 0 is made;
                // the listener is attached before execute so its callbacks reach this activity.
                downTask = null;
                downTask = new DownloadTask(this, 0, list, false);
                downTask.setOnDownloadTaskListener(this);
                downTask.execute();

            } else {

                isSuccess = true;
                finish();
            }

        } else {

            // An empty list here counts as a failure, unlike the empty-list case in onCreate,
            // which finishes as a success.
            isSuccess = false;
            finish();
        }
    }

    @Override
    public void onDownloadcompleted() {

        finish();
    }

    @Override
    public void onDownloadSize(int size, int fileSize) {

    }

    @Override
    public void onDownloadCount(int index, int count) {

    }

    @Override
    public void onDownloadError(int index, int errorCode) {

        isSuccess = false;
        finish();
    }

    @Override
    public void onDownloadCancel(int id) {

        isSuccess = false;
        finish();
    }
}
