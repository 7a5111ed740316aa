/*
 * Handles GCM registration and incoming push messages. On registration it stores the id, runs
 * GCMTask and posts the id to the push URL. onMessage parses the JSON "msg" extra into shared
 * fields and sorts the message into sms, episode, tel or EMPTY. From there it sends a broadcast,
 * launches DownloadActivity, or queues a notification. A queued notification passes through a
 * DelayTask and possibly an async image download before showNotification runs. Because later
 * messages overwrite the shared fields, snapshot and restore, together with the pending queue and
 * locks on the service, give each of those callbacks its own message's values.
 */
package com.brivirio.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Vibrator;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.brivirio.activity.DownloadActivity;
import com.brivirio.http.HttpProtocol;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.secretlove.R;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.google.android.gcm.GCMBaseIntentService;
import com.jijon.task.DelayTask;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UImageDrawable;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import org.json.JSONObject;

import java.util.LinkedList;
import java.util.Queue;

public class GCMIntentService extends GCMBaseIntentService implements DelayTask.OnDelayTaskListener{
	private final String TAG = GCMIntentService.class.getSimpleName();
	/**
	 * Title, text, summary and image of the notification being prepared. Each onMessage clears
	 * them first, so a message without a title never reuses an earlier one.
	 */
	private String strNotiType = "";
	private String strNotiTitle = "";
	private String strNotiTxt = "";
	private String strNotisTxt = "";
	private String strNotiImg = "";
	
	/**
	 * Message kind of the most recent onMessage. The delayed and async callbacks restore this and the
	 * other fields to the values of their own message before reading them.
	 */
	private int type;
	/**
	 * Snapshots of messages waiting for a notification. onMessage adds them and onDelayComplte
	 * takes them back in first-in, first-out order.
	 */
	private final Queue<Object[]> pending = new LinkedList<Object[]>();
	/**
	 * Message kinds stored in type. EMPTY covers a missing or unknown "type", and the checks for
	 * type == 0 below mean EMPTY.
	 */
	public static final int EMPTY   = 0;
	public static final int SMS     = 1;
	public static final int EPISODE = 2;
	public static final int TEL     = 3;
	
	/**
	 * These are not cleared per message. Each branch that later reads them sets them first, except
	 * strSoundUrl, which only TEL messages read.
	 */
	private String strBookID = "";
	private String strName = "";
	private String strSoundUrl = "";
	/**
	 * Context from the latest onMessage. The delayed and image callbacks use it, and it is not
	 * part of a snapshot.
	 */
	private Context context;
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; 
	/**
	 * Top activity captured for SMS messages and carried in snapshots. showNotification reads it
	 * only for SMS.
	 */
	private ComponentName name;
	
	public GCMIntentService(){
		// The base service uses the sender id given here.
		super(GCMIntentService.SENDER_ID);
	}
	
