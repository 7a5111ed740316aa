/*
 * Shows a one-off notice popup for the NoticeData parcel passed in the intent, and closes at once
 * when the extras or that parcel are missing. Tapping the notice image sends an analytics event
 * and an HTTP log request, then picks a target screen from the link's prefix or, failing that,
 * from the notice type. Ticking the close-for-today box finishes the activity. The overridden
 * finish() then stores the current month and day under preference keys built from the notice id.
 */
package com.brivirio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.brivirio.data.NoticeData;
import com.brivirio.http.HttpProtocol;
import com.brivirio.secretlove.GoogleAnalyticsActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UGoogleAnalytics;
import com.brivirio.util.Util;
import com.bumptech.glide.Glide;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.util.HashMap;

public class NoticeActivity extends GoogleAnalyticsActivity implements HttpMultiTask.OnHttpTaskResultListener
{
	/**
	 * Looked up only when the notice is not in the foreground, so it stays null otherwise.
	 */
	private ImageView		iv_blind 	= null;
	private ImageView		iv_notice 	= null;
	private CheckBox		cb_check	= null;
	/**
	 * Stays null when the activity finishes early, which is why finish() checks cb_check before it
	 * touches this.
	 */
	private NoticeData 		mNoticeData	= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without extras there is nothing to show, so the activity closes before any view is
		// bound.
		Bundle bundle = getIntent().getExtras();
		if(bundle == null)
		{
			finish();
			return ;
		}
		
		mNoticeData = bundle.getParcelable(getString(R.string.extra_notice_data));
		// The flag is read from the key named for background. A false value makes the blind
		// overlay fully transparent below.
		boolean bForeground = bundle.getBoolean(getString(R.string.extra_notice_background));
		setContentView(R.layout.activity_notice);
		if(mNoticeData == null)
		{
			finish();
			return ;
		}
		
