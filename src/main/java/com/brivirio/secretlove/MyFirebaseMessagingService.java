/*
 * Turns incoming push messages into in-app broadcasts, a call screen or system notifications.
 * onMessageReceived parses the JSON in the "msg" data entry into instance fields and maps its
 * "type" string to one of the int codes. It then either broadcasts or launches an activity, or it
 * posts to the main thread to build a notification through setNotification and showNotification.
 * The push being handled is held in shared instance fields, so snapshot and restore copy them into
 * each deferred callback (the main-thread post, the Glide load and the HTTP reply), and each of
 * these runs synchronized on the service. Chat notifications are shown only once a room for the
 * book is confirmed, either through preferences, the local database or a server check.
 */
package com.brivirio.secretlove;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brivirio.activity.DownloadActivity;
import com.brivirio.activity.RemoteStartActivity;
import com.brivirio.http.HttpProtocol;
import com.brivirio.http.HttpResultData;
import com.brivirio.util.UDefine;
import com.brivirio.util.Util;
import com.brivirio.util.db.DatabaseManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jijon.task.HttpMultiTask;
import com.jijon.util.UDebug;
import com.jijon.util.UJson;
import com.jijon.util.UPreferences;
import com.jijon.util.UUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * States stored per book under pref_option_sms_room plus the book ID. ROOM_OK (-1) means a
     * room is known. ROOM_EMPTY means no record. ROOM_NO is written when the server reports no
     * room, and checkRoomList raises it by one on each later SMS push, so values above 1 count
     * those pushes.
     */
    private static final int ROOM_EMPTY = 0;
    private static final int ROOM_NO = 1;
    private static final int ROOM_OK = -1;

    /**
     * Codes for the "type" field; a missing or unrecognised string stays EMPTY.
     */
    public static final int EMPTY = 0;
    public static final int SMS = 1;
    public static final int EPISODE = 2;
    public static final int TEL = 3;
    public static final int SMS_VOICE = 4;
    public static final int SOS = 5;

    /**
     * Player for the most recent notification sound; a new one is created on each playback and
     * released on completion or error.
     */
    private MediaPlayer mPlayer;

    /**
     * The push currently being handled; each message overwrites these fields and later steps,
     * including deferred callbacks, read them.
     */
    private int type;
    private ComponentName name;
    private String strNotiType = "", strNotiTitle = "", strNotiTxt = "", strNotisTxt = "", strNotiImg = "";
    private String strBookID = "", strName = "", strSoundUrl = "", strPushIndex = "";

    /**
     * Called for each data message, synchronized so that two pushes do not interleave their writes
     * to the shared fields.
     */
    @Override
    public synchronized void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "onMessageReceived");

        // A suspended user gets nothing, and the fields are not reset.
        if (UPreferences.getBoolean(this, getString(R.string.pref_user_suspend))) return;

        // Only these five fields are cleared. strBookID, strName and strSoundUrl keep the previous
        // push's values when a branch below does not set them (for example, an EPISODE push leaves
        // strName as it was).
        strNotiType = "";
        strNotiTitle = "";
        strNotiTxt = "";
        strNotisTxt = "";
        strNotiImg = "";

        boolean isSend = false;

        try {
            Map<String, String> data = remoteMessage.getData();
            String strTitle = data.get("title");
            String strContent = data.get("content");
            String strMsg = data.get("msg");
            // A null or malformed "msg" throws here, and the catch below drops the whole message.
            JSONObject jsonMsg = new JSONObject(strMsg);

            // Defaults to "0", which showNotification treats as "do not log this push".
            strPushIndex = UJson.getString(jsonMsg, "push_index", "0");

            strNotiType = UJson.getString(jsonMsg, "type", "");

            type = EMPTY;

            // strNotiType defaults to "", so the equals calls cannot fail, and any other value
            // leaves type as EMPTY.
            if (strNotiType.equals("sms")) {
                type = SMS;
            } else if (strNotiType.equals("episode")) {
                type = EPISODE;
            } else if (strNotiType.equals("tel")) {
                type = TEL;
            } else if (strNotiType.equals("sms_voice")) {
                type = SMS_VOICE;
            } else if(strNotiType.equals("sos")) {
                type = SOS;
            }

            // The SMS title and text come from resources, with the sender name formatted into the
            // text. TEL sets no title, which keeps strNotiTitle empty.
            if (type == SMS) {
                strNotiTitle = getString(R.string.push_sms);
                strName = UJson.getString(jsonMsg, "name", "");
                strNotiTxt = getString(R.string.sms_push_title, strName);
                strNotiImg = UJson.getString(jsonMsg, "image", "");
                strBookID = UJson.getString(jsonMsg, "bid", "");
            } else if (type == TEL) {
                strName = UJson.getString(jsonMsg, "name", "");
                strBookID = UJson.getString(jsonMsg, "bid", "");
                strSoundUrl = UJson.getString(jsonMsg, "sound", "");
            } else if (type == SMS_VOICE) {
                strName = UJson.getString(jsonMsg, "name", "");
                strBookID = UJson.getString(jsonMsg, "bid", "");
                strNotiImg = UJson.getString(jsonMsg, "image", "");
                strNotiTitle = UJson.getString(jsonMsg, "ntitle", "");
                strNotiTxt = UJson.getString(jsonMsg, "ntxt", "");
                strNotisTxt = UJson.getString(jsonMsg, "nstxt", "");
            } else {
                strNotiTitle = UJson.getString(jsonMsg, "ntitle", "");
                strNotiTxt = UJson.getString(jsonMsg, "ntxt", "");
                strNotisTxt = UJson.getString(jsonMsg, "nstxt", "");
                strNotiImg = UJson.getString(jsonMsg, "nimg", "");

                String strPopupTitle = UJson.getString(jsonMsg, "ptitle", "");
                String strPopupTxt = UJson.getString(jsonMsg, "ptxt", "");
                String strPopupImg = UJson.getString(jsonMsg, "pimg", "");
                String strLink = UJson.getString(jsonMsg, "link", "");
                // The book ID is the link with the booklink resource text removed; replaceAll
                // reads that text as a regular expression. If the link is that text followed by
                // "123", strBookID becomes "123".
                strBookID = strLink.replaceAll(getString(R.string.booklink), "");

                // The per-book history flag defaults to true; when it is false, pushes for that
                // book are dropped silently.
                if (!UPreferences.getBoolean(this, getString(R.string.pref_book_history) + UUtil.getInteger(strBookID), true))
                    return;

                // Non-episode pushes save the link and, when a popup title exists, the popup
                // content for display elsewhere; the popup image is saved only if it is a URL to
                // an image file.
                if (type != EPISODE) {
                    UPreferences.setString(this, getString(R.string.pref_push_popup_link), strLink);
                    if (strPopupTitle.length() > 0) {
                        UPreferences.setBoolean(this, getString(R.string.pref_push_popup), true);
                        UPreferences.setString(this, getString(R.string.pref_push_popup_title), strPopupTitle);
                        UPreferences.setString(this, getString(R.string.pref_push_popup_content), strPopupTxt);

                        if (UUtil.isUrl(strPopupImg) && UUtil.isImageFile(strPopupImg)) {
                            UPreferences.setString(this, getString(R.string.pref_push_popup_image), strPopupImg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse failure ends handling with no notification.
            UDebug.debug(TAG, "[gcm]" + e.toString());

            return;
        }

        // The notification is suppressed when the chat screen is in front and the push belongs to
        // UDefine.SMS_BOOK_ID. The broadcast below goes out in either case so open screens can
        // refresh.
        if (type == SMS) {
            name = Util.getTopActivity(this);

            isSend = (name != null && name.getClassName() != null && name.getClassName().equals("com.brivirio.activity.SmsFragmentActivity") && strBookID.equals(UDefine.SMS_BOOK_ID)) ? true : false;

            Intent smsIntent = new Intent(UUtil.getString(this, R.string.action_sms_add));
            smsIntent.putExtra(getString(R.string.extra_bookid), strBookID);
            sendBroadcast(smsIntent);
        } else if (type == SMS_VOICE) {

            Intent smsIntent = new Intent(UUtil.getString(this, R.string.action_sms_add));
            smsIntent.putExtra(getString(R.string.extra_bookid), strBookID);
            sendBroadcast(smsIntent);

        } else if (type == TEL) {
            // A TEL push never builds a notification. With a valid sound URL it opens
            // DownloadActivity in a new task (required when starting from a service) and vibrates
            // for 1000 ms.
            isSend = true;

            if(!TextUtils.isEmpty(strSoundUrl) && UUtil.isUrl(strSoundUrl)) {
                Intent intent = new Intent(this, DownloadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(getString(R.string.extra_activity_type), 500);
                intent.putExtra(getString(R.string.extra_bookid), strBookID);
                intent.putExtra(getString(R.string.extra_cter_name), strName);
                intent.putExtra(getString(R.string.extra_sound_url), strSoundUrl);
                startActivity(intent);

                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            }
        }

        if (!isSend) {
            // Glide's into() must run on the main thread, and this callback is not on it. The
            // fields read below are put back to this push's values, as a later push may have
            // changed them before the post runs.
            final Object[] s = snapshot();
            new Handler(getMainLooper()).post(new Runnable() {
                public void run() {
                    synchronized (MyFirebaseMessagingService.this) {
                    restore(s);
                    // An empty title means nothing is shown; an SMS push always has a resource
                    // title.
                    if (strNotiTitle.length() > 0) {
                        if (type == SMS) {
                            // A known room shows at once, and no record asks the server. After the
                            // server says no (stored 1), the next pushes raise the count to 2, 3
                            // and then 4, and 4 % 4 == 0 triggers a recheck, so every third push
                            // asks again.
                            int roomState = checkRoomList();
                            if (roomState == ROOM_OK) {
                                setNotification(strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg);
                            } else if (roomState == ROOM_EMPTY) {
                                sendRoomCheck();
                            } else if (roomState > ROOM_NO && roomState % 4 == 0) {
                                sendRoomCheck();
                            }
                        } else {
                            setNotification(strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg);
                        }
                    }
                    }
                }
            });
        }
    }

    /**
     * With an image URL, the bitmap is loaded asynchronously and the fields are restored in the
     * callback. EMPTY pushes get the full bitmap, which showNotification uses as a big picture;
     * other types get a 76 dp square large icon. Without a URL, the notification has no large
     * icon.
     */
    public void setNotification(final String strTitle, final String strTxt, final String strSTxt, String imageUrl) {
        if(imageUrl.length() > 0) {
            final Object[] s = snapshot();
            Glide.with(this)
                    .load(imageUrl)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            synchronized (MyFirebaseMessagingService.this) {
                            restore(s);
                            if (type == EMPTY) {
                                showNotification(strTitle, strTxt, strSTxt, resource, RemoteStartActivity.class);
                            } else {
                                // Both sides are scaled to the same size, so a non-square image is
                                // stretched.
                                Bitmap imgImage = Bitmap.createScaledBitmap(resource, UUtil.getDptoPx(MyFirebaseMessagingService.this, 76), UUtil.getDptoPx(MyFirebaseMessagingService.this, 76), true);
                                showNotification(strTitle, strTxt, strSTxt, imgImage, RemoteStartActivity.class);
                            }
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            // On a failed load, SMS falls back to a bundled chat icon and the
                            // other types show without a large icon.
                            synchronized (MyFirebaseMessagingService.this) {
                            restore(s);
                            if(type == SMS) {
                                Bitmap imgImage = BitmapFactory.decodeResource(getResources(), R.drawable.icon_viewer_sms_new);
                                showNotification(strTitle, strTxt, strSTxt, imgImage, RemoteStartActivity.class);
                            } else {
                                showNotification(strTitle, strTxt, strSTxt, null, RemoteStartActivity.class);
                            }
                            }
                        }
                    });
        } else {
            showNotification(strTitle, strTxt, strSTxt, null, RemoteStartActivity.class);
        }
    }

    /**
     * Returns the stored room state for strBookID. A negative value (ROOM_OK) is returned without
     * touching the database. Otherwise, any local message index above 0 upgrades the book to
     * ROOM_OK permanently. A database exception yields ROOM_EMPTY without saving it. Values of 1
     * or more are incremented and saved before they are returned.
     */
    protected int checkRoomList() {
        int roomState = UPreferences.getInt(this, getString(R.string.pref_option_sms_room) + strBookID);
        if (roomState >= ROOM_EMPTY) {
            DatabaseManager mDatabaseManager = new DatabaseManager(this);
            try {
                if (mDatabaseManager.getLastIndex(strBookID) > 0) {
                    roomState = ROOM_OK;
                    UPreferences.setInt(this, getString(R.string.pref_option_sms_room) + strBookID, ROOM_OK);
                }
            } catch (Exception e) {
                roomState = ROOM_EMPTY;
            }

            if (roomState >= ROOM_NO) {
                roomState++;
                UPreferences.setInt(this, getString(R.string.pref_option_sms_room) + strBookID, roomState);
            }

            mDatabaseManager.destroy();
        }
        return roomState;
    }

    /**
     * These four arrays are index-aligned: 0 is chat, 1 is episode, 2 is voice and 3 is everything
     * else. initChannel loops over mCh_Color.length, so all four must keep the same length.
     */
    private final String[] mCh_Id = {
            "SECRET_SMS",
            "SECRET_EPISODE",
            "SECRET_VOICE",
            "SECRET_OTHER"
    };

    private final String[] mCh_Title = {
            "캐릭터 채팅알림",
            "작품 알림",
            "구매 알림",
            "기타 알림"
    };

    private final String[] mCh_Description = {
            "캐릭터 채팅발송 알림",
            "작품관련 알림",
            "보이스 제작완료 관련 알림",
            "기타 공지사항 및 이벤트 알림"
    };

    private final int[] mCh_Color = {
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.WHITE
    };

    /**
     * Called before every notification. On API 26 and up it registers all four channels, and
     * registering an existing ID again does not add a duplicate channel.
     */
    protected void initChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            for (int i = 0; i < mCh_Color.length; i++) {
                // 채널 생성
                // mCh_Id[i] : 채널의 고유 ID
                // mCh_Title[i] : 채널의 이름
                // IMPORTANCE_HIGH 로 설정하면 헤드업(상단에 나오는 알림 표시) 기능이 있는 알림을 생성.
                NotificationChannel channel = new NotificationChannel(mCh_Id[i], mCh_Title[i], NotificationManager.IMPORTANCE_HIGH);
                // 채널의 설명
                channel.setDescription(mCh_Description[i]);
                // 채널 불빛 설정
                channel.enableLights(true);
                // 채널 불빛 색 설정
                channel.setLightColor(mCh_Color[i]);

                // The channel has no sound because showNotification plays the sound itself, so it
                // can use a custom per-book file and respect the mute settings.
                channel.setSound(null, null);

                // 채널 진동 설정
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 100, 200});
                // 채널에서 알림이 표시되는 상태 설정
                // Notification.VISIBILITY_PUBLIC -> 잠금화면상에서도 알림이 표시
                // Notification.VISIBILITY_PRIVATE -> 잠금화면상에서는 localText 에 설정한 public_notification 의 내용만 보인다
                // Notification.VISIBILITY_SECRET -> 잠금화면상에서 알림이 표시되지 않고 잠금 화면 해제 시 표시
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                // 채널을 시스템에 등록
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Applies the mute windows, logs the push, builds the notification from the fields of the
     * current push, posts it and then plays a sound if allowed.
     */
    protected void showNotification(String strTitle, String strText, String strSTxt, Bitmap imgBitmap, Class<?> cls) {
        initChannel();

		// An option value of 2 is a timed mute. While getTimeLag against the stored start time is
		// 72 or less, the method returns without notifying. After that, the option and its time
		// are reset to 0 and the push goes through. SOS pushes skip the episode mute check, and
		// SMS pushes have their own mute setting.
		if(type == SMS) {
			if(UPreferences.getInt(this, getString(R.string.pref_option_sms_push)) == 2) {
				if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_sms_push_time))) > 72) {
					UPreferences.setInt(this, getString(R.string.pref_option_sms_push), 0);
					UPreferences.setLong(this, getString(R.string.pref_sms_push_time), 0);
				} else {
					return;
				}
			}
		} else if(type != SOS) {
			if(UPreferences.getInt(this, getString(R.string.pref_option_ep_push)) == 2) {
				if(UUtil.getTimeLag(System.currentTimeMillis(), UPreferences.getLong(this, getString(R.string.pref_ep_push_time))) > 72) {
					UPreferences.setInt(this, getString(R.string.pref_option_ep_push), 0);
					UPreferences.setLong(this, getString(R.string.pref_ep_push_time), 0);
				} else {
					return;
				}
			}
		}

        // The log request is sent without a result listener, only when logging is enabled (default
        // true) and the push index is positive.
        if(UPreferences.getBoolean(this, getString(R.string.pref_puah_log_send), true)) {
            if(UUtil.getInteger(strPushIndex) > 0) {
                HttpMultiTask httpTask = new HttpMultiTask(this, 74);
                httpTask.execute(getString(R.string.url_push_log), new HttpProtocol().getPushLog(this, strNotiType, strPushIndex));
            }
        }

        // EMPTY pushes use the app icon as the large icon, and their downloaded image becomes the
        // big picture below.
        Bitmap imgLogo = null;
        if (type == EMPTY) {
            imgLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon);
        } else {
            imgLogo = imgBitmap;
        }

        // Only SMS, SMS_VOICE and EPISODE carry type, book and name extras; the other types carry
        // only the push ID.
        Intent intent = new Intent(this, cls);
        intent.putExtra(getString(R.string.extra_push_id), strPushIndex);
        if (type == SMS) {
            intent.putExtra(getString(R.string.extra_cter_name), strName);
            intent.putExtra(getString(R.string.extra_push_type), strNotiType);
            intent.putExtra(getString(R.string.extra_bookid), strBookID);
        } else if (type == SMS_VOICE) {
            intent.putExtra(getString(R.string.extra_cter_name), strName);
            intent.putExtra(getString(R.string.extra_push_type), strNotiType);
            intent.putExtra(getString(R.string.extra_bookid), strBookID);
        } else if (type == EPISODE) {
            intent.putExtra(getString(R.string.extra_push_type), strNotiType);
            intent.putExtra(getString(R.string.extra_bookid), strBookID);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if(type == SMS) {
            builder.setSmallIcon(R.drawable.icon_noti_sms_small);
        } else {
            builder.setSmallIcon(R.drawable.icon_noti_small);
        }

        // 채널 ID 를 추가.
        String mChannel = mCh_Id[3];
        // Channel choice: SMS uses 0, SMS_VOICE uses 2, EPISODE uses 1, and EMPTY and SOS use the
        // default, 3.
        if (type == SMS) {
            mChannel = mCh_Id[0];
        } else if (type == SMS_VOICE) {
            mChannel = mCh_Id[2];
        } else if (type == EPISODE) {
            mChannel = mCh_Id[1];
        }

        builder.setChannelId(mChannel);

        builder.setLargeIcon(imgLogo);
        builder.setTicker(strTitle);
        builder.setContentTitle(strTitle);
        // An EMPTY push with an image shows the help string as its collapsed text; the real text
        // appears as the big picture summary.
        if (imgBitmap != null && type == EMPTY) {
            builder.setContentText(getString(R.string.notice_help));
        } else {
            builder.setContentText(strText);
        }
        builder.setAutoCancel(true);

        // BigTextStyle is used only when there is summary text. For an EMPTY push with an image,
        // the BigPictureStyle set below replaces it, because the last setStyle call wins.
        if (strSTxt.length() > 0) {
            NotificationCompat.BigTextStyle bigView = new NotificationCompat.BigTextStyle();
            bigView.setSummaryText(strSTxt);
            bigView.setBigContentTitle(strTitle);
            bigView.bigText(strText);

            builder.setStyle(bigView);
        }

        if (type == EMPTY && imgBitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(strTitle);
            bigPictureStyle.setSummaryText(strText);
            bigPictureStyle.bigPicture(imgBitmap);

            builder.setStyle(bigPictureStyle);
        }

        // This value is both the notification ID and the PendingIntent request code. For SMS and
        // EPISODE it is offset by the book number, so each book keeps one notification that its
        // next push replaces, for example NOTI_SMS + 12 for book "12". Without a book ID it is
        // NOTI_ALARM, and the other types share NOTI_OVERLAP. FLAG_UPDATE_CURRENT refreshes the
        // extras of an existing intent with the same code.
        int notiIndex = UDefine.NOTI_ALARM;
        if (TextUtils.isEmpty(strBookID)) {
            notiIndex = UDefine.NOTI_ALARM;
        } else if (type == SMS) {
            notiIndex = UDefine.NOTI_SMS + UUtil.getInteger(strBookID);
        } else if (type == EPISODE) {
            notiIndex = UDefine.NOTI_EPISODE + UUtil.getInteger(strBookID);
        } else {
            notiIndex = UDefine.NOTI_OVERLAP;
        }

        builder.setContentIntent(PendingIntent.getActivity(this, notiIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Vibration is on unless the option is off (default true). The builder's sound is cleared
        // because playback is handled manually below.
        if (UPreferences.getBoolean(this, getString(R.string.pref_option_vib), true)) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        builder.setSound(null);
        builder.setPriority(Notification.PRIORITY_MAX);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();

        notificationManager.notify(notiIndex, notification);

        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            boolean isPlay = false;

            // A sound plays only when the relevant option is 0, so mute value 2 stays silent. SMS
            // uses the per-book sound file in VOICE_PATH when it exists, otherwise the default
            // notification sound.
            if (type == SMS && UPreferences.getInt(this, getString(R.string.pref_option_sms_push)) == 0) {
                isPlay = true;
                String strSound = UPreferences.getString(this, getString(R.string.pref_sms_alram) + strBookID);
                if (!TextUtils.isEmpty(strSound) && (new File(UDefine.VOICE_PATH(this), strSound)).exists()) {
                    uri = Uri.parse(UDefine.VOICE_PATH(this) + strSound);
                }
            } else if (type != SMS && UPreferences.getInt(this, getString(R.string.pref_option_ep_push)) == 0) {
                isPlay = true;
            }

            // pref_alram_sound_duration holds the time the last sound ends (start time plus its
            // duration), so pushes arriving before then are silent. For example, a sound started
            // at t that lasts 1500 ms silences pushes until t + 1500.
            if (isPlay && UPreferences.getLong(this, getString(R.string.pref_alram_sound_duration)) < System.currentTimeMillis()) {
                mPlayer = new MediaPlayer();
                mPlayer.setDataSource(this, uri);
                mPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        UPreferences.setLong(MyFirebaseMessagingService.this, getString(R.string.pref_alram_sound_duration), System.currentTimeMillis() + mp.getDuration());
                        mp.start();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (mPlayer != null) mPlayer.release();
                        mPlayer = null;
                    }
                });
                // prepare is synchronous; the prepared listener records the end time and starts
                // playback.
                mPlayer.prepare();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while setting up playback releases the player so it does not hold audio
            // resources.
            if (mPlayer != null) mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Asks the server whether a room exists for strBookID. On success it stores ROOM_OK and shows
     * the deferred notification from the restored fields. On failure it stores ROOM_NO, which
     * restarts the recheck count in checkRoomList.
     */
    protected void sendRoomCheck() {
        final Object[] s = snapshot();
        HttpMultiTask httpTask = new HttpMultiTask(this, 63);
        httpTask.setOnHttpTaskResultListener(new HttpMultiTask.OnHttpTaskResultListener() {
            public void onHttpResult(int nRequestCode, String strRequestURL, byte[] ResultByte) {
                synchronized (MyFirebaseMessagingService.this) {
                restore(s);
                boolean isSuccess = false;
                HttpResultData mResultData = new HttpResultData();
                // The raw text is the fallback. If the body decodes as Base64, the decrypted bytes
                // replace it, and a decoding or decryption exception keeps the raw text.
                String strResultData = new String(ResultByte);
                try {
                    byte[] decode = Base64.decode(ResultByte, Base64.DEFAULT);
                    if(decode != null) {
                        strResultData = new String(Util.getByteDecrypt(decode));
                    }
                } catch (Exception e) {
                    strResultData = new String(ResultByte);
                }
                try {
                    mResultData.setData(strResultData);
                } catch (Exception e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(strResultData);
                    // Success requires "state" to be "success" and "room" to be a positive number;
                    // a parse error counts as failure.
                    if (UJson.getString(jsonObject, "state", "").equals("success")) {
                        if (UJson.getInt(jsonObject, "room", 0) > 0) {
                            isSuccess = true;
                        }
                    }
                } catch (Exception e) {
                }

                if (isSuccess) {
                    UPreferences.setInt(MyFirebaseMessagingService.this, getString(R.string.pref_option_sms_room) + strBookID, ROOM_OK);
                    setNotification(strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg);
                } else {
                    UPreferences.setInt(MyFirebaseMessagingService.this, getString(R.string.pref_option_sms_room) + strBookID, ROOM_NO);
                }
                }
            }
        });
        httpTask.execute(getString(R.string.url_room_check), new HttpProtocol().getGalleryList(this, strBookID));
    }

    /**
     * The element order must match the indices in restore, and type is boxed to Integer.
     * strSoundUrl is not saved because only TEL uses it, before any deferred step.
     */
    private Object[] snapshot() {
        return new Object[]{ type, strNotiType, strNotiTitle, strNotiTxt, strNotisTxt, strNotiImg, strBookID, strName, strPushIndex };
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
        strPushIndex = (String) s[8];
    }
}