	/**
	 * Posts the registration id built by HttpProtocol.setPushId to the url_push address. The reply
	 * is only printed to standard error.
	 */
	private void sendDevice(String regId) {
		HttpMultiTask mHttpMultiTask = new HttpMultiTask(this, 5); 
		mHttpMultiTask.setOnHttpTaskResultListener(new HttpMultiTask.OnHttpTaskResultListener() {

			@Override
			public void onHttpResult(int type, String url, byte[] resultData) {
				System.err.println("GCMIntentService :  " + new String(resultData));
			}
		});
		mHttpMultiTask.execute( UUtil.getString(this, R.string.url_push), new HttpProtocol().setPushId(this, regId, ""));
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		UDebug.debug(TAG, "onRegistered : " + registrationId);  
		UPreferences.setString(context, getString(R.string.pref_register_id), registrationId);
		new GCMTask(context).execute(registrationId);
		sendDevice(registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		UDebug.debug(TAG, "onUnregistered : " + registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		UDebug.debug(TAG, "Error : " + errorId);
	}                 
	
	@Override
	protected synchronized void onMessage(Context context, Intent intent) {
		System.err.println("onMessage ");
		this.context = context;
		strNotiType = "";
		strNotiTitle = "";
		strNotiTxt = "";
		strNotisTxt = "";
		strNotiImg = "";
		try {
			// A missing extra or invalid JSON throws here and reaches the catch below, which logs
			// and returns without any notification.
			String strData = intent.getExtras().getString("msg");
			JSONObject json = new JSONObject(strData);
			strNotiType = UJson.getString(json, "type", "");
			
			type = EMPTY;
			if(strNotiType.equals("sms"))		  type = SMS;
			else if(strNotiType.equals("episode")) type = EPISODE;
			else if(strNotiType.equals("tel"))     type = TEL;
			
			// The SMS title comes from a resource string, and the text is formatted with the
			// sender name from the message.
			if(type == SMS){
				strNotiTitle = getString(R.string.push_sms);
				strName = UJson.getString(json, "name", "");
				strNotiTxt = getString(R.string.sms_push_title, strName);
				strNotiImg = UJson.getString(json, "image", "");
				strBookID  = UJson.getString(json, "bid", "");
			} else if(type == TEL){
				// TEL messages set no notification title, so no notification is ever queued for
				// them.
				strName = UJson.getString(json, "name", "");
				strBookID  = UJson.getString(json, "bid", "");
				strSoundUrl = UJson.getString(json, "sound", "");
			} else {
				// This branch handles EPISODE and EMPTY messages.
				strNotiTitle = UJson.getString(json, "ntitle", "");
				strNotiTxt   = UJson.getString(json, "ntxt", "");
				strNotisTxt  = UJson.getString(json, "nstxt", "");
				strNotiImg   = UJson.getString(json, "nimg", "");
				String strPTitle = UJson.getString(json, "ptitle", "");
				String strPTxt   = UJson.getString(json, "ptxt", "");
				String strPImg   = UJson.getString(json, "pimg", "");
				String strPLink  = UJson.getString(json, "link", "");
				// replaceAll treats the booklink resource string as a regular expression and
				// strips every match from the link to get the book id.
				strBookID        = strPLink.replaceAll(getString(R.string.booklink), "");				

				// The key is pref_book_history plus the book id as an integer, and it defaults to
				// true. When it is false the message is dropped entirely, before any popup
				// preferences are written.
				boolean isHistory = UPreferences.getBoolean(this, getString(R.string.pref_book_history)+UUtil.getInteger(strBookID) ,true);
				if(!isHistory) return;
				// Only EMPTY messages write popup preferences. The link is always stored. The
				// flag, title and content are stored only when ptitle is non-empty, and the image
				// only when it is a URL to an image file; otherwise the earlier image value stays.
				if(type!=EPISODE){
					UPreferences.setString(context, getString(R.string.pref_push_popup_link), strPLink);
					if(strPTitle.length() > 0){
						UPreferences.setBoolean(context, getString(R.string.pref_push_popup), true);
						UPreferences.setString(context, getString(R.string.pref_push_popup_title), strPTitle);
						UPreferences.setString(context, getString(R.string.pref_push_popup_content), strPTxt);
						if(UUtil.isUrl(strPImg) && UUtil.isImageFile(strPImg))
							UPreferences.setString(context, getString(R.string.pref_push_popup_image), strPImg);
					}
				}
			}
		} catch (Exception e ) 	{
			UDebug.debug(TAG, "[gcm]" + e.toString());
			return;
		}
		
		// When true, no notification is queued for this message.
		boolean showFlag = false;	
		
	    // The SMS broadcast is always sent. The notification is skipped only when
	    // SmsFragmentActivity is on top and the book is UDefine.SMS_BOOK_ID. With no task of the
	    // app running, there is no top activity (null).
	    if(type == SMS) {
	    	name = Util.getTopActivity(context);
	    	if(name != null && name.getClassName().equals("com.brivirio.activity.SmsFragmentActivity") && strBookID.equals(UDefine.SMS_BOOK_ID)){
	    		showFlag = true;	
	    	}
	    	Intent i = new Intent(UUtil.getString(this, R.string.action_sms_add));
			i.putExtra(getString(R.string.extra_bookid), strBookID);
			sendBroadcast(i);
	    } else if(type == TEL){
	    	// Only with a valid sound URL does it launch DownloadActivity with activity type 500
	    	// as a new task, which is needed when starting from a service context, and vibrate.
	    	// showFlag is set either way, so TEL never notifies.
	    	if(!TextUtils.isEmpty(strSoundUrl)  && UUtil.isUrl(strSoundUrl)){
		    	Intent downloadIntent = new Intent(context,DownloadActivity.class);
		    	downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	downloadIntent.putExtra(getString(R.string.extra_activity_type), 500);
				downloadIntent.putExtra(getString(R.string.extra_bookid),strBookID);
				downloadIntent.putExtra(getString(R.string.extra_cter_name),strName);
				downloadIntent.putExtra(getString(R.string.extra_sound_url), strSoundUrl);
				context.startActivity(downloadIntent);
				Vibrator vide = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
				vide.vibrate(1000);
	    	}
	    	showFlag = true;
	    }
	    
		// A notification needs a non-empty title. The current values are snapshotted into pending
		// before DelayTask starts, so onDelayComplte can restore them even if another message
		// arrives in between.
		if(!showFlag &&  strNotiTitle.length() > 0){
			pending.add(snapshot());
			new DelayTask(this).execute(EMPTY,100);	
		}
	}
	
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		super.onDeletedMessages(context, total);
	}

	/**
	 * With an empty image URL it shows the notification at once without an image. Otherwise it
	 * shows it when the download finishes or fails.
	 */
	public void setNotification(final Context context, final String title, final String text, final String summaryText,
			String imageUrl) {
	
		if(imageUrl.length() > 0 ){ 
			// The snapshot is taken now because the download finishes on a later callback, after
			// other messages may have changed the fields.
			final Object[] s = snapshot();
			UImageDrawable loader = new UImageDrawable(this);
			loader.setOnImageDownloadListener(new UImageDrawable.OnImageDownCompleteListener() {
				
				@Override
				public void onCompleted(Bitmap bm) {
					// Locks the service and restores this message's fields before showNotification
					// reads type, strBookID, strName and name. EMPTY keeps the full bitmap for the
					// big-picture style, while other types scale it to 76 by 76 dp.
					synchronized (GCMIntentService.this) {
					restore(s);
					if(type == 0 ){
						showNotification(context, title, text, summaryText,bm, RemoteStartActivity.class);
					} else {
						showNotification(context, title, text, summaryText, 
								Bitmap.createScaledBitmap(bm, UUtil.getDptoPx(GCMIntentService.this.context, 76), UUtil.getDptoPx(GCMIntentService.this.context, 76), true), RemoteStartActivity.class);	
					}
					}
				}
				
				@Override
				public void onError() {
					synchronized (GCMIntentService.this) {
					restore(s);
					// If the download fails, SMS falls back to the bundled SMS icon and other
					// types have no large icon.
					if(type == SMS){
						showNotification(context, title, text, summaryText, 
								BitmapFactory.decodeResource(GCMIntentService.this.context .getResources(), R.drawable.icon_viewer_sms_new),RemoteStartActivity.class);
					} else {
						showNotification(context, title, text, summaryText, null, RemoteStartActivity.class);	
					}
					}
				}
			});
			loader.loadImage(imageUrl);	
		} else {
			showNotification(context, title, text, summaryText, null,RemoteStartActivity.class);	
		}
	}
	
	protected void showNotification(Context context, String title, String message,String summary, Bitmap bm,Class<?> activityClass) {
		if(type == SMS){
			// A stored value of 2 blocks notifications of this kind. Once UUtil.getTimeLag between
			// now and the stored time exceeds 72, the option and time are reset to 0 and this
			// notification goes ahead; otherwise it returns with nothing shown.
			if(UPreferences.getInt(this, getString(R.string.pref_option_sms_push)) == 2){// push 거부
				if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_sms_push_time))) > 72){
					UPreferences.setInt(this, getString(R.string.pref_option_sms_push), 0);
					UPreferences.setLong(this, getString(R.string.pref_sms_push_time),0);
				}else{
					return;
				}
			}
		} else{
			if(UPreferences.getInt(this, getString(R.string.pref_option_ep_push)) == 2){// push 거부
				if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_ep_push_time))) > 72){
					UPreferences.setInt(this, getString(R.string.pref_option_ep_push), 0);
					UPreferences.setLong(this, getString(R.string.pref_ep_push_time),0);
				}else{
					return;
				}
			}
		}
		Bitmap largeIcon = bm;
		// EMPTY always uses the app icon as the large icon, and its downloaded bitmap goes into
		// the big-picture style instead.
		if(type == 0) largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		Intent i = new Intent(context, activityClass);
		
		if(type == SMS){
			// Tells the opened activity whether the top activity captured in onMessage belonged to
			// this app's package.
			i.putExtra(getString(R.string.extra_app_running), name != null && name.getPackageName().equals(context.getPackageName()));
			i.putExtra(getString(R.string.extra_cter_name), strName);
			i.putExtra(getString(R.string.extra_push_type), strNotiType);
			i.putExtra(getString(R.string.extra_bookid), strBookID);
		} else if(type == EPISODE){
			i.putExtra(getString(R.string.extra_push_type), strNotiType);
			i.putExtra(getString(R.string.extra_bookid), strBookID);
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		if(type == SMS) builder.setSmallIcon(R.drawable.icon_noti_sms_small);
		else            builder.setSmallIcon(R.drawable.icon_noti_small);
		
		builder.setLargeIcon(largeIcon);
		builder.setTicker(title);
		builder.setContentTitle(title);
		// An EMPTY notification with a picture shows the notice_help text, and the message moves
		// into the picture's summary.
		if(bm!=null && type == 0) builder.setContentText(getString(R.string.notice_help));
		else					  builder.setContentText(message);
		builder.setAutoCancel(true);
		
		// The big-text style is used when a summary exists, but for EMPTY with a bitmap it is
		// replaced by the big-picture style set next.
		if (summary.length() > 0) { 
			NotificationCompat.BigTextStyle bb = new NotificationCompat.BigTextStyle();
			bb.setSummaryText(summary);
			bb.setBigContentTitle(title);
			bb.bigText(message);
			builder.setStyle(bb);
		}
		if(type == 0){
			if(bm != null){
				 NotificationCompat.BigPictureStyle big = new NotificationCompat.BigPictureStyle();
				 big.setBigContentTitle(title);
				 big.setSummaryText(message);
				 big.bigPicture(bm);
				 builder.setStyle(big);
			}
		}
		
		// With no book id the id is NOTI_ALARM. Otherwise SMS uses NOTI_SMS plus the book number,
		// EPISODE uses NOTI_EPISODE plus the book number, and anything else uses NOTI_OVERLAP. So
		// two SMS messages for book 7 share one id and the newer replaces the older.
		int NotiIndex = UDefine.NOTI_ALARM;
		
		if(TextUtils.isEmpty(strBookID)){
			NotiIndex = UDefine.NOTI_ALARM;
		}else{
			if(type == SMS)
				NotiIndex = UDefine.NOTI_SMS+UUtil.getInteger(strBookID);
			else if(type == EPISODE)
				NotiIndex = UDefine.NOTI_EPISODE+UUtil.getInteger(strBookID);
			else
				NotiIndex = UDefine.NOTI_OVERLAP;
		}
		
		// The notification id is also the request code, so FLAG_UPDATE_CURRENT refreshes the
		// extras of the existing intent for that id instead of creating another.
		PendingIntent pendingIntent =
		        PendingIntent.getActivity(
		        context, 
		        NotiIndex,
		        i,
		        PendingIntent.FLAG_UPDATE_CURRENT
		);
		
		builder.setContentIntent(pendingIntent);
		
		// Vibration is on unless the vibration option has been stored as false.
		if(UPreferences.getBoolean(context, getString(R.string.pref_option_vib), true)){// 진동설정
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		
		// Only option value 0 plays the default notification sound, and any other value posts the
		// notification silently.
		if(type == SMS){
			if(UPreferences.getInt(this, getString(R.string.pref_option_sms_push)) == 0) // 알림 설정
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		} else{
			if(UPreferences.getInt(this, getString(R.string.pref_option_ep_push)) == 0) // 알림 설정
				builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		builder.setPriority(Notification.PRIORITY_MAX);
		NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NotiIndex, builder.build());
		
		// SMS messages also open the DownloadActivity popup with activity type 100, unless the
		// captured top activity is SmsFragmentActivity or ViewerActivity.
		if(type == SMS){
			boolean isPopup = true;
			if( name != null && (name.getClassName().equals("com.brivirio.activity.SmsFragmentActivity") ||
				name.getClassName().equals("com.brivirio.activity.ViewerActivity")) ) isPopup = false;
			if(isPopup){
				Intent intent = new Intent(context,DownloadActivity.class);
				intent.putExtra(getString(R.string.extra_activity_type), 100);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				intent.putExtra(getString(R.string.extra_bookid), strBookID);
				intent.putExtra(getString(R.string.extra_cter_name), strName);
				context.startActivity(intent);
			}
		}
	}

	@Override
	public synchronized void onDelayComplte(int taskType) {
		Object[] s = pending.poll();
		if(s == null) return;
		restore(s);
		setNotification(context,strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg);
	}

	/**
	 * The array order must match the indices in restore, so a field added to one must be added to
	 * the other.
	 */
	private Object[] snapshot() {
		return new Object[]{ type, strNotiType, strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg, strBookID, strName, name };
	}

	private void restore(Object[] s) {
		type = (Integer) s[0];
		strNotiType = (String) s[1];
		strNotiTitle = (String) s[2];
		strNotiTxt = (String) s[3];
		strNotisTxt = (String) s[4];
		strNotiImg = (String) s[5];
		strBookID = (String) s[6];
		strName = (String) s[7];
		name = (ComponentName) s[8];
	}
}
