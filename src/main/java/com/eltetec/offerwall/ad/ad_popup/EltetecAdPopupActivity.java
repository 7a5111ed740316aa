/*
 * Shows a popup for one ad item in an "open" or "close" variant, chosen by a boolean from the
 * launching intent or from saved state. It picks a layout by variant, orientation and whether
 * screen metrics could be read. It then sizes the ad image and its outline container from the
 * screen size, minus fixed dp header, footer and margins and the status bar, and loads the images.
 * Tapping the image or the positive text runs a permission check, and on grant the ad is joined
 * through AdJoiner. Each button exit sends a broadcast action before finishing; the back key
 * finishes without one.
 */
package com.eltetec.offerwall.ad.ad_popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.offerwall.EltetecOfferwall;
import com.eltetec.offerwall.user.UserInfo;
import com.eltetec.offerwall.ad.AdJoiner;
import com.eltetec.offerwall.ad.model.AdItem;
import com.eltetec.offerwall.ui.BaseActivity;
import com.eltetec.offerwall.ui.EltetecPermissionActivity;
import com.eltetec.offerwall.utils.ClickListener;
import com.eltetec.offerwall.utils.http.image.ImageLoader;
import com.eltetec.offerwall.utils.log.Logger;
import com.eltetec.offerwall.utils.permission.PermissionChecker;
import com.eltetec.offerwall.utils.preference.PreferenceStore;
import com.eltetec.offerwall.utils.listener.PermissionListener;

public class EltetecAdPopupActivity extends BaseActivity {

    private static final String TAG = "EltetecAdPopupActivity";

    /**
     * True selects the open variant (open image, "today do not display" text); false selects the
     * close variant (close image, close text and the close layouts).
     */
    private boolean isOpenPopup;
    private AdItem adItem;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(adItem != null) {
            // Uses the same "item" and "type" keys as the launching intent extras, so onCreate
            // reads both sources the same way.
            outState.putSerializable("item", adItem);
        }

