// Stand-in for the Eltetec offerwall SDK: its permission screen. It asks for the two permissions
// the ads need (see AdInfo) and finishes with RESULT_OK when both are granted, else
// RESULT_CANCELED.
package com.eltetec.offerwall.ui;

import android.app.Activity;
import android.os.Bundle;

import com.eltetec.offerwall.ad.model.AdInfo;

public class EltetecPermissionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AdInfo.checkForAdPermission(this)) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.GET_ACCOUNTS"}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        setResult(AdInfo.checkForAdPermission(this) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
