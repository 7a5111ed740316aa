/*
 * Loads batches of five native ads through the Google Mobile Ads AdLoader, keeps up to five of
 * them in a list and inflates one at a time into a host FrameLayout. loadNativeAd counts each
 * success or failure in a batch, then trims the list and shows its newest ad. nextAdShow walks the
 * list by nAdShowIndex and requests a new batch once the last load is more than a minute old. A
 * list of headlines marked as read, seeded from JSON and grown when the user returns from an ad,
 * decides whether a blanking overlay covers the shown ad and whether the listener hears that every
 * ad was seen. The click time recorded by the ad callbacks is read in onResume to tell the
 * listener how the ad was closed.
 */
package com.brivirio.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.secretlove.R;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.jijon.task.DelayTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdNativeControl {
    /**
     * Size of one request batch, and also the cap on how many ads the list keeps after a batch
     * completes.
     */
    private final int AD_LOAD_COUNT = 5;
    private final int AD_REGEN_TIME = 60 * 1000;    //광고가 로드된지 1분후에는 다시로드한다.
    /**
     * Window in milliseconds after a click during which onResume reports onAdClose(true);
     * setViewTime replaces it.
     */
    private int AD_VIEW_TIME = 4 * 1000;


    /**
     * Headlines treated as already seen, compared with exact String equality, so two ads with the
     * same headline count as one.
     */
    private List<String> mReadHeadlineList = new ArrayList<>();
    private List<UnifiedNativeAd> mNativeAdList = new ArrayList<>();
    private FrameLayout lay_adview;
    public OnAdNativeListener mOnAdNativeListener;
    /**
     * Layout inflated for each shown ad; its root is cast to UnifiedNativeAdView, and it must
     * contain the ad_* ids, rl_blanking and iv_touch looked up in populateAdUnifiedView.
     */
    private int nResId = 0;
    /**
     * Position of the ad currently shown; getNativeAd writes it and wraps it to 0 when it runs
     * past the list.
     */
    public int nAdShowIndex = 0;
    /**
     * Results, successes and failures alike, counted for the running batch; reset to 0 at the
     * start of each request.
     */
    private int nAdLoadCount = 0;
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Epoch millis of the last click or leave-app callback, 0 when none is pending.
     */
    private long AdClickTime = 0;   // 광고 클릭인지 본다.
    /**
     * Set when a batch completes and 0 until then, so isRegenTime is true before the first batch.
     */
    private long AdLoadingTime = 0;  // 광고를 로드한시간을 기억한다.
    private int nAdFirstLoadCount = 0;
    /**
     * Becomes true on the first ad added to the list and stops firstAdmob from starting another
     * first load.
     */
    private boolean isFirstLoad;
    /**
     * Guards loadNativeAd against overlapping requests; true from the start of a request until the
     * batch's fifth result.
     */
    private boolean isAdLoad;
    private VideoController vc;
    /**
     * True once any ad has been put on screen; keeps the all-read notice from firing while nothing
     * has been shown, since isAdAllRead is true for an empty list.
     */
    private boolean isAdAdd;
    /**
     * Failure count across every batch; it is not reset anywhere in this class.
     */
    private int nAdError;
    /**
     * Minutes value from setReadHeadLine, used only inside the listener messages.
     */
    private int nAdReplayTime = 0;

    private AdLoader adLoader;
    private String strAdHeadline;
    private String strAdCallToAction;

    /**
     * onAdRead and onAdAllRead carry messages with font tags, onLoadCompleted fires once per
     * finished batch, and onAdClose tells whether the return from an ad came within AD_VIEW_TIME
     * of the click.
     */
    public interface OnAdNativeListener {
        public void onAdRead(String strMsg);
        public void onAdAllRead(String strMsg);
        public void onLoadCompleted();
        public void onAdClose(boolean bButtonClick);
    }

    public AdNativeControl(Activity activity, Context context, FrameLayout linearLayout, int nResId,  OnAdNativeListener listener) {
        init(activity, context, null, linearLayout, nResId, listener);
    }

    public AdNativeControl(Activity activity, Context context, Fragment fragment, FrameLayout frameLayout, int nResId, OnAdNativeListener listener) {
        init(activity, context, fragment, frameLayout, nResId, listener);
    }

    /**
     * Sets up only the SDK configuration; no layout or listener is stored and no ads are loaded.
     */
    public AdNativeControl(Context context) {
        mContext = context;
        initialize();
    }


    private void init(Activity activity, Context context, Fragment fragment, FrameLayout linearLayout, int nResId, OnAdNativeListener listener) {
        // The host objects are stored before initialize and firstAdmob run, because both read
        // mContext, and the loading path reads mActivity, mFragment and lay_adview.
        mActivity = activity;
        mContext = context;
        mFragment = fragment;
        lay_adview = linearLayout;
        this.nResId = nResId;
        this.mOnAdNativeListener = listener;
        initialize();
        firstAdmob();
    }

    private void initialize() {
        // Registering the listed devices as test devices makes the SDK serve test ads to them; the
        // configuration applies to every later request.
        MobileAds.initialize(mContext);
        List<String> testDeviceIds = Arrays.asList("FF592937154C23EB9ABA082A9DBF5AAD", "AF81D4F1EADBF76C42BF74E3587C7E04", "E51B5C237798A4ADFB9C038601B667C9", "9F401C71611E8CC87C849BEF9C9A367E");
        RequestConfiguration.Builder configurationBuilder = new  RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(configurationBuilder.build());
    }

    //액티비티 리턴처리
    public void onResume() {
        // Runs only while a click time is pending. A return within AD_VIEW_TIME (4000 ms by
        // default) of the click reports onAdClose(true) and clears the time; a later return
        // reports onAdClose(false), marks the shown headline as read and advances, and nextAdShow
        // clears the time.
        if(isWatchAd()){    // 광고를 본경우
            if (mActivity.isFinishing())
                return;

            if(mOnAdNativeListener != null)
                if(isClickTime()) { //링크를 타고 들어간다면
                    mOnAdNativeListener.onAdClose(true);
                    AdClickTime = 0;
                } else {
                    mOnAdNativeListener.onAdClose(false);

                    addReadHeadLine();  // 봤으니깐 제외시킨다.
                    nextAdShow();
                }
        }
    }

    public void onPause() {
        // Pauses the video of the last populated ad only; other ads in the list are not touched.
        if (vc != null) {
            vc.pause();
        }
    }

    public void ad_destroy() {  //액티비스 destroy 시킵니다.
        // With adLoader null, the load callback destroys any ad that still arrives after this
        // call.
        if (adLoader != null)
            adLoader = null;

        if (vc != null) {
            vc.pause();
            vc.mute(true);
            vc = null;
        }

        // Each held ad is destroyed so its SDK resources are released.
        for (UnifiedNativeAd ad : mNativeAdList) {
            if(ad != null && ad instanceof UnifiedNativeAd) {
                ad.destroy();
            }
        }
    }

    public void setReadHeadLine(String strRead) {
        // Expects JSON such as {"ad_read":["A","B"],"ad_replay_time":5}. The list is cleared
        // first, so a parse failure leaves it empty or holding only the entries read before the
        // failure; a missing ad_read array throws before the replay time is read.
        mReadHeadlineList.clear();
        JSONObject jsonObjects;
        JSONArray array;
        try {
            jsonObjects = new JSONObject(strRead);
            array = jsonObjects.getJSONArray("ad_read");

            // 10 is passed to UJson.getInt as the fallback value.
            nAdReplayTime = UJson.getInt(jsonObjects, "ad_replay_time", 10);

            if( array != null && array.length() > 0) {
                for(int nRow = 0; nRow < array.length(); nRow++) {
                    mReadHeadlineList.add(array.get(nRow).toString());
                }
            }
        }catch (Exception e){
        }
    }

    //보여진 애드뷰는 따로 기억해 놓는다.
    private void addReadHeadLine() {
        // Appends the current headline only when no equal entry exists, so returning from the same
        // ad twice does not duplicate it.
        boolean isRead = true;
        for (String strReadHead : mReadHeadlineList) {
            if((strAdHeadline).equals(strReadHead)) {
                isRead = false;
            }
        }

        if(isRead)
            mReadHeadlineList.add(strAdHeadline);
    }

    //봤는지를 여부를 리턴
    private boolean isReadAd(UnifiedNativeAd unifiedAd) {
        // Returns true when the headline is absent from the read list and false when it is
        // present; populateAdUnifiedView negates the result to decide the blanking.
        for (String strReadHead : mReadHeadlineList) {
            if((unifiedAd.getHeadline()).equals(strReadHead)) {
                return false;
            }
        }

        return true;
    }

    //광고를 전부다 확인하였다면 true 리턴한다.
    private boolean isAdAllRead() {
        // Holds one flag per loaded ad, set when its headline appears in the read list. Example:
        // ads A, B, C with read list [A, C] give [true, false, true], so the result is false. An
        // empty ad list yields true.
        boolean[] isReadAd = new boolean[mNativeAdList.size()];

        for(int nRow = 0; nRow < mNativeAdList.size(); nRow++) {
            for (String strReadHead : mReadHeadlineList) {
                if((mNativeAdList.get(nRow).getHeadline()).equals(strReadHead)) {
                    isReadAd[nRow] = true;
                    break;
                }
            }
        }

        for(int nRow = 0; nRow < isReadAd.length; nRow ++) {
            if(!isReadAd[nRow])
                return false;
        }

        return true;
    }


    private void showToast(String msg) {
        // Debug toasts appear only on the device whose UUtil.getDevicesUUID value equals the fixed
        // string; elsewhere the message is dropped.
        if(UUtil.getDevicesUUID(mContext).equals("352452071836537")) {
            Util.showToast(mActivity, msg);
        }
    }

    //광고가 처음로드되었는지 여부를 리턴한다.
    public boolean isAdFirstLoad() {
        return isFirstLoad;
    }

    //광고를 로드한지 AD_REGEN_TIME 다시로드한다.
    public boolean isRegenTime() {
            // Example: a load 61000 ms ago gives 61000 > 60000, so true; 30000 ms ago gives false.
            // Exactly 60000 ms is still false.
            showToast("리젠타임 : " + (AD_REGEN_TIME - (System.currentTimeMillis() - AdLoadingTime)));

        if(System.currentTimeMillis() - AdLoadingTime > AD_REGEN_TIME)
            return true;
        else
            return false;
    }

    /**
     * True from an ad click until onResume or nextAdShow(boolean) sets AdClickTime back to 0.
     */
    public boolean isWatchAd() {
        return AdClickTime > 0;
    }

    public boolean isClickTime() {
        // Example: with AD_VIEW_TIME 4000, a resume 2500 ms after the click is inside the window
        // and one 5000 ms after is not.
        if(System.currentTimeMillis() - AdClickTime < AD_VIEW_TIME) {
            return true;
        } else {
            return false;
        }
    }


    public String getHeadLine() {
        return strAdHeadline;
    }

    public String getCalltoAction() {
        return strAdCallToAction;
    }



    // 광고 리스트에서 해당 순서의 광고를 돌려줍니다.
    public UnifiedNativeAd getNativeAd(int nIndex) {
        // The index is stored before it is checked, so after a wrap nAdShowIndex matches the ad
        // returned. Example: 5 ads and index 5 give index 0 and the first ad. An empty list
        // returns null and leaves the requested index stored.
        nAdShowIndex = nIndex;
        if( mNativeAdList.size() == 0) {
            return null;
        }

        if(mNativeAdList.size() <= nIndex) {
            nAdShowIndex = 0;
        }

        return  mNativeAdList.get(nAdShowIndex);
    }

    //광고를 스톱워치 시간을 재설정한다.
    public void setViewTime(int nViewTime) {
        AD_VIEW_TIME = nViewTime;
    }

    public int size() {
        if (mNativeAdList != null)
            return mNativeAdList.size();
        else
            return 0;
    }


    //최초 광고를 불러옵니다.
    public void firstAdmob() {

        // Three gates in order: the user's ad preference (on by default), a completed first load,
        // and the app-wide native-ad switch.
        if(!UPreferences.getBoolean(mContext, UUtil.getString(mContext, R.string.pref_ad_sms_on), true)) //광고설정이 off 이면 로드하지 않는다.
            return;

        if (isFirstLoad)
            return ;

        if(!UAdDefine.AD_NATIVE_USE)       //광고를 사용하는 앱에만 표출한다.
            return;

        if(mFragment == null) {
            loadNativeAd();
        } else {
            if(mFragment.isAdded()) {
                loadNativeAd();
            } else {
                // While the fragment is not attached, up to three retries are scheduled through
                // DelayTask; each retry calls firstAdmob again only if the list is still empty.
                if(nAdFirstLoadCount < 3) {
                    nAdFirstLoadCount++;
                    DelayTask delayTask = new DelayTask(new DelayTask.OnDelayTaskListener() {
                        @Override
                        public void onDelayComplte(int nDelayId) {
                            if(size() == 0) {
                                firstAdmob();
                            }
                        }
                    });

                    delayTask.execute(0, 1000);
                }
            }
        }
    }


    //기존 유저 설정일 때만 블랭킹 레이아웃을 보여준다.
    private void setLayoutBlanking(boolean isShow) {
        // The overlay shows only when the existing-user preference is true and isShow is true, and
        // is hidden otherwise. Nothing happens before the first populate assigns rl_blanking.
        if(rl_blanking != null && mContext != null) {
            if (UPreferences.getBoolean(mContext, UUtil.getString(mContext, R.string.pref_ad_user_existing), false)) {
                rl_blanking.setVisibility(isShow ? View.VISIBLE : View.GONE);
            } else {
                rl_blanking.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Overlay from the most recently inflated ad view, replaced on every populate; clicking it
     * advances to the next ad as a click.
     */
    private RelativeLayout rl_blanking;

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     */
    private void populateAdUnifiedView(FrameLayout linearLayout, UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // strAdHeadline is read later by addReadHeadLine and by the load callback's duplicate
        // check, so it must always match the ad on screen.
        isAdAdd = true;
        strAdHeadline = nativeAd.getHeadline();
        strAdCallToAction = nativeAd.getCallToAction();

        ImageView ivAppIcon = adView.findViewById(R.id.ad_app_icon);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        adView.setImageView(ivAppIcon);

        rl_blanking = adView.findViewById(R.id.rl_blanking);
        // The overlay covers the ad when its headline is already in the read list, because
        // isReadAd returns false in that case.
        setLayoutBlanking(!isReadAd(nativeAd));
        rl_blanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextAdShow(true);
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        // 광고주명이 없으면 관리자로 보여준다.
        if (nativeAd.getAdvertiser() == null ) {
            ((TextView) adView.getAdvertiserView()).setText("[관리자]");
        } else {
            ((TextView) adView.getAdvertiserView()).setText("[" + nativeAd.getAdvertiser() + "]");
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // The first image is used as the icon; with no images, the app icon resource is shown
        // instead.
        List<NativeAd.Image> images = nativeAd.getImages();
        if(images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) adView.getImageView()).setImageResource(R.mipmap.icon);
        }

        //핑거 애니메이션을 시작한다.
        ImageView iv_touch = adView.findViewById(R.id.iv_touch);
        // iv_touch's background must be an AnimationDrawable or the cast throws; a null background
        // skips the animation.
        AnimationDrawable anim = (AnimationDrawable) iv_touch.getBackground();
        if (anim != null)
            anim.start();

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        vc = nativeAd.getVideoController();

        // Must come after getVideoController, because setAdIconMedia reads vc.
        setAdIconMedia(ivAppIcon, mediaView);

        // Clears the host before adding, so only one ad view is attached at a time.
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
    }

    /**
     * Requests a batch of native ads and shows one when the batch has finished loading.
     */
    private void loadNativeAd() {
        // Returns early while the activity is finishing, a batch is running, or the fragment is
        // detached; isAdLoad is set only after all these checks pass.
        if (mActivity.isFinishing())
            return;

        if (isAdLoad)
            return ;

        if(mFragment != null) {
            if (!mFragment.isAdded())
                return;
        }

        isAdLoad = true;

        nAdLoadCount = 0;
        showToast("네이티브광고 로드시작 : " + mNativeAdList.size());
        AdLoader.Builder builder = new AdLoader.Builder(mContext, "ca-app-pub-0000000000000000/0000000000");

        adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // An arriving ad is destroyed when ad_destroy has stopped loading, when
                        // its headline equals the ad shown now, when the activity is finishing, or
                        // when the fragment is detached; otherwise it is appended to the list.
                        if(adLoader == null) {   //광고를 중단한다.
                            unifiedNativeAd.destroy();
                        }else if(unifiedNativeAd.getHeadline().equals(strAdHeadline)){
                            unifiedNativeAd.destroy();
                        }else if(mActivity.isFinishing()){
                            unifiedNativeAd.destroy();
                        } else {
                            if(mFragment != null) {
                                if(mFragment.isAdded()) {
                                    isFirstLoad = true;
                                    mNativeAdList.add(unifiedNativeAd);
                                } else {
                                    unifiedNativeAd.destroy();
                                }
                            } else {
                                isFirstLoad = true;
                                mNativeAdList.add(unifiedNativeAd);
                            }
                        }
                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLeftApplication() {
                        // Both a click and leaving the app stamp the current time, which onResume
                        // later compares with AD_VIEW_TIME.
                        AdClickTime = System.currentTimeMillis();
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdClicked() {
                        AdClickTime = System.currentTimeMillis();
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        if (mActivity.isFinishing())
                            return;

                        nAdLoadCount++;
                        // Each ad in the batch fires onAdLoaded or onAdFailedToLoad once, so the
                        // batch counts as finished only when the fifth result arrives. Only then
                        // are the load time, visibility and listener set up and an ad shown.
                        if(nAdLoadCount == AD_LOAD_COUNT) {
                            // Starts the one-minute regeneration window checked by isRegenTime.
                            AdLoadingTime = System.currentTimeMillis();
                            lay_adview.setVisibility(View.VISIBLE);

                            // Keeps the newest five. Example: 5 kept ads plus 4 new ones make 9,
                            // so the four oldest are destroyed and removed, and index 4, the last
                            // one added, is shown.
                            while(mNativeAdList.size() > AD_LOAD_COUNT) {
                                mNativeAdList.get(0).destroy();
                                mNativeAdList.remove(0);    //앞에있는 광고를 삭제한다.
                            }

                            if(mOnAdNativeListener != null)
                                mOnAdNativeListener.onLoadCompleted();

                            nextAdShow(mNativeAdList.size()-1); //애드뷰를 보여준다.

                            // Cleared only after a full batch, so loadNativeAd refuses new
                            // requests until five results have been counted.
                            isAdLoad = false;
                            showToast("네이티브광고 로드완료 : " + mNativeAdList.size());
                        }

                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Each failure is forwarded to onAdLoaded so it counts toward the batch of
                        // five; the error-code toast appears on the fifth failure counted since
                        // construction, on any device.
                        nAdError ++;
                        if(nAdError == AD_LOAD_COUNT) {
                            Util.showToast(mActivity, "onAdFailedToLoad : " + i);
                        }
                        onAdLoaded();
                    }
                }).build();

        adLoader.loadAds(new AdRequest.Builder().build(), AD_LOAD_COUNT);
    }

    /**
     * Advances as a non-click, the path onResume takes after a later return.
     */
    public void nextAdShow() {
        nextAdShow(false);
    }

    /**
     * Shows the given index without advancing; the batch-completion path uses it.
     */
    private void nextAdShow(int nIndex) {
        nextAdShow(false, nIndex);
    }

    /**
     * Example: index 4 of 5 becomes 5, which getNativeAd wraps to 0. The click time is cleared
     * only after the ad is shown.
     */
    private void nextAdShow(boolean isClickAd) {
        nAdShowIndex ++;
        nextAdShow(isClickAd, nAdShowIndex);
        AdClickTime = 0;        //광고클릭시간을 0으로 초기화한다.
    }

    private void nextAdShow(boolean isClickAd, int nAdShowIndex) {
        // Once the window has passed, a new batch is requested instead of showing an ad, and that
        // batch's completion shows one.
        if(isRegenTime()) { //재생성 시간이 지났으므로 광고를 다시 로드한다.
            loadNativeAd();
        } else {
            if (isAdAllRead() && isAdAdd) {      //모든광고를 전부다 봤다면 알린다.
                if(mOnAdNativeListener != null) {
                    long nRemainTime = 0;
                    // Example: a load 45000 ms ago gives (60000 - 45000) / 1000 = 15 seconds in
                    // the message.
                    nRemainTime = (AD_REGEN_TIME - (System.currentTimeMillis() - AdLoadingTime))/1000;
                    String strMsg = nAdReplayTime + "분이내 모든광고를 시청하여 새로운 광고요청이 필요합니다.\n<big><font color='#FFFF00'>" + (int)nRemainTime + "초</font></big>후 새로운 광고 요청가능!";
                    mOnAdNativeListener.onAdAllRead(strMsg);
                }
            } else {
                // isClickAd is true only on the overlay-click path, so this notice comes from
                // tapping the blanking layer while some ad is still unread.
                if(isClickAd) {
                    if( mOnAdNativeListener != null ) {
                        String strMsg = "<big><font color='#FFFF00'>" + nAdReplayTime + "분</font></big>이내 동일한 광고시청을 제한합니다.";
                        mOnAdNativeListener.onAdRead(strMsg);
                    }
                }
            }

            // An ad is shown in both branches, even right after the all-read notice.
            UnifiedNativeAd nativeAd = getNativeAd(nAdShowIndex);
            if(nativeAd != null) {
                //광고뷰를 만들어 채운다.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) mActivity.getLayoutInflater()
                        .inflate(nResId, null);

                // The view is inflated with no parent, so the root's layout attributes are not
                // applied when it is added to the host.
                populateAdUnifiedView(lay_adview, nativeAd, adView);
            }
        }
    }

    private void setAdIconMedia(ImageView ivView, MediaView mediaView) {
        // MediaView is shown for video ads and the icon otherwise; this relies on vc having been
        // set by populateAdUnifiedView.
        mediaView.setVisibility(vc.hasVideoContent() ? View.VISIBLE : View.GONE);
        ivView.setVisibility(vc.hasVideoContent() ? View.GONE : View.VISIBLE);

        if(ivView.getVisibility() == View.VISIBLE) {
            // Posted to the view's message queue, so the resize runs after populateAdUnifiedView
            // has attached the view.
            ivView.post(new Runnable() {
                @Override
                public void run() {
                    if (ivView.getDrawable() instanceof BitmapDrawable) {
                        Bitmap bitmap = ((BitmapDrawable) ivView.getDrawable()).getBitmap();

                        int nFullHeight = UUtil.getDptoPx(mContext, 50);
                        int nFullWidth = UUtil.getDptoPx(mContext, 50);

                        int nHeight = nFullHeight;
                        int nWidth = nFullWidth;

                        // 이미지 비율에 맞춰 긴 쪽을 늘린다.
                        if(bitmap.getWidth() > bitmap.getHeight()) {
                            // Keeps the short side at 50dp and scales the long side by the aspect
                            // ratio. Example: a 200x100 bitmap with 50dp = 150px gives width 2 ×
                            // 150 = 300 and height 150; a square bitmap takes the else branch and
                            // stays 150x150.
                            nWidth = (int) ((float) bitmap.getWidth() / bitmap.getHeight() * UUtil.getDptoPx(mContext, 50));
                        } else {
                            nHeight = (int) ((float) bitmap.getHeight() / bitmap.getWidth()* UUtil.getDptoPx(mContext, 50));
                        }

                        // New params replace the view's existing ones, so any RelativeLayout rules
                        // from the layout file are dropped.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
                        ivView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

    }
}
