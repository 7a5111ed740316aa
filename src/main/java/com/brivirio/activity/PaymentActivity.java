/*
 * Runs the charge screen, which has two tabs. The paid tab shows products fetched from the server.
 * The free tab shows ad offerwalls and social-link rewards. Every server call goes through
 * HttpMultiTask with a numeric task id, and onHttpResult decodes the reply and branches on that
 * id: 9 refreshes balances and builds the free lists, 10 fills the product list, 11 settles a
 * charge, and 46 settles a social reward. A Play purchase runs from a product tap through
 * purchaseProduct, onCheckBuy and sendCoinCharge, and its token is consumed only after the server
 * answers task 11. The IapPlugin path saves its transaction in preferences, confirms the receipt
 * in ReceiptConfirm, then posts the charge; onCreate resends a saved transaction when started with
 * the start-app flag.
 */
package com.brivirio.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.vellezo.offerwall.Vellezo;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brivirio.adapter.FreeChargeListAdapter;
import com.brivirio.adapter.FreeLinkListAdapter;
import com.brivirio.adapter.PaymentListAdapter;
import com.brivirio.data.FreeChargeData;
import com.brivirio.data.FreeLinkData;
import com.brivirio.data.PaymentData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.module.BillingModule;
import com.brivirio.module.BillingModuleCallBack;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.brivirio.view.CenterLockHorizontalScrollview;
import com.brivirio.view.UDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.igaworks.adpopcorn.Adpopcorn;
import com.igaworks.adpopcorn.style.ApStyleManager;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;
import com.nextapps.naswall.NASWall;
import com.eltetec.offerwall.EltetecOfferwall;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.Tapjoy;
import com.tnkfactory.ad.TnkSession;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for dialog buttons, HttpMultiTask replies and BillingModule callbacks,
 * so every asynchronous result comes back to a method of this activity.
 */
public class PaymentActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener, BillingModuleCallBack
{
	private final String TAG = PaymentActivity.class.getSimpleName();

	/**
	 * Read from the launch extras. When true, onCreate resends a saved IapPlugin transaction, the
	 * task 11 reply skips its completion toast, and onBuyCompleted closes the screen.
	 */
	private boolean isStartApp;
	private boolean isConsumeError;
	/**
	 * Selected tab: 0 is the paid tab and 1 is the free tab. It also indexes lay_sub_tab and
	 * tv_tab when setTab marks the selected tab.
	 */
	private int nMode;

	/**
	 * Set only when the user confirms the in-app init failure dialog in onClick.
	 */
	private boolean isInappError;
	private TextView tv_title;
	private TextView tv_coin;
	private TextView tv_lips;
	private ListView lv_pg;
	private RecyclerView rv_payment;
	private RecyclerView rvHoriFreeChargeFrame, rvHoriFreeLinkFrame;
	private RelativeLayout lay_free_charge;
	private RelativeLayout lay_choice;
	private RelativeLayout lay_loading;
	private RelativeLayout lay_payment_background;
	private LinearLayout lay_payment_charge;

	private PaymentListAdapter mPaymentListAdapter;

	/**
	 * Two tab containers, looked up by the resource names lay_tab_0 and lay_tab_1 in initDisplay.
	 */
	private RelativeLayout lay_sub_tab[];

	private UDialog mUDialog;

	/**
	 * Product the user last tapped; it stays null until a tap. onPayment, the payment-method list
	 * and the message 101 handler all read it, so none of them may run before a product is chosen.
	 */
	private PaymentData buyPayment;

	/**
	 * Dialog kinds passed to showUDialog. The chosen kind is kept in nDialogType so that onClick
	 * knows whether confirming closes the screen.
	 */
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_NO_DATA = 4;
	private final int DIALOG_INAPP_INIT_FAIL = 5;
	private final int DIALOG_INAPP_BUY_FAIL = 6;

	/**
	 * Mode string handed to IapPlugin.getPlugin in onCreate.
	 */
	private final String TSTORE_INAPPMODE = "release";
	private IapPlugin mPlugin;

	private BillingModule billingModule;

	private CenterLockHorizontalScrollview hv_payment;

	/**
	 * Backs lv_pg. Row 0 is always the Play entry, and row i above 0 maps to pg_menu[i - 1] of
	 * buyPayment.
	 */
	private ArrayAdapter<String> mAdapter;
	private TextView tv_tab[];

	private ImageView iv_blind;
	private Animation ani_alpha_blind_show;
	private Animation ani_alpha_blind_hide;

	/**
	 * Built once, from the first task 9 reply, in initFreeLinkDisplay; later replies do not
	 * rebuild it.
	 */
	private ArrayList<FreeLinkData> mFreeLinkList = new ArrayList<FreeLinkData>();
	private FreeLinkListAdapter mFreeLinkListAdapter;
	private ArrayList<FreeChargeData> mFreeChargeList = new ArrayList<FreeChargeData>();
	private FreeChargeListAdapter mFreeChargeListAdapter;
	/**
	 * Tag of the social link last tapped; "FINISH" closes the screen instead of opening a link.
	 */
	private String strSnsTag;

	/**
	 * Purchase token kept by sendCoinCharge and consumed when the task 11 reply arrives.
	 */
	private String strToken;

	private ArrayList<PaymentData> mList = new ArrayList<PaymentData>();

	/**
	 * Time a rewarded social link was opened. onResume checks it once and then resets it to 0.
	 */
	private long eventtime;

	/**
	 * Latest reward value from the Vellezo callback. initFreeChargeDisplay applies it when the
	 * adapter is created later than the callback fires.
	 */
	private int nAdsPoint;
	/**
	 * Values saved by an earlier charge. onCreate reads them to decide whether to hide the
	 * background and resend a transaction.
	 */
	private String strSaveTxID;
	private String strSaveCode;

	private int nDialogType;

	/**
	 * isTapShow means the user asked for the Tapjoy content before it was ready, so the listener
	 * shows it as soon as it can. isTapDismiss means no Tapjoy content is currently on screen.
	 */
	private TJPlacement mTJPlacement;
	private boolean isTapShow;
	private boolean isTapDismiss;

