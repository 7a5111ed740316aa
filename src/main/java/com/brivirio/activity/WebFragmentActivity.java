/*
 * Hosts a web-viewer fragment in a popup-style screen. It opens a URL taken from the launching
 * intent, first adding an encrypted device id parameter when the URL lacks one. Intent extras pick
 * a full-screen portrait layout or the regular popup layout, set the header title, and turn on an
 * auth mode. In auth mode every onResume sends a member-info request; when the decrypted reply
 * names this device and a real auth date, the fragment is marked OK and the activity finishes.
 * finish() turns the fragment's isOK flag into the activity result, and back presses go to the
 * fragment first.
 */
package com.brivirio.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentWebViewer;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class WebFragmentActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener {
    /**
     * Created in onCreate only when the permission check lets the screen load; finish,
     * onBackPressed and onHttpResult all read it.
     */
    private FragmentWebViewer mFragmentPlayer;
    private String strStart = "";
    private String strTitle = "";
    /**
     * Set from the intent extras; while true, each onResume asks the server whether this device is
     * now authenticated.
     */
    private boolean isAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        boolean isFullActivity = false;
        boolean isFullSecretActivity = false;
        if (extras != null) {
            // When extras exist this extra must be present, because strStart is searched with
            // indexOf right after.
            strStart = extras.getString(getString(R.string.extra_start_url));

            // The parameter is added only once, with '?' or '&' as needed: "page" becomes
            // "page?device_enc=…" and "page?a=1" becomes "page?a=1&device_enc=…".
            if (strStart.indexOf("device_enc") == -1) {
                if (strStart.indexOf("?") == -1) {
                    strStart += "?device_enc=" + UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(this));
                } else {
                    strStart += "&device_enc=" + UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(this));
                }
            }
            strTitle = extras.getString(getString(R.string.extra_webview_title));

            // The stored URL is the final one, so it already includes the device_enc parameter.
            UPreferences.setString(this, getString(R.string.pref_start_web_url), strStart);

            isFullActivity = extras.getBoolean(getString(R.string.extra_full_activity));
            isAuth = extras.getBoolean(getString(R.string.extra_auth_activity));
            isFullSecretActivity = extras.getBoolean(getString(R.string.extra_full_secret_activity));
        }

        // isFullSecretActivity only has an effect inside the full-screen layout, where it hides
        // the secret image.
        if (isFullActivity) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_popup_full_guide);
            if (isFullSecretActivity) {
                ImageView iv_secret = (ImageView) findViewById(R.id.iv_secret);
                iv_secret.setVisibility(View.GONE);
            }
        } else {
            setContentView(R.layout.activity_popup_guide);
        }
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        // Without a title the app name is used, and a trailing space is added before it goes into
        // the popup_title format.
        if (TextUtils.isEmpty(strTitle)) {
            tv_title.setText(getString(R.string.popup_title, getString(com.tnkfactory.framework.R.string.app_name) + " "));
        } else {
            tv_title.setText(getString(R.string.popup_title, strTitle + " "));
        }


        // When isCheckPremissions() returns true the activity closes before any fragment exists,
        // so finish() sets no explicit result.
        if (isCheckPremissions()) {
            finish();

        } else {
            FragmentTransaction fta = getSupportFragmentManager().beginTransaction();

            mFragmentPlayer = null;
            if (mFragmentPlayer == null) {
                mFragmentPlayer = new FragmentWebViewer();
                if (!TextUtils.isEmpty(strStart)) {
                    mFragmentPlayer.startUrl(strStart);
                }
            }
            fta.replace(R.id.lay_content, mFragmentPlayer);
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved.
            fta.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onResume() {
        // This runs on every resume, so coming back from another screen checks the auth state
        // again before the normal resume.
        if (isAuth) {
            sendMember();
        }
        super.onResume();
    }

    @Override
    public void finish() {
        // Without a fragment no result is set, so the caller gets the default result.
        if (mFragmentPlayer != null) {
            mFragmentPlayer.finish();
            if (mFragmentPlayer.isOK) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        super.finish();
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    @Override
    public void onBackPressed() {
        // When the fragment's isBackUrl() returns true the press counts as handled and the
        // activity stays open.
        boolean processed = mFragmentPlayer != null ? mFragmentPlayer.isBackUrl() : false;
        if (!processed) {
            super.onBackPressed();
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Orientation requests are dropped on API level 26 (Build.VERSION_CODES.O) and passed
        // through on all other versions.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }


    /**
     * Picks an action from the clicked view's tag: "FINISH" closes with RESULT_CANCELED by
     * clearing isOK first, and "BACK" behaves like the back key.
     */
    public void onClicked(View v) {
        String strTag = (String) v.getTag();

        if (strTag != null) {
            if (strTag.equals("FINISH")) {
                if (mFragmentPlayer != null) {
                    mFragmentPlayer.isOK = false;
                }
                finish();
            } else if (strTag.equals("BACK")) {
                onBackPressed();
            }
        }
    }


    private void sendMember() {
        // Request code 55 sends the reply through the decrypt branch in onHttpResult.
        HttpMultiTask task = new HttpMultiTask(this, 55);
        task.setOnHttpTaskResultListener(this);
        task.execute(getString(R.string.url_member_info), new HttpProtocol().getDeviceId(this));
    }

    @Override
    public void onHttpResult(int requestCode, String url, byte[] receivedBytes) {
        HttpResultData data = new HttpResultData();
        byte[] decrypt;
        // For code 55 the body is Base64-decoded and then decrypted with Util.getByteDecrypt; if
        // either step throws, the raw text is parsed instead.
        String strData = new String(receivedBytes);
        if (requestCode == 55) {
            try {
                decrypt = Base64.decode(receivedBytes, Base64.DEFAULT);
                if (decrypt != null) {
                    strData = new String(Util.getByteDecrypt(decrypt));
                }
            } catch (Exception e) {

            }
        }
        try {
            // A reply that HttpResultData cannot parse is dropped without any effect.
            data.setData(strData);
        } catch (Exception e) {

            return;
        }
        if (data.getCode().equals("0")) {
            if (requestCode == 55) {
                try {
                    JSONObject o = new JSONObject(data.getData());
                    String deviceId = UJson.getString(o, "device_id", "");
                    String strAuthDate = UJson.getString(o, "auth_date", "0000-00-00 00:00:00");
                    // Both checks must pass: device_id must equal this device's UUID, and
                    // auth_date must differ from the "0000-00-00 00:00:00" default used when the
                    // field is missing. Only then does the activity finish with RESULT_OK.
                    if (deviceId.equals(UUtil.getDevicesUUID(this)) && !strAuthDate.equals("0000-00-00 00:00:00")) {
                        mFragmentPlayer.isOK = true;
                        finish();
                    }
                } catch (Exception e) {
                    return;
                }
            }


        }
    }

}