		if(bForeground == false)
		{
			iv_blind = (ImageView) findViewById(R.id.iv_blind);
			iv_blind.setBackgroundColor(Color.parseColor("#00000000"));
		}
		
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		
		cb_check = (CheckBox) findViewById(R.id.rcb_today_close);
		// Checking the box closes the popup right away. finish() then sees the checked state and
		// records today's date for this notice. Unchecking does nothing.
		cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bCheck) 
			{
				if(bCheck == true)
				{
					finish();
				}
			}
		});   
		
		// The image loads only for a non-empty path, so a notice without one shows the layout's
		// default image view.
		if(TextUtils.isEmpty(mNoticeData.strImage) == false)
		{
			Util.setDefaultImage(this, Glide.with(this), iv_notice, mNoticeData.strImage);
		}
		
		iv_notice.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// The label joins the notice id and title with no separator.
				UGoogleAnalytics.sendLog(mFirebaseAnalytics, "APP_NOTICE", "버튼클릭", mNoticeData.strNID+mNoticeData.strTitle);
				//로그 보내기.
				HttpMultiTask httpLogTask = new HttpMultiTask(NoticeActivity.this, 41);
				httpLogTask.setOnHttpTaskResultListener(NoticeActivity.this);
				String strNoticeUrl = getString(R.string.url_notice_log); 
				HashMap<String, String> noticeLog = new HttpProtocol().getNoticeLog(NoticeActivity.this, mNoticeData.strNID);
				httpLogTask.execute(new Object[] {strNoticeUrl, noticeLog});
				
				// Every branch, including the type-based ones, needs a non-empty link. A CHARGE
				// notice with an empty link therefore opens nothing.
				if(TextUtils.isEmpty(mNoticeData.strLink) == false)
				{
					Intent nIntent = null;
					boolean bGo = true;
					
					// Full URLs are tested first, so a URL that happens to start with one of the
					// prefixes below still opens in the web screen.
					if(UUtil.isUrl(mNoticeData.strLink) == true)
					{
						nIntent = new Intent(NoticeActivity.this, WebFragmentActivity.class);
						nIntent.putExtra(getString(R.string.extra_start_url), mNoticeData.strLink);
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.link)) == 0)
					{
						// indexOf(...) == 0 acts as a starts-with test. replaceAll treats the
						// prefix as a regular expression and strips every match, and what is left
						// is used as the id.
						String strCID = mNoticeData.strLink.replaceAll(getString(R.string.link), "");
						nIntent = new Intent(NoticeActivity.this, DetailTextActivity.class);
						nIntent.putExtra(getString(R.string.extra_bookid), strCID);
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.booklink)) == 0)
					{
						// The branches are tested in order, so if one prefix starts with another,
						// the one listed earlier wins.
						String strCID = mNoticeData.strLink.replaceAll(getString(R.string.booklink), "");
						nIntent = new Intent(NoticeActivity.this, BookDetailActivity.class);
						nIntent.putExtra(getString(R.string.extra_bookid), strCID);
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.genrelink)) == 0)
					{
						String strGCode = mNoticeData.strLink.replaceAll(getString(R.string.genrelink), "");
						nIntent = new Intent(NoticeActivity.this, BookListActivity.class);
						nIntent.putExtra(getString(R.string.extra_genre_mode), "genre");
						nIntent.putExtra(getString(R.string.extra_genre_code), strGCode);
						nIntent.putExtra(getString(R.string.extra_genre_title), mNoticeData.strTitle);
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.gachalink)) == 0)
					{
						String strCID = mNoticeData.strLink.replaceAll(getString(R.string.gachalink), "");
						nIntent = new Intent(NoticeActivity.this, BookDetailActivity.class);
						nIntent.putExtra(getString(R.string.extra_bookid), strCID);
						nIntent.putExtra(getString(R.string.extra_book_sub), getString(R.string.gachalink));
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.authorlink)) == 0)
					{
						//작가 링크
						String strCID = mNoticeData.strLink.replaceAll(getString(R.string.authorlink), "");
						// Gacha and author links both open the book detail screen. They differ
						// only in the extra_book_sub value, which is the prefix string itself.
						nIntent = new Intent(NoticeActivity.this, BookDetailActivity.class);
						nIntent.putExtra(getString(R.string.extra_bookid), strCID);
						nIntent.putExtra(getString(R.string.extra_book_sub), getString(R.string.authorlink) );
					}
					else if(mNoticeData.strLink.indexOf(getString(R.string.smslink)) == 0) 
					{
						// Opens the chat view with fixed starting values: activity type 100,
						// chapter "0", page "0", empty reply, and SMS use "Y".
						String strCID = mNoticeData.strLink.replaceAll(getString(R.string.smslink), "");
						nIntent = new Intent(NoticeActivity.this, SmsFragmentActivity.class);
						nIntent.putExtra(getString(R.string.extra_activity_type), 100);
						nIntent.putExtra(getString(R.string.extra_bookid), strCID);
						nIntent.putExtra(getString(R.string.extra_chapterid), "0");
						nIntent.putExtra(getString(R.string.extra_cur_page), "0");
						nIntent.putExtra(getString(R.string.extra_cter_name), mNoticeData.strTitle);
						nIntent.putExtra(getString(R.string.extra_sms_reply), "");
						nIntent.putExtra(getString(R.string.extra_sms_use), "Y");
						nIntent.putExtra(getString(R.string.extra_sms_type), SmsFragmentActivity.SMS_CHATTING);
					}
					else if(mNoticeData.strType.equals("HISTORY") == true)
					{
						// The type-based branches are reached only when the link matched neither a
						// URL nor any prefix.
						nIntent = new Intent(NoticeActivity.this, MenuDetailActivity.class);
						nIntent.putExtra(getString(R.string.extra_menu_type), mNoticeData.strType);
					}
					else if(mNoticeData.strType.equals("FREE_CHARGE") == true)
					{
						nIntent = new Intent(NoticeActivity.this, PaymentActivity.class);
						nIntent.putExtra(getString(R.string.extra_payment_mode), 1);
					}
					else if(mNoticeData.strType.equals("CHARGE") == true)
					{
						nIntent = new Intent(NoticeActivity.this, PaymentActivity.class);
					}
					else if(mNoticeData.strType.equals("TOTALGACHA") == true)
					{
						nIntent = new Intent(NoticeActivity.this, AllCardListActivity.class);
					}
					else if(mNoticeData.strType.equals("MARKET") == true)
					{
						//앱 실행, 상세페이지.
						nIntent = getPackageManager().getLaunchIntentForPackage(mNoticeData.strLink);
						// For MARKET the link is treated as a package name: the app is launched if
						// it is installed, otherwise a view intent opens the market link for that
						// package.
						if(nIntent == null)
						{
							nIntent = new Intent(Intent.ACTION_VIEW);
							nIntent.setData(Uri.parse(getString(R.string.marketlink) + mNoticeData.strLink));
						}
					}
					else
					{
						// An unknown type leaves nIntent null. Clearing bGo keeps startActivity
						// from getting a null intent.
						bGo = false;
					}
					
					if(bGo)
					{
						startActivity(nIntent);
						overridePendingTransition(R.anim.ani_popup_in, 0);
					}
				}
			}
		});
		
		// When the inherited check returns true, the popup closes right after setup.
		if(isCheckPremissions() == true)
		{
			finish();
		}
	}
	
	@Override
	public void finish()
	{
		// The close-for-today dates are written after the parent finish. The cb_check null test
		// skips this on the early finishes in onCreate, where mNoticeData may also be null.
		super.finish();
		
		if(cb_check != null && cb_check.isChecked())
		{
			// The notice id is formatted into both keys, so each notice keeps its own month and
			// day pair.
			UPreferences.setInt(this, getString(R.string.pref_today_close_month, mNoticeData.strNID), UUtil.getMonth(this));
			UPreferences.setInt(this, getString(R.string.pref_today_close_day, mNoticeData.strNID), UUtil.getDay(this));
		}
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	/**
	 * The response of the click log request is discarded.
	 */
	@Override
	public void onHttpResult(int nRequestCode, String strURL, byte oRec[]) {
		
	}
	
	public void onClicked(View v)
	{
		// Only a view whose tag is the string "FINISH" closes the popup. Views with no tag or
		// another tag are ignored.
		String strTag = (String) v.getTag();
		if(strTag != null)
		{
			if(strTag.equals("FINISH") == true)
			{
				finish();
			}
		}		
	}
}
