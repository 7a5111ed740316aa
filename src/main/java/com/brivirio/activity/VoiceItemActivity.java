/*
 * Shows a shop screen of voice items for one book, sorted into server-defined tabs of type "S"
 * (alarm), "L" (narration) or "R" (record), each with its own list and adapter. onCreate requests
 * the shop data with request code 61. onHttpResult decodes the reply, builds the tabs and item
 * lists, selects tab 0 and queues downloads of purchased files that are not yet in the voice
 * folder. Tapping an unlocked item plays its local file if present, otherwise it streams the file
 * from the server URL. Confirming a purchase sends request 62; on success the file is downloaded
 * and setVoicePlay applies the item. itemData carries the last tapped item through the dialog,
 * HTTP, player and download callbacks.
 */
package com.brivirio.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivirio.adapter.VoiceEtcListAdapter;
import com.brivirio.data.VoiceEtcData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.MyApplication;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.UMediaPlayer;
import com.brivirio.util.Util;
import com.brivirio.view.UDialog;
import com.jijon.data.DownLoadData;
import com.jijon.task.DownloadTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for downloads, player progress, HTTP replies and dialog buttons, so every
 * callback works on this activity's shared fields.
 */
public class VoiceItemActivity extends GoogleAnalyticsActivity implements DownloadTask.OnDownloadTaskListener, UMediaPlayer.OnUMediaPlayerTimeListener, HttpMultiTask.OnHttpTaskResultListener, UDialog.UDialogClickListener
{
	private RecyclerView rvAlram, rvNarration, rvRecord;
	private VoiceEtcListAdapter mAlarmListAdapter, mNarrationListAdapter, mRecordListAdapter;
	private LinearLayout lay_tab, lay_commission;
	private RelativeLayout lay_help, lay_tab_0, lay_tab_1, lay_tab_2;
	private TextView tv_title, tv_coin, tv_lips, tv_tab_0, tv_tab_1, tv_tab_2, tv_help;
	private ProgressBar pb_loading;
	
	/**
	 * Read position from the shop reply, passed to every adapter. An item is locked while its
	 * adapter's read cid is below the item's nLevel_cid.
	 */
	private int nReadNo, nReadCid;
	/**
	 * Base URL from the reply's "url" key. Item file names are appended to it with no separator
	 * added.
	 */
	private String strDownUrl;
	
	private boolean isCommission;
	
	private DownloadTask downTask;
	private String strBookID;
	private String strName;
	private UDialog mUDialog;
	/**
	 * Type of the dialog shown last, so onClick knows which action a button press belongs to.
	 */
	private int nDialogType;
	private final int DIALOG_TIMEOUT = 1;
	private final int DIALOG_DATA_ERROR = 2;
	private final int DIALOG_DISCONNECT = 3;
	private final int DIALOG_LIPS_SHORTAGE = 4;
	private final int DIALOG_ALRAM_BUY = 5;
	private final int DIALOG_NARRATION_BUY = 6;
	/**
	 * Tab definitions in server order; index i drives tab header view i and tab type lookups.
	 */
	private List<TabData> mTab = new ArrayList<TabData>();
	/**
	 * These list fields are replaced, not refilled, when the shop reply arrives. The click
	 * listeners read the fields, so they index the newest lists.
	 */
	private List<VoiceEtcData> mAlarmList = new ArrayList<VoiceEtcData>();
	private List<VoiceEtcData> mNarrationList = new ArrayList<VoiceEtcData>();
	private List<VoiceEtcData> mRecordList = new ArrayList<VoiceEtcData>();
	private UMediaPlayer mVoicePlayer;
	/**
	 * Item tapped last, or null before any tap. Read by the buy dialogs, the purchase request, the
	 * preview cutoff and the post-download handling.
	 */
	private VoiceEtcData itemData;
	private Toast mToast = null;
	/**
	 * Starts at -1 so the first setTab(0) is never skipped as a repeat selection.
	 */
	private int nTabIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created first because later error paths show this dialog.
		mUDialog = new UDialog(this, true);
		mUDialog.setUDialogClickListener(this);
		
		mVoicePlayer = new UMediaPlayer(this);
		mVoicePlayer.setOnUMediaPlayerTimeListener(this);
		