        outState.putBoolean("type", isOpenPopup);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing zero for both animations shows the popup without an enter transition.
        overridePendingTransition(0,0);

        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent, so after recreation the same item and
            // variant are shown.
            adItem = (AdItem) savedInstanceState.getSerializable("item");
            isOpenPopup = savedInstanceState.getBoolean("type");
        } else {
            Intent it = getIntent();
            if(it != null) {
                try {
                    adItem = (AdItem) it.getSerializableExtra("item");
                    // A missing "type" extra defaults to true, giving the open variant; a failed
                    // cast is caught, leaving adItem null so the check below finishes the
                    // activity.
                    isOpenPopup = it.getBooleanExtra("type", true);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Finishes without showing anything if there is no item, no app key, or the image for the
        // chosen variant is empty; for example an open popup whose open image is empty closes at
        // once.
        if(adItem == null || (isOpenPopup && TextUtils.isEmpty(adItem.getOpenImage())) || (!isOpenPopup && TextUtils.isEmpty(adItem.getCloseImage())) || TextUtils.isEmpty(adItem.getAppKey())) {
            finish();
        } else {

            // Stays portrait when no user config is available.
            boolean isPortrait = true;

            UserInfo userInfo = EltetecOfferwall.getInstance().getUserInfo();

            if(userInfo != null && userInfo.getConfig() != null) {
                if(userInfo.getConfig().isFullScreen()) {
                    // The window feature is requested before any setContentView call below,
                    // because Android rejects feature requests after content has been set.
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

                isPortrait = userInfo.getConfig().isPortrait();
                if (isPortrait) {
                    //	세로모드
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    // 가로 모드
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }



            // Both stay 0 if reading the metrics throws; that selects the open-variant layouts for
            // close popups and skips all sizing below.
            int screenWidth = 0;
            int screenHeight = 0;

            try {
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
                Logger.error(TAG, "screen width=" + screenWidth + ", height=" + screenHeight);
            } catch(Exception e) {
                e.printStackTrace();
            }

            // Open popups use the popup layouts; close popups use the close layouts only when both
            // screen dimensions were read.
            if(isOpenPopup) {
                if(isPortrait) {
                    // Layouts and ids are resolved by name at runtime through getIdentifier, which
                    // returns 0 when no resource has that name.
                    setContentView(getResources().getIdentifier("layout_eltetec_ad_popup", "layout", getPackageName()));
                } else {
                    setContentView(getResources().getIdentifier("layout_eltetec_ad_popup_landscape", "layout", getPackageName()));
                }
            } else {
                if(isPortrait) {
                    if (screenHeight > 0 && screenWidth > 0) {
                        setContentView(getResources().getIdentifier("layout_eltetec_ad_popup_close", "layout", getPackageName()));
                    } else {
                        setContentView(getResources().getIdentifier("layout_eltetec_ad_popup", "layout", getPackageName()));
                    }
                } else {
                    if (screenHeight > 0 && screenWidth > 0) {
                        setContentView(getResources().getIdentifier("layout_eltetec_ad_popup_close_landscape", "layout", getPackageName()));
                    } else {
                        setContentView(getResources().getIdentifier("layout_eltetec_ad_popup_landscape", "layout", getPackageName()));
                    }
                }
            }

            LinearLayout layout = (LinearLayout) findViewById(getResources().getIdentifier("layout_eltetec_ad_popup_close", "id", getPackageName()));
            // The close container sends PRESSED_CLOSE and then finishes.
            layout.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    sendPressedClose();
                    finish();
                }
            });

            ImageView iconImage = (ImageView) findViewById(getResources().getIdentifier("image_eltetec_ad_popup_icon", "id", getPackageName()));
            // Icon and title are only set when present, so the layout's own contents stay
            // otherwise.
            if (!TextUtils.isEmpty(adItem.getAppIcon())) ImageLoader.getInstance().load(adItem.getAppIcon(), iconImage);

            TextView text = (TextView) findViewById(getResources().getIdentifier("text_eltetec_ad_popup_title", "id", getPackageName()));
            if (!TextUtils.isEmpty(adItem.getTitle())) text.setText(adItem.getTitle());

            ImageView adImage = (ImageView) findViewById(getResources().getIdentifier("image_eltetec_ad_popup_image", "id", getPackageName()));

            Resources r = getResources();

            // Converts dp to pixels; at density 3 the header is 150px, the footer 156px, the
            // outline margin 60px and the side margin 24px.
            float headerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            float footerSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, r.getDisplayMetrics());
            float defaultOutlineMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());
            float defaultSideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics());
            // Space left for the image. On a 1080x1920 portrait screen at density 3 with a 72px
            // status bar: 1920-150-156-120-72 = 1422 high and 1080-120 = 960 wide.
            float imageHeight = screenHeight - headerSize - footerSize - (defaultOutlineMargin * 2) - getStatusBarHeight();
            float imageWidth = screenWidth - (defaultOutlineMargin * 2);

            // The open portrait popup keeps the sizes from its layout and only loads the open
            // image.
            if(isOpenPopup && isPortrait) {

                Logger.error(TAG, "open popup portrait\n" +
                        "headerSize=" + headerSize + "\n" +
                        "footerSize=" + footerSize + "\n" +
                        "defaultOutlineMargin=" + defaultOutlineMargin + "\n" +
                        "defaultSideMargin=" + defaultSideMargin + "\n" +
                        "statusBarHeight=" + getStatusBarHeight());

                ImageLoader.getInstance().load(adItem.getOpenImage(), adImage);
            } else {
                // Resizing needs both screen dimensions to be positive.
                if (screenHeight > 0 && screenWidth > 0) {

                    LinearLayout outline = (LinearLayout) findViewById(getResources().getIdentifier("layout_eltetec_ad_outline", "id", getPackageName()));

                    if(isOpenPopup && !isPortrait) {

                        Logger.error(TAG, "open popup landscape\n" +
                                "headerSize=" + headerSize + "\n" +
                                "footerSize=" + footerSize + "\n" +
                                "defaultOutlineMargin=" + defaultOutlineMargin + "\n" +
                                "defaultSideMargin=" + defaultSideMargin + "\n" +
                                "statusBarHeight=" + getStatusBarHeight());

                        // Open landscape targets a width of 1.2 times the available height. On
                        // 1920x1080 at density 3, the height is 1080-150-156-120-72 = 582, so the
                        // width is 698.4. That is under 1800, so the outline becomes
                        // (int)(698.4+24) = 722px wide.
                        imageWidth = imageHeight * 1.2f;
                        if (imageWidth < screenWidth - (defaultOutlineMargin * 2)) {
                            ViewGroup.LayoutParams lp2 = outline.getLayoutParams();
                            if (lp2 != null) {
                                lp2.width = (int) (imageWidth + defaultSideMargin);
                                outline.requestLayout();
                            }
                        }
                    } else {

                        Logger.error(TAG, "close popup portrait=" + isPortrait + "\n" +
                                "headerSize=" + headerSize + "\n" +
                                "footerSize=" + footerSize + "\n" +
                                "defaultOutlineMargin=" + defaultOutlineMargin + "\n" +
                                "defaultSideMargin=" + defaultSideMargin + "\n" +
                                "statusBarHeight=" + getStatusBarHeight());

                        if(isPortrait) {
                            // Close portrait targets a 2:3 image. With the 960x1422 example,
                            // 960*1.5 = 1440 is not below 1422, so the width becomes 1422/3*2 =
                            // 948. The outline becomes 972 wide and 150+1422+156 = 1728 high.
                            float scaledHeight = imageWidth * 1.5f;
                            if (scaledHeight < imageHeight) {
                                Logger.error(TAG, "imageHeight < imageWidth");
                                imageHeight = scaledHeight;
                            } else {
                                Logger.error(TAG, "imageHeight > imageWidth");
                                imageWidth = imageHeight / 3 * 2;
                            }

                            ViewGroup.LayoutParams lp2 = outline.getLayoutParams();
                            if (lp2 != null) {
                                lp2.width = (int) (imageWidth + defaultSideMargin);
                                lp2.height = (int) (headerSize + imageHeight + footerSize);
                                outline.requestLayout();
                            }
                        } else {
                            // Close landscape targets a width of 3.2 times the height. With the
                            // 582 example, 1862.4 is not under 1800, so the width is clamped to
                            // 1800 and the height becomes 1800/3.2 = 562.5.
                            imageWidth = imageHeight * 3.2f;
                            if(imageWidth < screenWidth - (defaultOutlineMargin * 2)) {
                                Logger.error(TAG, "imageHeight < imageWidth");
                            } else {
                                Logger.error(TAG, "imageHeight > imageWidth");
                                imageHeight = (screenWidth - (defaultOutlineMargin * 2)) / 3.2f;
                                imageWidth = screenWidth - (defaultOutlineMargin * 2);
                            }

                            // The outline height is shrunk only when the image leaves spare
                            // vertical room. In the example 562.5 < 582, so the outline becomes
                            // (int)(150+156+562.5) = 868 high.
                            if(imageHeight < screenHeight - (defaultOutlineMargin * 2) - headerSize - footerSize - getStatusBarHeight()) {
                                ViewGroup.LayoutParams lp2 = outline.getLayoutParams();
                                if (lp2 != null) {
                                    lp2.height = (int) (headerSize + footerSize + imageHeight);
                                    outline.requestLayout();
                                }
                            }
                        }
                    }

                    // Applies the final image size, truncating fractional pixels.
                    ViewGroup.LayoutParams lp = adImage.getLayoutParams();
                    if (lp != null) {
                        lp.width = (int) (imageWidth);
                        lp.height = (int) (imageHeight);
                        adImage.requestLayout();
                    }

                    Logger.error(TAG, "imageWidth=" + imageWidth + ", imageHeight=" + imageHeight);

                    // Of the resized cases, only open landscape shows the open image.
                    if(isOpenPopup && !isPortrait) {
                        ImageLoader.getInstance().load(adItem.getOpenImage(), adImage);
                    } else {
                        ImageLoader.getInstance().load(adItem.getCloseImage(), adImage);
                    }

                } else {
                    ImageLoader.getInstance().load(adItem.getCloseImage(), adImage);
                }
            }

            // Tapping the image acts the same as the positive text.
            adImage.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    checkPermissionAndProceed();
                }
            });

            TextView negativeText = (TextView) findViewById(getResources().getIdentifier("text_eltetec_ad_popup_negative", "id", getPackageName()));
            if(isOpenPopup) {
                // setText with a resource id looked up by name; the open variant offers hiding for
                // the day, the close variant a plain close.
                negativeText.setText(getResources().getIdentifier("eltetec_ad_open_today_do_not_display", "string", getPackageName()));
            } else {
                negativeText.setText(getResources().getIdentifier("eltetec_ad_close", "string", getPackageName()));
            }
            negativeText.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if(isOpenPopup) {
                        // Only the open variant records the current time in milliseconds under
                        // "offerwall_ad_popup_date" before dismissing.
                        PreferenceStore.getInstance().putLong(EltetecAdPopupActivity.this, "offerwall_ad_popup_date", System.currentTimeMillis());
                    }
                    sendPressedNegative();
                    finish();
                }
            });

            TextView positiveText = (TextView) findViewById(getResources().getIdentifier("text_eltetec_ad_popup_positive", "id", getPackageName()));
            positiveText.setText(getResources().getIdentifier("eltetec_ad_join", "string", getPackageName()));
            positiveText.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    checkPermissionAndProceed();
                }
            });
        }
    }

    /**
     * The broadcasts carry no extras, so receivers can tell the outcomes apart only by action
     * string.
     */
    private void sendPressedNegative() {
        Intent intent = new Intent("com.eltetec.offerwall.action.PRESSED_NEGATIVE");
        sendBroadcast(intent);
    }

    private void sendPressedPositive() {
        Intent intent = new Intent("com.eltetec.offerwall.action.PRESSED_POSITIVE");
        sendBroadcast(intent);
    }

    private void sendPressedClose() {
        Intent intent = new Intent("com.eltetec.offerwall.action.PRESSED_CLOSE");
        sendBroadcast(intent);
    }

    private void sendIdTaskFail() {
        Intent intent = new Intent("com.eltetec.offerwall.action.IDTASK_FAIL");
        sendBroadcast(intent);
    }

    /**
     * Returns false when the framework boolean resource cannot be found, because its id is then 0.
     */
    public boolean hasNavigationBar(Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Reads the framework status_bar_height dimension in pixels. If it is not found the result is
     * 0, which enlarges the computed image height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Matched in onActivityResult to recognise the permission screen's result.
     */
    private final static int PERMISSION_REQUEST_CODE = 621;

    /**
     * If permission is already held, the checker dispatches to permissionListener. Otherwise the
     * permission screen is opened with the user info and "from" set to "popup", and its answer
     * comes back through onActivityResult.
     */
    private void checkPermissionAndProceed() {
        //퍼미션 체커 생성
        PermissionChecker permissionChecker = new PermissionChecker(this, permissionListener);

        //퍼미션 확인
        if (permissionChecker.hasPermission()) {
            //퍼미션 있음
            permissionChecker.dispatchResult();//리스너 리스폰스
        } else {
            //퍼미션 없음 퍼미션 팝업 보여주기
            Intent it = new Intent(this, EltetecPermissionActivity.class);
            it.putExtra("userInfo", EltetecOfferwall.getInstance().getUserInfo());
            it.putExtra("from", "popup");
            startActivityForResult(it, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Handles the checker's outcome; denial ends the popup the same way a refused permission
     * screen does.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onGranted() {
            joinAd();
        }

        @Override
        public void onDenied() {
            Logger.error(TAG, "resultListener : fail");
            sendPressedClose();
            finish();
        }
    };

    /**
     * Joins the stored item, then broadcasts PRESSED_POSITIVE, then closes the popup.
     */
    private void joinAd() {
        AdJoiner joiner = new AdJoiner(this);
        joiner.join(adItem);
        sendPressedPositive();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult : req=" + requestCode + ", res=" + resultCode);

        // Other request codes are ignored. Any result other than RESULT_OK, including a cancel, is
        // treated as a denial and sends PRESSED_CLOSE.
        if(requestCode == PERMISSION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.debug(TAG, "permission accepted");
                //퍼미션 팝업에서 수락 받음
                joinAd();
            } else {
                Logger.error(TAG, "permission denied");
                sendPressedClose();
                finish();
            }
        }


    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the popup without sending any broadcast, unlike the buttons; the event is
        // still passed to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
