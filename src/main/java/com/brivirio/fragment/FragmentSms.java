/*
 * Runs a chat-style message screen for one book character. It fetches messages from a server,
 * stores them in a local database, and shows them in a ListView. It sends text and photo messages,
 * restores older history, and lets the user rate replies, buy paid images and decorations, and
 * pick chat backgrounds. It also shows a native ad with an ad-point gauge. Every server call goes
 * through HttpMultiTask with an integer type code, and onHttpResult decrypts the reply and
 * branches on that code. List replies are written to the database by DatabaseInsertTask off the UI
 * thread; its completion calls initSmsData, which pages rows from the database into mList.
 * setInitData is expected before the view exists, because onCreateView reads the book id, name,
 * pending reply and SMS flag it sets.
 */
package com.brivirio.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import co.vellezo.offerwall.Vellezo;

import com.brivirio.activity.AttendPopupActivity;
import com.brivirio.activity.GalleryViewActivity;
import com.brivirio.activity.GoodFragmentActivity;
import com.brivirio.activity.PaymentLipsActivity;
import com.brivirio.activity.SmsFragmentActivity;
import com.brivirio.adapter.BgListAdapter;
import com.brivirio.adapter.DecoListAdapter;
import com.brivirio.adapter.SmsListAdapter;
import com.brivirio.controller.AdNativeControl;
import com.brivirio.data.BgData;
import com.brivirio.data.DecoData;
import com.brivirio.data.SmsData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UAdDefine;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.brivirio.util.db.DatabaseManager;
import com.brivirio.util.db.DatabaseValues;
import com.brivirio.view.CenterLockHorizontalScrollview;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UFile;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the Fragment, it is the listener for clicks, HTTP results, the shared UDialog's
 * buttons and DownloadTask progress. Each callback therefore has to work out from its own state
 * which request or dialog it belongs to.
 */
public class FragmentSms extends Fragment implements View.OnClickListener, HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener, DownloadTask.OnDownloadTaskListener {
    private final String TAG = FragmentSms.class.getSimpleName();

    /**
     * The host must be an SmsFragmentActivity, because the code reads its strType and
     * mFirebaseAnalytics and calls its play method.
     */
    private SmsFragmentActivity activity;
    private Context mContext;

    /**
     * lay_link is the attachment panel that clickLink opens and closes. lay_select_bg holds the
     * background and decoration pickers, and goFinish and close_select_layout check it first.
     */
    private LinearLayout lay_link;
    private RelativeLayout lay_select_bg;

    private RelativeLayout lay_delete;
    private RelativeLayout lay_sync;

    private RelativeLayout lay_photo;
    private RelativeLayout lay_bg;

    private RelativeLayout lay_deco;

    private RelativeLayout lay_button;
    private RelativeLayout lay_iv_bg;
    private RelativeLayout lay_bg_cter;
    private RelativeLayout lay_loading;
    private RelativeLayout lay_good_bad;
    private RelativeLayout lay_good_bad_show;

    private LinearLayout lay_good;
    private LinearLayout lay_bad;
    private LinearLayout lay_btn;

    private ProgressDialog mProgressDialog;

    /**
     * Set by restoration(). When it is true, the next list reply (type 16) chains into
     * sendRestoration from DatabaseInsertTask.onPostExecute. That task then clears it so the chain
     * runs once.
     */
    private boolean isSyncAgain;

    private ListView lv_sms;
    private EditText et_msg;

    /**
     * Set to true on every sendSMS; this class never sets it back to false.
     */
    public boolean isSmsSend;

    private SmsListAdapter mSmsListAdapter;
    private RequestManager mGlide;

    /**
     * Three pickers. hv_bg lists the background images, hv_deco lists the decorations of one
     * group, and hv_deco_group lists the decoration groups.
     */
    private CenterLockHorizontalScrollview hv_bg;
    private CenterLockHorizontalScrollview hv_deco;
    private CenterLockHorizontalScrollview hv_deco_group;

    private BgListAdapter mBgListAdapter;
    private DecoListAdapter mDecoListAdapter;
    private DecoListAdapter mGroupListAdapter;

    /**
     * One UDialog is reused for every prompt. nDialogType records which prompt was configured
     * last, so onClick(UDialog, int) knows what each button should do.
     */
    private UDialog mUDialog;
    private int nDialogType;

    private ImageView iv_bg;
    private ImageView iv_bg_cter;
    private ImageView iv_good;
    private ImageView iv_bad;
    private TextView tv_sync;

    /**
     * Becomes true while a send or restoration request is in flight. It blocks new sends and sync
     * taps, and onHttpResult clears it on every reply of any type.
     */
    private boolean isSend;

    private ImageView iv_cter;

    private ImageView iv_good_list;
    private ImageView iv_new;
    private ImageView iv_link;

    /**
     * True until the first initSmsData completes, and set again when setInitData switches books.
     * It shows the loading overlay in addSmsData and makes initSmsData jump to the newest message.
     */
    private boolean isfirst;

    /**
     * The message the user is sending. sendSMS fills it, and the type 7 reply adds the server
     * index before it is stored and appended.
     */
    private SmsData smsItem = new SmsData();
    /**
     * Keeps the over-length toast from showing on every keystroke. It is re-armed once the text
     * drops back to 120 bytes or fewer.
     */
    private boolean isMmsShow;

    /**
     * The current DownloadTask. It is used both for decoration images and for a single paid
     * message image.
     */
    private DownloadTask downTask;

    private TextView iv_sms_length;
    private ImageView iv_free;
    private ImageView iv_gift;
    private ProgressBar pb_guage;
    private TextView tv_ad_point;
    private TextView tv_ads_point;
    private RelativeLayout lay_ad_point;
    private RelativeLayout lay_rguage;

    private ProgressBar pb_list_loading;

    /**
     * mDecoItem is the decoration last tapped, used by the purchase dialog and by sendDecoReg.
     * isDecoDown tells the download callbacks whether the running task fetches decorations or a
     * paid image.
     */
    private DecoData mDecoItem;
    private boolean isDecoDown;

    /**
     * Filled once by setBgAdapter and reused after that.
     */
    private List<BgData> mBgList = new ArrayList<>();

    /**
     * Replaced on each decoration-list reply: mGroupList for type "G" and mDecoList otherwise.
     */
    private List<DecoData> mGroupList = new ArrayList<>();
    private List<DecoData> mDecoList = new ArrayList<>();

    /**
     * File name of the last paid image download. DIALOG_IMAGE_VIEW and the media-scan broadcast
     * both use it.
     */
    private String saveFileName;

    /**
     * mDownSmsData is the message row last tapped and the target of the good/bad rating and of the
     * download. nClickIndex is its position in mList, used to update that row after rating.
     */
    private SmsData mDownSmsData;

    /**
     * nSmsLength holds the input's length in EUC-KR bytes, as computed by the TextWatcher.
     */
    private int nClickIndex, nSmsLength;

    /**
     * The dialog ids only need to be distinct, since they are stored in nDialogType and compared
     * in showDialog and onClick(UDialog, int).
     */
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_COIN_SHORTAGE = 4;
    private final int DIALOG_NO_DATA = 5;
    private final int DIALOG_PHOTO = 6;
    private final int DIALOG_CHOICE = 7;
    private final int DIALOG_DOWNLOAD = 8;
    private final int DIALOG_NO_FILE = 9;
    private final int DIALOG_DOWN_ERROR = 10;
    private final int DIALOG_IMAGE_VIEW = 11;
    private final int DIALOG_DELETE = 12;
    private final int DIALOG_DECO_CHARGE = 13;
    private final int DIALOG_DECO_SHORTAGE = 14;
    private final int DIALOG_AGAIN_RESTORATION = 15;

    /**
     * The last toast shown, cancelled before the next one so toasts replace each other rather than
     * queue.
     */
    private Toast mToast;
    private String strName, strReply;

    /**
     * The messages currently displayed, oldest first. The same list instance is handed to
     * SmsListAdapter and reloaded after each change.
     */
    private List<SmsData> mList = new ArrayList<>();
    private RelativeLayout rl_charge;

    /**
     * Becomes null after destory(). addSmsData, initSmsData and sendRestoration check for that and
     * do nothing.
     */
    private DatabaseManager mDatabaseManager;

    /**
     * Book id, chapter id and page from setInitData. The book id keys every database query and
     * per-book preference.
     */
    private String strBookID, strChapterID, strCurPage;
    /**
     * Decoration list type from the last type 53 reply: "G" for groups, "D" for items. setDeco and
     * setDecoAdapter read it.
     */
    private String strDecoType;

    /**
     * nSaveFirstIndex is the first visible row the scroll listener last saw, so paging fires only
     * when that value changes to 0. nScrollPosition holds the row count before older rows are
     * prepended, used to keep the same message in view.
     */
    private int nSaveFirstIndex;
    private int nScrollPosition;

    /**
     * isSmsUse is true only when setInitData received "Y". isNewMessage makes the next initSmsData
     * scroll to the newest row. isDbNone is true once the oldest shown row is the oldest stored
     * row, which stops scroll paging.
     */
    private boolean isSmsUse, isNewMessage;
    private boolean isDbNone;

    /**
     * Comes from the server's is_existing flag. It enables the ad toasts and shows the ad option
     * and gauge.
     */
    public boolean isExisting = false;
    private AdNativeControl mNativeAdControl;
    private FrameLayout lay_adview;

    private TextView tv_name;

    /**
     * The user's choice to show the native ad on this screen. It is stored in preferences and
     * toggled by iv_option.
     */
    private boolean isAdOption;
    private ImageView iv_option;
    private boolean isDestory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view, wires the listeners and starts the ad. It depends on setInitData having
        // already set the book id, name, reply and SMS flag.
        UDebug.debug(TAG, "onCreateView");

        activity = (SmsFragmentActivity) getActivity();
        mContext = getContext();