		Bundle mbundle = getIntent().getExtras();
		if (mbundle != null)
		{
			strBookID = mbundle.getString(getString(R.string.extra_bookid));
			strName = mbundle.getString(getString(R.string.extra_cter_name));
			
			// Without a book id there is nothing to request, so the screen closes before any
			// layout is built.
			if (TextUtils.isEmpty(strBookID))
			{
				finish();
				return;
			}
		}
		setContentView(R.layout.activity_voice);
		initDisplay();
		
		// Closes the screen when isCheckPremissions returns true; otherwise starts loading the
		// shop data.
		if (isCheckPremissions())
		{
			finish();
		}
		else
		{
			sendInit();
		}
	}
	
	@Override
	public void finish()
	{
		// Releases the player and nulls it, so delayed play runnables posted by soundplay see null
		// and do nothing.
		if (mVoicePlayer != null)
		{
			mVoicePlayer.stop();
			mVoicePlayer.destory();
			mVoicePlayer = null;
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// Cancels a pending toast so it does not stay on screen after the activity is gone.
		if (mToast != null)
		{
			mToast.cancel();
			mToast = null;
		}
		super.onDestroy();
	}
	
	private void initDisplay()
	{
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		
		rvAlram = (RecyclerView) findViewById(R.id.rv_alram);
		// A span count of 1 makes each grid a single-column list.
		rvAlram.setLayoutManager(new GridLayoutManager(this, 1));
		rvAlram.setHasFixedSize(true);
		
		rvNarration = (RecyclerView) findViewById(R.id.rv_narration);
		rvNarration.setLayoutManager(new GridLayoutManager(this, 1));
		rvNarration.setHasFixedSize(true);
		
		rvRecord = (RecyclerView) findViewById(R.id.rv_record);
		rvRecord.setLayoutManager(new GridLayoutManager(this, 1));
		rvRecord.setHasFixedSize(true);

		lay_commission = (LinearLayout) findViewById(R.id.lay_commission);
		// Commission, help and tab bar stay hidden until the shop reply decides. INVISIBLE keeps
		// the tab bar's space in the layout.
		lay_commission.setVisibility(View.GONE);
		
		lay_help = (RelativeLayout) findViewById(R.id.lay_help);
		lay_help.setVisibility(View.GONE);
		
		lay_tab = (LinearLayout) findViewById(R.id.lay_tab);
		lay_tab.setVisibility(View.INVISIBLE);
		
		lay_tab_0 = (RelativeLayout) findViewById(R.id.lay_tab_0);
		lay_tab_1 = (RelativeLayout) findViewById(R.id.lay_tab_1);
		lay_tab_2 = (RelativeLayout) findViewById(R.id.lay_tab_2);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		tv_lips = (TextView) findViewById(R.id.tv_sms);
		tv_tab_0 = (TextView) findViewById(R.id.tv_tab_0);
		tv_tab_1 = (TextView) findViewById(R.id.tv_tab_1);
		tv_tab_2 = (TextView) findViewById(R.id.tv_tab_2);
		tv_help = (TextView) findViewById(R.id.tv_help);
		
		// Displayed balance is paid plus free amount; for example 10 coins and 5 free coins show
		// "15".
		tv_coin.setText("" + (UDefine.USER_COIN + UDefine.USER_FREE_COIN));
		tv_lips.setText("" + (UDefine.USER_LIPS + UDefine.USER_FREE_LIPS));
		
		mAlarmListAdapter = new VoiceEtcListAdapter(this, mAlarmList);
		rvAlram.setAdapter(mAlarmListAdapter);
		mAlarmListAdapter.setOnItemClickListener(new VoiceEtcListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int nType, int nPos)
			{
				itemData = mAlarmList.get(nPos);
				// Lock check: with a read cid of 3 and an item nLevel_cid of 5, the item is locked
				// and the toast names the item's nLevel.
				if (mAlarmListAdapter.getReadCid() < itemData.nLevel_cid)
				{
					showToast(getString(R.string.etc_lock_help, itemData.nLevel));
				}
				else
				{
					// nType 0 plays a preview; any other value selects the item as the alarm
					// sound.
					if (nType == 0)
					{
						File voiceFile = new File(UDefine.VOICE_PATH(VoiceItemActivity.this), itemData.strFileName);
						if (voiceFile.exists())
						{
							soundplay(UDefine.VOICE_PATH(VoiceItemActivity.this) + itemData.strFileName);
						}
						else
						{
							soundplay(strDownUrl + itemData.strFileName);
						}
					}
					else
					{
						
						// The preference key is the pref_sms_alram string plus the book id, so
						// each book keeps one alarm file. Tapping the selected purchased file
						// clears it, tapping another purchased file replaces it, and an
						// unpurchased file opens the buy dialog.
						if (UPreferences.getString(VoiceItemActivity.this, getString(R.string.pref_sms_alram) + itemData.nBid).equals(itemData.strFileName) && itemData.isCharge)
						{
							UPreferences.setString(VoiceItemActivity.this, getString(R.string.pref_sms_alram) + itemData.nBid, "");
							// Redraws the rows so the new selection shows.
							mAlarmListAdapter.notifyDataSetChanged();
							showToastAlramOFF();
						}
						else if (itemData.isCharge)
						{
							UPreferences.setString(VoiceItemActivity.this, getString(R.string.pref_sms_alram) + itemData.nBid, itemData.strFileName);
							mAlarmListAdapter.notifyDataSetChanged();
							showToastAlramON();
						}
						else
						{
							showUDialog(DIALOG_ALRAM_BUY);
						}
					}
				}
			}
		});
		
		mNarrationListAdapter = new VoiceEtcListAdapter(this, mNarrationList);
		rvNarration.setAdapter(mNarrationListAdapter);
		mNarrationListAdapter.setOnItemClickListener(new VoiceEtcListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int nType, int nPos)
			{
				itemData = mNarrationList.get(nPos);
				if (mNarrationListAdapter.getReadCid() < itemData.nLevel_cid)
				{
					showToast(getString(R.string.etc_lock_help, itemData.nLevel));
				}
				else
				{
					// Narration taps always play, whether or not the item is bought. onPlayerTime
					// cuts unbought items after the preview.
					File voiceFile = new File(UDefine.VOICE_PATH(VoiceItemActivity.this), itemData.strFileName);
					if (voiceFile.exists())
					{
						soundplay(UDefine.VOICE_PATH(VoiceItemActivity.this) + itemData.strFileName);
					}
					else
					{
						soundplay(strDownUrl + itemData.strFileName);
					}
				}
			}
		});
		
		mRecordListAdapter = new VoiceEtcListAdapter(this, mRecordList);
		rvRecord.setAdapter(mRecordListAdapter);
		mRecordListAdapter.setOnItemClickListener(new VoiceEtcListAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(int nType, int nPos)
			{
				itemData = mRecordList.get(nPos);
				if (mRecordListAdapter.getReadCid() < itemData.nLevel_cid)
				{
					showToast(getString(R.string.etc_lock_help, itemData.nLevel));
				}
				else
				{
					// Record items follow the same play path as narration.
					File voiceFile = new File(UDefine.VOICE_PATH(VoiceItemActivity.this), itemData.strFileName);
					if (voiceFile.exists())
					{
						soundplay(UDefine.VOICE_PATH(VoiceItemActivity.this) + itemData.strFileName);
					}
					else
					{
						soundplay(strDownUrl + itemData.strFileName);
					}
				}
			}
		});
	}
	
	private void showToastAlramON()
	{
		showToast(getString(R.string.option_sms_sound) + "  " + getString(R.string.option_on));
	}
	
	private void showToastAlramOFF()
	{
		showToast(getString(R.string.option_sms_sound) + "  " + getString(R.string.option_off));
	}
	
	private void showToast(String msg)
	{
		// Cancels the previous toast so rapid taps replace the message instead of queuing it.
		if (mToast != null)
		{
			mToast.cancel();
		}
		mToast = Util.showCustomToast(this, msg, Toast.LENGTH_SHORT, false);
		// Util.showCustomToast can return null, which is checked before show.
		if (mToast != null)
		{
			mToast.show();
		}
	}
	
	private void soundplay(final String path)
	{
		// When the app sound value is 0, shows the system volume UI for the music stream without
		// changing the level and warns the user. Playback still goes ahead.
		if (MyApplication.getInstance().getSoundValue(this) == 0)
		{
			AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			showToast(getString(R.string.toast_sound_mute));
		}
		
		// Plays after 50 ms. The null check covers finish releasing the player in the meantime.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (mVoicePlayer != null)
				{
					mVoicePlayer.play(path, false);
				}
			}
		}, 50);
	}
	
	private void setTab(int nIndex)
	{
		// Selecting the tab that is already current does nothing, so playback keeps running.
		if (nTabIndex != nIndex)
		{
			nTabIndex = nIndex;

			lay_tab_0.setSelected(nIndex == 0 ? true : false);
			lay_tab_1.setSelected(nIndex == 1 ? true : false);
			lay_tab_2.setSelected(nIndex == 2 ? true : false);
			
			// The visible list is chosen by the tab's type, not its index. An empty or unknown
			// type leaves the list visibility unchanged.
			String strType = getTabType(nIndex);
			if (strType.equals("S"))
			{
				rvAlram.setVisibility(View.VISIBLE);
				rvNarration.setVisibility(View.GONE);
				rvRecord.setVisibility(View.GONE);
			}
			else if (strType.equals("L"))
			{
				rvAlram.setVisibility(View.GONE);
				rvNarration.setVisibility(View.VISIBLE);
				rvRecord.setVisibility(View.GONE);
			}
			else if (strType.equals("R"))
			{
				rvAlram.setVisibility(View.GONE);
				rvNarration.setVisibility(View.GONE);
				rvRecord.setVisibility(View.VISIBLE);
			}
			
			String strHelp = getTabHelp(nIndex);
			tv_help.setText(strHelp);
			// The help bar appears only when the tab has help text.
			if (TextUtils.isEmpty(strHelp))
			{
				lay_help.setVisibility(View.GONE);
			}
			else
			{
				lay_help.setVisibility(View.VISIBLE);
			}
			
			// Any tab change stops playback of the previous tab's item.
			if (mVoicePlayer != null)
			{
				mVoicePlayer.stop();
			}
		}
	}
	
	/**
	 * Appends to mTab. An entry that cannot be read as an object is skipped.
	 */
	private void setTabData(JSONArray json)
	{
		if (json != null)
		{
			for (int i = 0; i < json.length(); i++)
			{
				TabData one = new TabData();
				try
				{
					one.setData(json.getJSONObject(i));
				}
				catch (JSONException e)
				{
					one = null;
				}
				if (one != null)
				{
					mTab.add(one);
				}
			}
		}
	}
	
	/**
	 * Returns "" for an out-of-range index or an empty type, so callers can call equals on the
	 * result without a null check.
	 */
	private String getTabType(int nIndex)
	{
		if (mTab.size() > nIndex)
		{
			String strType = mTab.get(nIndex).strType;
			if (!TextUtils.isEmpty(strType))
			{
				return strType;
			}
		}
		return "";
	}
	
	private String getTabHelp(int nIndex)
	{
		if (mTab.size() > nIndex)
		{
			String strType = mTab.get(nIndex).strHelp;
			if (!TextUtils.isEmpty(strType))
			{
				return strType;
			}
		}
		return "";
	}
	
	/**
	 * Falls back to strDefault when the index is out of range or the title is empty.
	 */
	private String getTabTitle(int nIndex, String strDefault)
	{
		String strTitle = strDefault;
		if (mTab.size() > nIndex)
		{
			String strTabTitle = mTab.get(nIndex).strTitle;
			if (!TextUtils.isEmpty(strTabTitle))
			{
				strTitle = strTabTitle;
			}
		}
		return strTitle;
	}
	
	private class TabData
	{
		public String strTitle;
		public String strType;
		public String strHelp;
		
		/**
		 * Missing keys become "" through the UJson defaults.
		 */
		public void setData(JSONObject json)
		{
			strTitle = UJson.getString(json, "tab", "");
			strType = UJson.getString(json, "type", "");
			strHelp = UJson.getString(json, "help", "");
		}
	}
	
	/**
	 * Always returns a new list. A null array gives an empty list, and unreadable entries are
	 * skipped.
	 */
	private List<VoiceEtcData> setVoiceEtc(JSONArray json)
	{
		List<VoiceEtcData> tlist = new ArrayList<VoiceEtcData>();
		if (json != null)
		{
			for (int i = 0; i < json.length(); i++)
			{
				VoiceEtcData one = new VoiceEtcData();
				try
				{
					one.setData(json.getJSONObject(i));
				}
				catch (JSONException e)
				{
					one = null;
				}
				if (one != null)
				{
					tlist.add(one);
				}
			}
		}
		return tlist;
	}
	
	private void sendInit()
	{
		// The spinner stays up until onHttpResult hides it.
		pb_loading.setVisibility(View.VISIBLE);
		// Request code 61 marks the shop-list reply in onHttpResult.
		HttpMultiTask task = new HttpMultiTask(this, 61);
		task.setOnHttpTaskResultListener(this);
		task.execute(getString(R.string.url_voice_shop), new HttpProtocol().getGalleryList(this, strBookID));
	}
	
	private void sendVoiceEtcReg()
	{
		pb_loading.setVisibility(View.VISIBLE);
		// Request code 62 marks the purchase reply. Needs itemData to be set, because its bid,
		// type and veid are sent.
		HttpMultiTask task = new HttpMultiTask(this, 62);
		task.setOnHttpTaskResultListener(this);
		task.execute(getString(R.string.url_voice_etc_reg), new HttpProtocol().getVoiceEtcReg(this, "" + itemData.nBid, itemData.strType, "" + itemData.nVeid));
	}
	
	/**
	 * Adds the download URL only for names containing a dot whose file is missing locally. Using
	 * Hashtable keys means a file listed in several tabs is queued once; the "down" value is never
	 * read.
	 */
	private void setDownList(Hashtable<String, String> table, String strCurrentFileName)
	{
		if (!TextUtils.isEmpty(strCurrentFileName))
		{
			int nExt = strCurrentFileName.indexOf(".");
			if (nExt > -1)
			{
				File currentImage = new File(UDefine.VOICE_PATH(VoiceItemActivity.this), strCurrentFileName);
				if (!currentImage.exists())
				{
					table.put(strDownUrl + strCurrentFileName, "down");
				}
			}
		}
	}
	
	private void setVoicePlay(VoiceEtcData itemData)
	{
		// Skipped while the activity is finishing, since download callbacks can arrive late.
		if (!isFinishing())
		{
			if (itemData != null && !TextUtils.isEmpty(itemData.strFileName))
			{
				// For alarm items the purchase toggles the book's alarm selection: if the file is
				// already selected it is cleared, otherwise it becomes the selection.
				if (itemData.strType.equals("S"))
				{
					if (UPreferences.getString(this, getString(R.string.pref_sms_alram) + itemData.nBid).equals(itemData.strFileName))
					{
						UPreferences.setString(this, getString(R.string.pref_sms_alram) + itemData.nBid, "");
						showToastAlramOFF();
					}
					else
					{
						UPreferences.setString(this, getString(R.string.pref_sms_alram) + itemData.nBid, itemData.strFileName);
						showToastAlramON();
					}
					// setCharge updates the adapter's copy of the item after the purchase.
					mAlarmListAdapter.setCharge(itemData);
				}
				else if (itemData.strType.equals("R"))
				{
					mRecordListAdapter.setCharge(itemData);
					// Record and narration items play the local file, which fileSave has made sure
					// exists.
					mVoicePlayer.play(UDefine.VOICE_PATH(this) + itemData.strFileName);
				}
				else
				{
					mNarrationListAdapter.setCharge(itemData);
					mVoicePlayer.play(UDefine.VOICE_PATH(this) + itemData.strFileName);
				}
			}
		}
	}
	
	private void fileSave(VoiceEtcData itemData)
	{
		// Queues at most one download. When the file already exists, the item is applied at once.
		// Otherwise onDownloadcompleted applies it through the itemData field.
		if (itemData != null)
		{
			ArrayList<DownLoadData> lists = new ArrayList<DownLoadData>();
			try
			{
				DownLoadData item = new DownLoadData();
				item.strSaveFileName = itemData.strFileName;
				item.strSavePath = UDefine.VOICE_PATH(this);
				item.strUrl = (strDownUrl + itemData.strFileName);
				
				File currentImage = new File(item.strSavePath, item.strSaveFileName);
				if (!currentImage.exists())
				{
					lists.add(item);
				}
			}
			catch (Exception e)
			{
			}
			
			if (lists.size() > 0)
			{
				downTask = null;
				downTask = new DownloadTask(VoiceItemActivity.this, 0, lists, false);
				downTask.setOnDownloadTaskListener(VoiceItemActivity.this);
				downTask.execute();
			}
			else
			{
				pb_loading.setVisibility(View.GONE);
				setVoicePlay(itemData);
			}
		}
	}
	
	/**
	 * Collects only purchased items from the three lists, so unbought items are streamed on play
	 * rather than stored.
	 */
	private void fileDownload(List<VoiceEtcData> listAlarm, List<VoiceEtcData> listNarration, List<VoiceEtcData> listRecord)
	{
		String tempUrl;
		Hashtable<String, String> table = new Hashtable<String, String>();
		if (listAlarm != null)
		{
			for (int i = 0; i < listAlarm.size(); i++)
			{
				VoiceEtcData data = listAlarm.get(i);
				if (data.isCharge)
				{
					setDownList(table, data.strFileName);
				}
			}
		}
		if (listNarration != null)
		{
			for (int i = 0; i < listNarration.size(); i++)
			{
				VoiceEtcData data = listNarration.get(i);
				if (data.isCharge)
				{
					setDownList(table, data.strFileName);
				}
			}
		}
		if (listRecord != null)
		{
			for (int i = 0; i < listRecord.size(); i++)
			{
				VoiceEtcData data = listRecord.get(i);
				if (data.isCharge)
				{
					setDownList(table, data.strFileName);
				}
			}
		}
		
		Enumeration<String> keys = table.keys();
		ArrayList<DownLoadData> lists = new ArrayList<DownLoadData>();
		try
		{
			for (int i = 0; i < table.size(); i++)
			{
				DownLoadData item = new DownLoadData();
				tempUrl = keys.nextElement();
				
				// The save name is the text after the last "/"; for example "base/abc.mp3" gives
				// "abc.mp3".
				item.strSaveFileName = tempUrl.substring(tempUrl.lastIndexOf("/") + 1, tempUrl.length());
				item.strSavePath = UDefine.VOICE_PATH(this);
				item.strUrl = tempUrl;
				
				File currentImage = new File(item.strSavePath, item.strSaveFileName);
				if (!currentImage.exists())
				{
					lists.add(item);
				}
			}
		}
		catch (Exception e)
		{
		}
		
		// Starts a download when any URL was collected; otherwise it only hides the spinner shown
		// by onHttpResult.
		if (table.size() > 0)
		{
			downTask = null;
			downTask = new DownloadTask(VoiceItemActivity.this, 0, lists, false);
			downTask.setOnDownloadTaskListener(VoiceItemActivity.this);
			downTask.execute();
		}
		else
		{
			pb_loading.setVisibility(View.GONE);
		}
	}
	
	public void onClicked(View v)
	{
		// Dispatches by the view's tag string. A view without a tag does nothing.
		String strTag = (String) v.getTag();
		if (!TextUtils.isEmpty(strTag))
		{
			if (strTag.equals("FINISH"))
			{
				finish();
			}
			else if (strTag.equals("TAB0"))
			{
				setTab(0);
			}
			else if (strTag.equals("TAB1"))
			{
				setTab(1);
			}
			else if (strTag.equals("TAB2"))
			{
				setTab(2);
			}
			else if (strTag.equals("COMMISSION"))
			{
				Intent mIntent = new Intent(this, GoodFragmentActivity.class);
				mIntent.putExtra(getString(R.string.extra_bookid), strBookID);
				mIntent.putExtra(getString(R.string.extra_cter_name), strName);
				startActivity(mIntent);
			}
		}
	}
	
	private void showUDialog(int nType)
	{
		// Remembered so that onClick can act on the button press for this dialog.
		nDialogType = nType;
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
			case DIALOG_DISCONNECT:
				mUDialog.setText(getString(R.string.dialog_disconnect));
				mUDialog.setButton(getString(R.string.dialog_btn_ok));
				break;
			case DIALOG_LIPS_SHORTAGE:
				mUDialog.setText(getString(R.string.dialog_lips_shortage));
				mUDialog.setButton(getString(R.string.dialog_btn_close), getString(R.string.btn_buy_popup));
				break;
			case DIALOG_ALRAM_BUY:
				mUDialog.setText(getString(R.string.dialog_alram_buy));
				// The buy dialogs show itemData.nLips as the price, so itemData must be set before
				// they open.
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_voice_buy, itemData.nLips));
				break;
			case DIALOG_NARRATION_BUY:
				mUDialog.setText(getString(R.string.dialog_narration_buy));
				mUDialog.setButton(getString(R.string.dialog_btn_cencel), getString(R.string.btn_voice_buy, itemData.nLips));
				break;
		}
		// Title and cancel setting are shared by every dialog type.
		mUDialog.setTitle(getString(R.string.dialog_noti));
		mUDialog.setCancel(true);
		mUDialog.showDialog();
	}
	
	@Override
	public void onClick(UDialog mDialog, int nButtonID)
	{
		// Button 3 closes the screen only after the timeout, data error or disconnect dialogs.
		if (nButtonID == 3)
		{
			if (nDialogType == DIALOG_TIMEOUT || nDialogType == DIALOG_DATA_ERROR || nDialogType == DIALOG_DISCONNECT)
			{
				finish();
			}
		}
		else if (nButtonID == 2)
		{
			// Button 2 opens the payment screen after a lips shortage, or sends the purchase
			// request for the item shown in a buy dialog.
			if (nDialogType == DIALOG_LIPS_SHORTAGE)
			{
				Intent intent = new Intent(this, PaymentActivity.class);
				intent.putExtra(getString(R.string.extra_payment_startapp), false);
				startActivity(intent);
				overridePendingTransition(R.anim.ani_popup_in, 0);
			}
			else if (nDialogType == DIALOG_ALRAM_BUY || nDialogType == DIALOG_NARRATION_BUY)
			{
				sendVoiceEtcReg();
			}
		}
	}
	
	@Override
	public void onPlayerTime(UMediaPlayer player, int nTime)
	{
		// Preview cutoff: "L" items stop once nTime passes 5000. "R" items stop once it passes
		// nSec times 200; for example, nSec 10 gives 2000. Because && binds tighter than ||, each
		// limit applies only to its own type, and "S" items are never cut.
		if (mVoicePlayer.isPlaying())
		{
			if (!itemData.isCharge)
			{
				// Unpurchased items only play a limited preview
				if ((itemData.strType.equals("L") && nTime > 5000) || itemData.strType.equals("R") && nTime > (itemData.nSec * 200))
				{
					mVoicePlayer.stop();
					showUDialog(DIALOG_NARRATION_BUY);
				}
			}
		}
	}
	
	@Override
	public void onDownloadcompleted()
	{
		// Serves both the initial batch and single purchase downloads. setVoicePlay runs with
		// whatever itemData holds and does nothing while it is null.
		pb_loading.setVisibility(View.GONE);
		setVoicePlay(itemData);
	}
	
	@Override
	public void onHttpResult(int requestCode, String url, byte[] response)
	{
		// The raw bytes are first read as text. For requests 61 and 62 that text is replaced by
		// the Base64-decoded, decrypted text; if decoding throws, the raw text is kept.
		pb_loading.setVisibility(View.GONE);
		HttpResultData data = new HttpResultData();
		JSONObject jsonObj;
		String strReturnData = new String(response);
		
		if (requestCode == 61 || requestCode == 62)
		{
			try
			{
				byte[] bytDecode = Base64.decode(response, Base64.DEFAULT);
				if (bytDecode != null)
				{
					strReturnData = new String(Util.getByteDecrypt(bytDecode));
				}
			}
			catch (Exception e)
			{
			}
		}
		
		try
		{
			// A reply that HttpResultData cannot parse shows the disconnect dialog.
			data.setData(strReturnData);
		}
		catch (Exception e)
		{
			showUDialog(DIALOG_DISCONNECT);
			return;
		}
		
		// Code "0" means the request succeeded. "-1100" maps to the disconnect dialog, "-1200" to
		// the timeout dialog, and any other code to the data error dialog.
		if (data.getCode().equals("0"))
		{
			if (requestCode == 61)
			{
				try
				{
					jsonObj = new JSONObject(data.getData());
					// A state other than "success" leaves the screen unchanged with no dialog.
					if (UJson.getString(jsonObj, "state", "error").equals("success"))
					{
						String title = UJson.getString(jsonObj, "title", "");
						nReadNo = UJson.getInt(jsonObj, "read_no", 0);
						nReadCid = UJson.getInt(jsonObj, "read_cid", 0);
						strDownUrl = UJson.getString(jsonObj, "url", "");
						isCommission = UJson.getString(jsonObj, "iscommission", "N").equals("Y");
						
						if (isCommission)
						{
							lay_commission.setVisibility(View.VISIBLE);
						}
						tv_title.setText(title);
						
						JSONArray jsonTab = UJson.getJSONArray(jsonObj, "tabs");
						setTabData(jsonTab);
						
						// Only the first three tabs get header views, but every tab's items are
						// built. A later tab of the same type replaces the earlier tab's list.
						for (int i = 0; i < mTab.size(); i++)
						{
							if (i == 0)
							{
								tv_tab_0.setText(getTabTitle(i, ""));
								lay_tab_0.setVisibility(View.VISIBLE);
							}
							else if (i == 1)
							{
								tv_tab_1.setText(getTabTitle(i, ""));
								lay_tab_1.setVisibility(View.VISIBLE);
							}
							else if (i == 2)
							{
								tv_tab_2.setText(getTabTitle(i, ""));
								lay_tab_2.setVisibility(View.VISIBLE);
							}
							
							TabData one = mTab.get(i);
							if (one.strType.equals("S"))
							{
								JSONObject json = jsonTab.getJSONObject(i);
								JSONArray jsonArray = UJson.getJSONArray(json, "item");
								mAlarmList = setVoiceEtc(jsonArray);
								mAlarmListAdapter.setReadData(nReadNo, nReadCid);
								mAlarmListAdapter.reload(mAlarmList);
								rvAlram.setVisibility(View.VISIBLE);
							}
							else if (one.strType.equals("L"))
							{
								JSONObject json = jsonTab.getJSONObject(i);
								JSONArray jsonArray = UJson.getJSONArray(json, "item");
								mNarrationList = setVoiceEtc(jsonArray);
								mNarrationListAdapter.setReadData(nReadNo, nReadCid);
								mNarrationListAdapter.reload(mNarrationList);
								rvNarration.setVisibility(View.VISIBLE);
							}
							else if (one.strType.equals("R"))
							{
								JSONObject json = jsonTab.getJSONObject(i);
								JSONArray jsonArray = UJson.getJSONArray(json, "item");
								mRecordList = setVoiceEtc(jsonArray);
								mRecordListAdapter.setReadData(nReadNo, nReadCid);
								mRecordListAdapter.reload(mRecordList);
								rvRecord.setVisibility(View.VISIBLE);
							}
						}
						// The tab bar shows only when there is more than one tab.
						lay_tab.setVisibility(mTab.size() > 1 ? View.VISIBLE : View.INVISIBLE);
						
						setTab(0);
						
						// Shows the spinner again because it was hidden on entry. fileDownload
						// hides it when nothing needs downloading.
						pb_loading.setVisibility(View.VISIBLE);
						fileDownload(mAlarmList, mNarrationList, mRecordList);
					}
				}
				catch (Exception e)
				{
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
			else if (requestCode == 62)
			{
				try
				{
					// Parses the decoded reply text itself rather than data.getData().
					jsonObj = new JSONObject(strReturnData);
					String state = UJson.getString(jsonObj, "state", "error");
					String type = UJson.getString(jsonObj, "type", "");
					if (state.equals("success"))
					{
						// Downloads the bought file and then applies it. The balance shown is
						// refreshed from the coin data in the same reply.
						fileSave(itemData);
						UDefine.setCoinData(jsonObj);
						tv_coin.setText("" + (UDefine.USER_COIN + UDefine.USER_FREE_COIN));
						tv_lips.setText("" + (UDefine.USER_LIPS + UDefine.USER_FREE_LIPS));
						// Alarm purchases skip this toast because setVoicePlay shows the alarm
						// on/off toast.
						if (!type.equals("S"))
						{
							showToast(getString(R.string.toast_buy_complete));
						}
					}
					else if (state.equals("short"))
					{
						showUDialog(DIALOG_LIPS_SHORTAGE);
					}
					else if (state.equals("error"))
					{
						showUDialog(DIALOG_DATA_ERROR);
					}
				}
				catch (Exception e)
				{
					showUDialog(DIALOG_DATA_ERROR);
				}
			}
		}
		else if (data.getCode().equals("-1100"))
		{
			showUDialog(DIALOG_DISCONNECT);
		}
		else if (data.getCode().equals("-1200"))
		{
			showUDialog(DIALOG_TIMEOUT);
		}
		else
		{
			showUDialog(DIALOG_DATA_ERROR);
		}
	}
	
	/**
	 * Download progress, error, count and cancel callbacks are left empty; only completion is
	 * acted on.
	 */
	@Override
	public void onDownloadSize(int size, int fileSize)
	{
	}
	
	@Override
	public void onDownloadError(int index, int errorCode)
	{
	}
	
	@Override
	public void onDownloadCount(int index, int count)
	{
	}
	
	@Override
	public void onDownloadCancel(int id)
	{
	}
}
