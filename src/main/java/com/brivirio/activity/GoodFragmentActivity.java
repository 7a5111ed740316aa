/*
 * Opens a FragmentGood screen for the book ID and character name given in the extras, and
 * publishes the book ID through UDefine.SMS_BOOK_ID. Two UMediaPlayer instances follow the
 * activity lifecycle. One loops silent.mp3, and the other plays voice clips that the fragment
 * requests through play(). On create it cancels the notification whose ID is the parsed book ID
 * plus UDefine.NOTI_SMS. When isCheckPremissions() returns true it closes instead of adding the
 * fragment.
 */
package com.brivirio.activity;

import android.app.NotificationManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.brivirio.fragment.FragmentGood;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.jijon.util.UUtil;

public class GoodFragmentActivity extends GoogleAnalyticsActivity {

    private FragmentGood mFragment;
    private UMediaPlayer mPlayer, mBgmPlayer;

    private String strBookID = "";
    private String strName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        IntentFilter mIntnet = new IntentFilter();
        mIntnet.addAction(UUtil.getString(GoodFragmentActivity.this, R.string.action_sms_add));
        mIntnet.addAction(UUtil.getString(GoodFragmentActivity.this, R.string.action_sms_receive));

        if (extras != null) {

            // Without extras both values stay empty strings.
            strBookID = extras.getString(getString(R.string.extra_bookid));
            strName = extras.getString(getString(R.string.extra_cter_name));
        }

        mPlayer = new UMediaPlayer(this);
        mBgmPlayer = new UMediaPlayer(this);
        UDefine.SMS_BOOK_ID = strBookID;
        // The background player loops silent.mp3 from assets for as long as the screen is active.
        mBgmPlayer.assetPlay("silent.mp3", true);
        
        setContentView(R.layout.activity_full_fragment);

        // 진행중 알림 삭제
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(UUtil.getInteger(strBookID) + UDefine.NOTI_SMS);

        if (isCheckPremissions()) finish();
        else selectFragment();
    }

    @Override
    public void finish() {
        
        // Lets the fragment release its state before the activity closes, including the early
        // close from onCreate.
        if (mFragment != null) mFragment.destory();
        super.finish();
    }

    @Override
    protected void onPause() {
        
        if(mBgmPlayer != null) mBgmPlayer.pause();
        // Both players pause in onPause and restart in onResume, so audio stops whenever the
        // screen is not in front.
        if(mPlayer != null) mPlayer.pause();
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        
        if(mPlayer != null) mPlayer.restart();
        if(mBgmPlayer != null) mBgmPlayer.restart();
        super.onResume();
        
    }
    
    @Override
    protected void onDestroy() {
        
        // Each player is stopped, released and nulled. The null checks in the other callbacks and
        // in play() then skip it.
        if(mPlayer != null) {
            mPlayer.stop();
            mPlayer.destory();
            mPlayer = null;
        }
        
        if(mBgmPlayer != null) {
            mBgmPlayer.stop();
            mBgmPlayer.destory();
            mBgmPlayer = null;
        }
        
        super.onDestroy();
    }

    public void selectFragment() {

        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();

        // A new FragmentGood is always built. setInitData runs before replace so the fragment has
        // its data when it is added.
        mFragment = null;
        {
            if (mFragment == null) mFragment = new FragmentGood();
        }

        mFragment.setInitData(strBookID, strName);
        mTransaction.replace(R.id.lay_content, mFragment);
        // Commits even after state has been saved, instead of throwing.
        mTransaction.commitAllowingStateLoss();
    }

    public void play(String strPath) {

        if (mPlayer != null) {

            // Stops any clip still playing so only one voice plays at a time. The path is relative
            // to VOICE_PATH.
            if (mPlayer.isPlaying()) mPlayer.stop();
            mPlayer.play(UDefine.VOICE_PATH(GoodFragmentActivity.this) + strPath);
        }
    }

    public void onFinishClicked(View view) {

        finish();
    }

    /**
     * Click handler that does nothing.
     */
    public void onEmptyClicked(View view) {
    }
}