        mGlide = Glide.with(activity);
        isfirst = true;

        // Each view gets its own DatabaseManager, which destory() releases.
        mDatabaseManager = new DatabaseManager(activity);
        mUDialog = new UDialog(getActivity());
        mUDialog.setUDialogClickListener(this);

        View view = inflater.inflate(R.layout.fragment_sms, container, false);

        ((LinearLayout) view.findViewById(R.id.lay_voice)).setVisibility(View.INVISIBLE);

        // A pending reply passed through setInitData is stored before anything is loaded. It
        // becomes a character message (nSender 1) indexed one past the last stored index, so the
        // next load shows it at the bottom.
        if (!TextUtils.isEmpty(strReply)) {
            SmsData item = new SmsData();
            item.serverIndex = mDatabaseManager.getLastIndex(strBookID) + 1;
            item.nSender = 1;
            item.strDate = getDate("MM-dd HH:mm:ss");
            item.strText = strReply;
            mDatabaseManager.smsInsert(item, strBookID);
        }

        rl_charge = (RelativeLayout) view.findViewById(R.id.rl_charge);
        rl_charge.setOnClickListener(this);

        lay_link = (LinearLayout) view.findViewById(R.id.lay_link);

        lay_select_bg = (RelativeLayout) view.findViewById(R.id.lay_select_bg);
        lay_delete = (RelativeLayout) view.findViewById(R.id.lay_delete);
        lay_sync = (RelativeLayout) view.findViewById(R.id.lay_sync);

        lay_photo = (RelativeLayout) view.findViewById(R.id.lay_photo);
        lay_bg = (RelativeLayout) view.findViewById(R.id.lay_back);
        lay_deco = (RelativeLayout) view.findViewById(R.id.lay_deco);

        lay_iv_bg = (RelativeLayout) view.findViewById(R.id.lay_iv_bg);
        lay_bg_cter = (RelativeLayout) view.findViewById(R.id.lay_bg_cter);
        lay_adview = (FrameLayout) view.findViewById(R.id.lay_adview);
        lay_ad_point = (RelativeLayout) view.findViewById(R.id.lay_ad_point);
        lay_rguage = view.findViewById(R.id.lay_rguage);

        lay_delete.setOnClickListener(this);
        lay_sync.setOnClickListener(this);
        lay_photo.setOnClickListener(this);
        lay_bg.setOnClickListener(this);
        lay_deco.setOnClickListener(this);

        lay_button = (RelativeLayout) view.findViewById(R.id.lay_button);
        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        iv_bg_cter = (ImageView) view.findViewById(R.id.iv_bg_cter);
        iv_link = (ImageView) view.findViewById(R.id.iv_link);
        iv_link.setOnClickListener(this);

        lay_button.setOnClickListener(this);

        lay_btn = (LinearLayout) view.findViewById(R.id.lay_btn);
        lay_btn.setOnClickListener(this);

        hv_bg = (CenterLockHorizontalScrollview) view.findViewById(R.id.hv_bg);
        hv_deco = (CenterLockHorizontalScrollview) view.findViewById(R.id.hv_deco);
        hv_deco_group = (CenterLockHorizontalScrollview) view.findViewById(R.id.hv_deco_group);

        lv_sms = (ListView) view.findViewById(R.id.lv_smslist);
        lay_loading = (RelativeLayout) view.findViewById(R.id.lay_loading);

        lay_good_bad = (RelativeLayout) view.findViewById(R.id.lay_good_bad);
        lay_good_bad.setOnClickListener(this);

        lay_good_bad_show = (RelativeLayout) view.findViewById(R.id.lay_good_bad_show);

        iv_good_list = (ImageView) view.findViewById(R.id.iv_goodlist);
        iv_gift = (ImageView) view.findViewById(R.id.iv_gift);
        iv_gift.setOnClickListener(this);
        iv_gift.setVisibility(View.GONE);

        pb_guage = (ProgressBar) view.findViewById(R.id.pb_ad_point);
        tv_ad_point = (TextView) view.findViewById(R.id.tv_gauge);
        tv_ads_point = (TextView) view.findViewById(R.id.tv_point);
        // Must follow the lookups of iv_gift, lay_ad_point and the gauge views, because setAdPoint
        // touches all of them. nAdPoint is 0 on a first creation and keeps the last reply's value
        // when the view is recreated.
        setAdPoint(nAdPoint);

        pb_list_loading = (ProgressBar) view.findViewById(R.id.pb_list_loading);
        pb_list_loading.setVisibility(View.GONE);

        lay_good = (LinearLayout) view.findViewById(R.id.lay_good);
        lay_bad = (LinearLayout) view.findViewById(R.id.lay_bad);

        iv_good = (ImageView) view.findViewById(R.id.iv_good);
        iv_bad = (ImageView) view.findViewById(R.id.iv_bad);
        tv_sync = (TextView) view.findViewById(R.id.tv_sync);

        iv_good_list.setOnClickListener(this);
        lay_good.setOnClickListener(this);
        lay_bad.setOnClickListener(this);

        iv_sms_length = (TextView) view.findViewById(R.id.tv_sms_length);
        iv_sms_length.setText(getString(R.string.sms_length, nSmsLength));

        tv_name = (TextView) view.findViewById(R.id.tv_name_sms);
        tv_name.setText(strName);

        iv_free = (ImageView) view.findViewById(R.id.iv_free_icon);
        iv_free.setOnClickListener(this);

        iv_option = (ImageView) view.findViewById(R.id.iv_option);
        iv_option.setOnClickListener(this);

        // Ads default to on. While they are on and no start time has been stored yet, the current
        // time becomes the ad-on time that sendAd later compares against five hours.
        isAdOption = UPreferences.getBoolean(mContext, getString(R.string.pref_ad_sms_on), true);

