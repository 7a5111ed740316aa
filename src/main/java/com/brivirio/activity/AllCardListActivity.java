/*
 * Shows a popup screen with two lists filled page by page from the server: a horizontal list of
 * gacha books and a grid of cards filtered by tabs 1 to 4. sendBookInfoList and sendAllCardList
 * share the isSend, isLastList and nNextPageIndex state, and onHttpResult handles every reply. It
 * decodes the reply, appends the page to the matching adapter, and only then commits the selected
 * tab. Tapping a book opens an animated draw panel; its buttons check the user's coins before
 * starting GachaActivity, or show a dialog that leads to payment. isGachaAny marks a running show
 * or hide animation, so clicks, finish and onAnimationEnd don't overlap.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.AllCardListAdapter;
import com.brivirio.adapter.GachaListAdapter;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.CardData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.CustomBitmapPool;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCardListActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener, Animation.AnimationListener{
    private final String TAG                = AllCardListActivity.class.getSimpleName();
    /**
     * Dialog kinds. showUDialog stores the chosen one in nDialogType, so onClick knows whether a
     * button should close the screen or open payment.
     */
    private final int DIALOG_TIMEOUT        = 1;
    private final int DIALOG_DATA_ERROR     = 2;
    private final int DIALOG_DISCONNECT     = 3;
    private final int DIALOG_COIN_SHORTAGE  = 4;

    private UDialog mUDialog;
    private RequestManager mGlide;

    // 리스트
    private RecyclerView rvHoriFrame, rvVerFrame;
    private GridLayoutManager mGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private GachaListAdapter mGachaListAdapter;
    private AllCardListAdapter mAllCardListAdapter;
    public List<CardData> mList = new ArrayList<CardData>();
    public List<BookInfoData> mGachaList = new ArrayList<BookInfoData>();

    // 데이터 처리
    private boolean isSend, isLastList, isGachaAny;
    public boolean isPopup;
    public int nBookInfoIndex, nListHeight;
    /**
     * nTabIndex is the tab shown and highlighted. nTabSelectIndex is the tab just requested, and
     * it is copied into nTabIndex only when a reply with code "0" arrives.
     */
    private int nTabIndex, nTabSelectIndex, nDialogType;
    /**
     * nNextPageIndex is the 1-based page last requested. Both lists share it, and each tab switch
     * restarts it by requesting from page 0, which becomes page 1.
     */
    private int nTotalCount, nMyCount, nNextPageIndex;

    // 가챠뽑기
    private BookInfoData mBookInfo;

    // 탭 처리
    private RelativeLayout lay_count;
    /**
     * Five tabs. Index 0 shows the gacha book list, and indexes 1 to 4 are sent to the server as
     * the card filter in getGachaTotalList.
     */
    private RelativeLayout[] lay_sub_tab = new RelativeLayout[5];
    private TextView tv_tab[] = new TextView[5], tv_nolist, tv_count;
    private ProgressBar pb_loading;

    // 가챠 뽑기
    private ImageView iv_blind, iv_gacha_card;
    private RelativeLayout lay_gacha, lay_gacha_card, lay_gacha_book, lay_gacha_help;
    private LinearLayout lay_gacha_combine, lay_gacha_free, lay_gacha_charge;
    private TextView tv_gacha_coin_1, tv_gacha_coin_10, tv_gacha_help,
            tv_gacha_def_coin_1, tv_gacha_def_coin_10, tv_gacha_premium_coin_1, tv_gacha_premium_coin_10;

    private Animation ani_show, ani_hide, ani_alpha_blind_show, ani_alpha_blind_hide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        mGlide = Glide.with(this);

        setContentView(R.layout.activity_allcardlist);

        initDisplay();

        // If isCheckPremissions returns true, the screen closes at once. Otherwise the first page
        // of the gacha book list is requested, so tab 0 is the starting view.
        if (isCheckPremissions()) {
            finish();
        } else {
            sendBookInfoList(0);
        }
    }

    @Override
    protected void onResume() {
        // Checked again on return to the screen while the draw panel is open. Once nMyGachaCnt is
        // positive, the free button is replaced by the paid ones; this method never switches back.
        if(lay_gacha.getVisibility() == View.VISIBLE) {
            if(mBookInfo != null) {
                if(mBookInfo.nMyGachaCnt > 0) {
                    lay_gacha_free.setVisibility(View.GONE);
                    lay_gacha_charge.setVisibility(View.VISIBLE);
                }
            }
        }
        super.onResume();
    }

    @Override
    public void finish() {
        Util.glideClearMemory(this);
        // While the draw panel is visible and no animation runs, the first finish only plays the
        // hide animations, and a second call really closes the screen. Glide memory is cleared on
        // both calls.
        if(lay_gacha.getVisibility() == View.VISIBLE && !isGachaAny) {
            isGachaAny = true;
            lay_gacha.startAnimation(ani_hide);
            iv_blind.startAnimation(ani_alpha_blind_hide);
        } else {
            super.finish();
            overridePendingTransition(0, R.anim.ani_popup_out);
        }
    }

    private void initDisplay() {
        mUDialog = new UDialog(this, true);
        mUDialog.setUDialogClickListener(this);

        // -------------------------------------------------------------------------------------
        // 저사향은 패딩 주자
        if(Util.isLowLoad()) {
            // On low-load devices the background gets fixed side and bottom margins, with a larger
            // set when UDefine.isPhone is false.
            RelativeLayout lay_backg = (RelativeLayout)findViewById(R.id.lay_background);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lay_backg.getLayoutParams();
            if(UDefine.isPhone) {
                params.setMargins(UUtil.getDptoPx(this, 60), 0, UUtil.getDptoPx(this, 50), UUtil.getDptoPx(this, 70));
            } else {
                params.setMargins(UUtil.getDptoPx(this, 100), 0, UUtil.getDptoPx(this, 90), UUtil.getDptoPx(this, 150));
            }
            lay_backg.setLayoutParams(params);
        }

        // -------------------------------------------------------------------------------------
        // 데이터 init
        tv_count = (TextView)findViewById(R.id.tv_count);

        for(int i=0; i<lay_sub_tab.length; i++) {
            // Views are found by composed names lay_tab_N and tv_tab_N, so the layout needs ids 0
            // to 4 to fill the five-slot arrays.
            lay_sub_tab[i] = (RelativeLayout)findViewById(UUtil.getResId("lay_tab_" + i, R.id.class));
            tv_tab[i] = (TextView)findViewById(UUtil.getResId("tv_tab_" + i, R.id.class));

            lay_sub_tab[i].setSelected(nTabIndex == i);
            tv_tab[i].setSelected(nTabIndex == i);
        }

        tv_tab[0].setText(getString(R.string.gacha_list));
        tv_tab[1].setText(getString(R.string.gacha_total));
        tv_tab[2].setText(getString(R.string.gacha_low));
        tv_tab[3].setText(getString(R.string.gacha_high));
        tv_tab[4].setText(getString(R.string.gacha_my));

        tv_nolist = (TextView)findViewById(R.id.tv_nolist);
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
        lay_count = (RelativeLayout)findViewById(R.id.lay_count);
        rvHoriFrame = (RecyclerView)findViewById(R.id.rv_hori);
        rvHoriFrame.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvHoriFrame.setHasFixedSize(true);
        rvHoriFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Prefetch rule: with 160 items, nCount is 159 and the next page is requested once
                // the last fully visible position passes 79. isSend in sendBookInfoList blocks
                // repeat requests during fast scrolling.
                int nLastItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int nCount = recyclerView.getAdapter().getItemCount() - 1;

                if(nCount > 0 && nLastItem > (nCount - 80)) {
                    sendGachaAdd();
                }
            }
        });

        mGachaListAdapter = new GachaListAdapter(this, mGlide, mGachaList);
        mGachaListAdapter.setOnItemClickListener(new GachaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int mode, int value, int position) {
                if(mode == 1) {
                    // A tap opens the panel only when no show/hide animation is running, or when
                    // the panel is GONE after a full hide. mBookInfo keeps the tapped book for the
                    // draw buttons in onClicked.
                    if(!isGachaAny || lay_gacha.getVisibility() == View.GONE) {
                        mBookInfo = mGachaList.get(position);

                        if(TextUtils.isEmpty(mBookInfo.strGachaHelp)) {
                            tv_gacha_help.setText(getString(R.string.gacha_help));
                        } else {
                            tv_gacha_help.setText(mBookInfo.strGachaHelp);
                        }

                        isGachaAny = true;
                        // The card and help areas get a height of 1.3 times the card image's
                        // current width; a width of 200 px gives 260 px. They share the row by
                        // weights 1.0 and 1.3.
                        int nWidth = iv_gacha_card.getWidth();
                        lay_gacha_card.setLayoutParams(new LinearLayout.LayoutParams(0, (int)(nWidth * 1.3f), 1.0f));
                        lay_gacha_help.setLayoutParams(new LinearLayout.LayoutParams(0, (int)(nWidth * 1.3f), 1.3f));

                        if(!TextUtils.isEmpty(mBookInfo.strGachaImg)) {
                            mGlide.load(mBookInfo.strGachaImg)
                                    .dontAnimate()
                                    .bitmapTransform(new RoundedCornersTransformation(new CustomBitmapPool(), 10, 0))
                                    .into(iv_gacha_card);
                        }

                        if(position == 0) { // 콤보카드
                            lay_gacha_combine.setVisibility(View.VISIBLE);
                            lay_gacha_book.setVisibility(View.GONE);
                        } else { // 애니북 캐릭터 가챠
                            lay_gacha_combine.setVisibility(View.GONE);
                            lay_gacha_book.setVisibility(View.VISIBLE);
                        }

                        // A positive nMyGachaCnt hides the free-draw button and shows the paid
                        // ones; zero or less offers the free draw.
                        if(mBookInfo.nMyGachaCnt > 0) {
                            lay_gacha_free.setVisibility(View.GONE);
                            lay_gacha_charge.setVisibility(View.VISIBLE);
                        } else {
                            lay_gacha_free.setVisibility(View.VISIBLE);
                            lay_gacha_charge.setVisibility(View.GONE);
                        }

                        // lay_gacha is made VISIBLE only in onAnimationEnd, so isGachaAny stays
                        // true until the show animation has finished.
                        lay_gacha.startAnimation(ani_show);
                        iv_blind.startAnimation(ani_alpha_blind_show);
                    }
                }
            }
        });
        rvHoriFrame.setAdapter(mGachaListAdapter);

        rvVerFrame = (RecyclerView)findViewById(R.id.rv_ver);
        rvVerFrame.setLayoutManager(new GridLayoutManager(this, Util.isLowLoad() ? 8 : 7)); // 저사양은 8단

        rvVerFrame.setHasFixedSize(true);
        rvVerFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Same prefetch rule as the book list, but it calls sendAdd and loads the next
                // card page for the current filter tab.
                int nLastItem = ((GridLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int nCount = recyclerView.getAdapter().getItemCount() - 1;

                if(nCount > 0 && nLastItem > (nCount - 80)) {
                    sendAdd();
                }
            }
        });

        mAllCardListAdapter = new AllCardListAdapter(this, mGlide, mList);
        mAllCardListAdapter.setOnItemClickListener(new AllCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int mode, int value, int position) {
                if(mode == 1) {
                    final CardData mCardData = (CardData) mAllCardListAdapter.getItem(position);
                    // Only cards whose strOpen is "Y" open in CardViewActivity, and the tap is
                    // ignored for any other value. On low-load devices Glide memory is cleared
                    // first.
                    if(mCardData.strOpen.equals("Y")) {
                        if(Util.isLowLoad()) {
                            Glide.get(AllCardListActivity.this).clearMemory();
                        }

                        Intent intent = new Intent(AllCardListActivity.this, CardViewActivity.class);
                        intent.putExtra(AllCardListActivity.this.getString(R.string.extra_gacha_info), mCardData);
                        startActivity(intent);
                    }
                }
            }
        });
        rvVerFrame.setAdapter(mAllCardListAdapter);

        // -------------------------------------------------------------------------------------
        // 팝업 타이틀
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.popup_title, "캐릭터 가챠 "));

        lay_gacha = (RelativeLayout)findViewById(R.id.lay_gacha);
        // The panel starts INVISIBLE rather than GONE. finish and onResume act only when it is
        // VISIBLE, so they ignore it until a show animation completes.
        lay_gacha.setVisibility(View.INVISIBLE);
        lay_gacha_card = (RelativeLayout)findViewById(R.id.lay_gacha_card);
        lay_gacha_help = (RelativeLayout)findViewById(R.id.lay_gacha_help);
        lay_gacha_book = (RelativeLayout)findViewById(R.id.lay_gacha_book);
        lay_gacha_free = (LinearLayout)findViewById(R.id.lay_gacha_free);
        lay_gacha_charge = (LinearLayout)findViewById(R.id.lay_gacha_charge);
        lay_gacha_combine = (LinearLayout)findViewById(R.id.lay_gacha_combine);
        iv_gacha_card = (ImageView)findViewById(R.id.iv_gacha_card);
        iv_blind = (ImageView)findViewById(R.id.iv_blind);
        iv_blind.setVisibility(View.INVISIBLE);
        tv_gacha_help = (TextView)findViewById(R.id.tv_gacha_help);

        tv_gacha_coin_1 = (TextView)findViewById(R.id.tv_gacha_coin_1);
        tv_gacha_coin_10 = (TextView)findViewById(R.id.tv_gacha_coin_10);
        tv_gacha_def_coin_1 = (TextView)findViewById(R.id.tv_gacha_def_coin_1);
        tv_gacha_def_coin_10 = (TextView)findViewById(R.id.tv_gacha_def_coin_10);
        tv_gacha_premium_coin_1 = (TextView)findViewById(R.id.tv_gacha_premium_coin_1);
        tv_gacha_premium_coin_10 = (TextView)findViewById(R.id.tv_gacha_premium_coin_10);

        // The ten-draw price is nine single prices; if GACHA_COIN were 100, the ten-draw label
        // would read 900. onClicked uses the same multiples for its coin checks.
        tv_gacha_coin_1.setText(UDefine.GACHA_COIN + "");
        tv_gacha_coin_10.setText((UDefine.GACHA_COIN * 9) + "");
        tv_gacha_def_coin_1.setText(UDefine.GACHA_COIN + "");
        tv_gacha_def_coin_10.setText((UDefine.GACHA_COIN * 9) + "");
        tv_gacha_premium_coin_1.setText(UDefine.GACHA_PREMIUM_COIN + "");
        tv_gacha_premium_coin_10.setText((UDefine.GACHA_PREMIUM_COIN * 9) + "");

        ani_alpha_blind_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_show);
        ani_alpha_blind_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_alpha_hide);
        ani_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_popup_in);
        ani_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ani_popup_out);
        // Both popup animations report to this activity, and onAnimationEnd tells them apart by
        // identity. The blind fades have no listener.
        ani_show.setAnimationListener(this);
        ani_hide.setAnimationListener(this);
    }

    /**
     * Shows owned versus total cards and moves the tab highlight to nTabIndex. The count row is
     * hidden on tab 0, since the book list reply carries no counts.
     */
    private void initCount() {
        // 개수표시 알려주고
        tv_count.setText(nMyCount + " / " + nTotalCount);

        // 탭 설정
        for(int i=0; i<lay_sub_tab.length; i++) {
            lay_sub_tab[i].setSelected(nTabIndex == i);
            tv_tab[i].setSelected(nTabIndex == i);
        }

        lay_count.setVisibility(nTabIndex == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns one entry per JSON element. An element that fails to parse is left out.
     */
    private ArrayList<CardData> setGachaData(JSONArray jsonArray) {
        ArrayList<CardData> list = new ArrayList<CardData>();
        CardData mCardData;
        for(int i=0; i<jsonArray.length(); i++) {
            // A fresh CardData is made for each element, so an element skipped by continue leaves
            // nothing partly filled in the list.
            mCardData = new CardData();
            try {
                mCardData.setData(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                continue;
            }

            list.add(mCardData);
        }
        return list;
    }

    private void sendGachaAdd() {
        // Passes the page last requested, and sendBookInfoList adds one to ask for the next page.
        sendBookInfoList(nNextPageIndex);
    }

    private void sendBookInfoList(int nPageIndex) {
        // Only one request runs at a time. Nothing more is asked after a short or failed page,
        // until a tab switch resets isLastList.
        if(!isSend && !isLastList) {
            tv_nolist.setVisibility(View.GONE);
            isSend = true;

            // Pages count from 1: sendBookInfoList(0) asks for page 1, and a later sendGachaAdd
            // with nNextPageIndex 1 asks for page 2.
            nNextPageIndex = nPageIndex + 1;
            pb_loading.setVisibility(View.VISIBLE);
            // onHttpResult checks task id 1 to route this reply to the book list, and it treats
            // fewer than 20 entries as the last page.
            HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 1);
            mHttpMultiTask.setOnHttpTaskResultListener(this);
            mHttpMultiTask.execute(getString(R.string.url_book_list)
                    , new HttpProtocol().getBookInfoList(this, "GENERAL", "GACHA", UDefine.ZONE_CODE, nNextPageIndex, null, "", 1)
            );
        }
    }

    private void sendAdd() {
        sendAllCardList(nNextPageIndex);
    }

    private void sendAllCardList(int nPageIndex) {
        if(!isSend && !isLastList) {
            tv_nolist.setVisibility(View.GONE);
            isSend = true;

            nNextPageIndex = nPageIndex + 1;
            pb_loading.setVisibility(View.VISIBLE);
            // Task id 32 routes the reply to the card grid. The page size of 160 here must match
            // the 160 that onHttpResult uses to detect the last page.
            HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 32);
            mHttpMultiTask.setOnHttpTaskResultListener(this);
            mHttpMultiTask.execute(getString(R.string.url_gacha_total_list)
                    , new HttpProtocol().getGachaTotalList(this, nTabSelectIndex, nNextPageIndex, 160)
            );
        }
    }

    private void showUDialog(int type) {
        // An unknown type keeps the dialog's previous text and buttons but still sets the title
        // and shows it. Only the coin-shortage dialog has a second button, which leads to payment.
        if(mUDialog == null) return;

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
                mUDialog.setText(getString(R.string.dialog_disconnect));
                mUDialog.setButton(getString(R.string.dialog_btn_ok));
                break;
            case DIALOG_COIN_SHORTAGE:
                mUDialog.setText(getString(R.string.dialog_gacha_shortage));
                mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.btn_buy_popup));
                break;
        }

        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.setCancel(true);
        mUDialog.showDialog();
    }

    /**
     * Clicks are handled by the view's String tag; views with no tag or an empty tag are ignored.
     */
    public void onClicked(View v) {
        if(v == null) return;

        String strTag = (String)v.getTag();
        if(TextUtils.isEmpty(strTag)) return;

        if(strTag.equals("FINISH")) {
            finish();
        } else if(strTag.equals("TAB0")) {
            // Tab taps are ignored while a request is loading, or when the tab is already shown.
            // This keeps a second reply from mixing into a freshly cleared list.
            if(pb_loading.getVisibility() == View.VISIBLE) return;
            if(nTabIndex == 0) return;
            nTabSelectIndex = 0;
            // Clears the old pages and resets paging so the new tab loads from page 1. nTabIndex
            // changes only when the reply succeeds.
            mGachaList.clear();
            mGachaListAdapter.clear();
            isLastList = false;
            sendBookInfoList(0);
        } else if(strTag.equals("TAB1")) {
            if(pb_loading.getVisibility() == View.VISIBLE) return;
            if(nTabIndex == 1) return;
            nTabSelectIndex = 1;
            mList.clear();
            mAllCardListAdapter.clear();
            isLastList = false;
            sendAllCardList(0);
        } else if(strTag.equals("TAB2")) {
            if(pb_loading.getVisibility() == View.VISIBLE) return;
            if(nTabIndex == 2) return;
            nTabSelectIndex = 2;
            mList.clear();
            mAllCardListAdapter.clear();
            isLastList = false;
            sendAllCardList(0);
        } else if(strTag.equals("TAB3")) {
            if(pb_loading.getVisibility() == View.VISIBLE) return;
            if(nTabIndex == 3) return;
            nTabSelectIndex = 3;
            mList.clear();
            mAllCardListAdapter.clear();
            isLastList = false;
            sendAllCardList(0);
        } else if(strTag.equals("TAB4")) {
            if(pb_loading.getVisibility() == View.VISIBLE) return;
            if(nTabIndex == 4) return;
            nTabSelectIndex = 4;
            mList.clear();
            mAllCardListAdapter.clear();
            isLastList = false;
            sendAllCardList(0);
        } else if(strTag.equals("GACHA") && !isGachaAny) { // 가챠 뽑기 하부 화면 가림막
            // Tapping the dimmed area behind the panel starts the hide animation, unless an
            // animation is already running. The flag is cleared even if the panel isn't VISIBLE,
            // because onAnimationEnd never runs in that case.
            isGachaAny = true;
            if(lay_gacha.getVisibility() == View.VISIBLE) {
                lay_gacha.startAnimation(ani_hide);
                iv_blind.startAnimation(ani_alpha_blind_hide);
            }
        }// 애니북 콤보 가챠
        else if(strTag.equals("GACHACOMBINERUN")) {
            // Free and paid coins are added together for the check. If the sum is below the price,
            // the coin-shortage dialog appears instead of the draw.
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                Intent intent = new Intent(this, GachaActivity.class);
                // Combo draws pass an empty book id, and the premium variants add the premium
                // flag; the counts 1 and 10 match the labelled prices.
                intent.putExtra(getString(R.string.extra_bookid), "");
                intent.putExtra(getString(R.string.extra_gacha_count), 1);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else if(strTag.equals("GACHACOMBINERUNTEN")) {
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN * 9) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                Intent intent = new Intent(this, GachaActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), "");
                intent.putExtra(getString(R.string.extra_gacha_count), 10);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else if(strTag.equals("GACHACOMBINEPREMIUMRUN")) {
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_PREMIUM_COIN) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                Intent intent = new Intent(this, GachaActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), "");
                intent.putExtra(getString(R.string.extra_gacha_count), 1);
                intent.putExtra(getString(R.string.extra_gacha_premium), true);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else if(strTag.equals("GACHACOMBINEPREMIUMRUNTEN")) {
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_PREMIUM_COIN * 9) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                Intent intent = new Intent(this, GachaActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), "");
                intent.putExtra(getString(R.string.extra_gacha_count), 10);
                intent.putExtra(getString(R.string.extra_gacha_premium), true);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        }// 애니북 1회 클릭
        else if(strTag.equals("GACHARUN")) {                                // 가챠런
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                // The per-book draws use mBookInfo from the last tapped list item, for both the
                // analytics log and the book id.
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠", mBookInfo.strTitle);
                Intent intent = new Intent(this, GachaActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), mBookInfo.strBookID);
                intent.putExtra(getString(R.string.extra_gacha_count), 1);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else if(strTag.equals("GACHARUNTEN")) {                                // 가챠런텐
            if(UDefine.USER_FREE_COIN + UDefine.USER_COIN < UDefine.GACHA_COIN * 9) {
                showUDialog(DIALOG_COIN_SHORTAGE);
            } else {
                UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠", mBookInfo.strTitle);
                Intent intent = new Intent(this, GachaActivity.class);
                intent.putExtra(getString(R.string.extra_bookid), mBookInfo.strBookID);
                intent.putExtra(getString(R.string.extra_gacha_count), 10);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else if(strTag.equals("GACHAFREERUN")) {                               // 무료가챠
            // The free draw does no coin check and sends a count of 0. The adapter is then told
            // about this book through setMycount.
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "가챠", mBookInfo.strTitle);
            Intent intent = new Intent(this, GachaActivity.class);
            intent.putExtra(getString(R.string.extra_bookid), mBookInfo.strBookID);
            intent.putExtra(getString(R.string.extra_gacha_count), 0);
            startActivity(intent);
            overridePendingTransition(R.anim.ani_popup_in, 0);

            mGachaListAdapter.setMycount(mBookInfo);
        }
    }

    @Override
    public void onClick(UDialog dialog, int type) {
        // A click type of 3 closes the screen only after a timeout, data error or disconnect
        // dialog. A type of 2 opens payment only after the coin-shortage dialog.
        if(type == 3) {
            if(nDialogType == DIALOG_TIMEOUT
                    || nDialogType == DIALOG_DATA_ERROR
                    || nDialogType == DIALOG_DISCONNECT) {
                finish();
            }
        } else if(type == 2) {
            if(nDialogType == DIALOG_COIN_SHORTAGE) {
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra(getString(R.string.extra_payment_startapp), false);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        // After the show animation the panel becomes VISIBLE and the busy flag clears. After the
        // hide animation the panel and blind become GONE and the flag clears.
        if(ani_show == animation) {
            if(isGachaAny) {
                lay_gacha.setVisibility(View.VISIBLE);
                isGachaAny = false;
            }
            iv_blind.setVisibility(View.VISIBLE);
        } else if(ani_hide == animation) {
            if(isGachaAny) {
                lay_gacha.setVisibility(View.GONE);
            }
            iv_blind.setVisibility(View.GONE);
            isGachaAny = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onHttpResult(int nTaskId, String strUrl, byte[] bResult) {
        HttpResultData result = new HttpResultData();

        pb_loading.setVisibility(View.GONE);
        // The raw reply is kept as a fallback. For both task ids it is Base64-decoded with default
        // flags and passed through Util.getByteDecrypt, and any failure there is swallowed,
        // leaving the raw text.
        String strJson = new String(bResult);
        if(nTaskId == 32 || nTaskId == 1) {
            try {
                byte[] tmp = Base64.decode(bResult, 0);
                if(tmp != null) strJson = new String(Util.getByteDecrypt(tmp));
            } catch (Exception e) {}
        }

        try {
            // If the reply can't be parsed, the disconnect dialog is shown and isSend is cleared,
            // so a later scroll or tab can request again.
            result.setData(strJson);
        } catch (Exception e) {
            showUDialog(DIALOG_DISCONNECT);
            isSend = false;
            return;
        }

        if (result.getCode().equals("0")) {                           // 인기 카드 받아오기
            if(nTaskId == 32) {
                try {
                    // The card adapter gets the grid's width minus 40 dp before new items are
                    // added.
                    mAllCardListAdapter.setWidth(rvVerFrame.getWidth() - UUtil.getDptoPx(this, 40));
                    JSONObject response = new JSONObject(strJson);
                    nTotalCount = UJson.getInt(response, "totalcount", 0);
                    nMyCount = UJson.getInt(response, "mycount", 0);

                    JSONArray gachaArray = response.getJSONArray("gacha");
                    // A page shorter than the 160 requested ends paging for this filter.
                    if (gachaArray.length() < 160) {
                        isLastList = true;
                    }

                    mAllCardListAdapter.add(setGachaData(gachaArray));
                } catch (Exception e) {
                    // Failure on page 1 shows the empty-list text. On a later page it ends paging
                    // instead, and the page index is stepped back to the last page that loaded.
                    if(nNextPageIndex == 1) {
                        tv_nolist.setVisibility(View.VISIBLE);
                    } else {
                        isLastList = true;
                    }

                    if (nNextPageIndex > 1) nNextPageIndex--;
                }

                // 개수 보이게 한다
                nTabIndex = nTabSelectIndex;
                // Runs after nTabIndex takes the requested tab, so the highlight and count follow
                // the data that just arrived. This also happens when the page failed to parse.
                initCount();

                // 관련 리스트 선택상태 바꿔주고
                rvVerFrame.setVisibility(View.VISIBLE);
                rvHoriFrame.setVisibility(View.GONE);
            } else if(nTaskId == 1) {
                try {
                    // 책정보 받아온거 저장한다
                    JSONArray response = new JSONArray(strJson);
                    // A book page with fewer than 20 entries ends paging.
                    // MyApplication.setBookInfo builds the entries that are added to the adapter.
                    if(response.length() < 20) {
                        isLastList = true;
                    }

                    // 새로운 데이터만 넣는다
                    mGachaListAdapter.add(MyApplication.getInstance().setBookInfo(response));
                } catch (Exception e) {
                    if (nNextPageIndex == 1) {
                        tv_nolist.setVisibility(View.VISIBLE);
                    } else {
                        isLastList = true;
                    }

                    if (nNextPageIndex > 1) nNextPageIndex--;
                }

                // 개수 보이게 한다
                nTabIndex = nTabSelectIndex;
                initCount();

                // 관련 리스트 선택상태 바꿔주고
                rvVerFrame.setVisibility(View.GONE);
                rvHoriFrame.setVisibility(View.VISIBLE);
            }
        } else if (result.getCode().equals("-1100")) {
            // Server code "-1100" shows the disconnect dialog and "-1200" the timeout dialog; any
            // other code except "0" shows the data-error dialog.
            showUDialog(DIALOG_DISCONNECT);
        } else if (result.getCode().equals("-1200")) {
            showUDialog(DIALOG_TIMEOUT);
        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }

        // isSend is cleared after every reply that reached parsing, including error codes, so the
        // next scroll or tab tap can start a new request.
        isSend = false;
    }
}
