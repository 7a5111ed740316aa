/*
 * Runs a card draw ("gacha") screen: it requests a pull from the server, stores the returned
 * cards, has a separate screen download their images, and then reveals the cards one at a time.
 * The reveal is a chain of animation callbacks: stars light up one by one up to the card's level,
 * the card flips from its empty face to its image, and any coin or lips reward is shown before the
 * next card starts. The shared fields nCardCount, nStarCount and mCardData track where the chain
 * is, so each step must finish before the next begins. Errors and a shortage of coins are shown in
 * one reusable dialog, and the result returned to the caller records whether any pull succeeded.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.data.CardData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 가챠
 */
public class GachaActivity extends GoogleAnalyticsActivity implements Animation.AnimationListener, DownloadTask.OnDownloadTaskListener, HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener {

    /**
     * 책ID
     */
    private String strBID;

    //region UDialog
    private UDialog mUDialog;

    private final int DIALOG_TIMEOUT = 1;//세션만료
    private final int DIALOG_DATA_ERROR = 2;//데이터 error
    private final int DIALOG_DISCONNECT = 3;//통신 error
    private final int DIALOG_COIN_SHORTAGE = 4;//분양빚 부족
    private final int DIALOG_DISCONNECT_ERROR = 6;//통신 error (닫기)

    /**
     * Remembers which dialog is showing, so onClick can decide whether a button closes the screen
     * or opens the payment screen.
     */
    private int nDialogType;//타입
    //endregion

    /**
     * 현재 표시중인 카드 인덱스
     */
    private int nCardCount;
    /**
     * 현재 표시된 별 갯수 (카드 레벨까지)
     */
    private int nStarCount;
    /**
     * 가챠갯수
     */
    private int nGachaCount;

    /**
     * 프리미엄 가챠
     */
    private boolean isPremium;
    /**
     * Set only when the pull count arrives as 0; it hides the again button, which would otherwise
     * start a paid pull.
     */
    private boolean isFree;

    /**
     * Becomes true on the first successful pull and stays true, so finish reports RESULT_OK even
     * if later pulls fail.
     */
    private boolean isGacha;

    //region UI
    private LinearLayout lay_star;
    private LinearLayout lay_result;

    private LinearLayout lay_coin;
    private LinearLayout lay_lips;
    private TextView tv_coin;
    private TextView tv_lips;

    private RelativeLayout lay_card;

    private RelativeLayout lay_card_guide;
    private ImageView iv_card;
    private ImageView iv_empty;
    private ImageView iv_text;

    private LinearLayout lay_button;
    private ImageView iv_again;
    private ImageView iv_back;

    private ProgressBar pb_loading;

    /**
     * 애니
     */
    private Animation ani_card_show;//전체 창이 Show
    private Animation ani_card_hide;//전체 창이 Hide
    private Animation ani_result;//획득한 코인, 립스
    /**
     * 별아이콘을 처리한다!!
     */
    private ImageView[] iv_star = new ImageView[5];
    /**
     * Two copies of the same fade-in are loaded, and consecutive stars alternate between them
     * (nStarCount % 2), so each star after the first starts a different Animation object from the
     * one whose end callback is still running.
     */
    private Animation[] ani_star = new Animation[2];
    //endregion


    /**
     * 가챠 리스트
     */
    private ArrayList<CardData> mList = new ArrayList<CardData>();
    /**
     * 총 카드중 1장
     */
    private CardData mCardData;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no count or book id to pull with, so the screen closes at once.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            setContentView(R.layout.activity_gacha);

            strBID = extras.getString(getString(R.string.extra_bookid));
            nGachaCount = extras.getInt(getString(R.string.extra_gacha_count));
            isPremium = extras.getBoolean(getString(R.string.extra_gacha_premium), false);

            /**
             * 0장이면 무료 뽑기다 (1장으로 처리)
             */
            if (nGachaCount == 0) {
                isFree = true;
                // A free draw is still requested from the server as one card.
                nGachaCount = 1;
            }