        if (isAdOption) {
            if (UPreferences.getLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time)) == 0)
                UPreferences.setLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time), System.currentTimeMillis());
        }

        iv_option.setSelected(isAdOption);

        initGCM();

        et_msg = (EditText) view.findViewById(R.id.et_sms);
        // The watcher keeps the byte counter, the over-length warning and the send button's empty
        // state in line with the input.
        et_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Length is measured in EUC-KR bytes, where a Hangul character takes two bytes
                    // and ASCII takes one. So 60 Hangul characters count as 120. If encoding
                    // fails, the previous count is kept.
                    nSmsLength = s.toString().getBytes("EUC-KR").length;
                } catch (Exception e) {
                }

                // Above 120 bytes the counter turns red and the MMS toast appears once. For
                // example, 61 Hangul characters give 122 bytes and trigger it; deleting one brings
                // the count back to 120 and resets it.
                if (nSmsLength > 120) {
                    iv_sms_length.setTextColor(Color.parseColor("#FF0000"));
                    if (!isMmsShow) {
                        isMmsShow = true;
                        showToast(R.string.toast_mms_show);
                    }
                } else {
                    isMmsShow = false;
                    iv_sms_length.setTextColor(Color.parseColor("#595A63"));
                }

                // The send button is shown selected while the input is empty.
                lay_btn.setSelected(nSmsLength == 0);
                iv_sms_length.setText(getString(R.string.sms_length, nSmsLength));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // When SMS is not allowed for this book, the input is locked and a toast explains why.
        if (!isSmsUse)
            editTextDisable(et_msg);

        ((ImageView) view.findViewById(R.id.iv_bg_close)).setOnClickListener(this);

        iv_cter = (ImageView) view.findViewById(R.id.iv_cter);

        iv_new = (ImageView) view.findViewById(R.id.iv_new);
        iv_new.setVisibility(View.GONE);

        displaycter();
        setBackground();

        // The per-book sync preference decides the label: "END" once the history has been fully
        // restored, "ADD" otherwise.
        if (UPreferences.getBoolean(activity, getString(R.string.pref_sms_sync, strBookID)))
            tv_sync.setText("END");
        else
            tv_sync.setText("ADD");

        // Only on the device whose UUID equals this literal, a toast shows whether the ad-on time
        // is more than five hours old, followed by the elapsed milliseconds.
        if (UUtil.getDevicesUUID(mContext).equals("358575050671717")) {
            Long time = System.currentTimeMillis();
            // 5 * 3600 * 1000 is five hours in milliseconds, 18,000,000. "Y" means the stored
            // ad-on time is older than that.
            String strTime = UPreferences.getLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time)) + 5 * 3600 * 1000 < time ? "Y" : "N";
            showToast(strTime + " : " + (time - UPreferences.getLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time))));
        }

        // The native ad fills lay_adview. When the ad closes with isNext false, sendAd registers
        // the view with the server (type 69). With isNext true, only existing users get a warning
        // toast. Read messages are also shown only to existing users.
        mNativeAdControl = new AdNativeControl(activity, mContext, FragmentSms.this, lay_adview, R.layout.ad_sms_unified, new AdNativeControl.OnAdNativeListener() {
            @Override
            public void onAdClose(boolean isNext) {
                if (isNext) {

                    if (isExisting)
                        showToast("광고화면을 바로 종료하면 광고포인트가 적립되지 않습니다.");

                } else {
                    sendAd();
                }
            }

            @Override
            public void onAdRead(String message) {
                if (isExisting)
                    showToast(message);
            }

            @Override
            public void onAdAllRead(String message) {
                if (isExisting)
                    showToast(message);
            }

            @Override
            public void onLoadCompleted() {
            }
        });

        return view;
    }

    private int nAdPoint;

    /**
     * Every resume asks the offerwall SDK for the pending reward and reloads messages. So
     * returning from another screen picks up new replies.
     */
    @Override
    public void onResume() {
        if (mNativeAdControl != null)
            mNativeAdControl.onResume();

        Vellezo.availableReward(new Vellezo.RewardCallback() {
            @Override
            public void onCalculated(String rewardId, String paramName, int points) {
                // The text is set through post, so it runs on the UI thread whatever thread the
                // reward callback uses.
                tv_ads_point.post(new Runnable() {
                    @Override
                    public void run() {
                        tv_ads_point.setText(" +" + points + " ");
                    }
                });
            }
        });

        // Calls addSmsData(false), so this refresh does not force a scroll to the newest row.
        addSmsData();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mNativeAdControl != null)
            mNativeAdControl.onPause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // isDestory is set here; closeProgressDialog dismisses any sync progress dialog so it does
        // not outlive the fragment.
        isDestory = true;

        closeProgressDialog();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, so cancelled picks and crops are ignored. The result uri stays
        // null when the intent carries no data.
        if (resultCode == -1) {
            Uri uri = null;
            if (data != null)
                if (data.getData() != null)
                    uri = data.getData();

            switch (requestCode) {
                // With a null uri on API 24 and above, callCropActivity crops gallery.jpg through
                // the FileProvider. That is the file the camera was told to write in
                // onClick(UDialog, int).
                case UDefine.ACTIVITY_RESULT_CAMERA: // 카메라를 작동시킨 경우의 코드값
                    callCropActivity(uri);

                    break;
                case UDefine.ACTIVITY_RESULT_GALLERY: // 갤러리 작동시켰을 때의 코드값

                    // The picked image is copied into gallery.jpg. From API 24 it is cropped from
                    // that file through the FileProvider; earlier versions skip cropping and go
                    // straight to the preview.
                    Util.saveUriImage(activity, mContext, uri, UDefine.SD_PATH(mContext), "gallery.jpg");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        callCropActivity(null);
                    } else {
                        showDialogImage();
                    }

                    break;
                case UDefine.ACTIVITY_RESULT_CROP: // 크롭이미지 얻었을 때 넘어오는 코드값
                    // A null data or any read or save failure lands in the catch and shows the
                    // error toast, so the preview dialog is not opened.
                    Bundle extras;
                    try {
                        extras = data.getExtras();
                        if (extras != null) {
                            Bitmap b = (Bitmap) extras.get("data");
                            // The inline bitmap, or with none the cropped image read from the uri,
                            // is saved as PNG bytes under the name gallery.jpg, which the preview
                            // and MMS send both read.
                            if (b == null) {

                                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                                byte[] bData = UUtil.bitmapToBytes(bitmap, Bitmap.CompressFormat.PNG);
                                UFile.saveFile(UDefine.SD_PATH(mContext), "gallery.jpg", bData);
                            } else {
                                UFile.saveFile(UDefine.SD_PATH(mContext), "gallery.jpg", UUtil.bitmapToBytes(b, Bitmap.CompressFormat.PNG));
                            }
                        }

                        showDialogImage();
                    } catch (Exception e) {
                        Util.showToast(activity, R.string.toast_good_error);
                    }
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens an image picker whose result comes back as ACTIVITY_RESULT_GALLERY.
     */
    public void goGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, UDefine.ACTIVITY_RESULT_GALLERY);
    }

    /**
     * Starts a crop activity whose result comes back as ACTIVITY_RESULT_CROP. "return-data" asks
     * for the bitmap in the "data" extra, which onActivityResult reads first.
     */
    private void callCropActivity(Uri uri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.putExtra("scale", true);

        // On API 24 and above with no source uri, the source is gallery.jpg served by the app's
        // FileProvider. The grant flags let the crop app read it and write its output there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri == null) {
            cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(mContext, "com.brivirio.secretlove.provider", new File(UDefine.SD_PATH(mContext), "gallery.jpg"));
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("return-data", true);

        startActivityForResult(cropIntent, UDefine.ACTIVITY_RESULT_CROP);
    }

    /**
     * Dismisses, cancels and drops the dialog, so restoration() builds a new one next time. Safe
     * to call when no dialog exists.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {

            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Runs only when a FirebaseApp is initialised. It fetches the messaging token and, if it is
     * non-empty, posts it to the push URL as type 5; no result listener is attached.
     */
    private void initGCM() {
        if (!FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                            if (!TextUtils.isEmpty(token)) {
                                HttpMultiTask mHttpMultiTask = new HttpMultiTask(mContext, 5);
                                mHttpMultiTask.execute(
                                        UUtil.getString(mContext, R.string.url_push),
                                        new HttpProtocol().setPushId(mContext, token, "")
                                );
                            }
                        }
                    });
        }
    }

    /**
     * The gauge runs from 0 to 1000. For 750 the bar is at 750 and the text reads "750/1000" with
     * the gift hidden. At 1000 or more the bar is capped at 1000, the counter hides, and the gift
     * icon appears; onClick opens the gift only in that state.
     */
    private void setAdPoint(int nPoint) {
        nAdPoint = nPoint;
        tv_ad_point.setText(nAdPoint + "/1000");
        if (nAdPoint >= 1000) {
            pb_guage.setProgress(1000);
            tv_ad_point.setVisibility(View.INVISIBLE);
            lay_ad_point.setVisibility(View.INVISIBLE);

            iv_gift.setVisibility(View.VISIBLE);

        } else {
            pb_guage.setProgress(nAdPoint);
            tv_ad_point.setVisibility(View.VISIBLE);
            lay_ad_point.setVisibility(View.VISIBLE);

            iv_gift.setVisibility(View.GONE);
        }

    }
    /**
     * Loads the book cover for strBookID as a circle into iv_cter, with no_thumbnail on error. It
     * is posted rather than run inline, so it checks that the activity is alive and the fragment
     * is added before touching Glide; any exception is ignored.
     */
    private void displaycter() {
        if (iv_cter != null) {
            iv_cter.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (activity != null && !activity.isFinishing() && isAdded())
                            mGlide.load(UUtil.getString(mContext, R.string.url_book_cover, strBookID)).dontAnimate()
                                    .bitmapTransform(new CropCircleTransformation(new CustomBitmapPool())).error(R.drawable.no_thumbnail).into(iv_cter);
                    } catch (Exception e) {
                    }
                }
            }, 0);
        }
    }

    /**
     * Sets the book context. Only "Y" enables SMS, and a null use would throw. When rows are
     * already shown, as when the book changes, it empties mList, marks the next load as first and
     * reloads the cover, so the next addSmsData starts clean.
     */
    public void setInitData(String bid, String cid, String cpage, String name, String reply, String use) {
        strBookID = bid;
        strChapterID = cid;
        strCurPage = cpage;
        strName = name;
        strReply = reply;

        isSmsUse = use.equals("Y");

        if (tv_name != null)
            tv_name.setText(strName);

        if (et_msg != null && !isSmsUse)
            editTextDisable(et_msg);

        if (mList.size() > 0) {
            mList.clear();
            isfirst = true;
            displaycter();
        }
    }

    private void addSmsData() {
        addSmsData(false);
    }

    /**
     * Requests messages outside the locally stored range by sending the first and last stored
     * indices for the book. The reply arrives as type 16 in onHttpResult. isNew makes the
     * following initSmsData scroll to the newest row.
     */
    public void addSmsData(boolean isNew) {
        this.isNewMessage = isNew;

        if (mDatabaseManager != null) {

            long last_index = mDatabaseManager.getLastIndex(strBookID);
            long first_index = mDatabaseManager.getFirstIndex(strBookID);

            // The full-screen loading overlay is shown only for the first load; later refreshes
            // update silently.
            if (isfirst)
                lay_loading.setVisibility(View.VISIBLE);

            HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 16);
            mHttpMultiTask.setOnHttpTaskResultListener(this);
            mHttpMultiTask.execute(
                    getString(R.string.url_sms_list),
                    new HttpProtocol().getSmsList(activity, strBookID, first_index + "", last_index + ""));
        }
    }

    /**
     * Releases the ad, dialog, database and toast. Afterwards mDatabaseManager is null, so later
     * loads and restorations do nothing.
     */
    public void destory() {
        if (mNativeAdControl != null)
            mNativeAdControl.ad_destroy();

        if (mUDialog != null) {
            mUDialog.cancel();
        }

        if (mDatabaseManager != null)
            mDatabaseManager.destroy();

        mDatabaseManager = null;

        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Applies the per-book background and decoration saved in preferences. An empty value hides
     * the matching image. The container's tag holds the name already loaded, so the same image is
     * not loaded twice. Images are sized to the screen width by the height below the top of the
     * visible frame.
     */
    private void setBackground() {

        if (!activity.isFinishing()) {

            String strBg = UPreferences.getString(activity, getString(R.string.pref_sms_bg, strBookID));
            String strDeco = UPreferences.getString(activity, getString(R.string.pref_sms_deco, strBookID));

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            if (TextUtils.isEmpty(strBg)) {
                iv_bg.setVisibility(View.GONE);
            } else {

                if (iv_bg != null) {
                    iv_bg.setVisibility(View.VISIBLE);
                    String strTag = lay_iv_bg.getTag() == null ? "" : (String) lay_iv_bg.getTag();

                    if (!strTag.equals(strBg)) {
                        Rect frame = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        // Backgrounds are bundled assets loaded by file name.
                        mGlide.load("file:///android_asset/" + strBg).dontAnimate().override(dm.widthPixels, dm.heightPixels - frame.top).into(iv_bg);
                        lay_iv_bg.setTag(strBg);
                    }
                }
            }

            if (TextUtils.isEmpty(strDeco)) {
                iv_bg_cter.setVisibility(View.GONE);
            } else {
                iv_bg_cter.setVisibility(View.VISIBLE);
                String strTag = lay_bg_cter.getTag() == null ? "" : (String) lay_bg_cter.getTag();

                if (!strTag.equals(strDeco)) {
                    Rect frame = new Rect();
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    // Decoration images come from the per-book resource folder that
                    // startDecoImageDown fills.
                    mGlide.load(new File(UDefine.RES_PATH(activity, strBookID), strDeco)).override(dm.widthPixels, dm.heightPixels - frame.top).dontAnimate().into(iv_bg_cter);
                    lay_bg_cter.setTag(strDeco);
                }
            }
        }
    }

    /**
     * Builds the download set for a decoration list. Each key is download URL plus file name, and
     * the value is only a marker.
     */
    private Hashtable<String, String> getDownloadDecoList(List<DecoData> list, String filePath) {
        Hashtable<String, String> hash = new Hashtable<>();

        for (DecoData item : list) {
            setDownList(hash, item, filePath);
        }

        return hash;
    }

    /**
     * Names that are empty or have no dot are skipped. A missing file is queued. An existing file
     * whose length differs from nImageSize is deleted and queued again, so a 0-byte file for a
     * 5120-byte image is fetched afresh.
     */
    private void setDownList(Hashtable<String, String> hash, DecoData item, String filePath) {
        if (!TextUtils.isEmpty(item.strImage) && item.strImage.indexOf(".") > -1) {

            File file = new File(filePath, item.strImage);
            if (!file.exists()) {
                hash.put(item.strDownUrl + item.strImage, "down");
            } else {
                if (file.length() != item.nImageSize) {
                    file.delete();
                    hash.put(item.strDownUrl + item.strImage, "down");
                }
            }
        }
    }

    /**
     * Downloads only the decoration images that are missing or the wrong size. When nothing needs
     * fetching, the adapter is built right away; otherwise onDownloadcompleted builds it after the
     * DownloadTask finishes. An empty list only hides the spinner.
     */
    private void startDecoImageDown(List<DecoData> list) {
        if (list.size() > 0) {
            Hashtable<String, String> hash = getDownloadDecoList(list, UDefine.RES_PATH(activity, strBookID));
            ArrayList<DownLoadData> arrDown = Util.getDownList(hash, hash.keys(), UDefine.RES_PATH(activity, strBookID));

            if (hash.size() > 0) {
                // Set before the task starts, so the download callbacks treat this run as
                // decorations and not as a paid image.
                isDecoDown = true;
                downTask = null;
                downTask = new DownloadTask(activity, 0, arrDown, false);
                downTask.setOnDownloadTaskListener(this);
                downTask.execute();
            } else {
                setDecoAdapter();
                pb_list_loading.setVisibility(View.GONE);
            }
        } else {
            pb_list_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Entries that fail to parse are skipped, not fatal. Each item is tagged with the current
     * strDecoType, so the type must be set before this runs, as the type 53 branch does.
     */
    private ArrayList<DecoData> setDeco(JSONArray js, String url) {
        ArrayList<DecoData> list = new ArrayList<>();

        for (int i = 0; i < js.length(); i++) {
            DecoData mAdData = new DecoData();
            try {
                mAdData.setData(js.getJSONObject(i), url, strDecoType);
            } catch (JSONException e) {
                continue;
            }

            list.add(mAdData);
        }

        return list;
    }

    /**
     * For "D", tapping an owned item (isCharge) saves it as the book's decoration and reapplies
     * the background, while tapping an unowned one opens the purchase dialog. For "G", tapping a
     * group requests that group's items through sendDeco("D", id). Any other type shows no list.
     */
    private void setDecoAdapter() {
        if (strDecoType.equals("D")) {
            mDecoListAdapter = new DecoListAdapter(activity, mGlide, mDecoList);
            mDecoListAdapter.setOnItemClickListener(new DecoListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    mDecoItem = (DecoData) mDecoListAdapter.getItem(position);
                    if (mDecoItem.isCharge) {
                        UPreferences.setString(activity, getString(R.string.pref_sms_deco, strBookID), mDecoItem.strImage);
                        setBackground();
                    } else {
                        showDialogDeco();
                    }
                }
            });
            hv_deco.setAdapter(activity, mDecoListAdapter);
            hv_deco.setVisibility(View.VISIBLE);
        } else if (strDecoType.equals("G")) {
            mGroupListAdapter = new DecoListAdapter(activity, mGlide, mGroupList);
            mGroupListAdapter.setOnItemClickListener(new DecoListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    DecoData item = (DecoData) mGroupListAdapter.getItem(position);
                    sendDeco("D", item.strDecoID);
                }
            });
            hv_deco_group.setAdapter(activity, mGroupListAdapter);
            hv_deco_group.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the first call the list is built as an empty entry meaning no background, followed by
     * bg_14.jpg down to bg_1.jpg, which is 15 entries. Picking one saves its name per book and
     * reapplies it. Later calls only show the picker.
     */
    private void setBgAdapter() {
        if (mBgList.size() == 0) {

            mBgList.add(new BgData(""));
            for (int i = 14; i > 0; i--)
                mBgList.add(new BgData("bg_" + i + ".jpg"));

            mBgListAdapter = new BgListAdapter(activity, mGlide, mBgList);
            mBgListAdapter.setOnItemClickListener(new BgListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    UPreferences.setString(activity, getString(R.string.pref_sms_bg, strBookID), mBgList.get(position).strBg);
                    setBackground();
                }
            });

            hv_bg.setAdapter(activity, mBgListAdapter);
        }

        hv_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Locks the input against typing and focus. The toast shows even when e is null.
     */
    private void editTextDisable(EditText e) {
        if (e != null) {
            e.setEnabled(false);
            e.setClickable(false);
            e.setFocusableInTouchMode(false);
            e.setFocusable(false);
        }

        showToast(R.string.toast_sms_no);
    }

    private void clickLink() {
        clickLink(!iv_link.isSelected());
    }

    /**
     * Opening shows the delete button only when messages exist. If the soft keyboard is accepting
     * text, it is hidden first and the panel appears 300 ms later. Closing hides the pickers and
     * panel and empties the decoration adapters.
     */
    private void clickLink(boolean isSelected) {
        iv_link.setSelected(isSelected);
        if (isSelected) {
            InputMethodManager ipManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (mList.size() == 0)
                lay_delete.setVisibility(View.GONE);
            else
                lay_delete.setVisibility(View.VISIBLE);

            if (ipManager.isAcceptingText()) {
                UUtil.disableKeyboard(activity, et_msg);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_link.setSelected(true);
                        lay_link.setVisibility(View.VISIBLE);
                    }
                }, 300);
            } else {
                lay_link.setVisibility(View.VISIBLE);
            }

        } else {
            lay_select_bg.setVisibility(View.GONE);

            hv_deco.setVisibility(View.GONE);
            hv_deco_group.setVisibility(View.GONE);

            lay_link.setVisibility(View.GONE);

            if (mDecoListAdapter != null)
                mDecoListAdapter.clear();
            if (mGroupListAdapter != null)
                mGroupListAdapter.clear();
        }
    }

    /**
     * Cancels any toast still showing so the new one replaces it immediately.
     */
    private void showToast(int resid) {
        showToast(UUtil.getString(activity, resid));
    }

    private void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Util.showCustomToast(activity, msg, Toast.LENGTH_SHORT, false);

        if (mToast != null)
            mToast.show();
    }

    /**
     * True while the good/bad popup is visible.
     */
    public boolean isGoodShow() {
        return lay_good_bad.getVisibility() == View.VISIBLE;
    }

    /**
     * Back-press handling. It closes the innermost open panel and returns false; it returns true
     * only when no picker or attachment panel is open.
     */
    public boolean goFinish() {
        if (lay_select_bg.getVisibility() == View.VISIBLE) {
            close_select_layout();
            return false;
        } else if (lay_link.getVisibility() == View.VISIBLE) {
            clickLink(false);
            return false;
        } else {
            return true;
        }
    }

    public void hideGoodShow() {
        lay_good_bad.setVisibility(View.GONE);
    }

    /**
     * Closes one layer per call: the decoration items first, then the group list, then the
     * background picker. When the items close while the groups are still visible, the selection
     * layout stays open so the user lands back on the groups.
     */
    private void close_select_layout() {
        if (hv_deco.getVisibility() == View.VISIBLE) {
            mDecoListAdapter.clear();
            hv_deco.setVisibility(View.GONE);
            if (hv_deco_group.getVisibility() == View.VISIBLE)
                hv_deco_group.setVisibility(View.VISIBLE);
            else
                lay_select_bg.setVisibility(View.GONE);
            return;
        }
        if (hv_deco_group.getVisibility() == View.VISIBLE) {
            mGroupListAdapter.clear();
            hv_deco_group.setVisibility(View.GONE);
            lay_select_bg.setVisibility(View.GONE);
            return;
        }
        hv_bg.setVisibility(View.GONE);
        lay_select_bg.setVisibility(View.GONE);
    }

    /**
     * Branches on the view id. Ids not matched earlier reach the final branches: the send button
     * works only when SMS is allowed, and any other view shows the not-allowed toast in that case.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.rl_charge) {
                startActivity(new Intent(activity, PaymentLipsActivity.class));

            } else if (v.getId() == R.id.iv_gift) {
                if (nAdPoint >= 1000) {
                    Intent intent = new Intent(activity, AttendPopupActivity.class);
                    intent.putExtra(getString(R.string.extra_attend_type), 1);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                }
            } else if (v.getId() == R.id.lay_delete) {
                showDialog(DIALOG_DELETE);

            } else if (v.getId() == R.id.lay_sync) {
                // Ignored while a request is in flight. After a finished sync it asks before
                // restoring again; otherwise it starts a first restoration.
                if (!isSend) {
                    nScrollPosition = 0;

                    if (UPreferences.getBoolean(activity, getString(R.string.pref_sms_sync, strBookID)))
                        showDialog(DIALOG_AGAIN_RESTORATION);
                    else
                        restoration(false);
                }

            } else if (v.getId() == R.id.lay_photo) {
                // Photos are allowed only with SMS enabled in chatting mode. API 24 and above
                // first asks camera or gallery; older versions go straight to the gallery.
                if (isSmsUse && activity.strType.equals(SmsFragmentActivity.SMS_CHATTING)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        showDialog(DIALOG_CHOICE);
                    } else {
                        goGallery();
                    }
                }
            } else if (v.getId() == R.id.lay_back) {

                setBgAdapter();
                lay_select_bg.setVisibility(View.VISIBLE);

            } else if (v.getId() == R.id.lay_deco) {
                sendDeco();

            } else if (v.getId() == R.id.iv_bg_close) {
                close_select_layout();

            } else if (v.getId() == R.id.lay_button || v.getId() == R.id.iv_link) {
                clickLink();

            } else if (v.getId() == R.id.lay_good_bad) {
                lay_good_bad.setVisibility(View.GONE);
            } else if (v.getId() == R.id.iv_goodlist) {
                Intent intent = new Intent(activity, GoodFragmentActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), strBookID);
                intent.putExtra(getString(R.string.extra_cter_name), strName);
                startActivity(intent);
            } else if (v.getId() == R.id.lay_good) {
                sendGoodBad("good");
            } else if (v.getId() == R.id.lay_bad) {
                sendGoodBad("bad");

            } else if (v.getId() == R.id.iv_free_icon) {
                Vellezo.showOfferwall();
            } else if (v.getId() == R.id.iv_option) {

                // Toggling is saved to preferences. When turning ads on, the ad-on time is reset
                // only if the last switch-off was more than three minutes ago. For example,
                // switching off and back on within two minutes keeps the earlier start time.
                isAdOption = !isAdOption;
                iv_option.setSelected(isAdOption);

                Long time = System.currentTimeMillis();

                UPreferences.setBoolean(mContext, getString(R.string.pref_ad_sms_on), isAdOption);

                if (isAdOption) {
                    lay_adview.setVisibility(View.VISIBLE);
                    showToast("광고 허용으로 설정하셨습니다.\n광고포인트 1000점마다 문자 랜덤뽑기가 가능합니다.\n12시간 이상 유지시 매일 추가 포인트 지급");

                    if (UPreferences.getLong(mContext, UUtil.getString(mContext, R.string.pref_ad_off_time)) + 3 * 60 * 1000 < time)
                        UPreferences.setLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time), time);

                    if (mNativeAdControl != null)
                        mNativeAdControl.firstAdmob();
                } else {
                    lay_adview.setVisibility(View.GONE);
                    UPreferences.setLong(mContext, UUtil.getString(mContext, R.string.pref_ad_off_time), time);
                    showToast("광고 허용불가!");
                }
            } else if (isSmsUse) {
                if (v.getId() == R.id.lay_btn) {
                    //sms전송
                    if (!isSend) {
                        String msg = et_msg.getText().toString();
                        if (!TextUtils.isEmpty(msg)) {
                            sendSMS(msg);
                        }
                    }
                }
            } else {
                showToast(R.string.toast_sms_no);
            }
        }
    }

    /**
     * Pages rows from the local database into mList. "DB_INSERT" reads rows newer than the last
     * shown row and appends them; "DB_RESTORATION" reads rows older than the first shown row and
     * prepends them. With an empty list the start index is 0. The adapter and its listeners are
     * created on the first call only.
     */
    private void initSmsData(boolean isReload, String type) {
        lay_loading.setVisibility(View.GONE);

        // The overlay is hidden before this check, so a released database still clears the loading
        // state.
        if (mDatabaseManager == null)
            return;

        long nFromIndex = 0;

        if (mList != null && mList.size() > 0) {
            if (type.equals("DB_INSERT"))
                nFromIndex = mList.get(mList.size() - 1).serverIndex;
            else
                nFromIndex = mList.get(0).serverIndex;
        }

        List<SmsData> list = mDatabaseManager.getSmsData(strBookID, type, nFromIndex);

        if (mSmsListAdapter == null) {
            mSmsListAdapter = new SmsListAdapter(getActivity(), mGlide, mList, 0, strBookID);
            lv_sms.setAdapter(mSmsListAdapter);
            lv_sms.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                // When the first visible row changes to row 0 and the database still has older
                // rows, the current total is saved and older rows are prepended.
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (isDbNone)
                        return;

                    if (nSaveFirstIndex != firstVisibleItem) {
                        nSaveFirstIndex = firstVisibleItem;

                        if (nSaveFirstIndex == 0) {
                            nScrollPosition = totalItemCount;
                            initSmsData(true, "DB_RESTORATION");
                        }
                    }
                }
            });

            lv_sms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Paid rows (nLips > 0) open the download dialog. Plain text from the character
                // (nSender 1) opens the good/bad popup. Rows with an image open the gallery
                // viewer. Plain text sent by the user does nothing.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.lay_cter_text);

                    mDownSmsData = mList.get(position);
                    nClickIndex = position;

                    if (mDownSmsData.nLips > 0) {
                        showDialog(DIALOG_DOWNLOAD);
                    } else if (TextUtils.isEmpty(mDownSmsData.strImage)) {
                        if (mDownSmsData.nSender == 1) {

                            RelativeLayout.LayoutParams pram = (RelativeLayout.LayoutParams) lay_good_bad_show.getLayoutParams();

                            // The popup sits at the bubble's right edge and is clamped inside the
                            // list with a 2 dp margin. With a 1080 px list, a 300 px popup and a
                            // bubble ending at 900, 900 + 300 exceeds 1080, so left becomes 780
                            // minus 2 dp.
                            int nLeft = lay.getRight();
                            int nTop = view.getTop() + lay.getTop() + lv_sms.getTop();

                            if (nLeft + lay_good_bad_show.getWidth() > lv_sms.getWidth())
                                nLeft = lv_sms.getWidth() - lay_good_bad_show.getWidth() - UUtil.getDptoPx(mContext, 2);

                            if (nTop < 0)
                                nTop = 0;

                            pram.setMargins(nLeft, nTop, 0, 0);
                            lay_good_bad_show.setLayoutParams(pram);

                            // The popup buttons show the row's current good and bad flags.
                            iv_good.setSelected(mDownSmsData.strGood.equals("Y"));
                            iv_bad.setSelected(mDownSmsData.strBad.equals("Y"));

                            lay_good_bad.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Intent intent = new Intent(activity, GalleryViewActivity.class);
                        intent.putExtra(getString(R.string.extra_sms_url), mDownSmsData.strImage);
                        startActivity(intent);
                    }
                }
            });
        }

        if (list != null) {
            if (type.equals("DB_INSERT"))
                mList.addAll(list);
            else
                mList.addAll(0, list);
        }

        // With the oldest shown row equal to the oldest stored row, there is nothing left to page
        // in. With an empty list, paging stays enabled.
        if (mList.size() > 0)
            isDbNone = mList.get(0).serverIndex == mDatabaseManager.getFirstIndex(strBookID);
        else
            isDbNone = false;

        // After prepending older rows, the same message is kept in view. With 30 rows shown and 20
        // older ones added, nScrollPosition goes 30 → 50 − 30 = 20, and row 20 is selected.
        if (isReload) {
            mSmsListAdapter.reload(mList);
            if (type.equals("DB_RESTORATION")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (nScrollPosition > 0) {
                            nScrollPosition = mList.size() - nScrollPosition;
                            lv_sms.setSelection(nScrollPosition);
                        }
                    }
                }, 10);
            }
        }

        et_msg.clearFocus();

        // First loads and new replies jump to the newest row, and the selection is repeated 100 ms
        // later.
        if (isfirst || isNewMessage) {
            lv_sms.setSelection(mSmsListAdapter.getCount() - 1);
            isfirst = false;
            isNewMessage = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    lv_sms.setSelection(mSmsListAdapter.getCount() - 1);
                }
            }, 100);

        }
    }

    /**
     * Formats the current time with the given pattern. java.sql.Date is passed as a
     * java.util.Date.
     */
    private String getDate(String strFormat) {
        SimpleDateFormat dayTime = new SimpleDateFormat(strFormat);
        long datetime = System.currentTimeMillis();
        return dayTime.format(new Date(datetime));
    }

    /**
     * An empty message means a photo MMS that uploads gallery.jpg as an extra part; otherwise only
     * the text is sent. The reply comes back as type 7. A local SmsData from the user (nSender 0)
     * is kept in smsItem until that reply stores it. isSend blocks further sends until then.
     */
    private void sendSMS(String sendMsg) {

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 7);
        mHttpMultiTask.setOnHttpTaskResultListener(this);

        if (TextUtils.isEmpty(sendMsg))
            mHttpMultiTask.execute(
                    getString(R.string.url_sms),
                    new HttpProtocol().getSendSMS(activity, strBookID, strChapterID, strCurPage, activity.strType, sendMsg),
                    new HttpProtocol().getMMSImage(UDefine.SD_PATH(activity) + "gallery.jpg"));
        else
            mHttpMultiTask.execute(
                    getString(R.string.url_sms),
                    new HttpProtocol().getSendSMS(activity, strBookID, strChapterID, strCurPage, activity.strType, sendMsg));

        smsItem = new SmsData();
        smsItem.nSender = 0;
        smsItem.strDate = getDate("MM-dd HH:mm:ss");
        smsItem.strText = sendMsg;

        isSmsSend = true;

        isSend = true;
        lay_btn.setSelected(true);

    }

    /**
     * Asks the server to leave the room (type 37). On success the local messages for the book are
     * deleted.
     */
    private void sendDelete() {
        lay_loading.setVisibility(View.VISIBLE);
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 37);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_room_out),
                new HttpProtocol().getRoomOut(activity, strBookID, false));
    }

    /**
     * Shows a non-cancellable progress dialog. With isSync true it first fetches new messages, and
     * the type 16 reply's DatabaseInsertTask then starts sendRestoration. With false it restores
     * directly. DatabaseInsertTask or an error path closes the dialog.
     */
    private void restoration(boolean isSync) {

        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(activity);

        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        isSyncAgain = isSync;
        mProgressDialog.setMessage("문자 동기화중입니다.\n조금만 기다려주세요!");
        mProgressDialog.show();
        mProgressDialog.setCancelable(false);

        if (isSyncAgain)
            addSmsData();
        else
            sendRestoration();
    }

    /**
     * Logs the ad view and registers it with the server as type 69, sending the ad headline and
     * call-to-action. strTime is "Y" when ads have been on for more than five hours (18,000,000
     * ms).
     */
    private void sendAd() {
        UGoogleAnalytics.sendLog(activity.mFirebaseAnalytics, "APP_AD", "광고", "네이티브_문자");

        Long time = System.currentTimeMillis();
        String strTime = UPreferences.getLong(mContext, UUtil.getString(mContext, R.string.pref_ad_on_time)) + 5 * 3600 * 1000 < time ? "Y" : "N";

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(mContext, 69);
        mHttpMultiTask.setOnHttpTaskResultListener(this);

        mHttpMultiTask.execute(getString(R.string.url_reg_ad_sms),
                new HttpProtocol().getRegAdNative(mContext, mNativeAdControl.getHeadLine(), mNativeAdControl.getCalltoAction(), strTime));
    }

    /**
     * Requests messages older than the oldest stored index (type 22). Each reply with a positive
     * sync_count triggers another call from DatabaseInsertTask, so history is pulled page by page
     * until the server reports 0.
     */
    private void sendRestoration() {
        if (mDatabaseManager != null) {

            long first_index = mDatabaseManager.getFirstIndex(strBookID);

            isSend = true;
            lay_btn.setSelected(true);

            HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 22);
            mHttpMultiTask.setOnHttpTaskResultListener(this);
            mHttpMultiTask.execute(
                    getString(R.string.url_sms_restoration),
                    new HttpProtocol().getSmsRestoration(activity, strBookID, first_index + ""));
        }
    }

    /**
     * Rates mDownSmsData, the row last tapped. The reply arrives as type 50 and updates that row.
     */
    private void sendGoodBad(String mode) {
        hideGoodShow();
        lay_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 50);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_good),
                new HttpProtocol().getGood(activity, mDownSmsData.serverIndex + "", mode));
    }

    /**
     * Called with true from the download dialog, and with false once the file download completes.
     * The reply's mode field (type 33) decides in onHttpResult whether to download the file or
     * show the view dialog.
     */
    private void sendDownload(boolean isPay) {

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 33);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_sms_down),
                new HttpProtocol().getSmsDown(activity, strBookID, mDownSmsData.strImage, mDownSmsData.nLips, isPay));

    }

    /**
     * Buys mDecoItem. The type 54 reply marks it owned and applies it.
     */
    private void sendDecoReg() {
        lay_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 54);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_deco_reg),
                new HttpProtocol().getDecoReg(activity, strBookID, mDecoItem.strDecoID));
    }

    private void sendDeco() {
        sendDeco("", "");
    }

    /**
     * Opens the picker with a spinner and requests decorations. Empty type and id fetch the top
     * level; ("D", groupId) fetches one group's items. The reply's own type field decides which
     * list is filled.
     */
    private void sendDeco(String type, String id) {

        lay_select_bg.setVisibility(View.VISIBLE);
        pb_list_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mHttpMultiTask = new HttpMultiTask(activity, 53);
        mHttpMultiTask.setOnHttpTaskResultListener(this);
        mHttpMultiTask.execute(getString(R.string.url_deco),
                new HttpProtocol().getDecoList(activity, strBookID, type, id));
    }

    public void showDialogImage() {
        showDialog(DIALOG_PHOTO);
    }

    private void showDialogDeco() {
        showDialog(DIALOG_DECO_CHARGE);
    }

    /**
     * Fills the shared UDialog for the given type and shows it. The photo, choice, delete and
     * decoration-purchase prompts can be cancelled; every other prompt cannot, so its button must
     * be pressed.
     */
    private void showDialog(int type) {

        nDialogType = type;

        switch (nDialogType) {
            case DIALOG_DATA_ERROR:
                mUDialog.setText(getString(R.string.dialog_data_load_error));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;

            case DIALOG_DISCONNECT:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_disconnect));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;

            case DIALOG_COIN_SHORTAGE:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_sms_shortage));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.btn_buy_popup));
                break;

            case DIALOG_NO_DATA:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_data_download_error));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;

            case DIALOG_PHOTO:
                // The preview reads gallery.jpg from SD_PATH by plain string joining, the same
                // path sendSMS uploads.
                mUDialog.setImageFile(UDefine.SD_PATH(activity) + "gallery.jpg");
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.btn_send, 5));

                break;

            case DIALOG_CHOICE:
                mUDialog.setText("");
                mUDialog.setButton(UUtil.getString(activity, R.string.btn_camera), UUtil.getString(activity, R.string.btn_gallery));

                break;
            case DIALOG_DOWNLOAD:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_smsimage_download));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.btn_down, mDownSmsData.nLips));
                break;
            case DIALOG_NO_FILE:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_no_file));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));

                break;
            case DIALOG_DOWN_ERROR:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_down_load_error));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));

                break;
            case DIALOG_IMAGE_VIEW:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_image_view));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_nexttime), UUtil.getString(activity, R.string.btn_gallery));
                break;
            case DIALOG_DELETE:
                mUDialog.setText(getString(R.string.dialog_roomout));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_delete));
                break;
            case DIALOG_DECO_CHARGE:

                // The price label joins coins and texts. With nCoin 3 and nLips 2 it reads 3
                // coins, then 2 texts after a comma. With nCoin 0 only the texts part appears.
                String strLypsMsg = "";
                if (mDecoItem.nCoin > 0) {
                    strLypsMsg = mDecoItem.nCoin + "코인";
                    if (mDecoItem.nLips > 0)
                        strLypsMsg += "," + mDecoItem.nLips + "문자";
                } else {
                    strLypsMsg = mDecoItem.nLips + "문자";
                }
                mUDialog.setImageFile(UDefine.RES_PATH(activity, strBookID) + mDecoItem.strImage);
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.btn_send2, strLypsMsg));


                break;
            case DIALOG_DECO_SHORTAGE:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_deco_shortage));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_cencel), UUtil.getString(activity, R.string.btn_buy_popup));
                break;
            case DIALOG_AGAIN_RESTORATION:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_again_restoration));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_no), UUtil.getString(activity, R.string.dialog_btn_yes));
                break;

        }

        if (nDialogType == DIALOG_PHOTO) {
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_photo));
            mUDialog.setCancel(true);
        } else if (nDialogType == DIALOG_CHOICE) {
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_photo));
            mUDialog.setCancel(true);
        } else if (nDialogType == DIALOG_DELETE) {
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
            mUDialog.setCancel(true);
        } else if (nDialogType == DIALOG_DECO_CHARGE) {
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_deco_charge));
            mUDialog.setCancel(true);
        } else {
            mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
            mUDialog.setCancel(false);
        }

        mUDialog.showDialog();
    }

    /**
     * Converts a JSON message array in reverse order, so the last element comes first. Missing
     * fields default to sender 1, empty text, index 0 and good/bad "N". A date shorter than five
     * characters becomes empty, and longer dates keep everything after the fifth character. A bad
     * element ends the loop and returns the items parsed so far.
     */
    private List<SmsData> getSmsData(JSONArray js) {
        List<SmsData> list = new ArrayList<>();

        if (js != null) {
            try {
                for (int i = js.length() - 1; i >= 0; i--) {
                    JSONObject object = js.getJSONObject(i);

                    SmsData item = new SmsData();
                    item.nSender = UJson.getInt(object, "sender", 1);

                    String strDate = UJson.getString(object, "reg_date", "");

                    if (TextUtils.isEmpty(strDate)) {
                        item.strDate = "";
                    } else {
                        try {
                            item.strDate = strDate.substring(5, strDate.length());
                        } catch (Exception e) {
                            item.strDate = "";
                        }
                    }

                    item.strText = UJson.getString(object, "txt", "");
                    item.serverIndex = UJson.getLong(object, "sms_index", 0);

                    item.strGood = UJson.getString(object, "good", "N");
                    item.strBad = UJson.getString(object, "bad", "N");

                    list.add(item);
                }
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * buttonType 3 on the disconnect or no-data notice closes the activity. For DIALOG_CHOICE,
     * type 1 launches the camera and type 2 the gallery, matching the labels set in showDialog.
     * Type 2 is the action button for the other prompts.
     */
    @Override
    public void onClick(UDialog uDialog, int buttonType) {
        if (buttonType == 3) {
            if (nDialogType == DIALOG_DISCONNECT || nDialogType == DIALOG_NO_DATA)
                activity.finish();

        } else if (buttonType == 1) {
            if (nDialogType == DIALOG_CHOICE) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("outputFormat",
                        Bitmap.CompressFormat.JPEG.toString());

                // On API 24 and above the camera writes into gallery.jpg through the FileProvider,
                // which is why the camera result is then cropped from that file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Uri imageUri = FileProvider.getUriForFile(this.activity, "com.brivirio.secretlove.provider", new File(UDefine.SD_PATH(activity), "gallery.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                }
                startActivityForResult(intent, UDefine.ACTIVITY_RESULT_CAMERA);
            }
        } else if (buttonType == 2) {
            switch (nDialogType) {
                case DIALOG_DATA_ERROR:
                    break;
                case DIALOG_DISCONNECT:
                    break;
                case DIALOG_COIN_SHORTAGE:
                    startActivity(new Intent(activity, PaymentLipsActivity.class));
                    break;
                case DIALOG_NO_DATA:
                    break;
                case DIALOG_CHOICE:
                    goGallery();
                    break;
                case DIALOG_PHOTO:
                    sendSMS("");
                    break;
                case DIALOG_NO_FILE:
                    break;

                case DIALOG_DOWNLOAD:
                    sendDownload(true);
                    break;
                case DIALOG_DOWN_ERROR:
                    break;
                case DIALOG_IMAGE_VIEW:
                    // Opens the downloaded paid image in an external viewer through the
                    // FileProvider, with read permission granted.
                    File file = new File(UDefine.SD_PATH(activity), saveFileName);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(activity, "com.brivirio.secretlove.provider", file), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                    break;

                case DIALOG_DELETE:
                    sendDelete();
                    break;
                case DIALOG_DECO_CHARGE:
                    sendDecoReg();
                    break;
                case DIALOG_DECO_SHORTAGE:
                    startActivity(new Intent(activity, PaymentLipsActivity.class));
                    break;
                // Re-sync wipes this book's stored messages, shows the empty list, clears the
                // sync-done flag and starts restoration(true), which fetches new messages before
                // restoring history.
                case DIALOG_AGAIN_RESTORATION:
                    mDatabaseManager.smsDelete(strBookID);
                    mList.clear();
                    initSmsData(true, "DB_INSERT");

                    UPreferences.setBoolean(activity, getString(R.string.pref_sms_sync, strBookID), false);
                    restoration(true);
                    break;
            }
        }
    }

    @Override
    public void onHttpResult(int nType, String url, byte[] bResult) {
        HttpResultData item = new HttpResultData();

        byte[] decrypt = null;
        String strResult = new String(bResult);

        // Replies other than type 5, the push-token post, are Base64 decoded and then decrypted.
        // If decoding fails, strResult stays the raw text.
        if (nType != 5) {
            try {
                decrypt = Base64.decode(bResult, Base64.DEFAULT);
                if (decrypt != null)
                    strResult = new String(Util.getByteDecrypt(decrypt));
            } catch (Exception e) {
            }
        }

        // A parse failure shows the data error dialog but still continues to the code check below.
        try {
            item.setData(strResult);
        } catch (Exception e) {
            showDialog(DIALOG_DATA_ERROR);
        }

        isSend = false;
        lay_btn.setSelected(et_msg.getText().toString().length() == 0);

        if (item.getCode().equals("0")) {
            try {
                if (nType == 37) {
                    JSONObject json = new JSONObject(strResult);
                    String strState = UJson.getString(json, "state", "fail");

                    // Only "success" clears local storage; any other state keeps the messages and
                    // shows an error toast.
                    if (strState.equals("success")) {
                        mDatabaseManager.smsDelete(strBookID);
                        mList.clear();
                        initSmsData(true, "DB_INSERT");

                        lay_delete.setVisibility(View.GONE);
                        Util.showToast(activity, R.string.toast_delete);

                    } else {
                        Util.showToast(activity, R.string.toast_delete_error);
                    }
                } else if (nType == 7) {
                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");

                    // Every send reply refreshes coin data, and the suspend preference follows
                    // whether the state is "suspend".
                    UDefine.setCoinData(json);

                    if (state.equals("suspend")) {
                        UPreferences.setBoolean(activity, UUtil.getString(activity, R.string.pref_user_suspend), true);
                    } else {
                        UPreferences.setBoolean(activity, UUtil.getString(activity, R.string.pref_user_suspend), false);
                    }

                    if (state.equals("short")) {
                        showDialog(DIALOG_COIN_SHORTAGE);
                    } else if (state.equals("overlap")) {
                        showToast(R.string.toast_sms_overlap);
                    } else if (state.equals("suspend")) {
                        String strFinish = UJson.getString(json, "finish", "N");
                        boolean isFinish = strFinish.equals("Y");

                        UPreferences.setBoolean(activity, UUtil.getString(activity, R.string.pref_user_suspend), true);
                        String smsMsg = UJson.getString(json, "txt", "");

                        showToast(smsMsg);

                        // When the server marks the suspension as final, the activity closes one
                        // second after the toast.
                        if (isFinish) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                }
                            }, 1000);
                        }
                    } else {
                        String strSound = UJson.getString(json, "snd", "");
                        String strText = UJson.getString(json, "txt", "");

                        // On success the local message gets the server's index. A reply text that
                        // starts with the SMS_IMAGE marker turns it into an image message, with
                        // the marker stripped to give the image name.
                        smsItem.serverIndex = UJson.getLong(json, "sms_index", 0);

                        if (strText.indexOf(UDefine.SMS_IMAGE) == 0) {
                            smsItem.strText = strText;
                            smsItem.strImage = strText.replaceAll(UDefine.SMS_IMAGE, "");
                            smsItem.isImage = true;
                        }

                        mDatabaseManager.smsInsert(smsItem, strBookID);
                        mList.add(smsItem);

                        mSmsListAdapter.reload(mList);
                        lv_sms.setSelection(mSmsListAdapter.getCount() - 1);

                        // Clears the input and keyboard after a successful send, and resets the
                        // counter to the byte length of the now-empty text.
                        UUtil.disableKeyboard(activity, et_msg);
                        et_msg.setText("");
                        iv_sms_length.setText(getString(R.string.sms_length, et_msg.getText().toString().getBytes().length));

                        long nIndex = mDatabaseManager.getLastIndex(strBookID);

                        try {
                            if (nIndex < smsItem.serverIndex)
                                nIndex = smsItem.serverIndex;
                        } catch (Exception e) {
                        }

                        // Only a reply that carries a sound fetches the reply messages, scrolled to
                        // the newest, and plays the sound 100 ms later. When the sound setting is 0,
                        // only the mute toast shows and nothing is refreshed here.
                        if (!TextUtils.isEmpty(strSound)) {

                            if (MyApplication.getInstance().getSoundValue(activity) == 0) {
                                showToast(R.string.toast_sms_mute);
                            } else {
                                addSmsData(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.play(strSound);
                                    }
                                }, 100);
                            }
                        }

                        UGoogleAnalytics.sendLog(activity.mFirebaseAnalytics, "APP_BOOK", "문자", strName + "_" + strBookID);
                    }
                } else if (nType == 22 || nType == 16) {

                    // The list reply (16) appends newer rows and the restoration reply (22)
                    // prepends older ones. The same string tells DatabaseInsertTask and
                    // initSmsData which way to go.
                    String strType = "DB_INSERT";

                    if (nType == 22)
                        strType = "DB_RESTORATION";

                    try {
                        JSONObject json = new JSONObject(strResult);
                        if (mNativeAdControl != null)
                            mNativeAdControl.setReadHeadLine(strResult);

                        int nSyncCount = UJson.getInt(json, "sync_count", 0);
                        int nLimitCount = UJson.getInt(json, "limit_count", 0);
                        int nDecoCount = UJson.getInt(json, "deco_count", 0);

                        isExisting = UJson.getBoolean(json, "is_existing", false);
                        UPreferences.setBoolean(mContext, UUtil.getString(mContext, R.string.pref_ad_user_existing), isExisting);

                        if (isExisting) {
                            iv_option.setVisibility(View.VISIBLE);
                            lay_rguage.setVisibility(View.VISIBLE);
                        }

                        // nAdPoint is updated from both reply types, but the gauge is redrawn only
                        // for the list reply.
                        nAdPoint = UJson.getInt(json, "ad_point", 0);
                        if (nType == 16) {
                            setAdPoint(nAdPoint);
                        }

                        boolean isNew = UJson.getString(json, "deco_new", "N").equals("Y");

                        boolean isSyncEnd = UPreferences.getBoolean(activity, getString(R.string.pref_sms_sync, strBookID));
                        if (!isSyncEnd) {
                            // A restoration shows how many rows it added and marks the sync
                            // finished when none came back. A list fetch marks it finished when
                            // the database was empty and the whole history fit in one reply. For
                            // example, with limit 50, 12 rows returned and no stored rows, nothing
                            // older exists.
                            if (nType == 22) {
                                tv_sync.setText("+" + nSyncCount);

                                if (nSyncCount == 0)
                                    UPreferences.setBoolean(activity, getString(R.string.pref_sms_sync, strBookID), true);

                            } else if (nType == 16) {
                                tv_sync.setText("ADD");

                                long nFirstIndex = mDatabaseManager.getFirstIndex(strBookID);
                                if (!json.isNull("sms")) {
                                    JSONArray ja = json.getJSONArray("sms");
                                    if (ja != null && ja.length() < nLimitCount && nFirstIndex == 0)
                                        UPreferences.setBoolean(activity, getString(R.string.pref_sms_sync, strBookID), true);

                                } else {

                                    if (nFirstIndex == 0)
                                        UPreferences.setBoolean(activity, getString(R.string.pref_sms_sync, strBookID), true);

                                }
                            }
                        }

                        if (UPreferences.getBoolean(activity, getString(R.string.pref_sms_sync, strBookID)))
                            tv_sync.setText("END");

                        // Only the list reply updates the new-decoration badge and shows the
                        // decoration button when the book has any decorations.
                        if (nType == 16) {
                            if (isNew) {
                                iv_new.setVisibility(View.VISIBLE);
                            } else {
                                iv_new.setVisibility(View.GONE);
                            }

                            if (nDecoCount > 0) {
                                lay_deco.setVisibility(View.VISIBLE);
                            } else {
                                lay_deco.setVisibility(View.GONE);
                            }
                        }


                        // Database writes happen off the UI thread. Its onPostExecute continues
                        // any restoration chain and then refreshes the list.
                        new DatabaseInsertTask(nType, nSyncCount).execute(strResult, strType);

                        if (nType == 16)
                            UAdDefine.setAdData(json);


                    } catch (Exception e) {
                        closeProgressDialog();
                        initSmsData(false, strType);
                        return;
                    }
                } else if (nType == 50) {
                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");

                    // On success the row takes the server's flags, is saved locally, and only that
                    // adapter row is updated.
                    if (state.equals("success")) {
                        mDownSmsData.setData(json);
                        mDatabaseManager.goodInsert(mDownSmsData);
                        mSmsListAdapter.setItem(nClickIndex, mDownSmsData.strGood, mDownSmsData.strBad);
                    } else if (state.equals("episode")) {
                        showToast(R.string.toast_good_episode);
                    } else {
                        showToast(R.string.toast_good_error);
                    }
                } else if (nType == 53) {
                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");
                    // The reply's type decides whether groups or items are filled. strDecoType
                    // must be set before setDeco, which tags each item with it.
                    strDecoType = UJson.getString(json, "type", "");
                    String strUrl = UJson.getString(json, "url", "");

                    if (state.equals("success")) {
                        try {
                            JSONArray ja = json.getJSONArray("deco");

                            if (strDecoType.equals("G")) {
                                mGroupList = setDeco(ja, strUrl);
                                startDecoImageDown(mGroupList);

                            } else {
                                mDecoList = setDeco(ja, strUrl);
                                startDecoImageDown(mDecoList);
                            }
                        } catch (Exception e) {
                            pb_list_loading.setVisibility(View.GONE);
                            showToast(R.string.dialog_down_load_error);
                        }
                    } else {
                        pb_list_loading.setVisibility(View.GONE);
                    }
                } else if (nType == 54) {
                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");

                    UDefine.setCoinData(json);
                    if (state.equals("short")) {
                        showDialog(DIALOG_COIN_SHORTAGE);

                    } else {

                        // After a purchase, the matching item is marked owned so later taps apply
                        // it directly. The adapter is rebuilt and the decoration is applied.
                        for (int i = 0; i < mDecoList.size(); i++) {
                            if (mDecoList.get(i).strDecoID.equals(mDecoItem.strDecoID)) {
                                mDecoList.get(i).isCharge = true;
                                break;
                            }
                        }
                        setDecoAdapter();

                        UPreferences.setString(activity, getString(R.string.pref_sms_deco, strBookID), mDecoItem.strImage);
                        setBackground();
                    }

                } else if (nType == 33) {
                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");
                    String mode = UJson.getString(json, "mode", "");
                    int nFileSize = UJson.getInt(json, "fsize", 0);

                    if (state.equals("success")) {

                        // "payment" offers to view the already-saved file. Otherwise the image is
                        // downloaded under a fresh bookId_timestamp name keeping the source
                        // extension, with a progress dialog whose maximum is fsize.
                        if (mode.equals("payment")) {
                            UDefine.setCoinData(json);

                            showDialog(DIALOG_IMAGE_VIEW);
                        } else {
                            DownLoadData downItem = new DownLoadData();
                            String type = mDownSmsData.strImage.substring(mDownSmsData.strImage.lastIndexOf("."), mDownSmsData.strImage.length());

                            saveFileName = strBookID + "_" + getDate("yyyy_MMdd_HHmmss") + type;
                            downItem.strSaveFileName = saveFileName;
                            downItem.strSavePath = UDefine.SD_PATH(activity);
                            downItem.strUrl = getString(R.string.url_sms_photo_paid, strBookID, mDownSmsData.strImage);

                            List<DownLoadData> list = new ArrayList<>();
                            list.add(downItem);

                            mUDialog.setTitle(getString(R.string.dialog_progress_title));
                            mUDialog.setProgress(
                                    getString(R.string.dialog_progress_text),
                                    getString(R.string.dialog_progress_help),
                                    0,
                                    nFileSize);
                            mUDialog.setButton((byte) 3);
                            mUDialog.setCancelable(false);
                            mUDialog.showDialog();

                            downTask = null;
                            // Cleared so the download callbacks treat this run as a paid image.
                            isDecoDown = false;
                            downTask = new DownloadTask(activity, 0, list, false);
                            downTask.setOnDownloadTaskListener(this);
                            downTask.execute();
                        }

                    } else if (state.equals("nofile")) {
                        showDialog(DIALOG_NO_FILE);
                    } else if (state.equals("short")) {
                        showDialog(DIALOG_COIN_SHORTAGE);
                    } else {
                        showDialog(DIALOG_DOWN_ERROR);
                    }

                } else if (nType == 69) {

                    JSONObject json = new JSONObject(strResult);
                    String state = UJson.getString(json, "state", "");

                    if (state.equals("success")) {
                        int adPoint = UJson.getInt(json, "ad_point", 0);
                        int clickPoint = UJson.getInt(json, "click_point", 0);
                        setAdPoint(adPoint);

                        // A zero click_point for an existing user means no points were added for
                        // this view.
                        if (clickPoint == 0 && isExisting) {
                            showToast("같은 날짜에 동일광고 여러번클릭 시 포인트적립이 안됩니다.");
                        }
                    }
                }

            } catch (Exception e) {
                closeProgressDialog();
                if (nType == 69) {
                } else {
                    showDialog(DIALOG_NO_DATA);
                }
            }
        } else {
            closeProgressDialog();

            if (nType == 69) {
            } else {
                showToast(R.string.toast_network_error);
            }
        }

        lay_loading.setVisibility(View.GONE);
    }

    /**
     * Parses a list or restoration reply off the UI thread and writes its "sms" and "goodbad"
     * arrays to the database. The boolean result becomes initSmsData's reload flag.
     */
    public class DatabaseInsertTask extends AsyncTask<String, Boolean, Boolean> {

        private int nType, nSync_Cnt;
        /**
         * Default direction until doInBackground reads it from the second argument.
         */
        public String strType = "DB_INSERT";

        public DatabaseInsertTask(int type, int nSyncCnt) {
            nType = type;
            nSync_Cnt = nSyncCnt;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * The && pairs bind first. It continues when a restoration returned rows, or when a list
         * fetch was the first step of a re-sync; otherwise the progress dialog closes. The list is
         * refreshed in both cases.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (nType == 22 && nSync_Cnt > 0 || nType == 16 && isSyncAgain) {
                isSyncAgain = false;
                sendRestoration();
            } else {
                closeProgressDialog();
            }

            initSmsData(result, strType);
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... url) {
            try {
                // The arguments are the reply JSON and the direction string, as passed from
                // onHttpResult.
                strType = url[1];
                JSONObject json = new JSONObject(url[0]);
                List<SmsData> list = getSmsData(json.optJSONArray("sms"));

                if (list != null) {
                    ArrayList<ContentValues> mArr = new ArrayList<>();

                    // rows are inserted in batches of 50
                    int nVideo = list.size() % 50;
                    // With 120 rows, nVideo is 20 and nCount is 3, giving batches of 50, 50 and
                    // 20. With 100 rows, nVideo is 0 and nCount is 2, both full. With no rows,
                    // nothing is written.
                    int nCount = list.size() / 50 + (nVideo > 0 ? 1 : 0);

                    for (int k = 0; k < nCount; k++) {
                        mArr.clear();

                        int points = k + 1 < nCount ? 50 : (nVideo == 0 ? 50 : nVideo);

                        for (int l = 0; l < points; l++) {
                            SmsData item = list.get(k * 50 + l);
                            mArr.add(new DatabaseValues().getSms(item, strBookID));
                        }

                        if (mArr.size() > 0) {
                            // New rows go through the normal insert path; restored older rows use
                            // the restoration insert.
                            if (strType.equals("DB_INSERT"))
                                mDatabaseManager.smsAllInsert(mArr, strBookID);
                            else
                                mDatabaseManager.smsRestorationInsert(mArr, strBookID);
                        }
                    }
                }

                // Good/bad flags are written in the same batches of 50 and take the same insert
                // direction as the messages.
                if (!json.isNull("goodbad")) {
                    List<SmsData> goodList = getSmsData(json.getJSONArray("goodbad"));

                    if (goodList != null) {
                        ArrayList<ContentValues> mArr = new ArrayList<>();

                        int nVideo = goodList.size() % 50;
                        int nCount = goodList.size() / 50 + (nVideo > 0 ? 1 : 0);

                        for (int k = 0; k < nCount; k++) {
                            mArr.clear();

                            int points = k + 1 < nCount ? 50 : (nVideo == 0 ? 50 : nVideo);

                            for (int l = 0; l < points; l++) {
                                SmsData item = goodList.get(k * 50 + l);
                                mArr.add(new DatabaseValues().getGood(item));
                            }

                            if (mArr.size() > 0) {
                                if (strType.equals("DB_INSERT"))
                                    mDatabaseManager.goodAllInsert(mArr, strBookID);
                                else
                                    mDatabaseManager.goodRestorationInsert(mArr, strBookID);
                            }
                        }
                    }
                }

                return true;
            } catch (Exception e1) {
                // Any failure returns false, so initSmsData shows what is stored without reloading
                // the adapter.
                return false;
            }

        }
    }

    /**
     * For decorations it only builds the list. For a paid image it closes the progress dialog,
     * reports completion with sendDownload(false), and asks the media scanner to index the file.
     * API 19+ scans the single file; older versions broadcast a mount of the folder.
     */
    @Override
    public void onDownloadcompleted() {
        if (isDecoDown) {
            pb_list_loading.setVisibility(View.GONE);
            setDecoAdapter();
        } else {
            if (activity.isFinishing())
                return;

            mUDialog.cancel();

            sendDownload(false);

            if (Build.VERSION.SDK_INT >= 19) {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + UDefine.SD_PATH(activity) + saveFileName)));
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + UDefine.SD_PATH(activity))));
            }
        }
    }

    /**
     * Moves the progress dialog opened for a paid image download.
     */
    @Override
    public void onDownloadSize(int size, int fileSize) {
        mUDialog.setProgress(size);
    }

    /**
     * Ignored once the activity is finishing. Otherwise it hides the decoration spinner when
     * relevant, closes the dialog and shows the download error toast.
     */
    @Override
    public void onDownloadError(int index, int errorCode) {
        if (activity.isFinishing())
            return;

        if (isDecoDown) pb_list_loading.setVisibility(View.GONE);
        mUDialog.cancel();
        showToast(R.string.dialog_down_load_error);
    }

    @Override
    public void onDownloadCancel(int id) {

    }

    @Override
    public void onDownloadCount(int index, int count) {

    }
}
