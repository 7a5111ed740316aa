/*
 * Shows a list of messages fetched from the server for one book ID and lets the user request voice
 * recordings of single messages, then download and play the finished ones. onCreateView sends
 * request 51; onHttpResult decodes the reply, parses the "goodbad" array into mList and builds the
 * adapter whose item clicks branch on each entry's voice state. A click either opens a dialog,
 * shows a toast or starts downLoad, which plays the file at once or after DownloadTask completes.
 * Dialog button presses come back through onClick(UDialog) and can send request 52 or open
 * PaymentActivity. nDialogType, nVoiceSmsDataIndex and the voice counters are shared between these
 * steps, so each must be set before the callback that reads it.
 */
package com.brivirio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.GoodFragmentActivity;
import com.brivirio.activity.PaymentActivity;
import com.brivirio.adapter.SmsListAdapter;
import com.brivirio.data.SmsData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGood extends Fragment implements View.OnClickListener, HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener, DownloadTask.OnDownloadTaskListener {
    private final String TAG = FragmentGood.class.getSimpleName();

    /**
     * Host activity cast in onCreateView; used for dialogs, playback, string lookups and finishing
     * the screen.
     */
    private GoodFragmentActivity activity;

    private RequestManager mGlide;
    private List<SmsData> mList;
    private ListView lv_sms;
    private ImageView iv_bg;

    private String strName = null;
    private String strBookID = null;
    private Toast mToast;
    private RelativeLayout lay_loading;

    private SmsListAdapter mSmsListAdapter;
    private UDialog mUDialog;
    /**
     * Type of the dialog last shown by showDialog, read by onClick(UDialog) to decide what a
     * button press does.
     */
    private int nDialogType;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    private final int DIALOG_NO_DATA = 5;
    private final int DIALOG_VOICE_APPLY = 6;
    private final int DIALOG_VOICE_SHORTAGE = 7;
    private final int DIALOG_VOICE_APPLY_OK = 8;
    private final int DIALOG_VOICE_HELP = 9;
    private final int DIALOG_VOICE_OVER = 10;

    /**
     * Price of one voice request, from "voicelips" (default 10); compared with the user's paid
     * plus free balance before offering a request.
     */
    private int nVoiceLips;
    private String[] arrWeek;
    private String strVoiceWorkDate;
    /**
     * True when the server reply has "voice" equal to "Y"; controls the lay_voice panel and the
     * counter text.
     */
    private boolean isVoice;
    private boolean isVoiceAdult;

    private TextView tv_name;//이름
    private LinearLayout lay_voice;
    private TextView tv_voice_limit;

    private DownloadTask downTask;

    /**
     * Row of mList chosen by the last item click; sendVoiceReg, play and the adapter update after
     * request 52 all read this index.
     */
    private int nVoiceSmsDataIndex;
    /**
     * Server limit ("voice_max") and used count ("voice_ask") of voice requests; a request is
     * offered only while nMax is greater than nCount.
     */
    private int nMax;
    private int nCount;
    private TextView tv_adult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreateView");

        // The cast assumes the fragment is hosted by GoodFragmentActivity; any other host throws
        // ClassCastException here.
        activity = (GoodFragmentActivity) getActivity();
        mGlide = Glide.with(activity);
        mUDialog = new UDialog(getActivity());
        mUDialog.setUDialogClickListener(this);

        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        lv_sms = (ListView) view.findViewById(R.id.lv_smslist);
        lay_loading = (RelativeLayout) view.findViewById(R.id.lay_loading);

        RelativeLayout lay_top_sms = (RelativeLayout) view.findViewById(R.id.lay_top_sms);
        RelativeLayout lay_top_good = (RelativeLayout) view.findViewById(R.id.lay_top_good);
        lay_top_sms.setVisibility(View.GONE);
        lay_top_good.setVisibility(View.VISIBLE);

        LinearLayout lay_bottom = (LinearLayout)view.findViewById(R.id.lay_bottom);
        lay_bottom.setVisibility(View.GONE);

        ImageView iv_goodlist = (ImageView) view.findViewById(R.id.iv_goodlist);
        iv_goodlist.setVisibility(View.INVISIBLE);

        tv_adult = (TextView) view.findViewById(R.id.tv_adult);
        tv_adult.setVisibility(View.GONE);

        lay_voice = (LinearLayout) view.findViewById(R.id.lay_voice);
        lay_voice.setVisibility(View.GONE);
        lay_voice.setOnClickListener(this);

        tv_voice_limit = (TextView) view.findViewById(R.id.tv_voice_limit);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        // strName must already be set by setInitData; if it is not, the label starts with the text
        // "null".
        tv_name.setText(strName+"_좋아요♥");

        final ImageView iv_cter = (ImageView) view.findViewById(R.id.iv_cter);
        if(iv_cter != null){
            // Posting with a zero delay defers the cover load to a later pass of the message
            // queue, so the isAdded and finishing checks guard against the fragment or activity
            // being gone by then.
            iv_cter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        if(activity == null || activity.isFinishing()) return;
                        mGlide.load(getString(R.string.url_book_cover, strBookID)).dontAnimate().bitmapTransform(new CropCircleTransformation(new CustomBitmapPool())).error(R.drawable.no_thumbnail).into(iv_cter);
                    }
                }
            }, 0);
        }

        RelativeLayout rl_free_icon = (RelativeLayout)view.findViewById(R.id.rl_free_icon);
        rl_free_icon.setVisibility(View.GONE);

        // The request is sent as soon as the views exist and uses strBookID, so setInitData has to
        // run before the view is created.
        sendGoodList();

        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        // The stored background path is keyed by book ID and read as an asset path; an empty value
        // hides the background.
        String strBgPath = UPreferences.getString(activity, getString(R.string.pref_sms_bg, strBookID));
        if(TextUtils.isEmpty(strBgPath)) iv_bg.setVisibility(View.GONE);
        else if(iv_bg != null) {
            iv_bg.setVisibility(View.VISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Util.setDefaultImage(activity, mGlide, iv_bg, "file:///android_asset/"+strBgPath);
        }

        return view;
    }

    /**
     * Cancels any toast still showing; callers use it when the screen goes away.
     */
    public void destory(){
        if(mToast != null) mToast.cancel();
    }

    private void showToast(int strMsg) {
        showToast(UUtil.getString(activity, strMsg));
    }

    /**
     * Cancels the previous toast first so quick taps replace the message instead of queueing
     * several.
     */
    private void showToast(String strMsg) {
        if(mToast != null) mToast.cancel();
        mToast = Util.showCustomToast(activity, strMsg, Toast.LENGTH_SHORT, false);
        if(mToast != null) mToast.show();
    }

    /**
     * Can be called before or after the view exists; tv_name is updated only once it has been
     * created.
     */
    public void setInitData(String bookID, String name) {
        strBookID = bookID;
        strName = name;

        if(tv_name != null){
            tv_name.setText(strName+"_좋아요♥");
        }
    }

    protected String getDate(String format) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time));
    }

    /**
     * Plays the voice file of the row in nVoiceSmsDataIndex, so that index must be set before
     * downLoad or onDownloadcompleted calls this.
     */
    private void play(){
        if(activity != null){
            activity.play(mList.get(nVoiceSmsDataIndex).strVoiceFile);
        }
    }

    /**
     * Shows "count/max", for example 1/3 after one of three allowed requests; when voice is off or
     * the limit is zero or less it shows a fixed stop label instead.
     */
    private void setVoiceText(){
        if(!isVoice || nMax <= 0) tv_voice_limit.setText("중지");
        else tv_voice_limit.setText(""+nCount+"/"+nMax);
    }

    /**
     * Request code 51 marks the list reply in onHttpResult; the loading layer stays visible until
     * that reply is handled.
     */
    protected void sendGoodList() {
        lay_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mTask = new HttpMultiTask(activity, 51);
        mTask.setOnHttpTaskResultListener(this);
        mTask.execute(getString(R.string.url_good_list), new HttpProtocol().getGalleryList(activity, strBookID));
    }

    /**
     * Request code 52 marks the voice request reply; strSmsIndex is the server index of the chosen
     * row.
     */
    protected void sendVoiceReg(String strSmsIndex) {
        lay_loading.setVisibility(View.VISIBLE);

        HttpMultiTask mTask = new HttpMultiTask(activity, 52);
        mTask.setOnHttpTaskResultListener(this);
        mTask.execute(getString(R.string.url_voice), new HttpProtocol().getVoiceReg(activity, strBookID, strSmsIndex));
    }

    /**
     * Remembers the type first, then fills text and buttons for that type; a type with no case
     * keeps the dialog's previous text and buttons.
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
            case DIALOG_NO_DATA:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_data_download_error));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            case DIALOG_VOICE_APPLY:
                // The price and work date from the last list reply are placed into the message, so
                // this case needs request 51 to have succeeded.
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_apply, nVoiceLips, strVoiceWorkDate));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_no), UUtil.getString(activity, R.string.btn_apply, nVoiceLips));
                break;
            case DIALOG_VOICE_SHORTAGE:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_buy_popup));
                break;
            case DIALOG_VOICE_APPLY_OK:
                mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_apply_ok));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            case DIALOG_VOICE_HELP:
                if(!isVoice || nMax <= 0) mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_stop));
                else mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_help));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
            case DIALOG_VOICE_OVER:
                // With a limit of zero the stop text is shown instead of the over-limit text that
                // includes the work date.
                if(nMax == 0) mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_stop));
                else mUDialog.setText(UUtil.getString(activity, R.string.dialog_voice_over, strVoiceWorkDate));
                mUDialog.setButton(UUtil.getString(activity, R.string.dialog_btn_ok));
                break;
        }
        mUDialog.setTitle(UUtil.getString(activity, R.string.dialog_noti));
        // Passes false to setCancel for every dialog type, so the outcome goes through the button
        // callback.
        mUDialog.setCancel(false);
        mUDialog.showDialog();
    }

    /**
     * Walks the array from the last element to the first, so mList holds the server entries in
     * reverse order; missing fields fall back to the defaults given here.
     */
    private List<SmsData> getSmsData(JSONArray mArr) {
        List<SmsData> mList = new ArrayList<SmsData>();
        SmsData mSms = null;
        JSONObject mJson = null;
        String strDate;

        // the first failing entry ends the parse; entries read so far are kept
        try {
            for (int i = mArr.length() - 1; i >= 0; i--) {
                mJson = mArr.getJSONObject(i);
                mSms = new SmsData();
                mSms.nSender = UJson.getInt(mJson, "sender", 1);
                strDate = UJson.getString(mJson, "reg_date", "");

                if (TextUtils.isEmpty(strDate)) {
                    mSms.strDate = "";
                } else {
                    try {
                        // Drops the first five characters of reg_date: a twelve-character value
                        // keeps its last seven, a five-character value becomes empty, and a
                        // shorter one throws and is set to empty.
                        mSms.strDate = strDate.substring(5, strDate.length());
                    }
                    catch(Exception e){
                        mSms.strDate = "";
                    }

                }
                mSms.strText = UJson.getString(mJson, "text", "");
                mSms.serverIndex = UJson.getLong(mJson, "sms_index", 0L);
                mSms.strGood = UJson.getString(mJson, "good", "");
                mSms.strBad = UJson.getString(mJson, "bad", "");
                mSms.nVState  = UJson.getInt(mJson, "voicestate", -1);
                mSms.strVoiceFile   = UJson.getString(mJson, "voicefile", "");
                mSms.nVoiceIndex = UJson.getInt(mJson, "voiceindex", -1);
                mSms.strVoiceHelp = UJson.getString(mJson, "voicehelp", "");


                // Entries whose trimmed date ended up empty are left out of the list.
                if (!TextUtils.isEmpty(mSms.strDate)) {
                    mList.add(mSms);
                }
            }
        } catch (Exception e) {
        }
        return mList;
    }

    @Override
    public void onClick(UDialog dialog, int which) {
        // With 3 only the disconnect and no-data dialogs react, by closing the activity; with 2
        // the apply dialog sends the request and the shortage dialog opens PaymentActivity.
        if (which == 3) {
            if (nDialogType == DIALOG_DISCONNECT || nDialogType == DIALOG_NO_DATA) {
                activity.finish();
            }
        } else if (which == 1) {
            switch (nDialogType) {
                case DIALOG_VOICE_HELP: break;
            }
        } else if (which == 2) {
            switch (nDialogType) {
                case DIALOG_VOICE_APPLY:
                    // Uses the row picked by the last item click; the list and index must still
                    // match the one the dialog was opened for.
                    sendVoiceReg(""+mList.get(nVoiceSmsDataIndex).serverIndex);
                    break;
                case DIALOG_VOICE_SHORTAGE:
                    activity.startActivity(new Intent(activity, PaymentActivity.class));
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view == null) return;
        if(view.getId() == R.id.lay_voice) showDialog(DIALOG_VOICE_HELP);
    }

    /**
     * Handles both requests; the loading layer is hidden at the end of every path that returns
     * normally.
     */
    @Override
    public void onHttpResult(int what, String url, byte[] data) {
        HttpResultData mResult = new HttpResultData();
        // The raw body is kept as a fallback: if Base64 decoding or decryption throws, strVal
        // stays the undecoded text.
        String strVal = new String(data);

        try{
            byte[] decodePacket = null;
            // Flag 0 is Base64.DEFAULT.
            decodePacket = Base64.decode(data, 0);
            if(decodePacket != null) strVal = new String(Util.getByteDecrypt(decodePacket));
        } catch(Exception e){
        }

        try {
            // A parse failure shows the data error dialog, and the code check below still runs on
            // whatever mResult holds.
            mResult.setData(strVal);
        } catch(Exception e) {
            showDialog(DIALOG_DATA_ERROR);
        }

        if (mResult.getCode().equals("0")) {
            JSONObject jObj = null;
            try {
                switch(what){
                    case 51:
                        jObj = new JSONObject(strVal);
                        isVoice = UJson.getString(jObj, "voice", "N").equals("Y");
                        isVoiceAdult = UJson.getString(jObj, "voice_adult", "N").equals("Y");
                        tv_adult.setVisibility(isVoiceAdult?View.VISIBLE:View.GONE);

                        nVoiceLips = UJson.getInt(jObj, "voicelips", 10);
                        arrWeek = UJson.getString(jObj, "voice_week", "").split(",");
                        // The download base is stored in a shared static field, so later downloads
                        // and the file check below use the value from the latest list reply.
                        UDefine.VOICE_DOWN_URL = UJson.getString(jObj, "voice_url", "");
                        strVoiceWorkDate = UJson.getString(jObj, "voice_date", "0000-00-00");
                        nMax = UJson.getInt(jObj, "voice_max", 0);
                        nCount = UJson.getInt(jObj, "voice_ask", 0);

                        setVoiceText();

                        JSONArray mArr = jObj.getJSONArray("goodbad");

                        if (mArr.length() > 0) {
                            // The adapter and list are rebuilt only when the array is not empty;
                            // with an empty array mList and the adapter keep their earlier values.
                            mList = getSmsData(mArr);

                            for(SmsData s: mList){
                                if(s.nVState == 4 && new File(UDefine.VOICE_DOWN_URL, s.strVoiceFile).exists()){
                                    break;
                                }
                            }

                            mSmsListAdapter = new SmsListAdapter(getActivity(), mGlide, mList, 1, strBookID, isVoice);
                            mSmsListAdapter.setOnItemClickListener(new SmsListAdapter.OnListItemClickListener() {
                                @Override
                                public void onItemClick(int what, int index) {
                                    SmsData mData = mList.get(index);
                                    // Taps are ignored while a request or download is in progress,
                                    // which keeps nVoiceSmsDataIndex from changing under a pending
                                    // reply.
                                    if(lay_loading.getVisibility() == View.VISIBLE) return;

                                    nVoiceSmsDataIndex = index;

                                    // State -1 starts the request flow; with a paid balance of 3
                                    // and free balance of 5 against a price of 10, 8 is less than
                                    // 10 and the shortage dialog appears.
                                    if(mData.nVState == -1){
                                        if(UDefine.USER_LIPS+UDefine.USER_FREE_LIPS < nVoiceLips) showDialog(DIALOG_VOICE_SHORTAGE);
                                        else {
                                            // With nMax 3 and nCount 3 the over-limit dialog is
                                            // shown instead of the apply dialog.
                                            if(nMax > nCount) showDialog(DIALOG_VOICE_APPLY);
                                            else showDialog(DIALOG_VOICE_OVER);
                                        }
                                    } else if(mData.nVState == 0){
                                        showToast(R.string.toast_voice_wait);
                                    } else if(mData.nVState == 4){
                                        if(!TextUtils.isEmpty(mData.strVoiceFile)) downLoad(UDefine.VOICE_DOWN_URL, mData.strVoiceFile);
                                    } else if(mData.nVState == 5){
                                        if(TextUtils.isEmpty(mData.strVoiceHelp)) showToast(R.string.toast_voice_refusal);
                                        else showToast( getString(R.string.toast_voice_refusal) +"\n사유:"+mData.strVoiceHelp);
                                    } else if(mData.nVState == 6){
                                        showToast(R.string.toast_voice_admin_refusal);
                                    } else if(mData.nVState == 7){
                                        showToast(R.string.toast_voice_timeover);
                                    } else {
                                        showToast(R.string.toast_voice_working);
                                    }
                                }
                            });
                            lv_sms.setAdapter(mSmsListAdapter);
                            // Scrolls to the last row, which holds the first entry of the server
                            // array because the parse reversed the order.
                            lv_sms.setSelection(mSmsListAdapter.getCount() - 1);
                        }

                        lay_voice.setVisibility((isVoice ? View.VISIBLE : View.GONE));
                        break;
                    // Only reachable after a list reply built mSmsListAdapter, since the request
                    // is sent from an item click on that adapter.
                    case 52:
                        jObj = new JSONObject(strVal);
                        String strState = UJson.getString(jObj, "state", "error");
                        if(strState.equals("success")){
                            nCount = UJson.getInt(jObj, "voice_ask", 0);
                            // Marks the row with state 0, so a later tap on it shows the waiting
                            // toast instead of offering another request.
                            mSmsListAdapter.setVoice(nVoiceSmsDataIndex, 0);
                            setVoiceText();
                            showDialog(DIALOG_VOICE_APPLY_OK);
                        } else if(strState.equals("short")){
                            showDialog(DIALOG_VOICE_SHORTAGE);
                        } else if(strState.equals("working")){
                            showToast(R.string.toast_voice_working);
                        } else if(strState.equals("over")){
                            // Setting the count to the limit makes the label show max/max and
                            // sends later taps to the over-limit dialog.
                            nCount = nMax;
                            setVoiceText();
                            showDialog(DIALOG_VOICE_OVER);
                        } else if(strState.equals("stop")){
                            showToast(R.string.toast_voice_stop);
                        }

                        // Runs for every state value, including unknown ones, so the balance is
                        // refreshed whatever the outcome.
                        UDefine.setCoinData(jObj);
                        break;
                }

            } catch (Exception e) {
                // Any JSON error in either reply, such as a missing "goodbad" array, ends up in
                // the no-data dialog, whose button closes the activity.
                showDialog(DIALOG_NO_DATA);
            }
        } else {
            showToast(R.string.toast_network_error);
        }

        lay_loading.setVisibility(View.GONE);
    }

    // 다운로드 시작
    public void downLoad(String strUrl, final String strFile) {
        ArrayList<DownLoadData> array = new ArrayList<DownLoadData>();
        try {
            // The URL is plain concatenation, so strUrl must end with a separator; the saved name
            // is the part after the last slash, for example a file "x/clip.ogg" is saved as
            // "clip.ogg".
            String strDownFile = strUrl + strFile;
            DownLoadData data = new DownLoadData();
            data.strSaveFileName = strDownFile.substring(strDownFile.lastIndexOf("/")+1, strDownFile.length());
            data.strSavePath = UDefine.VOICE_PATH(activity);
            data.strUrl = strDownFile;

            File mFile = new File(data.strSavePath, data.strSaveFileName);

            // A file already saved under the voice path is not downloaded again.
            if(!mFile.exists()) array.add(data);
        }
        catch (Exception e){
        }

        // An empty list means the file exists or building the entry threw; either way playback is
        // tried at once.
        if(array.size() == 0){
            play();
        }
        else {
            lay_loading.setVisibility(View.VISIBLE);

            // Each call replaces the previous task reference; the loading layer blocks new taps
            // until a completion, error or cancel callback hides it.
            downTask = null;
            downTask = new DownloadTask(activity, 0, array, false);
            downTask.setOnDownloadTaskListener(this);
            downTask.execute();
        }
    }

    @Override
    public void onDownloadcompleted() {
        // Plays the row chosen before the download started, relying on nVoiceSmsDataIndex not
        // changing while the loading layer is up.
        play();
        lay_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadCount(int index, int count) {

    }

    @Override
    public void onDownloadSize(int size, int fileSize) {

    }

    @Override
    public void onDownloadError(int index, int errorCode) {
        // On error nothing is played; hiding the loading layer lets the user tap the row again to
        // retry.
        lay_loading.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadCancel(int id) {
        lay_loading.setVisibility(View.GONE);
    }
}
