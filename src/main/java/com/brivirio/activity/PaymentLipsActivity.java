/*
 * Shows a list of purchasable packages fetched from the server and turns the chosen package into a
 * purchase, either through Google Play billing via BillingModule, through a web payment gateway
 * opened in a browser or in WebFragmentActivity, or through the T store IapPlugin. Each server
 * call goes through HttpMultiTask and returns to onHttpResult, which tells the replies apart by
 * request id: 9 refreshes the coin balance, 10 rebuilds the package list and 11 confirms a charge.
 * A Google purchase goes from purchaseProduct to the onCheckBuy callback and then to
 * sendCoinCharge, and the token saved in strToken is consumed once the server answers request 11.
 * The T store path passes the plugin result to mUiHandler, keeps uid, txid and receipt in
 * preferences, verifies the receipt with ReceiptConfirm and then calls sendCoinChargeTstore.
 * buyPayment holds the package picked last and must be set before any payment method runs.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.vellezo.offerwall.Vellezo;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.brivirio.adapter.PaymentListAdapter;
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
import com.brivirio.view.UDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jijon.task.HttpMultiTask;
import com.jijon.task.HttpMultiTask.OnHttpTaskResultListener;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dev.guide.pdu.VerifyReceipt;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.tapjoy.Tapjoy;
import com.tnkfactory.ad.TnkSession;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the dialog click listener, the HTTP task listener and the billing callback, so dialog
 * buttons, server replies and store events all arrive at handlers in this activity.
 */
public class PaymentLipsActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, OnHttpTaskResultListener, BillingModuleCallBack {
    private final String TAG = PaymentLipsActivity.class.getSimpleName();

    private UDialog mUDialog;

    /**
     * Dialog type codes are passed to showUDialog and kept in nDialogType, so onClick can tell
     * which dialog's button was pressed.
     */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_NO_DATA = 4;

    /**
     * Set by showUDialog each time a dialog opens and read by onClick when a button is pressed.
     */
    private int nDialogType;

    /**
     * Fade animations for iv_blind, which covers the screen while the activity is paused and fades
     * away on resume.
     */
    private Animation ani_alpha_blind_show;
    private Animation ani_alpha_blind_hide;

    private ImageView iv_blind;

    private RelativeLayout lay_loading;
    /**
     * Panel that holds the payment method list (lv_pg); the back key closes it before it closes
     * the activity.
     */
    private RelativeLayout lay_choice;

    private PaymentListAdapter mPaymentListAdapter;

    private TextView tv_title;


    /**
     * Created in onCreate in "release" mode and released in onDestroy.
     */
    private IapPlugin mPlugin;
    private final String TSTORE_INAPPMODE = "release"; //release (실결제모드)
    /**
     * Sent as the app id in the T store payment request and again as "appid" in the receipt
     * verification body.
     */
    private final String TSTORE_APPID = "TSTORE_APP_ID";

    private RecyclerView rvPayment;
    /**
     * Payment methods for the chosen package: row 0 is Google payment and each later row i maps to
     * pg_menu[i - 1].
     */
    private ListView lv_pg;

    /**
     * Packages from the last request-10 reply, with codes containing "test_control" left out; list
     * positions match the package adapter positions.
     */
    private ArrayList<PaymentData> mList = new ArrayList<PaymentData>();

    /**
     * Backs lv_pg; refilled whenever a package that has gateway menus is picked.
     */
    private ArrayAdapter<String> mAdapter;

    /**
     * Set by a tap in the package list and read by onPayment, the gateway URL builder and the T
     * store request; it stays null until the first tap.
     */
    private PaymentData buyPayment;

    /**
     * Purchase token of the Google purchase last sent to the server; consumed after the request-11
     * reply.
     */
    private String strToken;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the device UUID with the offerwall and TnkSession SDKs before the layout is
        // set.
        Vellezo.setUid(UUtil.getDevicesUUID(this));
        TnkSession.setUserName(this, UUtil.getDevicesUUID(this));
        TnkSession.enableLogging(false);
        TnkSession.applicationStarted(this);
        TnkSession.setCOPPA(this, true);

        setContentView(R.layout.activity_payment_lips);

        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        mPlugin = IapPlugin.getPlugin(this, TSTORE_INAPPMODE);

