/*
 * Shows a two-column grid of books for one genre code, the official or voice list, or a text
 * search, and pages more in from the server as the user scrolls. onCreate reads the mode, code and
 * title extras, picks a GenreData with an item cap, restores the saved tab and builds the views,
 * then asks for the first page unless in search mode. Every request goes through sendBookInfoList,
 * guarded by isSend and isLastList, and each reply lands in onHttpResult, which decodes it,
 * appends to the adapter, updates paging and tab highlight, or shows an error dialog whose confirm
 * closes the screen. Tab and search changes clear the list and, while a request is in flight, set
 * isReload so the stale reply is dropped and the request resent.
 */
package com.brivirio.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.BookinfoListAdapter;
import com.brivirio.data.BookInfoData;
import com.brivirio.data.GenreData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.bumptech.glide.Glide;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class BookListActivity extends GoogleAnalyticsActivity implements UDialog.UDialogClickListener, HttpMultiTask.OnHttpTaskResultListener {
    private final String TAG = BookListActivity.class.getSimpleName();

    private RelativeLayout lay_search;
    private EditText et_search;
    /**
     * Fixed at seven slots, filled in initDisplay from views whose ids end in _0 through _6; only
     * the first strTabs.length of them are shown.
     */
    private RelativeLayout[] lay_sub_tab = new RelativeLayout[7];
    private TextView[] tv_tab = new TextView[7];

    private TextView tv_nolist;
    private ProgressBar pb_loading;
    private RecyclerView rvFrame;
    private GridLayoutManager mLayoutManager;
    private BookinfoListAdapter mBookinfoListAdapter;

    //CUSTOM DIALOG
    private Toast mToast;
    private UDialog mUDialog;

    /**
     * Handed to the adapter at construction and indexed by grid position in the click handlers, so
     * it must be cleared in step with adapter reload.
     */
    public List<BookInfoData> mList = new ArrayList<>();

    private String strMode, strCode, strTitle;
    private boolean isOfficial, isVoice;
    private GenreData genreData;

    private LinearLayout lay_tab;
    private boolean isSearch;
    private String strSearch;
    /**
     * nNextPageIndex is the page number last requested, starting at 1; nTabIndex is the tab whose
     * results are on screen, and nTabSelectIndex the tab last tapped, which can lead nTabIndex
     * until a reply arrives.
     */
    private int nNextPageIndex, nTabIndex, nTabSelectIndex;

    /**
     * isSend is true while a request is in flight and isLastList once no further page should be
     * asked for; either one blocks sendBookInfoList.
     */
    private boolean isLastList, isSend;
    /**
     * Set when the list was reset during a request, so that request's reply is discarded and a
     * fresh one sent.
     */
    private boolean isReload;

    private UMediaPlayer mVoicePlayer;

    /**
     * Any exception in setup, such as a missing mode extra making strMode null, is caught below
     * and simply closes the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        UDebug.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booklist);

        Bundle extras = getIntent().getExtras();
        mVoicePlayer = new UMediaPlayer(this);
        if (extras != null) {
            try {
                strMode = extras.getString(getString(R.string.extra_genre_mode));
                strCode = extras.getString(getString(R.string.extra_genre_code));
                strTitle = extras.getString(getString(R.string.extra_genre_title));

                // Search mode shows the search bar and sends nothing until the user enters a
                // query.
                isSearch = strMode.equals("search");
                if(strCode != null) {
                    isOfficial = strCode.equals("OFFI");
                    isVoice = strCode.equals("VOICE");
                }

                // Search and official lists have no predefined genre data, so a blank one with a
                // 500-item cap is made; voice falls back to a 200-item cap if no genre data
                // exists.
                if(isSearch || isOfficial) {
                    genreData = new GenreData();
                    genreData.nMAX = 500;
                } else {
                    genreData = UDefine.getGenreData(strCode);
                    if(isVoice && genreData == null) {
                        genreData = new GenreData();
                        genreData.nMAX = 200;
                    }
                }

                // The last tab used for this genre is stored under its code in preferences by
                // finish and read back here.
                nTabIndex = nTabSelectIndex = UPreferences.getInt(this, genreData.strCode);

                if(!TextUtils.isEmpty(genreData.strCode) && genreData.strCode.equals("THEMA")) {
                    Calendar cal = Calendar.getInstance();
                    long now = System.currentTimeMillis();
                    cal.setTime(new Date(now));
                    // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so the theme tab index is 0 to
                    // 6, e.g. Wednesday gives 3, matching the seven tab slots.
                    int dayNum = cal.get(Calendar.DAY_OF_WEEK) -1;
                    if(dayNum < 0) dayNum = 0;
                    nTabIndex =dayNum;
                    nTabSelectIndex = dayNum;
                }

                initDisplay();

                // When isCheckPremissions returns true the screen closes at once instead of
                // loading.
                if (isCheckPremissions()) {
                    finish();
                } else if(!isSearch) {
                    sendBookInfoList(0);
                }

            } catch (Exception e) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Saves the tab on screen, not a tapped tab still waiting for its reply.
        if(genreData != null) UPreferences.setInt(this, genreData.strCode, nTabIndex);
        Util.glideClearMemory(this);

        super.finish();
        overridePendingTransition(0, R.anim.ani_popup_out);
    }

    @Override
    protected void onPause() {
        // Stops any voice sample so it does not keep playing behind another screen.
        if(mVoicePlayer!= null) mVoicePlayer.stop();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mVoicePlayer != null) {
            mVoicePlayer.stop();
            mVoicePlayer.destory();
            // Nulling the player lets a delayed play runnable from soundPlay see it is gone and
            // skip.
            mVoicePlayer = null;
        }
        if (mToast != null) mToast.cancel();
        super.onDestroy();
    }

    /**
     * Cancels the previous toast first so repeated messages replace each other instead of
     * queueing.
     */
    private void showToast(int resId) {
        if (mToast != null) mToast.cancel();

        mToast = Util.showCustomToast(this, getString(resId), Toast.LENGTH_SHORT, false);
        if(mToast != null) mToast.show();
    }

    /**
     * Acts as a toggle: a tap while something plays only stops it, and the next tap starts the new
     * sample.
     */
    private void soundPlay(String strSound) {
        if(mVoicePlayer.isPlaying()) {
            mVoicePlayer.stop();
        } else {
            int soundValue = MyApplication.getInstance().getSoundValue(this);
            // With sound value 0 the music volume panel is raised and a mute toast shown, but
            // playback is still scheduled.
            if(soundValue == 0) {
                AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                Util.showToast(this, R.string.toast_sound_mute);
            }

            // Playback starts 50 ms later on the main thread; the player may be released by then,
            // hence the null check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVoicePlayer != null) {
                        mVoicePlayer.play(strSound, false);
                    }
                }
            }, 50);
        }
    }

    /**
     * An index past the list end is ignored, which can happen if the list was cleared by a tab or
     * search change.
     */
    public void goDetail(int index) {
        if(mList!=null) {
            if (index < mList.size()) {
                Intent intent = new Intent(this, BookDetailActivity.class);
                intent.putExtra(getString(R.string.extra_bookinfo), mList.get(index));
                intent.putExtra(getString(R.string.extra_voice), isVoice);
                startActivity(intent);
                overridePendingTransition(R.anim.ani_popup_in, 0);
            }
        } else {
            finish();
        }
    }

    /**
     * Passes the whole book plus its id, start chapter, character name and ending as separate
     * extras for ViewerActivity.
     */
    public void goViewer(int index, boolean bLoadPlay) {
        BookInfoData data = mList.get(index);
        Intent intent = new Intent(this, ViewerActivity.class);
        intent.putExtra(getString(R.string.extra_bookinfo), data);
        intent.putExtra(UUtil.getString(this, R.string.extra_bookid), data.strBookID);
        intent.putExtra(UUtil.getString(this, R.string.extra_chapterid), data.strStartChapterID);
        intent.putExtra(UUtil.getString(this, R.string.extra_cter_name), data.strCterName);
        intent.putExtra(UUtil.getString(this, R.string.extra_endding), data.strEnding);
        intent.putExtra(UUtil.getString(this, R.string.extra_load_play), bLoadPlay);
        startActivity(intent);
    }

    public void goGallery(int index) {
        BookInfoData data = mList.get(index);
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra(UUtil.getString(this, R.string.extra_bookid), data.strBookID);
        startActivity(intent);
    }

    //region ::::::::::::BUTTON EVENT::::::::::::
    public void onEmptyClicked(View view) {	}

    /**
     * Returns early when isFinishCall is set; a query equal to the current one or blank does
     * nothing.
     */
    public void onSearchClicked(View view) {
        if(isFinishCall) return;

        String strKey = et_search.getText().toString().trim();
        if(!strKey.equals(strSearch) && !TextUtils.isEmpty(strKey)) {
            // The query is logged to analytics before the length check, so one-letter attempts are
            // logged too.
            UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_BOOK", "검색", strKey);
            // Queries need at least two characters; e.g. "a" shows the two-letter toast and keeps
            // the old results.
            if (strKey.length() > 1) {
                isLastList = false;
                mList.clear();
                mBookinfoListAdapter.reload(mList);
                
                strSearch = strKey;
                UUtil.disableKeyboard(this, et_search);
                // If a request is still in flight, sendBookInfoList(0) returns at once and the
                // reply handler resends with the new strSearch.
                isReload = isSend;
                sendBookInfoList(0);
            } else {
                showToast(R.string.search_two_letters);
            }
        }
    }
    
    /**
     * The tag holds the tab index as a string; tapping the tab already on screen does nothing.
     */
    public void onTabClicked(View view) {
        int tmp = UUtil.getInteger((String)view.getTag());
        nTabSelectIndex = tmp;
        if(nTabIndex != nTabSelectIndex) {
            isLastList = false;
            mList.clear();
            mBookinfoListAdapter.reload(mList);

            // the current tab only changes once the result arrives
            int nOldTabIndex = nTabIndex;
            // Marks the in-flight reply, if any, as stale before the list switches to the new tab.
            isReload = isSend;
            // nTabIndex is swapped in only while the request is built, so the request carries the
            // new tab but the on-screen state stays old until onHttpResult sets it from
            // nTabSelectIndex.
            nTabIndex = tmp;
            sendBookInfoList(0);
            nTabIndex = nOldTabIndex;
        }
    }

    public void onFinishClicked(View view) {
        finish();
    }
    //endregion

    //region ::::::::::::INIT DISPLAY::::::::::::
    private void initDisplay() {
        // The dialog is built with this activity as its click listener, so confirm presses arrive
        // in onClick below.
        mUDialog = new UDialog(BookListActivity.this, true);
        mUDialog.setUDialogClickListener(BookListActivity.this);

        lay_search = (RelativeLayout)findViewById(R.id.lay_search);
        // Every slot starts hidden; only tabs named by genreData.strTabs are shown again below.
        for(int i=0; i<lay_sub_tab.length; i++) {
            lay_sub_tab[i] = (RelativeLayout)findViewById(UUtil.getResId("lay_tab_"+i, R.id.class));
            lay_sub_tab[i].setVisibility(View.GONE);

            tv_tab[i] = (TextView)findViewById(UUtil.getResId("tv_tab_" + i, R.id.class));
        }

        // A genre with no tab string hides the whole tab bar and requests use whatever nTabIndex
        // was restored.
        if(TextUtils.isEmpty(genreData.strTab)) {
            lay_tab = (LinearLayout) findViewById(R.id.lay_tab);
            lay_tab.setVisibility(View.GONE);
        } else {
            for(int i = 0; i<genreData.strTabs.length; i++) {
                lay_sub_tab[i].setSelected(nTabIndex == i);
                tv_tab[i].setSelected(nTabIndex == i);

                if(i < 7) {
                    lay_sub_tab[i].setVisibility(View.VISIBLE);
                    tv_tab[i].setText(genreData.strTabs[i]);
                }
            }
        }

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    onSearchClicked(null);
                }
                //returns true if an action was performed
                //otherwise returns false, and the following handlers are called:
                //the key press (if there was one), and the soft keyboard (if there was one).
                return false;
            }
        });
        // The search bar is hidden by the layout and shown only in search mode.
        if(isSearch) lay_search.setVisibility(View.VISIBLE);

        tv_nolist = (TextView)findViewById(R.id.tv_nolist);
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);

        //region :: RECYCLER VIEW
        mLayoutManager = new GridLayoutManager(this, 2);
        // Two columns; fixed size lets the RecyclerView skip relayout when items are appended.
        rvFrame = (RecyclerView) findViewById(R.id.rv_fragment_recyclerview);
        rvFrame.setLayoutManager(mLayoutManager);
        rvFrame.setHasFixedSize(true);

        rvFrame.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //스크롤이 변화되면 발생되는 이벤트
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                //현재 리스트에 보여지는 최대 positon
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                //데이터의 총 개수
                int totalItemCount = recyclerView.getAdapter().getItemCount()-1;
                // Asks for the next page once a fully visible item falls within the last eight,
                // e.g. with 20 items totalItemCount is 19 and loading starts when position 12 or
                // later is fully visible; sendBookInfoList drops repeats while a request is
                // pending.
                if(totalItemCount > 0 && lastPosition > (totalItemCount-8)) {
                    //다음 페이지 요청
                    sendAdd();
                }
            }
        });

        // Images are loaded through Glide tied to this activity, whose memory cache finish clears.
        mBookinfoListAdapter = new BookinfoListAdapter(this, Glide.with(this), mList);
        mBookinfoListAdapter.setOnItemClickListener(new BookinfoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int viewType, int actionType, int position) {
                if(isFinishCall) return;

                // Only view type 1 is a book cell; action 0 opens details and any other action
                // plays the book's voice sample.
                if(viewType == 1) {
                    if(actionType == 0) {
                        goDetail(position);
                    } else {
                        soundPlay(mList.get(position).strSound);
                    }
                }
            }
        });
        rvFrame.setAdapter(mBookinfoListAdapter);
        //endregion

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        // The genre's extra text is shown in parentheses only for genres without tabs.
        if(!TextUtils.isEmpty(genreData.strTab)) {
            tv_title.setText(getString(R.string.popup_title, strTitle + " "));
        } else if (!TextUtils.isEmpty(genreData.strTxt)) {
            tv_title.setText(getString(R.string.popup_title, strTitle + " (" + genreData.strTxt + ") "));
        } else {
            tv_title.setText(getString(R.string.popup_title, strTitle + " "));
        }
    }
    //endregion

    //region ::::::::::::NETWORK::::::::::::
    private void sendAdd() {
        // nNextPageIndex already holds the last page sent, and sendBookInfoList adds one, so this
        // asks for the following page.
        sendBookInfoList(nNextPageIndex);
    }

    /**
     * The argument is the page already loaded; page nIndex+1 is requested, so 0 asks for page 1.
     */
    private void sendBookInfoList(int nIndex) {
        // Keeps one request at a time and stops paging after the last page or the item cap.
        if(isSend || isLastList) {
            return;
        }

        tv_nolist.setVisibility(View.GONE);
        isSend = true;
        nNextPageIndex = nIndex+1;
        pb_loading.setVisibility(View.VISIBLE);
        HttpMultiTask mTask = new HttpMultiTask(this, 1);
        mTask.setOnHttpTaskResultListener(this);
        // Sends mode, genre code, zone, page, query and current tab; onHttpResult gets the reply
        // as task id 1.
        mTask.execute(getString(R.string.url_book_list), new HttpProtocol().getBookInfoList(this, strMode, strCode, UDefine.ZONE_CODE, nNextPageIndex, strSearch, "", nTabIndex));
    }
    //endregion
    
    //region ::::::::::::DIALOG::::::::::::
    private int nDialogType;
    /**
     * Dialog kinds kept in nDialogType so onClick knows which one was confirmed.
     */
    private final int DIALOG_TIMEOUT = 1;
    private final int DIALOG_DATA_ERROR = 2;
    private final int DIALOG_DISCONNECT = 3;
    /**
     * All three kinds use the same title and a single OK button; the dialog is cancelable.
     */
    private void showUDialog(int nType) {
        if(mUDialog == null) return;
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
        }
        mUDialog.setTitle(getString(R.string.dialog_noti));
        mUDialog.setCancel(true);
        mUDialog.showDialog();
    }

    /**
     * Select value 3 on any of the three error dialogs closes the screen; other values are
     * ignored.
     */
    @Override
    public void onClick(UDialog dialog, int select) {

        switch (select) {
            case 3:
                switch (nDialogType) {
                    default:
                        break;

                    case DIALOG_TIMEOUT:
                    case DIALOG_DATA_ERROR:
                    case DIALOG_DISCONNECT:
                        finish();
                        break;
                }
                break;

            default:
                break;
        }
    }
    //endregion

    //region ::::::::::::HTTP RESULT::::::::::::
    @Override
    public void onHttpResult(int taskId, String url, byte[] data) {
        // A reply to a request made before the list was reset is dropped, and the pending
        // request for the current search and tab is sent instead.
        if(isReload) {
            // isSend is cleared first, or the resend below would be blocked by the still-set flag.
            isReload = false;
            isSend = false;
            int nOldTabIndex = nTabIndex;
            // The request uses the newest tapped tab, while nTabIndex still reflects the tab on
            // screen.
            nTabIndex = nTabSelectIndex;
            sendBookInfoList(0);
            nTabIndex = nOldTabIndex;
            return;
        }
        HttpResultData mResultData = new HttpResultData();
        // Hides the spinner for every handled reply, success or error, but not for a discarded
        // stale one.
        pb_loading.setVisibility(View.GONE);

        String strData = new String(data);
        // Replies to task 1 are Base64 text of encrypted bytes; if decoding or decryption throws,
        // strData keeps the raw text.
        if(taskId == 1) {
            try {
                byte[] decode = Base64.decode(data, Base64.DEFAULT);
                if(decode != null) strData =new String(Util.getByteDecrypt(decode));
            } catch (Exception e) {	}
        }

        try {
            // A reply that cannot be parsed is treated as a lost connection and shows the
            // disconnect dialog.
            mResultData.setData(strData);
        } catch (Exception e) {
            isSend = false;
            showUDialog(DIALOG_DISCONNECT);
            return;
        }

        // Code "0" is success; "-1100" shows the disconnect dialog, "-1200" the timeout dialog,
        // and any other code the data-error dialog.
        if(mResultData.getCode().equals("0")) {
            if(taskId == 1) {
                try {
                    JSONArray jResult = new JSONArray(strData);
                    // Pages hold 20 books, so a shorter array means the server has no more.
                    if(jResult.length() < 20) {
                        isLastList = true;
                    }

                    mBookinfoListAdapter.add(MyApplication.getInstance().setBookInfo(jResult));

                    // Stops paging at the cap, e.g. 500 for search and official lists, even if
                    // pages keep coming.
                    if(mBookinfoListAdapter.getItemCount() >= genreData.nMAX) isLastList = true;
                } catch (Exception e) {
                    // An unreadable body on page 1 shows the empty-list text; on a later page
                    // paging simply ends.
                    if(nNextPageIndex == 1) {
                        tv_nolist.setVisibility(View.VISIBLE);
                    } else {
                        isLastList = true;
                    }
                    // Steps the page number back so it names the last page that loaded, e.g.
                    // failed page 3 leaves 2.
                    if(nNextPageIndex > 1) nNextPageIndex--;
                }
                // Only now does the screen adopt the tapped tab, and the highlight below follows
                // it.
                nTabIndex =nTabSelectIndex;

                if(genreData.strTabs != null) {
                    for (int i = 0; i < genreData.strTabs.length; i++) {
                        lay_sub_tab[i].setSelected(nTabIndex == i);
                        tv_tab[i].setSelected(nTabIndex == i);
                    }
                }
            }
        } else if (mResultData.getCode().equals("-1100")) {
            showUDialog(DIALOG_DISCONNECT);
        } else if (mResultData.getCode().equals("-1200")) {
            showUDialog(DIALOG_TIMEOUT);
        } else {
            showUDialog(DIALOG_DATA_ERROR);
        }

        // Cleared last on every handled path so the next scroll or tab tap can send again.
        isSend = false;
    }
    //endregion

}