	/**
	 * Starts the ad SDKs and the IapPlugin, then reads the launch extras before initDisplay,
	 * because setTab uses nMode and may already request the product list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initTapJoy();
		Vellezo.setUid(UUtil.getDevicesUUID(this));
		TnkSession.setUserName(PaymentActivity.this, UUtil.getDevicesUUID(this));
		TnkSession.enableLogging(false); // 로깅on/off
		TnkSession.applicationStarted(PaymentActivity.this);
		TnkSession.setCOPPA(PaymentActivity.this, true); //만 13세 미만 실행 금지
		setContentView(R.layout.activity_payment);
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);

		mPlugin = IapPlugin.getPlugin(this, TSTORE_INAPPMODE);

		// Without extras, isStartApp stays false and nMode stays 0, so the paid tab opens.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			isStartApp = bundle.getBoolean(getString(R.string.extra_payment_startapp));
			nMode = bundle.getInt(getString(R.string.extra_payment_mode), 0);
		}

		strSaveCode = UPreferences.getString(this, getString(R.string.pref_charge_payment_code));
		strSaveTxID = UPreferences.getString(this, getString(R.string.pref_charge_payment_txid));

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

		initDisplay();

		// On a launch from app start, a saved product code hides the background layer.
		if (!TextUtils.isEmpty(strSaveCode) && isStartApp)
		{
			lay_payment_background.setVisibility(View.GONE);
		}

		// A saved transaction id means a confirmed receipt was never settled. The saved uid, txid
		// and registration date are posted again as task 11.
		if (!TextUtils.isEmpty(strSaveTxID) && isStartApp)
		{
			lay_payment_background.setVisibility(View.GONE);
			sendCoinChargeTstore(UPreferences.getString(this, getString(R.string.pref_charge_payment_uid)), strSaveTxID, UPreferences.getString(this, getString(R.string.pref_charge_payment_reg_date)));
		}

		// The screen closes at once whenever isCheckPremissions() reports true.
		if(isCheckPremissions())
		{
			finish();
		}
	}

	/**
	 * The Tapjoy placement is requested only after connect succeeds. Until then mTJPlacement stays
	 * null, and the TAPJOY tap creates it itself.
	 */
	private void initTapJoy() {
		Hashtable<String, String> connectFlags = new Hashtable();
		Tapjoy.connect(this.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags,
				new TJConnectListener() {
					@Override
					public void onConnectSuccess() {
						initTJPlaceMent();
					}

					@Override
					public void onConnectFailure() {

					}
				});

		// Same URL-encoded encrypted device id that is given to Adpopcorn and appended to the
		// payment-method URLs.
		String uid = UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(this));
		Tapjoy.setUserID(uid, new TJSetUserIDListener() {
			@Override
			public void onSetUserIDSuccess() {

			}

			@Override
			public void onSetUserIDFailure(String s) {

			}
		});
	}

	/**
	 * Creates the FreeCharge placement and asks for content right away. The listener keeps
	 * isTapShow and isTapDismiss in step so that a tap made while content is loading or showing is
	 * served later.
	 */
	private void initTJPlaceMent() {
		isTapDismiss = true;
		mTJPlacement = Tapjoy.getPlacement("FreeCharge", new TJPlacementListener() {
			@Override
			public void onRequestSuccess(TJPlacement tjPlacement) {

			}

			@Override
			public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
				// Drops any pending show and makes the loading overlay visible on the UI thread.
				// It does nothing if the activity is finishing or the layout is not yet bound.
				isTapShow = false;
				if(!PaymentActivity.this.isFinishing() && lay_loading != null) {
					PaymentActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lay_loading.setVisibility(View.VISIBLE);
						}
					});
				}
			}

			@Override
			public void onContentReady(TJPlacement tjPlacement) {
				// Content is shown here only if a tap is waiting for it; otherwise it stays
				// preloaded for the next tap.
				if(isTapShow) {
					isTapShow = false;
					mTJPlacement.showContent();
				}
			}

			@Override
			public void onContentShow(TJPlacement tjPlacement) {
				// Once content is on screen, the next content is requested at once so that the
				// following tap can show it without waiting.
				isTapDismiss = false;
				mTJPlacement.requestContent();
				lay_loading.setVisibility(View.GONE);
			}

			@Override
			public void onContentDismiss(TJPlacement tjPlacement) {
				// A tap made while content was showing is served now that the screen is free.
				isTapDismiss = true;
				if(isTapShow) {
					isTapShow = false;
					mTJPlacement.showContent();
				}
			}

			@Override
			public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {

			}

			@Override
			public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {

			}

			@Override
			public void onClick(TJPlacement tjPlacement) {

			}
		});
		mTJPlacement.requestContent();
	}

	/**
	 * Covers the screen with the blind image while the activity is in the background; onResume
	 * fades it out again.
	 */
	@Override
	protected void onPause()
	{
		if(iv_blind != null) {
			iv_blind.setVisibility(View.VISIBLE);
			iv_blind.startAnimation(ani_alpha_blind_show);
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reward updates arrive through a callback and are pushed to the free-charge adapter only
		// if the adapter already exists.
		Vellezo.availableReward(new Vellezo.RewardCallback() {
			@Override
			public void onCalculated(String uid, String rewardKey, int changedReward) {
				nAdsPoint = changedReward;
				if(mFreeChargeListAdapter != null)
					mFreeChargeListAdapter.setAdsPoint(nAdsPoint);
			}
		});

		// Every resume reloads balances as task 9, and the first reply also builds both free
		// lists.
		sendCoin();

		if(iv_blind != null && iv_blind.getVisibility() == View.VISIBLE) {
			iv_blind.setVisibility(View.INVISIBLE);
			iv_blind.startAnimation(ani_alpha_blind_hide);
		}

		// Settles a pending social reward. Example: opened at T with a stored wait of 10000 ms;
		// returning after T + 10000 posts task 46, while returning sooner clears the tag and shows
		// the toast for that link.
		if (eventtime > 0) {
			String type = UPreferences.getString(this, getString(R.string.pref_event_sns_tag));
			if (System.currentTimeMillis() > (eventtime + UPreferences.getInt(this, getString(R.string.pref_review_event_time)))) {
				lay_loading.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(type)) {
					HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 46);
					mHttpMultiTask.setOnHttpTaskResultListener(this);
					mHttpMultiTask.execute(getString(R.string.url_event_sns_reg), new HttpProtocol().getSnsEventReg(this, type, false));
				}
			} else {
				UPreferences.setString(this, getString(R.string.pref_event_sns_tag), "");
				if (type.equals("FACE")) {
					showToast(getString(R.string.toast_sns_face));
				} else if (type.equals("TWITTER")) {
					showToast(getString(R.string.toast_sns_twitter));
				} else if (type.equals("KAKAO")) {
					showToast(getString(R.string.toast_sns_kakao));
				} else if (type.equals("YOUTUBE")) {
					showToast(getString(R.string.toast_sns_youtube));
				} else if (type.equals("GOOGLE")) {
					showToast(getString(R.string.toast_review_write));
				} else if (type.equals("KAKAOPLUS")) {
					showToast(getString(R.string.toast_sns_kakaoplus));
				} else if (type.equals("SHARE")) {
					showToast(getString(R.string.toast_sns_share));
				}
			}
			// Reset so the check runs only once for each opened link.
			eventtime = 0l;
		}
		snsDisplay();
	}

	/**
	 * Closes an open dialog and the IapPlugin that onCreate created.
	 */
	@Override
	protected void onDestroy()
	{
		if (mUDialog != null && mUDialog.isShowing())
			mUDialog.exit();

		mPlugin.exit();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tapjoy.onActivityStart(this);
	}
	@Override
	protected void onStop() {
		Tapjoy.onActivityStop(this);
		super.onStop();
	}
	/**
	 * Back first closes the payment-method overlay, and closes the screen only when the overlay is
	 * hidden.
	 */
	@Override
	public void onBackPressed()
	{
		if (lay_choice.getVisibility() == View.VISIBLE)
			lay_choice.setVisibility(View.GONE);
		else
			finish();
	}

	/**
	 * Binds the views, sets up three one-row horizontal lists and the payment-method list, shows
	 * the current balances, and ends with setTab.
	 */
	private void initDisplay()
	{
		lay_sub_tab = new RelativeLayout[2];
		tv_tab = new TextView[lay_sub_tab.length];

		for (int i = 0; i < lay_sub_tab.length; i++)
		{
			lay_sub_tab[i] = (RelativeLayout) findViewById(UUtil.getResId("lay_tab_" + i, R.id.class));
			tv_tab[i] = (TextView) findViewById(UUtil.getResId("tv_tab_" + i, R.id.class));
		}

		tv_tab[0].setText(getString(R.string.btn_buy));
		tv_tab[1].setText(getString(R.string.btn_free));

		lay_choice = (RelativeLayout) findViewById(R.id.lay_choice);
		rv_payment = (RecyclerView) findViewById(R.id.rv_payment);
		rv_payment.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		rv_payment.setHasFixedSize(true);

		rvHoriFreeChargeFrame = (RecyclerView) findViewById(R.id.rv_free_charge);
		rvHoriFreeChargeFrame.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		rvHoriFreeChargeFrame.setHasFixedSize(true);

		rvHoriFreeLinkFrame = (RecyclerView) findViewById(R.id.rv_free_link);
		rvHoriFreeLinkFrame.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
		rvHoriFreeLinkFrame.setHasFixedSize(true);

		lv_pg = (ListView) findViewById(R.id.lv_pg);
		lv_pg.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int nPos, long arg3)
			{
				// Row 0 goes straight to the Play purchase. Any other row opens a web charge for
				// pg_menu[nPos - 1]; for example, nPos 2 uses pg_menu[1] and its title.
				if (nPos == 0)
				{
					onPayment();
				}
				else
				{
					String strUrl = getString(R.string.url_pg_charge) + "?device_enc=" + UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(PaymentActivity.this)) + "&p_code=" + buyPayment.strPgCode + "&od_settle_case=" + buyPayment.pg_menu[nPos - 1];
					UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "결제클릭", buyPayment.strCode);

					// The "wcard" and "bank" methods open in an external browser; every other
					// method opens in WebFragmentActivity.
					if (buyPayment.pg_menu[nPos - 1].equals("wcard") || buyPayment.pg_menu[nPos - 1].equals("bank"))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
						startActivity(intent);

					}
					else
					{
						Intent intent = new Intent(PaymentActivity.this, WebFragmentActivity.class);
						intent.putExtra(getString(R.string.extra_start_url), strUrl);
						intent.putExtra(getString(R.string.extra_full_activity), true);
						intent.putExtra(getString(R.string.extra_webview_title), buyPayment.pg_menu_title[nPos - 1]);
						startActivity(intent);
					}

					// The overlay is hidden 50 ms after the launch is started, instead of right
					// away.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							lay_choice.setVisibility(View.GONE);
						}
					}, 50);

					// Decodes the encrypted device id only for the toast that tells the user which
					// device is charged. If decoding fails, the name stays empty and the toast is
					// still shown.
					String device_id = new HttpProtocol().getEncryptDeviceID(PaymentActivity.this);
					String s = "";
					try
					{
						byte[] packetData = device_id.getBytes();
						byte[] decode = Base64.decode(packetData, Base64.DEFAULT);
						if (decode != null)
							s = new String(Util.getByteDecrypt(decode));
					}
					catch (Exception e)
					{

					}

					Util.showCustomToast(PaymentActivity.this, s + " 디바이스로 결제됩니다.\n 아닌경우 재접속해주시기 바랍니다.", Toast.LENGTH_LONG);
				}
			}
		});
		lv_pg.setAdapter(mAdapter);

		lay_free_charge = (RelativeLayout) findViewById(R.id.lay_free_charge);
		lay_payment_charge = (LinearLayout) findViewById(R.id.lay_payment_charge);
		lay_payment_background = (RelativeLayout) findViewById(R.id.lay_payment_background);
		lay_loading = (RelativeLayout) findViewById(R.id.lay_loading);
		iv_blind = (ImageView) findViewById(R.id.iv_blind);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.popup_title, getString(R.string.app_name) + getString(R.string.menu_text_charge)));

		tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_lips = (TextView) findViewById(R.id.tv_lips);
		tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
		tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");

		ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
		ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);

		setTab();
	}

	/**
	 * Java adds left to right, so numeric balances are summed before the empty string turns them
	 * into text; for example, 30 and 5 show as 35.
	 */
	private void snsDisplay() {
		tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
		tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
	}

	private void showToast(String msg) {
		Util.showToast(this, msg);
	}

	/**
	 * The paid tab asks for the product list only while it is empty. Both tab views get their
	 * selected state from nMode.
	 */
	private void setTab()
	{

		if (nMode == 0)
		{
			if (mList.size() == 0)
			{
				sendPayment(true);
			}
			lay_payment_charge.setVisibility(View.VISIBLE);
			lay_free_charge.setVisibility(View.GONE);
		}
		else
		{
			lay_payment_charge.setVisibility(View.GONE);
			lay_free_charge.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < lay_sub_tab.length; i++)
		{
			lay_sub_tab[i].setSelected((nMode == i));
			tv_tab[i].setSelected((nMode == i));
		}
	}

	/**
	 * Runs after each task 10 reply. Billing starts only on the paid tab, and the adapter is
	 * created once and afterwards reloaded with the refreshed mList.
	 */
	private void initPaymentDisplay()
	{
		if (nMode == 0)
		{
			initInApp();
		}
		if (mPaymentListAdapter == null)
		{
			mPaymentListAdapter = new PaymentListAdapter(this, mList);
			mPaymentListAdapter.setOnItemClickListener(new PaymentListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int nPos) {
					// A product with payment methods opens the overlay, with the Play entry first
					// and then one row per pg_menu_title. A product without them is bought at
					// once.
					buyPayment = mList.get(nPos);
					if (buyPayment.pg_menu != null && buyPayment.pg_menu.length > 0)
					{
						mAdapter.clear();
						mAdapter.add("구글결제");
						for (int i = 0; i < buyPayment.pg_menu.length; i++)
							mAdapter.add(buyPayment.pg_menu_title[i]);
						lay_choice.setVisibility(View.VISIBLE);
					}
					else
					{
						onPayment();
					}
				}
			});
		}
		else
		{
			mPaymentListAdapter.reload(mList);
		}

		rv_payment.setAdapter(mPaymentListAdapter);
	}

	/**
	 * Shown only on API 30 and above.
	 */
	private void showAdNotice() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			Util.showCustomToast(this, "해당 단말기는 설치형인 경우 정상 적립이 안될 수 있습니다.\n참고하시기 바랍니다.", Toast.LENGTH_LONG, Gravity.CENTER, true);
		}
	}

	/**
	 * The list is filled once, so link values from later task 9 replies are ignored. The adapter,
	 * its click handling and its attachment to the list are also set up only once.
	 */
	private void initFreeChargeDisplay(String refer_link, String refer_lips_link)
	{
		if (mFreeChargeList.size() == 0)
		{
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_lips, "ADS", " 무료문자충전소1 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_lips, "TNK", " 무료문자충전소2 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_change_point_lips, "CHANGEPOINT", " 포인트 > 문자 ", refer_lips_link, R.drawable.bg_point_change_lips));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_coin, "NAS", " 무료충전소 1 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_coin, "IGA", " 무료충전소 2 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_coin, "PIN", " 무료충전소 3 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_coin, "TAPJOY", " 무료충전소 4 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_big_coin_lips, "FREEAPP", " 무료충전소 5 ", ""));
			mFreeChargeList.add(new FreeChargeData(R.drawable.icon_change_point, "CHANGEPOINT", " 포인트 > 코인 ", refer_link, R.drawable.bg_point_change));
		}

		if (mFreeChargeListAdapter == null)
		{
			mFreeChargeListAdapter = new FreeChargeListAdapter(this, mFreeChargeList);
			mFreeChargeListAdapter.setAdsPoint(nAdsPoint);
			mFreeChargeListAdapter.setOnItemClickListener(new FreeChargeListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int nPos) {
					FreeChargeData item = (FreeChargeData) mFreeChargeListAdapter.getItem(nPos);
					if (item != null) {
						String type = item.strCode;
						if (!TextUtils.isEmpty(type)) {
							// Logs the click only for the known offerwall codes; other codes are
							// neither logged nor handled.
							if (type.equals("ADS") || type.equals("NAS") ||  type.equals("IGA") ||  type.equals("TNK") || type.equals("PIN") || type.equals("TAPJOY") || type.equals("FREEAPP") || type.equals("CHANGEPOINT"))
								UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "무료클릭", type);
							if (type.equals("ADS")) {
								showAdNotice();
								Vellezo.showOfferwall();
							} else if (type.equals("NAS")) {
								// NAS and IGA need GET_ACCOUNTS. Without it, the permission
								// request is posted 300 ms later with request code 9999, and the
								// user must tap again after granting.
								if (ActivityCompat.checkSelfPermission(PaymentActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											ActivityCompat.requestPermissions(PaymentActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 9999);
										}
									}, 300);
									showToast("무료충전 이용시 주소록 권한허용이 필요합니다.");
								} else {
									showAdNotice();
									NASWall.init(PaymentActivity.this, false);
									NASWall.open(PaymentActivity.this, UUtil.getDevicesUUID(PaymentActivity.this));
								}
							} else if (type.equals("TNK")) {
								showAdNotice();
								TnkSession.popupAdList(PaymentActivity.this, "시크릿러브 무료충전소");
							} else if (type.equals("IGA")) {
								if (ActivityCompat.checkSelfPermission(PaymentActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
									new Handler().postDelayed(new Runnable() {
										public void run() {
											ActivityCompat.requestPermissions(PaymentActivity.this, new String[]{Manifest.permission.GET_ACCOUNTS}, 9999);
										}
									}, 300);
									showToast("무료충전 이용시 주소록 권한허용이 필요합니다.");
								} else {
									showAdNotice();
									Adpopcorn.setUserId(PaymentActivity.this, UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(PaymentActivity.this)));
									Adpopcorn.setSensorLandscapeEnable(PaymentActivity.this, true);
									HashMap<String, Object> dataMap = new HashMap<String, Object>();
									dataMap.put("TOP_BAR_TEXT_COLOR", Color.parseColor("#FFFFFF"));
									dataMap.put("OFFERWALL_TITLE_TEXT", getString(R.string.free_title));
									ApStyleManager.setCustomOfferwallStyle(dataMap);

									Adpopcorn.openOfferWall(PaymentActivity.this);
								}
							} else if (type.equals("PIN")) {
								showAdNotice();
								EltetecOfferwall.getInstance().init(PaymentActivity.this, "YOUR_ELTETEC_PUB_KEY", UUtil.getDevicesUUID(PaymentActivity.this));
								EltetecOfferwall.getInstance().setOfferwallType(2);
								EltetecOfferwall.getInstance().setOrientation(false);
								EltetecOfferwall.getInstance().setOfferwallFullScreen(true);
								EltetecOfferwall.getInstance().startEltetecOfferwallActivity(PaymentActivity.this);
							} else if (type.equals("TAPJOY")) {
								showAdNotice();
								// The placement may still be null if connect has not succeeded
								// yet. If content is free to show and ready, it is shown at once;
								// otherwise the tap is queued through isTapShow and the loading
								// overlay appears.
								if(mTJPlacement == null) initTJPlaceMent();

								if(isTapDismiss) {
									if(mTJPlacement.isContentReady()) {
										mTJPlacement.showContent();
									} else {
										isTapShow = true;
										lay_loading.setVisibility(View.VISIBLE);
									}
								} else {
									isTapShow = true;
									lay_loading.setVisibility(View.VISIBLE);
								}
							} else if (type.equals("FREEAPP")) {
								// On API 30 and above the free-app screen is refused with a toast.
								if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)  {
									showToast("해당 단말기는 구글정책으로 인하여 지원하지 않습니다.");
								} else {
									startActivity(new Intent(PaymentActivity.this, FreeAppActivity.class));
								}
							} else if (type.equals("CHANGEPOINT")) {
								// An empty exchange link from the server shows the wait toast
								// instead of a page.
								if (!TextUtils.isEmpty(item.strLink)) {
									String strUrl = item.strLink + "?device_enc=" + UUtil.urlEncode(new HttpProtocol().getEncryptDeviceID(PaymentActivity.this));
									Intent intent = new Intent(PaymentActivity.this, WebFragmentActivity.class);
									intent.putExtra(getString(R.string.extra_start_url), strUrl);
									intent.putExtra(getString(R.string.extra_full_activity), true);
									intent.putExtra(getString(R.string.extra_full_secret_activity), true);
									startActivity(intent);
									overridePendingTransition(R.anim.ani_popup_in,0);
								} else {
									Util.showToast(PaymentActivity.this, getString(R.string.toast_wait, "포인트교환"));
								}
							}
						}
					}
				}

			});
			rvHoriFreeChargeFrame.setAdapter(mFreeChargeListAdapter);
		}
	}

	/**
	 * ischeck needs at least six entries, in the order FACE, TWITTER, KAKAO, YOUTUBE, KAKAOPLUS,
	 * SHARE. saveSnsEvent relies on the same order for its indices 0 to 5.
	 */
	private void initFreeLinkDisplay(String strLink, boolean ischeck[])	{

		if (mFreeLinkList.size() == 0) {
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_0, "FACE", "페이스북", "좋아요", "", ischeck[0]));
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_1, "TWITTER", "트위터", "팔로우", "", ischeck[1]));
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_2, "KAKAO", "카카오스토리", "구독", "", ischeck[2]));
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_3, "YOUTUBE", "유튜브", "좋아요", "", ischeck[3]));
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_4, "KAKAOPLUS", "카카오+", "친구추가", "", ischeck[4]));
			mFreeLinkList.add(new FreeLinkData(R.drawable.sns_5, "SHARE", "게시글", "친구공유", strLink, ischeck[5]));
		}

		if (mFreeLinkListAdapter == null) {
			mFreeLinkListAdapter = new FreeLinkListAdapter(this, mFreeLinkList);
			mFreeLinkListAdapter.setOnItemClickListener(new FreeLinkListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(int nPos) {
					FreeLinkData item = (FreeLinkData) mFreeLinkListAdapter.getItem(nPos);
					strSnsTag = item.strCode;
					if (!TextUtils.isEmpty(strSnsTag)) {
						String strUrl = "";
						if (strSnsTag.equals("FACE")) {
							strUrl = getString(R.string.url_face);
						} else if (strSnsTag.equals("TWITTER")) {
							strUrl = getString(R.string.url_twitter);
						} else if (strSnsTag.equals("KAKAO")) {
							strUrl = getString(R.string.url_kakao);
						} else if (strSnsTag.equals("YOUTUBE")) {
							strUrl = getString(R.string.url_youtube);
						} else if (strSnsTag.equals("KAKAOPLUS")) {
							strUrl = getString(R.string.url_kakaoplus);
						} else if (strSnsTag.equals("SHARE")) {
							strUrl = item.strLink;
						} else if (strSnsTag.equals("FINISH")) {
							finish();
							return;
						}

						// The tag is saved in preferences so that onResume and the task 46 reply
						// know which link to settle. A link still marked isSns is registered as
						// task 47 and time-stamped before it opens.
						if (strSnsTag.equals("FACE") || strSnsTag.equals("TWITTER") || strSnsTag.equals("KAKAO") || strSnsTag.equals("YOUTUBE") || strSnsTag.equals("KAKAOPLUS") || strSnsTag.equals("SHARE")) {
							UPreferences.setString(PaymentActivity.this, getString(R.string.pref_event_sns_tag), strSnsTag);
							UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "무료클릭", strSnsTag);
							if (item.isSns) {
								HttpMultiTask mHttpMultiTask = new HttpMultiTask(PaymentActivity.this, 47);
								mHttpMultiTask.setOnHttpTaskResultListener(PaymentActivity.this);
								mHttpMultiTask.execute(getString(R.string.url_event_sns_reg), new HttpProtocol().getSnsEventReg(PaymentActivity.this, strSnsTag, true));
								eventtime = System.currentTimeMillis();
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(strUrl));
							// Devices with no app for the URL get a toast instead of a crash.
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								showToast("미지원 단말기입니다.");
							}

						}
					}
				}
			});
			rvHoriFreeLinkFrame.setAdapter(mFreeLinkListAdapter);
		}
	}

	// 결제
	private void onPayment()
	{
		// Requires buyPayment, which is set only by a product tap.
		UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "결제클릭", buyPayment.strCode);
		// 구글 결제
		purchaseProduct(buyPayment.strCode);
	}

	/**
	 * A view tagged "FINISH" closes the payment-method overlay.
	 */
	public void onClicked(View v)	{
		String tag = (String) v.getTag();
		if (!TextUtils.isEmpty(tag))	{
			if (tag.equals("FINISH")) {
				lay_choice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends a purchase for buyPayment through the IapPlugin. It returns false when the plugin
	 * gives no bundle or no request id. A success reply carries result code "0000" and is passed
	 * to mUiHandler as message 101, so the receipt handling runs on the main thread.
	 */
	private boolean isTstorePayment()	{
		Bundle iapResponse = mPlugin.sendPaymentRequest("YOUR_TSTORE_APP_ID", buyPayment.strCode, buyPayment.strTitle, UUtil.getDevicesUUID(this), "", "", false,
				new IapPlugin.RequestCallback()
				{
					@Override
					public void onResponse(IapResponse response)	{
						if (response == null || response.getContentLength() <= 0)
						{
							Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
							Log.e(TAG, "onResponse() response data is null");
							return;
						}

						Response rspData = ConverterFactory.getConverter().fromJson(response.getContentToString());
						if (rspData == null)
						{
							Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
							Log.e(TAG, "onResponse() invalid response data");
							return;
						}

						StringBuffer sb = new StringBuffer("onResponse() ").append("\n");
						sb.append("From:" + response.getContentToString()).append("\n");
						sb.append("To:" + rspData.toString());

						if (!rspData.result.code.equals("0000"))
						{
							Log.e(TAG, "Failed to request to purchase a item.");

							return;
						}

						mUiHandler.obtainMessage(101, rspData).sendToTarget();
					}

					@Override
					public void onError(String requestId, String errorCode, String errorMsg)
					{
						Util.showToast(PaymentActivity.this, "[" + errorCode + "]" + errorMsg);
						Log.e(TAG, "onError() " + "identifier:" + requestId + " code:" + errorCode + " msg:" + errorMsg);
					}
				});

		if (iapResponse == null)
		{
			Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
			return false;
		}

		String identifier = iapResponse.getString("req.id");
		if (identifier == null || identifier.length() == 0)
		{
			Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
			return false;
		}

		return true;
	}

	// 코인정보 전송
	private void sendCoin()
	{
		// Task 9: fetches balances, social flags and exchange links for this device.
		lay_loading.setVisibility(View.VISIBLE);
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 9);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_user_coin), new HttpProtocol().getDeviceId(this));
	}

	/**
	 * Task 10; passing false refreshes the list without the loading overlay.
	 */
	private void sendPayment(boolean isOnLoading)
	{
		if (isOnLoading)
			lay_loading.setVisibility(View.VISIBLE);
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 10);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_payment_list), new HttpProtocol().getPaymentList(this));
	}

	/**
	 * Keeps the token for consumption after the reply, and sends the first SKU, or "" when there
	 * is none, together with the receipt fields as task 11.
	 */
	private void sendCoinCharge(Purchase p)	{

		strToken = p.getPurchaseToken();

		lay_loading.setVisibility(View.VISIBLE);
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 11);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_coin_charge), new HttpProtocol().getCoinCharge(this, p.getSkus() != null ? p.getSkus().get(0) : "", p.getOriginalJson(), p.getSignature(), p.getOrderId(), p.getPurchaseTime() + ""));
	}

	/**
	 * Also uses task id 11, so the reply is settled by the same branch as a Play charge.
	 */
	private void sendCoinChargeTstore(String uid, String txid, String reg_date)	{

		lay_loading.setVisibility(View.VISIBLE);
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 11);
		mHttpMultiTask.setOnHttpTaskResultListener(this);
		mHttpMultiTask.execute(UUtil.getString(this, R.string.url_coin_charge_tstore), new HttpProtocol().getCoinChargeTstore(this, uid, txid, reg_date));
	}

	public void onFinishClicked(View v)
	{
		finish();
	}

	/**
	 * Clears the reward flag of the settled link, using the list order of initFreeLinkDisplay,
	 * then redraws the balances.
	 */
	private void saveSnsEvent(String type) {
		if (!TextUtils.isEmpty(type)) {
			if (mFreeLinkListAdapter != null) {
				if (type.equals("FACE")) {
					mFreeLinkListAdapter.setSns(false, 0);
				} else if (type.equals("TWITTER")) {
					mFreeLinkListAdapter.setSns(false, 1);
				} else if (type.equals("KAKAO")) {
					mFreeLinkListAdapter.setSns(false, 2);
				} else if (type.equals("YOUTUBE")) {
					mFreeLinkListAdapter.setSns(false, 3);
				} else if (type.equals("KAKAOPLUS")) {
					mFreeLinkListAdapter.setSns(false, 4);
				} else if (type.equals("SHARE")) {
					mFreeLinkListAdapter.setSns(false, 5);
				}
			}
		}
		snsDisplay();
	}

	/**
	 * The view tag holds the tab number. Switching to the paid tab cancels a queued Tapjoy show,
	 * hides the overlay and starts billing.
	 */
	public void onTabClicked(View v)
	{
		int nTab = UUtil.getInteger((String) v.getTag());
		if (nMode != nTab)
		{
			nMode = nTab;
			setTab();
			if (nMode == 0) {
				isTapShow = false;
				lay_loading.setVisibility(View.GONE);
				initInApp();
			}
		}
	}

	/**
	 * Remembers the dialog kind for onClick and shows a dialog that cannot be cancelled, so the
	 * user must press its button.
	 */
	public void showUDialog(int nType)
	{

		this.nDialogType = nType;

		switch (nDialogType)
		{
		case DIALOG_TIMEOUT:
			mUDialog.setText(getString(R.string.dialog_timeout));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		case DIALOG_DATA_ERROR:
			mUDialog.setText(getString(R.string.dialog_data_load_error));
			mUDialog.setButton(getString(R.string.dialog_btn_ok));
			break;

		case DIALOG_NO_DATA:
			mUDialog.setText(UUtil.getString(this, R.string.dialog_data_load_error));
			mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));
			break;

		case DIALOG_DISCONNECT:
			mUDialog.setText(UUtil.getString(this, R.string.dialog_disconnect));
			mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));
			break;

		case DIALOG_INAPP_INIT_FAIL:

			mUDialog.setText(UUtil.getString(this, R.string.dialog_inapp_init_fail));
			mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));
			break;

		case DIALOG_INAPP_BUY_FAIL:

			mUDialog.setText(UUtil.getString(this, R.string.dialog_inapp_buy_fail));
			mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));
			break;

		}

		mUDialog.setTitle(UUtil.getString(this, R.string.dialog_noti));
		mUDialog.setCancel(false);
		mUDialog.showDialog();
	}

	/**
	 * Created while the activity is being constructed on the main thread, so message 101 is
	 * handled there.
	 */
	private Handler mUiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 101)
			{
				Response rspData = (Response) msg.obj;
				// 결제된 PID 값 적용
				String pid = buyPayment.getPayLoadData();
				if (rspData.result.product != null && rspData.result.product.size() > 0)
				{
					String code = rspData.result.product.get(0).id + "";
					UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_receipt), "");
					if (!TextUtils.isEmpty(code))
					{
						for (PaymentData data : mList)
						{
							if (data.strCode.equals(code))
							{
								pid = data.nIndex + "";
								break;
							}
						}
					}
				}

				// The uid, txid and receipt are saved before verification, so that a later launch
				// can resend the transaction if verification or the charge never finishes.
				UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_uid), pid);
				UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_txid), rspData.result.txid);
				UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_receipt), rspData.result.receipt);

				JSONObject jsonData = new JSONObject();
				try
				{
					jsonData.put("appid", "YOUR_TSTORE_APP_ID");
					jsonData.put("txid", rspData.result.txid);
					jsonData.put("signdata", rspData.result.receipt);
				}
				catch (JSONException e)
				{
				}

				new ReceiptConfirm().execute(new String[] { jsonData.toString() });
			}
		}
	};

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(0, R.anim.ani_popup_out);
	}

	public void onBackClicked(View v)
	{
		finish();
	}

	/**
	 * Hides the overlay and tries Base64 decoding and decryption; if either fails, the raw text is
	 * used. Code "0" goes to the task branches, "-1100" shows the disconnect dialog, "-1200" the
	 * timeout dialog, and any other code the data error dialog.
	 */
	@Override
	public void onHttpResult(int taskId, String url, byte[] result)
	{
		lay_loading.setVisibility(View.GONE);

		HttpResultData data = new HttpResultData();
		String strResult = new String(result);
		try
		{
			byte[] packetData = result;
			byte[] decode = Base64.decode(packetData, Base64.DEFAULT);
			if (decode != null)
				strResult = new String(Util.getByteDecrypt(decode));
		}
		catch (Exception e)
		{

		}

		try
		{
			data.setData(strResult);
		}
		catch (Exception e)
		{
			showUDialog(DIALOG_DATA_ERROR);
		}

		if (data.getCode().equals("0"))
		{
			try
			{
				JSONObject jsonData = new JSONObject(strResult);
				if (taskId == 9)
				{
					UDefine.setCoinData(jsonData);

					// A missing flag counts as "N", so that link stays unclaimed.
					boolean isCheck[] =
							{
									UJson.getString(jsonData, "isface", "N").equals("Y"),
									UJson.getString(jsonData, "istwitter", "N").equals("Y"),
									UJson.getString(jsonData, "iskakao", "N").equals("Y"),
									UJson.getString(jsonData, "isyoutube", "N").equals("Y"),
									UJson.getString(jsonData, "iskakaoplus", "N").equals("Y"),
									UJson.getString(jsonData, "isshare", "N").equals("Y"),
							};

					String strLink = UJson.getString(jsonData, "share_link", "");
					initFreeChargeDisplay(UJson.getString(jsonData, "change_link", ""), UJson.getString(jsonData, "change_lips_link", ""));
					initFreeLinkDisplay(strLink, isCheck);
					snsDisplay();
				}
				else if (taskId == 10)
				{
					mList.clear();

					JSONArray array = jsonData.getJSONArray("payments");

					for (int i = 0; i < array.length(); i++)
					{
						PaymentData data2 = new PaymentData();
						data2.setData(array.getJSONObject(i));
						// Products whose code contains "test_control" are left out of the list.
						if (data2.strCode.indexOf("test_control") >= 0)
							continue;
						mList.add(data2);
					}

					initPaymentDisplay();
				}
				else if (taskId == 11)
				{
					String state = UJson.getString(jsonData, "state", "");
					// Success, duplicate and fail all end the purchase, so the token is consumed
					// in each case; only success reloads the products and balances. Any other
					// state keeps the token and shows the error toast.
					if (state.equals("success") || state.equals("duplicate") || state.equals("fail"))
					{
						// consume
						if (billingModule != null)
							billingModule.consumePurchase(strToken);

						if (!isStartApp)
							Util.showToast(this, R.string.payment_completed);

						if (state.equals("success"))
						{
							sendPayment(false);

							UDefine.setCoinData(jsonData);
							tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
							tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
						}
					}
					else
					{
						Util.showToast(this, R.string.toast_payment_error);
					}

				} else if (taskId == 46) {

					// The toast depends on the state. Success, duplicate and finish mark the link
					// as claimed, and the saved tag is cleared in every case.
					String state = UJson.getString(jsonData, "state", "");
					String type = UPreferences.getString(this, getString(R.string.pref_event_sns_tag));

					if (state.equals("success")) {
						UDefine.setCoinData(jsonData);
						showToast(getString(R.string.toast_review_completed));
						saveSnsEvent(type);
					} else if (state.equals("duplicate")) {
						showToast(getString(R.string.toast_review_duplicate));
						saveSnsEvent(type);
					} else if (state.equals("finish")) {
						showToast(getString(R.string.toast_review_finish));
						saveSnsEvent(type);
					} else if (state.equals("nomember")) {
						showToast(getString(R.string.toast_review_nomember));
					} else {
						showToast(getString(R.string.toast_review_error));
					}
					UPreferences.setString(this, getString(R.string.pref_event_sns_tag), "");
				}

			}
			catch (Exception e)
			{
				showUDialog(DIALOG_DATA_ERROR);
			}

		}
		else
		{
			if (data.getCode().equals("-1100"))
				showUDialog(DIALOG_DISCONNECT);
			else if (data.getCode().equals("-1200"))
				showUDialog(DIALOG_TIMEOUT);
			else
				showUDialog(DIALOG_DATA_ERROR);
		}
	}

	/**
	 * Only button 3 acts. Load, network and timeout errors close the screen, and an in-app init
	 * failure sets isInappError.
	 */
	@Override
	public void onClick(UDialog mDialog, int nBtnId)
	{
		if (nBtnId == 1)
		{
		}
		else if (nBtnId == 2)
		{
		}
		else if (nBtnId == 3)
		{
			switch (nDialogType)
			{
			case DIALOG_DATA_ERROR:
			case DIALOG_DISCONNECT:
			case DIALOG_NO_DATA:
			case DIALOG_TIMEOUT:
				finish();
				break;
			case DIALOG_INAPP_INIT_FAIL:
				isInappError = true;
				break;
			case DIALOG_INAPP_BUY_FAIL:
				break;
			}
		}
	}

	/**
	 * Creates and starts the shared billing module only on the first call; purchaseProduct depends
	 * on this having run.
	 */
	private void initInApp()
	{
		if (billingModule == null)
		{
			billingModule = BillingModule.getInstance()
					.whereToUse(this)
					.setBillingModuleCallback(this);
			billingModule.start();
		}
	}

	/**
	 * The product id in the toast tells the user which item could not be bought when the product
	 * or the billing client is missing.
	 */
	public void purchaseProduct(String productId) {
		int responseCode = billingModule.BuyProduct(productId);
		if(responseCode == BillingModule.CODE_PRODUCT_NULL || responseCode == BillingModule.CODE_BILLCLIENT_NULL) {
			showToast(productId + getString(R.string.toast_inapp_null));
		}
	}

	/**
	 * Any code other than 1 means the store connection failed and shows the disconnect toast.
	 */
	@Override
	public void onStoreConnection(int responseCode) {
		if(responseCode != 1) {
			showToast(getString(R.string.toast_inapp_disconnect));
		}
	}

	/**
	 * Code 1 means the purchase went through, so it is reported to the server; any other code
	 * shows the cancel toast.
	 */
	@Override
	public void onCheckBuy(int responseCode, Purchase p) {
		if(responseCode == 1) {
			sendCoinCharge(p);
		} else {
			showToast(getString(R.string.toast_inapp_cancel));
		}
	}

	/**
	 * When the screen was opened from app start, a finished purchase closes it.
	 */
	@Override
	public void onBuyCompleted(String s) {
		if (isStartApp)
			finish();
	}

	/**
	 * Response code 7 makes the billing module check the product codes again.
	 */
	@Override
	public void onCheckProduct(int responseCode, List<SkuDetails> skuDetailsList) {
		if (responseCode == 7) {
			billingModule.checkProductCode();
		}
	}

	/**
	 * Posts the receipt JSON from message 101 to the IapPlugin verification endpoint on a worker
	 * thread, then settles the charge back on the main thread.
	 */
	private class ReceiptConfirm extends AsyncTask<String, Void, String>
	{
		/**
		 * Uses a TLS context with default trust and 10-second connect and read timeouts. It
		 * returns the body only on HTTP 200 and null otherwise, including after any exception.
		 */
		@Override
		protected String doInBackground(String... params)
		{
			String strResponse = null;
			try
			{
				URL url = new URL("https://iap.tstore.co.kr/digitalsignconfirm.iap");
				HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

				String protocol = "TLS";
				SSLContext ctx = SSLContext.getInstance(protocol);
				ctx.init(null, null, new SecureRandom());

				urlConnection.setSSLSocketFactory(ctx.getSocketFactory());
				urlConnection.setConnectTimeout(10 * 1000);
				urlConnection.setReadTimeout(10 * 1000);
				urlConnection.setRequestMethod("POST");

				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);

				urlConnection.connect();

				BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());
				bos.write(params[0].getBytes("UTF-8"));
				bos.flush();
				bos.close();

				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					InputStream is = urlConnection.getInputStream();
					strResponse = convertStreamToString(is);

				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return strResponse;
		}

		/**
		 * Copies the stream one byte at a time and decodes it with the platform default charset.
		 */
		final String convertStreamToString(InputStream is) throws IOException
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int i = is.read();
			while (i != -1)
			{
				baos.write(i);
				i = is.read();
			}
			return baos.toString();
		}

		/**
		 * Reads the uid and txid saved by message 101 and always clears the stored receipt. A null
		 * or empty result shows the error toast. Otherwise the log time of the first product is
		 * saved as the registration date and sent with the charge, so a resend can reuse it.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			String uid = UPreferences.getString(PaymentActivity.this, getString(R.string.pref_charge_payment_uid));
			String txid = UPreferences.getString(PaymentActivity.this, getString(R.string.pref_charge_payment_txid));
			UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_receipt), "");
			if (TextUtils.isEmpty(result))
			{

				Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
				Log.e(TAG, "ReceiptConfirm Failed to request to verify receipt.");

				return;
			}

			try
			{
				VerifyReceipt rspData = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);
				UPreferences.setString(PaymentActivity.this, getString(R.string.pref_charge_payment_reg_date), rspData.product.get(0).log_time);
				sendCoinChargeTstore(uid, txid, rspData.product.get(0).log_time);
			}
			catch (Exception e)
			{
				Util.showToast(PaymentActivity.this, R.string.toast_payment_error);
				Log.e(TAG, "ReceiptConfirm exception: " + e);
			}

		}
	}

	// 레이아웃 onClick 용 빈 핸들러
	public void onEmptyClicked(View v)
	{

	}

}