        // Restores the saved payment code from preferences into strSaveCode.
        strSaveCode = UPreferences.getString(this, getString(R.string.pref_charge_payment_code));

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);

        // initDisplay must run before sendPayment, because sendPayment shows lay_loading and that
        // view is only looked up in initDisplay.
        initDisplay();

        sendPayment();

        // When the check returns true, the activity closes right after starting the list request.
        if (isCheckPremissions()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Covers the screen with the blind while the activity is not in front; onResume fades it
        // out again.
        if (iv_blind != null) {
            iv_blind.setVisibility(View.VISIBLE);
            iv_blind.startAnimation(ani_alpha_blind_show);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the coin balance on every resume, including the return from a browser or web
        // payment screen.
        sendCoin();

        if (iv_blind != null && iv_blind.getVisibility() == View.VISIBLE) {
            iv_blind.setVisibility(View.INVISIBLE);
            iv_blind.startAnimation(ani_alpha_blind_hide);
        }

    }

    @Override
    protected void onDestroy() {

        // Closes an open dialog before the activity goes away so its window is not left attached.
        if (mUDialog != null && mUDialog.isShowing()) mUDialog.exit();

        // Releases the T store plugin that was created in onCreate.
        mPlugin.exit();

        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Tapjoy start and stop are paired with this activity's own onStart and onStop.
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        Tapjoy.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides an open payment method panel; a later one finishes the
        // activity.
        if (lay_choice.getVisibility() == View.VISIBLE) {
            lay_choice.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void initDisplay() {

        lay_choice = findViewById(R.id.lay_choice);

        rvPayment = (RecyclerView) findViewById(R.id.rv_payment);
        // Packages scroll horizontally; setHasFixedSize lets the list skip re-measuring when items
        // change.
        rvPayment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvPayment.setHasFixedSize(true);

        lv_pg = (ListView) findViewById(R.id.lv_pg);
        lv_pg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Row 0 is the Google entry that the package click handler adds first; every other
                // row is a web gateway.
                if (i == 0) {
                    //구글결제
                    onPayment();
                } else {

                    // Builds the gateway URL from the encrypted device id, the package's PG code
                    // and the chosen settle case; for example, row 2 gives idx 1 and so
                    // od_settle_case=pg_menu[1].
                    String url = getString(R.string.url_pg_charge);

                    String strDevice = new HttpProtocol().getEncryptDeviceID(PaymentLipsActivity.this);
                    // The encrypted id is Base64 text, so it is URL-encoded to keep characters
                    // such as '+', '/' and '=' intact in the query.
                    strDevice = UUtil.urlEncode(strDevice);

                    String mCode = buyPayment.strPgCode;

                    url += "?device_enc=" + strDevice;
                    url += "&p_code=" + mCode;

                    int idx = i - 1;
                    url += "&od_settle_case=" + buyPayment.pg_menu[idx];

                    UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "결제클릭", buyPayment.strCode);

                    // The "wcard" and "bank" methods open in the external browser; any other
                    // method opens in WebFragmentActivity full screen, titled with the matching
                    // pg_menu_title entry.
                    if (buyPayment.pg_menu[idx].equals("wcard") || buyPayment.pg_menu[idx].equals("bank")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(PaymentLipsActivity.this, WebFragmentActivity.class);
                        intent.putExtra(getString(R.string.extra_start_url), url);
                        intent.putExtra(getString(R.string.extra_full_activity), true);
                        intent.putExtra(getString(R.string.extra_webview_title), buyPayment.pg_menu_title[idx]);
                        startActivity(intent);
                    }

                    // Hides the choice panel 50 ms later, after the payment screen has been
                    // started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lay_choice.setVisibility(View.GONE);
                        }
                    }, 50);

                    // Decodes and decrypts the device id again to show the user which device will
                    // be charged; if that fails, strMdn stays empty and the toast shows only the
                    // message.
                    String strMdn = "";
                    String strDevice2 = new HttpProtocol().getEncryptDeviceID(PaymentLipsActivity.this);
                    try {
                        byte[] vDevice = Base64.decode(strDevice2.getBytes(), Base64.DEFAULT);
                        if (vDevice != null) strMdn = (new String(Util.getByteDecrypt(vDevice)));
                    } catch (Exception e) {

                    }
                    Util.showCustomToast(PaymentLipsActivity.this, strMdn + " 디바이스로 결제됩니다.\n 아닌경우 재접속해주시기 바랍니다.", Toast.LENGTH_LONG);
                }
            }
        });
        // The adapter starts empty; it is filled when a package with gateway menus is tapped.
        lv_pg.setAdapter(mAdapter);


        lay_loading = (RelativeLayout) findViewById(R.id.lay_loading);

        iv_blind = (ImageView) findViewById(R.id.iv_blind);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.popup_title, getString(R.string.menu_text_lipscharge)));

        // Animations are loaded with the application context, so they do not hold a reference to
        // this activity.
        ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
        ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);

    }


    private void showToast(String msg) {
        Util.showToast(this, msg);
    }

    /**
     * Runs after each package list reply: it starts billing once, builds the adapter and its click
     * handler on the first call, and reloads the list on later calls.
     */
    private void initPaymentDisplay() {

        initInApp();

        if (mPaymentListAdapter == null) {
            mPaymentListAdapter = new PaymentListAdapter(this, mList);
            mPaymentListAdapter.setOnItemClickListener(new PaymentListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // The position indexes mList directly because the adapter was built from the
                    // same list.
                    buyPayment = mList.get(position);

                    // Packages with gateway menus open the choice panel; packages without them go
                    // straight to Google billing.
                    if (buyPayment.pg_menu != null && buyPayment.pg_menu.length > 0) {

                        mAdapter.clear();

                        // Google is added first so that lv_pg rows line up with the i - 1 index
                        // used in its click handler.
                        mAdapter.add("구글결제");

                        for (int i = 0; i < buyPayment.pg_menu.length; i++) {
                            mAdapter.add(buyPayment.pg_menu_title[i]);
                        }

                        lay_choice.setVisibility(View.VISIBLE);
                    } else {
                        onPayment();
                    }
                }
            });
        } else {
            mPaymentListAdapter.reload(mList);
        }

        // Sets the adapter on every call, both after creating it and after a reload.
        rvPayment.setAdapter(mPaymentListAdapter);


    }

    /**
     * Logs the click and then buys the chosen package, using its code as the store product id.
     */
    private void onPayment() {

        // 결제 클릭
        UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_CHARGE", "결제클릭", buyPayment.strCode);

        String strPaymentTitle = buyPayment.strCode;

        purchaseProduct(strPaymentTitle);
    }

    /**
     * Only a view tagged "FINISH" does anything here, and it closes the choice panel;
     * TextUtils.isEmpty also covers views with no tag.
     */
    public void onClicked(View view) {
        String tag = (String) view.getTag();

        if (!TextUtils.isEmpty(tag) && tag.equals("FINISH")) {
            lay_choice.setVisibility(View.GONE);
        }

    }


    /**
     * Sends a T store payment request for buyPayment with the device UUID; it returns true only
     * when the plugin returns a bundle with a non-empty "req.id". The purchase result itself
     * arrives later in the callback.
     */
    private boolean isTstorePayment() {

        Bundle params = mPlugin.sendPaymentRequest(TSTORE_APPID, buyPayment.strCode, buyPayment.strTitle, UUtil.getDevicesUUID(this), "", "", false, new IapPlugin.RequestCallback() {

            @Override
            public void onResponse(IapResponse response) {

                // A null or empty response is shown as a payment error and processing stops.
                if (response == null || response.getContentLength() <= 0) {
                    Util.showToast(PaymentLipsActivity.this, R.string.toast_payment_error);

                    Log.e(TAG, "onResponse() response data is null");

                } else {


                    // Parses the plugin's JSON into a Response; a null result is treated as
                    // invalid data.
                    Response _data = ConverterFactory.getConverter().fromJson(response.getContentToString());

                    if (_data == null) {
                        Util.showToast(PaymentLipsActivity.this, R.string.toast_payment_error);

                        Log.e(TAG, "onResponse() invalid response data");

                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append("onResponse() ").append("\n");
                        sb.append("From:" + response.getContentToString()).append("\n");
                        sb.append("To:" + _data.toString());

                        // Only result code "0000" counts as a successful purchase; it is handed to
                        // mUiHandler as message 101 for the receipt step.
                        if (!_data.result.code.equals("0000")) {

                            Log.e(TAG, "Failed to request to purchase a item.");

                        } else {
                            mUiHandler.obtainMessage(101, _data).sendToTarget();

                        }
                    }
                }
            }

            @Override
            public void onError(String id, String code, String msg) {
                // Shows the plugin's error code and message to the user.
                Util.showToast(PaymentLipsActivity.this, "[" + code + "]" + msg);

                Log.e(TAG, "onError() identifier:" + id + " code:" + code + " msg:" + msg);
            }
        });

        // A null bundle or a missing request id means the request was not sent, so an error toast
        // is shown and false is returned.
        if (params == null) {
            Util.showToast(this, R.string.toast_payment_error);

            return false;
        } else {

            String requestId = params.getString("req.id");

            if (requestId == null || requestId.length() == 0) {
                Util.showToast(PaymentLipsActivity.this, R.string.toast_payment_error);

                return false;

            } else {
                return true;
            }
        }

    }


    /**
     * Created without a Looper while the activity is being constructed, so its messages are
     * handled on the main thread.
     */
    private Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 101:
                    Response buy_data = (Response) msg.obj;

                    // The uid defaults to the chosen package's payload and is replaced with the
                    // index of the listed package whose code matches the first purchased product
                    // id; for example, a match whose nIndex is 3 gives uid "3".
                    String uid = buyPayment.getPayLoadData();

                    if (buy_data.result.product != null && buy_data.result.product.size() > 0) {

                        String code = "" + buy_data.result.product.get(0).id;

                        // Clears the stored receipt; it is written again a few lines below with
                        // this purchase's receipt.
                        UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_receipt), "");

                        PaymentData mPaymentData = null;

                        if (!TextUtils.isEmpty(code)) {
                            for (PaymentData data : mList) {

                                if (data.strCode.equals(code)) {
                                    mPaymentData = data;
                                    break;
                                }
                            }

                            if (mPaymentData != null) {

                                uid = mPaymentData.nIndex + "";
                            }
                        }

                    }

                    // Stores uid, txid and receipt so that ReceiptConfirm.onPostExecute can read
                    // them after the verification call.
                    UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_uid), uid);
                    UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_txid), buy_data.result.txid);
                    UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_receipt), buy_data.result.receipt);

                    // Verification body with the app id, transaction id and receipt as signdata.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("appid", TSTORE_APPID);
                        json.put("txid", buy_data.result.txid);
                        json.put("signdata", buy_data.result.receipt);
                    } catch (JSONException e) {

                    }

                    new ReceiptConfirm().execute(json.toString());

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the verification JSON to the T store receipt endpoint on a background thread; the
     * reply text or null is handled on the main thread in onPostExecute.
     */
    private class ReceiptConfirm extends AsyncTask<String, Void, String> {


        /**
         * Reads one byte at a time until -1 and decodes the bytes with the platform default
         * charset.
         */
        final String convertStreamToString(InputStream is) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int bit = is.read();
            while (bit != -1) {
                baos.write(bit);
                bit = is.read();
            }
            return baos.toString();
        }

        @Override
        protected void onPostExecute(String result) {

            // Reads back the txid and uid saved by mUiHandler and clears the receipt whatever the
            // outcome.
            String txid = UPreferences.getString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_txid));
            String strUid = UPreferences.getString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_uid));

            UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_receipt), "");


            // A null or empty reply means the HTTP call failed or did not return 200.
            if (TextUtils.isEmpty(result)) {
                Util.showToast(PaymentLipsActivity.this, R.string.toast_payment_error);
                Log.e(TAG, "ReceiptConfirm Failed to request to verify receipt.");

            } else {

                VerifyReceipt completeData = null;

                try {
                    // Takes log_time from the first verified product, saves it as the registration
                    // date and sends it with uid and txid to the server; a parse failure or an
                    // empty product list lands in the catch block and shows an error toast.
                    completeData = ConverterFactory.getConverter().fromJson2VerifyReceipt(result);

                    UPreferences.setString(PaymentLipsActivity.this, getString(R.string.pref_charge_payment_reg_date), completeData.product.get(0).log_time);

                    sendCoinChargeTstore(strUid, txid, completeData.product.get(0).log_time);

                } catch (Exception ex) {
                    Util.showToast(PaymentLipsActivity.this, R.string.toast_payment_error);

                    Log.e(TAG, "ReceiptConfirm exception: " + ex);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns the reply body only for HTTP 200; any other status or any exception returns
            // null.
            URL url = null;

            try {
                url = new URL("https://iap.tstore.co.kr/digitalsignconfirm.iap");
                HttpsURLConnection urlConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                // A TLS context set up with the default key managers and trust managers.
                SSLContext mSslContext = SSLContext.getInstance("TLS");
                mSslContext.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(mSslContext.getSocketFactory());

                // Connect and read each time out after 10 seconds.
                urlConnection.setConnectTimeout(10 * 1000);
                urlConnection.setReadTimeout(10 * 1000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.connect();

                BufferedOutputStream bos = new BufferedOutputStream(urlConnection.getOutputStream());
                // The JSON body is sent as UTF-8 and the stream is closed before the response code
                // is read.
                bos.write(params[0].getBytes("UTF-8"));
                bos.flush();
                bos.close();

                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    InputStream is = urlConnection.getInputStream();
                    return convertStreamToString(is);
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }


    /**
     * Request id 9 asks the server for the coin balance; the loading layer stays until
     * onHttpResult hides it.
     */
    private void sendCoin() {

        lay_loading.setVisibility(View.VISIBLE);

        OnHttpTaskResultListener listener = this;
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 9);
        mHttpMultiTask.setOnHttpTaskResultListener(listener);
        mHttpMultiTask.execute(UUtil.getString(this, R.string.url_user_coin), new HttpProtocol().getDeviceId(this));
    }

    /**
     * Request id 10 fetches the package list; its reply rebuilds mList and the display.
     */
    private void sendPayment() {

        lay_loading.setVisibility(View.VISIBLE);

        OnHttpTaskResultListener listener = this;
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 10);
        mHttpMultiTask.setOnHttpTaskResultListener(listener);
        mHttpMultiTask.execute(UUtil.getString(this, R.string.url_payment_lips_list), new HttpProtocol().getPaymentList(this));
    }

    /**
     * Remembers the purchase token so it can be consumed after the server replies, then sends the
     * first SKU, the original JSON, the signature, the order id and the purchase time as decimal
     * text under request id 11.
     */
    private void sendCoinCharge(Purchase purchase) {

        strToken = purchase.getPurchaseToken();

        lay_loading.setVisibility(View.VISIBLE);

        OnHttpTaskResultListener listener = this;
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 11);
        mHttpMultiTask.setOnHttpTaskResultListener(listener);

        // Sends an empty SKU when the purchase reports no SKU list.
        String sku = purchase.getSkus() != null ? (String) purchase.getSkus().get(0) : "";

        mHttpMultiTask.execute(UUtil.getString(this, R.string.url_coin_charge), new HttpProtocol().getCoinCharge(this, sku, purchase.getOriginalJson(), purchase.getSignature(), purchase.getOrderId(), "" + purchase.getPurchaseTime()));
    }

    /**
     * Uses the same request id 11 as the Google charge, so both share the completion handling in
     * onHttpResult.
     */
    private void sendCoinChargeTstore(String id, String txid, String reg_date) {

        lay_loading.setVisibility(View.VISIBLE);

        OnHttpTaskResultListener listener = this;
        HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 11);
        mHttpMultiTask.setOnHttpTaskResultListener(listener);
        mHttpMultiTask.execute(UUtil.getString(this, R.string.url_coin_charge_tstore), new HttpProtocol().getCoinChargeTstore(this, id, txid, reg_date));
    }

    public void onFinishClicked(View view) {
        finish();
    }


    public void onEmptyClicked(View view) {

    }


    /**
     * Sets the text and button for the given type and then shows a non-cancelable dialog under the
     * notice title; a type outside the four constants keeps the previous text.
     */
    public void showUDialog(int type) {

        nDialogType = type;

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

                mUDialog.setText(UUtil.getString(this, R.string.dialog_disconnect));
                mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));

                break;

            case DIALOG_NO_DATA:

                mUDialog.setText(UUtil.getString(this, R.string.dialog_data_load_error));
                mUDialog.setButton(UUtil.getString(this, R.string.dialog_btn_ok));

                break;
        }

        mUDialog.setTitle(UUtil.getString(this, R.string.dialog_noti));
        mUDialog.setCancel(false);
        mUDialog.showDialog();
    }


    ///////////////////////     google in app


    private BillingModule billingModule;
    /**
     * Payment code restored from preferences in onCreate.
     */
    private String strSaveCode;

    /**
     * Creates the billing module only once, registers this activity for its callbacks and starts
     * the store connection.
     */
    private void initInApp() {

        if (billingModule == null) {

            billingModule = BillingModule.getInstance().whereToUse(this).setBillingModuleCallback(this);
            billingModule.start();
        }
    }

    /**
     * BuyProduct returns a state code; when the product or the billing client is missing, a toast
     * prefixed with the product code is shown, and any other state is left to the callbacks.
     */
    public void purchaseProduct(String code) {

        int state = billingModule.BuyProduct(code);

        if (state == BillingModule.CODE_PRODUCT_NULL || state == BillingModule.CODE_BILLCLIENT_NULL) {

            showToast(code + getString(R.string.toast_inapp_null));
        }
    }

    @Override
    public void onStoreConnection(int isResult) {

        // Any result other than 1 is reported as a store disconnect.
        if (isResult != 1) {

            showToast(getString(R.string.toast_inapp_disconnect));
        }
    }

    @Override
    public void onCheckBuy(int isResult, Purchase _purchase) {

        // Result 1 sends the purchase to the server for crediting; any other result is shown as a
        // cancellation.
        if (isResult == 1) {
            sendCoinCharge(_purchase);
        } else {

            showToast(getString(R.string.toast_inapp_cancel));
        }
    }

    @Override
    public void onCheckProduct(int isResult, List<SkuDetails> skuDetailsList) {

        // A result of 7 makes the module check the product codes again; other results are ignored.
        if (isResult == 7) {
            billingModule.checkProductCode();
        }
    }

    @Override
    public void onClick(UDialog dialog, int id) {

        // Only button id 3 has an effect here: it closes the activity for any of the four dialog
        // types.
        if (id == 1) {

            switch (nDialogType) {
                case DIALOG_TIMEOUT:


                    break;

            }

        } else if (id == 2) {

            switch (nDialogType) {

                case DIALOG_TIMEOUT:

                    break;

            }

        } else if (id == 3) {

            switch (nDialogType) {

                case DIALOG_NO_DATA:
                case DIALOG_TIMEOUT:
                case DIALOG_DATA_ERROR:
                case DIALOG_DISCONNECT:
                    finish();
                    break;
            }
        }

    }

    /**
     * Every close path goes through here, so the popup-out transition is used each time.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    public void onBackClicked(View view) {
        finish();
    }


    @Override
    public void onHttpResult(int nId, String url, byte[] decode_data) {
        // The loading layer is hidden on every reply, whatever its request id.
        lay_loading.setVisibility(View.GONE);

        HttpResultData mHttpResultData = new HttpResultData();

        // Starts with the raw reply text; if Base64 decoding and decryption succeed, the decrypted
        // text replaces it.
        String strData = new String(decode_data);

        try {
            byte[] vData = Base64.decode(decode_data, Base64.DEFAULT);
            if (vData != null) strData = (new String(Util.getByteDecrypt(vData)));

        } catch (Exception e) {

        }

        try {
            // A parse failure shows the data error dialog, but the result code is still checked
            // below.
            mHttpResultData.setData(strData);
        } catch (Exception e) {
            showUDialog(DIALOG_DATA_ERROR);
        }

        // "0" means success, "-1100" a disconnect and "-1200" a timeout; any other code shows the
        // data error dialog.
        if (mHttpResultData.getCode().equals("0")) {
            //성공

            try {

                JSONObject obj = new JSONObject(strData);

                if (nId == 9) {
                    //코인업데이트
                    UDefine.setCoinData(obj);

                } else if (nId == 10) {

                    PaymentData mData;
                    // Clears the old list before rebuilding it, so packages from an earlier reply
                    // do not remain.
                    mList.clear();

                    JSONArray jsonpayments = obj.getJSONArray("payments");

                    for (int index = 0; index < jsonpayments.length(); index++) {
                        mData = new PaymentData();
                        mData.setData(jsonpayments.getJSONObject(index));

                        // Entries whose code contains "test_control" are never shown.
                        if (mData.strCode.indexOf("test_control") >= 0) {
                            continue;
                        }

                        mList.add(mData);
                    }

                    initPaymentDisplay();

                } else if (nId == 11) {
                    //결제 완료 서버반영

                    String strState = UJson.getString(obj, "state", "");

                    // The states success, duplicate and fail all consume the token and show the
                    // completion toast, but only success reloads the list and updates the coin
                    // data.
                    if (strState.equals("success") || strState.equals("duplicate") || strState.equals("fail")) {

                        if(billingModule != null) {
                            billingModule.consumePurchase(strToken);
                        }

                        Util.showToast(this, R.string.payment_completed);

                        if (strState.equals("success")) {

                            sendPayment();

                            UDefine.setCoinData(obj);
                        }

                    } else {
                        //오류발생
                        Util.showToast(this, R.string.toast_payment_error);
                    }
                }

            } catch (Exception e) {
                // Any JSON error in a successful reply shows the data error dialog.
                showUDialog(DIALOG_DATA_ERROR);

            }

        } else if (mHttpResultData.getCode().equals("-1100")) {
            //disconnect
            showUDialog(DIALOG_DISCONNECT);

        } else if (mHttpResultData.getCode().equals("-1200")) {
            //timeout
            showUDialog(DIALOG_TIMEOUT);

        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }
    }

    @Override
    public void onBuyCompleted(String strProductId) {

    }
}