            mUDialog = new UDialog(this, true);
            mUDialog.setUDialogClickListener(this);

            initDisplay();

            // When isCheckPremissions returns true the screen closes without pulling; otherwise
            // the first pull starts straight away.
            if (isCheckPremissions()) {
                finish();
            } else {
                sendGachaPull();
            }

        }
    }

    @Override
    public void finish() {
        // Tells the calling screen whether anything was drawn, then frees Glide's cached bitmaps,
        // because card images are large.
        if (isGacha) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        Util.glideClearMemory(this);

        super.finish();
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    /**
     * 초기 설정
     */
    private void initDisplay() {
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.GONE);

        lay_result = (LinearLayout) findViewById(R.id.lay_result);
        lay_coin = (LinearLayout) findViewById(R.id.lay_coin);
        lay_lips = (LinearLayout) findViewById(R.id.lay_lips);

        lay_result.setVisibility(View.INVISIBLE);

        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_lips = (TextView) findViewById(R.id.tv_lips);

        lay_button = (LinearLayout) findViewById(R.id.lay_button);
        lay_star = (LinearLayout) findViewById(R.id.lay_star);

        iv_card = (ImageView) findViewById(R.id.iv_card);
        iv_card.setVisibility(View.INVISIBLE);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        iv_empty = (ImageView) findViewById(R.id.iv_empty);

        iv_text = (ImageView) findViewById(R.id.iv_text);

        iv_again = (ImageView) findViewById(R.id.iv_again);
        // Only a count of exactly 10 gets the ten-card again button; any other count keeps the
        // layout's default image.
        if (nGachaCount == 10) {
            iv_again.setImageResource(R.drawable.btn_again_10);
        }

        /**
         * 무료다. 처음에 과금을 할수없는 다시하기 버튼을 숨긴다!!
         */
        if (isFree) {
            iv_again.setVisibility(View.INVISIBLE);
        }

        lay_card = (RelativeLayout) findViewById(R.id.lay_card);
        lay_card_guide = (RelativeLayout) findViewById(R.id.lay_card_guide);


        lay_button.setVisibility(View.INVISIBLE);
        lay_star.setVisibility(View.INVISIBLE);
        iv_back.setVisibility(View.INVISIBLE);

        for (int i = 0; i < iv_star.length; i++) {
            // Looks up the five star views by building the names iv_star_0 to iv_star_4 and
            // resolving them against R.id.
            iv_star[i] = (ImageView) findViewById(UUtil.getResId("iv_star_" + i, R.id.class));
            iv_star[i].setVisibility(View.INVISIBLE);
        }


        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) lay_card.getLayoutParams();
        // Sizes the card to 75 percent of the screen height at a 9:16 ratio; for a height of 1200
        // px the width is 1200 / 16 * 9 = 675 px.
        float height = UUtil.getPercentHeight(this, 75f);
        param.width = (int) ((height / 16f) * 9f);
        param.height = (int) height;

        // View rotation is only available from Honeycomb on, so older devices show the stars, card
        // and text unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            lay_star.setRotation(-15f);
            lay_card.setRotation(-15f);
            iv_text.setRotation(-15f);
        }


        ani_card_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_show);
        ani_card_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_hide);
        ani_result = AnimationUtils.loadAnimation(this, R.anim.ani_point_add);
        ani_result.setDuration(1000);

        // Both star fades use the 300 ms duration and report to this activity, which drives the
        // star chain from onAnimationEnd.
        for (int i = 0; i < 2; i++){
            ani_star[i] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
            ani_star[i].setAnimationListener(this);
            ani_star[i].setDuration(300);
        }

        ani_card_show.setAnimationListener(this);
        ani_card_hide.setAnimationListener(this);
        ani_result.setAnimationListener(this);

    }

    /**
     * 가챠
     */
    private void sendGachaPull() {
        // Starts each pull again from the first card, because the server returns a new list every
        // time.
        nCardCount = 0;

        lay_button.setVisibility(View.INVISIBLE);
        lay_star.setVisibility(View.INVISIBLE);
        iv_back.setVisibility(View.INVISIBLE);

        pb_loading.setVisibility(View.VISIBLE);

        // ID 31 marks this request in onHttpResult, where replies with that ID are decoded before
        // parsing.
        HttpMultiTask task = new HttpMultiTask(this, 31);
        task.setOnHttpTaskResultListener(this);

        // With no book id, the draw is over all books and goes to the premium or the normal
        // endpoint; with a book id, it goes to the per-book endpoint. isPremium is ignored in that
        // case.
        if (TextUtils.isEmpty(strBID)) {
            if (isPremium) {
                task.execute(getString(R.string.url_gacha_total_premium_pull), new HttpProtocol().getGachaTotalPull(this, nGachaCount));
            } else {
                task.execute(getString(R.string.url_gacha_total_pull), new HttpProtocol().getGachaTotalPull(this, nGachaCount));
            }
        } else {
            task.execute(getString(R.string.url_gacha_pull), new HttpProtocol().getGachaPull(this, strBID, nGachaCount));
        }
    }

    /**
     * 가챠 결과 데이터 LIST
     */
    private ArrayList<CardData> setGachaData(JSONArray array) {
        // The returned list may be shorter than the array, and an empty array gives an empty list.
        ArrayList<CardData> cardList = new ArrayList<CardData>();

        for (int i = 0; i < array.length(); i++) {
            CardData card = new CardData();

            try {
                card.setData(array.getJSONObject(i));
            } catch (JSONException e) {
                // A failed entry is left out.
                continue;
            }

            cardList.add(card);
        }

        return cardList;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * 카드 이미지 다운로드 결과
         */
        if (requestCode == 800) {
            pb_loading.setVisibility(View.GONE);

            if (resultCode == RESULT_OK) {
                playAnimation();
            } else {
                showUDialog(DIALOG_DATA_ERROR);
            }
        }
    }

    /**
     * ERROR MSG!
     */
    private void showUDialog(int nType) {
        // Every type shares the same title and cannot be dismissed by back or an outside tap, so
        // the user must press a button. A type that is not listed keeps the previous text and
        // buttons.
        nDialogType = nType;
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
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_COIN_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_gacha_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.btn_buy_popup));
                break;
            case DIALOG_DISCONNECT_ERROR:
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_close));
                break;
        }

        // Because the dialog cannot be cancelled, onClick is the only way it is handled, and each
        // error type closes the screen from there.
        mUDialog.setCancel(false);
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.showDialog();

    }

    @Override
    public void onClick(UDialog uDialog, final int nCode) {
        // 3: 가운데 버튼, 1: 왼쪽 버튼, 2: 오른쪽 버튼
        if (nCode == 3) {
            // For the error dialogs the single middle button closes the whole screen. The shortage
            // dialog has two buttons, so it never reaches this branch.
            if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT || nDialogType == DIALOG_DISCONNECT_ERROR) {
                finish();
            }
        } else if (nCode == 1) {

        } else if (nCode == 2) {
            if (nDialogType == DIALOG_COIN_SHORTAGE) {
                // The shortage dialog's right button opens the payment screen on top of this one;
                // this screen stays open so the user can try again after buying.
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra(getString(R.string.extra_payment_startapp), false);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        }
    }

    /**
     * 카드 클릭
     */
    public void onCardClicked(View v) {
        // In the all-books draw there is no book whose cards can be shown, so tapping the card
        // just closes the screen.
        if (TextUtils.isEmpty(strBID)) {
            finish();
        } else {
            Util.glideClearMemory(this);

            Intent intent = new Intent(this, CardActivity.class);
            intent.putExtra(getString(R.string.extra_bookid), strBID);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);
        }
    }

    /**
     * 한장한장씩 처리하는 애니메이션
     */
    private void initAnimation() {
        // Chooses one of five result caption images by taking a random number modulo 5, giving
        // result_text_0 to result_text_4.
        iv_text.setImageResource(UUtil.getResId("result_text_" + UUtil.getRand(100) % 5, R.drawable.class));

        lay_button.setVisibility(View.INVISIBLE);
        lay_star.setVisibility(View.INVISIBLE);
        iv_back.setVisibility(View.INVISIBLE);

        //카드 기본 값
        nStarCount = 0;
        // Loads the card at nCardCount into mCardData, which every animation callback reads until
        // animationComplete moves on.
        mCardData = mList.get(nCardCount);

        lay_star.setVisibility(View.VISIBLE);
        for (int i = 0; i < iv_star.length; i++) {
            // GONE rather than INVISIBLE, so stars above the card's level take no space in the
            // star row.
            iv_star[i].setVisibility(View.GONE);
        }

        iv_card.setVisibility(View.INVISIBLE);
        // The empty card face shows until the hide animation ends, which is when onAnimationEnd
        // swaps in the real image.
        iv_empty.setVisibility(View.VISIBLE);

        lay_result.setVisibility(View.GONE);

        // A reward row is shown only when its amount is not zero; both texts are filled in either
        // way.
        lay_coin.setVisibility(mCardData.nCoin == 0 ? View.GONE : View.VISIBLE);
        lay_lips.setVisibility(mCardData.nLips == 0 ? View.GONE : View.VISIBLE);

        tv_coin.setText("+ " + mCardData.nCoin + " ");
        tv_lips.setText("+ " + mCardData.nLips + " ");

    }

    /**
     * 카드 이미지를 표시하고 별 애니메이션을 시작
     */
    private void playAnimation(){
        // Decrypts the card image from the gacha folder straight into iv_card while that view is
        // still hidden.
        Util.setImageDecryption(this, UDefine.GACHA_PATH(this), mCardData.strImage, iv_card);

        //카드 레벨만큼 별 애니메이션을 순서대로 재생합니다
        iv_star[0].startAnimation(ani_star[nStarCount % 2]);
    }

    /**
     * 가챠 1회 더하기
     */
    public void onAgainClicked(View v) {
        /**
         * 결제가능한 빚을 계산
         */
        int coin = UDefine.GACHA_COIN * nGachaCount;
        if (isPremium){
            coin = UDefine.GACHA_PREMIUM_COIN * nGachaCount;
        }
        // Free and paid coins are added together. The check is made locally, and the server can
        // still reply "short".
        if (UDefine.USER_FREE_COIN + UDefine.USER_COIN < coin) {
            showUDialog(DIALOG_COIN_SHORTAGE);
        } else {
            sendGachaPull();
        }
    }

    /**
     * 가챠 종료
     */
    public void onFinishClicked(View v) {
        finish();
    }

    /**
     * 가챠 최종 종료처리
     */
    private void animationComplete() {
        // Called once each card is fully revealed; it advances nCardCount and, while cards remain,
        // shows the next one after a 500 ms pause.
        lay_result.setVisibility(View.GONE);

        nCardCount++;
        if (nCardCount < mList.size()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initAnimation();
                    playAnimation();
                }
            }, 500);
        } else {
            // After the last card the again and back controls appear; nothing else is shown until
            // the user acts.
            lay_button.setVisibility(View.VISIBLE);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    //region HttpMultiTask.OnHttpTaskResultListener
    @Override
    public void onHttpResult(int nID, String strUrl, byte[] result) {
        HttpResultData mData = new HttpResultData();
        // The raw reply text is the fallback. For request 31 it is replaced by the Base64-decoded,
        // decrypted text, and if decoding throws the raw text is parsed as it is.
        String strResult = new String(result);
        if (nID == 31) {
            try {
                byte[] bytes = Base64.decode(result, Base64.DEFAULT);
                if (bytes != null) {
                    strResult = new String(Util.getByteDecrypt(bytes));
                }
            } catch (Exception e) {

            }
        }

        try {
            mData.setData(strResult);
        } catch (Exception e) {
            // A reply that HttpResultData cannot parse is treated as a connection failure, not as
            // a data error.
            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        // Code "0" means the request succeeded; -1100 and -1200 map to the disconnect and session
        // dialogs, and any other code to the data error dialog.
        if (mData.getCode().equals("0")) {
            if (nID == 31) {
                try {
                    JSONObject object = new JSONObject(strResult);
                    // A missing "state" key reads as "error", so it falls through to the data
                    // error dialog.
                    String state = UJson.getString(object, "state", "error");

                    if (state.equals("success")) {

                        isGacha = true;

                        // Updates the shared coin balances from the same reply, so the next again
                        // check uses the new totals.
                        UDefine.setCoinData(object);

                        //가챠 데이터들
                        mList = setGachaData(object.getJSONArray("gacha"));

                        //애니메이션 처리
                        initAnimation();

                        /**
                         * 이미지가 캐쉬가 안되었을때 대비해서 다운을 하는 작업을 우선함
                         */
                        Intent intentDownload = new Intent(this, DownloadActivity.class);
                        intentDownload.putParcelableArrayListExtra(getString(R.string.extra_gacha_list), mList);
                        // Hands the card list to DownloadActivity; the reveal starts in
                        // onActivityResult when it returns with request code 800.
                        startActivityForResult(intentDownload, 800);

                    } else if (state.equals("short")) {
                        // Run after sendGachaPull reset nCardCount. The list is emptied first, so
                        // this only brings back the buttons hidden by sendGachaPull.
                        mList.clear();
                        animationComplete();
                        showUDialog(DIALOG_COIN_SHORTAGE);
                    } else {
                        showUDialog(DIALOG_DATA_ERROR);
                    }
                } catch (Exception e) {
                    showUDialog(DIALOG_DATA_ERROR);
                }
            }
        } else if (mData.getCode().equals("-1100")) {
            showUDialog(DIALOG_DISCONNECT);
        } else if (mData.getCode().equals("-1200")) {
            showUDialog(DIALOG_TIMEOUT);
        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }
    }
    //endregion

    //region Animation.AnimationListener
    @Override
    public void onAnimationStart(Animation animation) {
        // The card show and hide animations need no start handling. Any animation other than these
        // three is a star fade, so the star at nStarCount becomes visible as its fade begins.
        if (ani_card_hide == animation || ani_card_show == animation) {

        } else if (ani_result == animation){
            lay_result.setVisibility(View.VISIBLE);
        } else {
            iv_star[nStarCount].setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When the hide ends, the card swaps from its empty face to the image and shows again,
        // which completes the flip.
        if (ani_card_hide == animation) {
            iv_card.setVisibility(View.VISIBLE);
            iv_empty.setVisibility(View.GONE);
            lay_card_guide.startAnimation(ani_card_show);
        } else if (ani_card_show == animation) {
            /**
             * 빚과 립스를 더함 -> ani_point_add
             */
            if (mCardData.nCoin + mCardData.nLips > 0) {
                lay_result.startAnimation(ani_result);
            } else {
                animationComplete();
            }

        } else if (ani_result == animation){
            animationComplete();
        } else {
            // Example for level 3: the first star ends and nStarCount becomes 1, so star 1 fades
            // with ani_star[1]. Then nStarCount becomes 2 and star 2 uses ani_star[0]. At 3 the
            // count reaches the level, and the card hide starts.
            nStarCount++;
            if (nStarCount < mCardData.nLevel) {
                iv_star[nStarCount].startAnimation(ani_star[nStarCount % 2]);
            } else {
                lay_card_guide.startAnimation(ani_card_hide);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    //endregion

    //region DownloadTask.OnDownloadTaskListener
    @Override
    public void onDownloadcompleted() {
        // Waits 100 ms before drawing the image, and any exception from playAnimation is
        // swallowed, so a draw that fails here does not close the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    playAnimation();
                }catch (Exception e){

                }
            }
        }, 100);
    }

    @Override
    public void onDownloadCancel(int id) {

    }

    @Override
    public void onDownloadCount(int index, int count) {

    }

    @Override
    public void onDownloadError(int index, int errorCode) {

    }

    @Override
    public void onDownloadSize(int size, int fileSize) {

    }
    //endregion
}
