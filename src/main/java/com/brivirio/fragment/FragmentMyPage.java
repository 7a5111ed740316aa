/*
 * Builds the account page. It shows the coin and lips totals from UDefine, the nickname from
 * preferences and the device UUID with a copy button, plus an ad on/off toggle and an ad point
 * gauge. A cheat toggle appears only when UDefine.ADMIN is set. onCreateView wires every view
 * through initDisplay, and each onResume sends request 72 for the ad point and redraws the
 * nickname. The reply reaches onHttpResult, which decodes it and passes ad_point to setAdPoint.
 * setAdPoint switches between the gauge and the gift icon at 1000 points. Clicks are dropped while
 * the activity reports it is loading.
 */
package com.brivirio.fragment;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivirio.activity.AttendPopupActivity;
import com.brivirio.activity.CoinUseInfoActivity;
import com.brivirio.activity.MenuDetailActivity;
import com.brivirio.activity.NickNameEditActivity;
import com.brivirio.activity.WebFragmentActivity;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.json.JSONObject;

public class FragmentMyPage extends Fragment implements View.OnClickListener, HttpMultiTask.OnHttpTaskResultListener {
    private final String TAG = FragmentMyPage.class.getSimpleName();

    /******** 전역변수 ********/
    // 현재 Activity
    private MenuDetailActivity activity;
    // 코인
    private TextView tv_coin;
    // 립
    private TextView tv_lips;
    // 치트
    private TextView tv_cheat;
    // 복사 버튼
    private RelativeLayout lay_copy;
    // 닉네임 편집 버튼
    private RelativeLayout lay_edit;
    // 닉네임
    private TextView tv_nickname;
    // 광고 버튼 보여줄 Layout
    private RelativeLayout lay_ad_point;
    // 광고 포인트 게이지 바
    private ProgressBar pb_guage;
    // 광고 포인트 글자
    private TextView tv_ad_point;
    // 광고 포인트 지급 아이콘
    private ImageView iv_gift;
    // 광고 포인트
    private int nAdPoint;
    // 광곡 설정 옵션
    private TextView tv_ad_option;
    // 광곡 사용 여부
    private boolean isAD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreateView");
        // The activity must be captured before initDisplay, because initDisplay uses it for the
        // device UUID, preferences and the clipboard service.
        activity = (MenuDetailActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_mypage, container, false);
        // initDisplay assigns each view before setReLoad, displayNickName and setCheatMode run
        // inside it, so those calls write into views that already exist.
        initDisplay(v);
        return v;
    }

    /**
     * 화면을 초기화 한다.
     *
     * @param v View
     */
    private void initDisplay(View v) {
        // 코인구매
        RelativeLayout lay_chagre = (RelativeLayout) v.findViewById(R.id.lay_coin_charge);
        // 코인사용내역
        RelativeLayout lay_use = (RelativeLayout) v.findViewById(R.id.lay_coin_use);
        // 쿠폰 등록
        RelativeLayout lay_coupon = (RelativeLayout) v.findViewById(R.id.lay_coupon);
        // 결제 초기화
        RelativeLayout lay_init = (RelativeLayout) v.findViewById(R.id.lay_datainit);
        // 탈퇴하기
        RelativeLayout lay_leave = (RelativeLayout) v.findViewById(R.id.lay_leave);
        // 클릭 리스너
        lay_chagre.setOnClickListener(this);
        lay_use.setOnClickListener(this);
        lay_coupon.setOnClickListener(this);
        lay_init.setOnClickListener(this);
        lay_leave.setOnClickListener(this);

        // 관리자 치트
        if (UDefine.ADMIN) {
            // The cheat row is looked up, given a listener and made visible only under ADMIN.
            // Otherwise it gets no listener, so the lay_cheat click case can never fire.
            RelativeLayout lay_cheat = (RelativeLayout) v.findViewById(R.id.lay_cheat);
            lay_cheat.setOnClickListener(this);
            lay_cheat.setVisibility(View.VISIBLE);
        }

        // ClibBoard
        lay_copy = (RelativeLayout) v.findViewById(R.id.lay_copy);
        lay_copy.setOnClickListener(this);

        // 편집
        lay_edit = (RelativeLayout) v.findViewById(R.id.lay_edit);
        lay_edit.setOnClickListener(this);

        // 닉네임
        tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);

        // 치트
        tv_cheat = (TextView) v.findViewById(R.id.tv_cheatmode);

        // 디바이스 아이디 셋팅
        TextView tv_device = (TextView) v.findViewById(R.id.tv_deviceid);
        // The same UUID is what setClipBoard(true) puts on the clipboard.
        tv_device.setText(UUtil.getDevicesUUID(activity));

        // 코인정보 표시해준다.
        tv_coin = (TextView) v.findViewById(R.id.tv_coin);
        // 립
        tv_lips = (TextView) v.findViewById(R.id.tv_lips);
        // 광고 포인트 표시해준다.
        tv_ad_option = (TextView) v.findViewById(R.id.tv_ad_option);

        // 코인등 다시 display 해준다
        setReLoad();
        // 닉네임을 표시해준다
        displayNickName();
        // This needs tv_cheat, which is assigned a few lines above. Moving the call earlier would
        // hit a null view.
        setCheatMode();

        // 광고 포인트 설정
        // 광고 타이틀
        lay_ad_point = (RelativeLayout) v.findViewById(R.id.lay_ad_point);
        iv_gift = (ImageView) v.findViewById(R.id.iv_gift);
        // 광고 포인트 지급 버튼
        iv_gift.setOnClickListener(this);
        // The gift icon starts hidden and only becomes visible once setAdPoint sees 1000 or more
        // points.
        iv_gift.setVisibility(View.GONE);
        // 광고 포인트 게이지 바
        pb_guage = (ProgressBar) v.findViewById(R.id.pb_ad_point);
        // 광고 포인트 글자
        tv_ad_point = (TextView) v.findViewById(R.id.tv_gauge);

        // 광곡 on off
        isAD = UPreferences.getBoolean(activity, getString(R.string.pref_ad_sms_on), true);
        // The label follows the stored flag, which defaults to true, so a fresh install shows
        // "ON".
        tv_ad_option.setText(isAD ? "ON" : "OFF");
        tv_ad_option.setOnClickListener(this);

        // 복사 처리
        setClipBoard(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad point is fetched again on every resume. The gauge is only redrawn when the async
        // reply arrives in onHttpResult.
        sendAD();
        // 닉네임을 표시해준다
        displayNickName();
    }


    /**
     * 광고 포인트를 가져 온다
     */
    protected void sendAD() {
        // 요청 프로세서를 정의 한다.
        HttpProtocol protocol = new HttpProtocol();
        String url = getString(R.string.url_ad_point);
        // The request parameters come from HttpProtocol.getDeviceId, so the server looks the point
        // up by this device.
        java.util.HashMap<String, String> param = protocol.getDeviceId(activity);

        // http 태스크
        HttpMultiTask task = new HttpMultiTask(activity, 72);
        task.setOnHttpTaskResultListener(this);
        task.execute(url, param);
    }

    /**
     * 광고 포인트를 화면에 보여 준다.
     */
    private void setAdPoint(int _ad) {
        // 광고 포인트 표시해준다
        nAdPoint = _ad;

        // The label is built as points over a fixed 1000. For example, 350 points shows
        // "350/1000".
        tv_ad_point.setText(nAdPoint + "/" + 1000);

        // At 1000 or more the gauge is pinned at 1000, and the text and ad row are hidden in
        // favour of the gift icon. For example, 1200 sets progress 1000. Below that, for example
        // 350, the progress is set to 350 and the gift stays hidden.
        if (nAdPoint >= 1000) {
            // 광고 포인트가 1000 보다 크면
            pb_guage.setProgress(1000);
            tv_ad_point.setVisibility(View.INVISIBLE);
            lay_ad_point.setVisibility(View.INVISIBLE);
            iv_gift.setVisibility(View.VISIBLE);
        } else {
            // 광고 포인트가 1000 보다 적으면
            pb_guage.setProgress(nAdPoint);
            tv_ad_point.setVisibility(View.VISIBLE);
            lay_ad_point.setVisibility(View.VISIBLE);
            iv_gift.setVisibility(View.GONE);
        }
    }

    /**
     * 코인을 다시 리프레쉬 해준다.
     */
    public void setReLoad() {
        // 코인 정보 표시
        if (tv_coin != null) {
            // setReLoad is public and can run before the views exist, so the null check on tv_coin
            // guards both views. The expression is evaluated left to right, so the two values are
            // combined before the empty string turns the result into text. With numbers 5 and 3
            // the view shows "8", not "53".
            tv_coin.setText(UDefine.USER_COIN + UDefine.USER_FREE_COIN + "");
            tv_lips.setText(UDefine.USER_LIPS + UDefine.USER_FREE_LIPS + "");
        }
    }

    /**
     * 닉네임을 뿌려 준다.
     */
    private void displayNickName() {
        // 설정해준값을 가져온다.
        String nickName = UPreferences.getString(activity, UUtil.getString(activity, R.string.pref_user_nickname));

        // 뿌려 준다.
        if (tv_nickname != null)
            tv_nickname.setText(nickName);
    }

    /**
     * 치트를 세팅해 준다.
     */
    private void setCheatMode() {
        // 치트 출력
        if (MyApplication.getInstance().isCheatMode)
            tv_cheat.setText(getString(R.string.cheat_ture));
        else
            tv_cheat.setText(getString(R.string.cheat_false));
    }

    /**
     * ClipBoard 처리를 해준다.
     *
     * @param bComp 복사 버튼을 누른 경우 true
     */
    private void setClipBoard(boolean bComp) {
        // 클립보드에 기기정보를 복사한다.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // This stays empty unless the current primary clip is plain text with a non-null first
        // item.
        String text = "";

        // The current clipboard content is read so the copy step can skip rewriting the clip when
        // it already holds this device ID.
        if (clipboard.hasPrimaryClip()) {
            ClipDescription description = clipboard.getPrimaryClipDescription();
            if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                if (item != null)
                    if (item.getText() != null)
                        text = item.getText().toString();
            }
        }

        // 기기 아이디 구한다.
        String strDeviesID = UUtil.getDevicesUUID(activity);

        // When called from the copy button, the device ID is written only if it differs from the
        // clip, but the toast shows either way. When called from initDisplay with false, it only
        // reveals the copy button.
        if (bComp) {
            // 복사 버튼을 누른 직후에 호출 한다.
            if (!text.equals(strDeviesID))
                clipboard.setPrimaryClip(ClipData.newPlainText("SECREAT", strDeviesID));

            Util.showToast(activity, R.string.device_id_copy_completed);
        } else
            // 복사 가능하면 copy 버튼을 보이게 한다.
            lay_copy.setVisibility(View.VISIBLE);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // While the activity reports loading, every click on this page is ignored, including the
        // toggles.
        if (activity.isLoading()) {
            return;
        }

        // 클릭 리스너
        switch (v.getId()) {
            // 코인 충전 정보 보여 준다.
            case R.id.lay_coin_charge:
                Intent coinChargeIntent = new Intent(activity, CoinUseInfoActivity.class);
                // The charge screen and the usage screen open the same CoinUseInfoActivity and
                // differ only by this type extra: 2 here, 1 for usage.
                coinChargeIntent.putExtra(UUtil.getString(activity, R.string.extra_coin_info_type), 2);
                startActivity(coinChargeIntent);
                activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                break;

            // 코인 사용 정보 보여 준다.
            case R.id.lay_coin_use:
                Intent coinUseinfoIntent = new Intent(activity, CoinUseInfoActivity.class);
                coinUseinfoIntent.putExtra(UUtil.getString(activity, R.string.extra_coin_info_type), 1);
                startActivity(coinUseinfoIntent);
                activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                break;

            // 쿠폰북을 오픈한다.
            case R.id.lay_coupon:
                Intent couponIntent = new Intent(activity, WebFragmentActivity.class);
                // The coupon page opens as a web screen, with its start URL taken from the
                // url_coupon resource.
                couponIntent.putExtra(UUtil.getString(activity, R.string.extra_start_url), UUtil.getString(activity, R.string.url_coupon));
                activity.startActivity(couponIntent);
                activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                break;

            // 결재정보 초기화
            case R.id.lay_datainit:
                activity.showUDialog(8);
                break;

            // 탈퇴하기
            case R.id.lay_leave:
                activity.showUDialog(10);
                break;

            // COPY 버튼
            case R.id.lay_copy:
                setClipBoard(true);
                break;

            // 닉네임 수저
            case R.id.lay_edit:
                Intent nickEditIntent = new Intent(activity, NickNameEditActivity.class);
                // NickNameEditActivity.NICKNAME_EDIT is passed as the input type, and onResume
                // redraws the nickname when the user comes back.
                nickEditIntent.putExtra(UUtil.getString(activity, R.string.extra_nickname_input_type), NickNameEditActivity.NICKNAME_EDIT);
                startActivity(nickEditIntent);
                activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                break;

            // 사용자 치트
            case R.id.lay_cheat:
                // 치트 설정
                MyApplication.getInstance().isCheatMode = !MyApplication.getInstance().isCheatMode;
                // The flag lives on the application instance, so every screen reading isCheatMode
                // sees the change at once. It is also saved under pref_cheat_mode.
                UPreferences.setBoolean(activity, getString(R.string.pref_cheat_mode), MyApplication.getInstance().isCheatMode);
                // 표시해줌
                setCheatMode();
                break;

            case R.id.iv_gift:
                // 선물 포인트를 클릭했을때
                if(nAdPoint >= 1000) {
                    Intent intent = new Intent(activity, AttendPopupActivity.class);
                    intent.putExtra(getString(R.string.extra_attend_type), 2);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.ani_popup_in, 0);
                }
                break;

            case R.id.tv_ad_option:
                // The new state is written to pref_ad_sms_on immediately, and the same key is read
                // in initDisplay.
                isAD = !isAD;
                UPreferences.setBoolean(activity, getString(R.string.pref_ad_sms_on), isAD);
                // 출력한다.
                tv_ad_option.setText(isAD?"ON":"OFF");
                break;
        }
    }


    /*
     * (non-Javadoc)
     * @see
     * com.jijon.task.HttpMultiTask.OnHttpTaskResultListener#onHttpResult(int,
     * java.lang.String, byte[])
     */
    @Override
    public void onHttpResult(int RequestCode, String url, byte[] data) {
        // 결과생성
        HttpResultData rdata = new HttpResultData();
        // 코드 가져오기
        String strData = new String(data);
        // BASE64에서 디코드 해준다.
        try {
            // strData first holds the raw response text. It is replaced only when Base64 decoding
            // and Util.getByteDecrypt both succeed and return non-null. Any exception here is
            // swallowed, so the raw text is parsed instead.
            data = Base64.decode(data, Base64.DEFAULT);
            byte[] decdata = Util.getByteDecrypt(data);
            if (decdata != null)
                strData = new String(decdata);
        } catch (Exception e) {
        }
        try {
            // A parse failure inside HttpResultData is ignored, so the outcome depends only on the
            // code check below.
            rdata.setData(strData);
        } catch (Exception e) {
        }

        // Only a result code of "0" is acted on. Any other code leaves the page as it was.
        if (rdata.getCode().equals("0")) {
            // 욫청을 분기한다.
            switch (RequestCode) {
                case 72:
                    try {
                        // 광고포인트를 가져온다.
                        JSONObject object = new JSONObject(strData);
                        // 상태
                        String strState = UJson.getString(object, "state", "fail");
                        // 광고포인트
                        int ad = UJson.getInt(object, "ad_point", 0);
                        // 광고 포인트를 세팅해 준다.
                        setAdPoint(ad);

                        // 파씽
                        if (strState.equals("success")) {

                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    }
}
