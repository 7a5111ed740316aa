/*
 * Wraps one shared MediaPlayer that plays asset files or URIs and reports its state to one
 * listener. play and assetPlay record the URL, set PLAYER_INIT, reset the player, set a data
 * source and prepare synchronously; onPrepared then starts playback. Control methods and player
 * callbacks update playState and call sendListener, which delivers the state on the Handler's
 * thread only when it differs from the last one delivered. Delivering PLAYER_PLAY starts
 * timeCheck, which polls the position every 50 ms. A request that arrives while a prepare is
 * pending is kept in strReqPlayUrl until getAgainUrl reads it.
 */
package com.brivirio.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import com.jijon.util.UDebug;
import com.jijon.util.UUtil;

import java.io.IOException;

public class UMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener{
	
	protected final String TAG = UMediaPlayer.class.getSimpleName();

	/**
	 * All fourteen state codes are distinct, though they are not in numeric order: PLAYER_AGAIN is
	 * 12 and PLAYER_BUFFING_INFINITE is 13.
	 */
	public static final int PLAYER_WAIT = 0;
	public static final int PLAYER_INIT = 1;
	public static final int PLAYER_PLAY = 2;
	public static final int PLAYER_STOP = 3;
	public static final int PLAYER_PAUSE= 4;
	public static final int PLAYER_AGAIN = 12;
	public static final int PLAYER_BUFFING_INFINITE = 13;
	
	public static final int PLAYER_DISCONNECT = 10;
	public static final int PLAYER_ERROR = 11;
	
	public static final int PLAYER_BUFFING_START = 5;
	public static final int PLAYER_BUFFING_END = 6;
	public static final int PLAYER_BUFFING_ERROR = 7;
	public static final int PLAYER_IOERROR = 8;
	public static final int PLAYER_INITERROR = 9;

	protected Context mContext;
	protected MediaPlayer mPlayer = null;
	protected int playState = PLAYER_WAIT;
	/**
	 * isBuffering and nBuffering let onBufferingUpdate spot a playback position that stops moving
	 * between updates.
	 */
	protected boolean isBuffering;
	protected int nBuffering;
	protected boolean isLoop;
	 
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so it must be built
	 * on a thread that has one. Listener deliveries and time polls run there.
	 */
	protected Handler handler = new Handler();
	protected String strPlayUrl = "";
	protected String strReqPlayUrl = "";
	/**
	 * Starts at -1, which no state code uses, so the first state sent is always delivered.
	 */
	protected int bufState = -1;
	    
	protected static UMediaPlayer instance;

	/**
	 * Lazily creates the singleton. Only the first caller's Context is kept; later contexts are
	 * ignored.
	 */
	public static final UMediaPlayer getInstance(Context context) {

		if( instance == null) {
			instance = new UMediaPlayer(context);
		}
		
		return instance;
	}
	
	/**
	 * Releases the player and clears the singleton, so the next getInstance builds a fresh one.
	 */
	public void destory(){
		stop();
		mPlayer.release();
		instance = null;
	}
	
	public UMediaPlayer(Context context) {
		this.mContext = context;
		if( mPlayer == null ) {
			  mPlayer = new MediaPlayer();
			  // Registers this object for all four callbacks, so MediaPlayer events drive
			  // playState here.
			  mPlayer.setOnBufferingUpdateListener(this);
			  mPlayer.setOnInfoListener(this);
			  mPlayer.setOnPreparedListener(this);
			  mPlayer.setOnCompletionListener(this);
		}else{
			mPlayer.reset();
		}
	    sendListener();
	}
	
	
	/**
	 * 플레이 URL
	 */
	
	public String getPlayUrl(){
		return strPlayUrl;
	}
	/**
	 * 음악의 길이
	 * @return
	 */
	
	public int getDuration(){
		return mPlayer.getDuration();
	}
	

	/**
	 * 음악의 현재 위치
	 * @return
	 */
	
	public int getCurrentPosition(){
		return mPlayer.getCurrentPosition();
	}
	

	/**
	 * 플레이 상태인지 아닌지 판단
	 * @return
	 */
	
	public boolean isPlaying(){
		// With no player, falls back to the recorded state.
		if(mPlayer == null){
			return playState == PLAYER_PLAY ? true : false;
		}
		
		return mPlayer.isPlaying();
	}
	

	/**
	 * 현재 플레이어 상태 
	 * @return
	 */
	
	public int getPlayState(){
		return playState;
	}
	
	/** 해당 플레이어 상태에서 플레이해야하는 URL
	 * 
	 * @return
	 */
	
	public String getAgainUrl(){
		// Hands out the pending URL once: a second call returns "".
		String strGetUrl = strReqPlayUrl;
		strReqPlayUrl = "";
		return strGetUrl;
	}
	
	/**
	 * 일시정지
	 */
	
	public void pause(){
		// State is set and reported before pausing, and only when the player is actually playing.
		if( mPlayer.isPlaying() ) {
			playState = PLAYER_PAUSE;
			sendListener();
			mPlayer.pause();
		}
	}
	
	/**
	 * 다시시작!
	 */
	
	public void restart(){
		// Resumes only when the last recorded state is PLAYER_PAUSE; other states are ignored.
		if(playState == PLAYER_PAUSE ){
			mPlayer.start();
		}
	}
	
	/**
	 * 정지
	 */
	
	public void stop(){
		if( mPlayer != null ) {
			if( mPlayer.isPlaying() ) {
				mPlayer.stop();
				// reset returns the player to its idle state so a new data source can be set.
				// PLAYER_STOP is reported only when it was playing.
				mPlayer.reset();
				playState=PLAYER_STOP;
				sendListener();
			}else{
				mPlayer.reset();
			}
		}
	}
	
	/**
	 * 전화상태일때....
	 */
	
	public void call(){
		// Same as stop while playing. Otherwise it does nothing and leaves the player as it is.
		if( mPlayer != null ) {
			if( mPlayer.isPlaying() ) {
				mPlayer.stop();
				mPlayer.reset();
				playState=PLAYER_STOP;
				sendListener();
			}
		}
	}
	
	/**
	 * assets 플레이
	 * @param strUrl
	 */
	
	public void assetPlay(String strUrl){
		assetPlay(strUrl, false);
	}
	
	/**
	 * assets 플레이 ( 루프 기능 추가 )
	 * @param strUrl
	 * @param loop
	 */
	
	public void assetPlay(String strUrl, boolean loop){
		
		isLoop = loop;
		
		// While a prepare is in progress the URL is only remembered. The same URL already playing
		// is a no-op, and an empty URL is recorded without touching the player.
		if( playState==PLAYER_INIT ) {
			this.strReqPlayUrl = strUrl;
			UDebug.debug(TAG, "strUrl : " + this.strReqPlayUrl);
			return;
		}else if( mPlayer.isPlaying() && strPlayUrl.equals( strUrl) ) {
			return;
		}
		
		if( strUrl.length() ==0 ){
			strPlayUrl = strUrl;
			return;
		}
		
		strPlayUrl = strUrl;
		playState=PLAYER_INIT ;
		sendListener();
		try{
			stop();
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(strUrl);
            try {
                // Assets are read through a descriptor with an offset and length. The finally
                // block closes it even if setDataSource throws.
                mPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }
			mPlayer.prepare();
		}catch(IllegalStateException e){
		 	playState=PLAYER_INITERROR ;
		 	UDebug.debug(TAG, strPlayUrl + ")e : " + e);
		 	sendListener(this.strReqPlayUrl);
		}catch(IOException e){
		 	playState=PLAYER_IOERROR ;
		 	UDebug.debug(TAG, strPlayUrl + ")e : " + e);
		 	sendListener();
		}catch(Exception e){
		 	playState=PLAYER_ERROR;
			UDebug.debug(TAG, strPlayUrl + ")e : " + e);
			sendListener();
		}
	}

	/**
	 * http play
	 * @param strUrl
	 */
	
	public void play(String strUrl){
		play(strUrl, false);
	}
	
	/**
	 * http play ( 루프 기능 추가 )
	 * @param strUrl
	 */
	
	public void play(String strUrl, boolean loop){
		
		isLoop = loop;
		
		// The network check comes first, so with no connection PLAYER_DISCONNECT is reported even
		// while a prepare is in progress.
		if( UUtil.isNetConnected(mContext) == false ){
			playState = PLAYER_DISCONNECT;
			sendListener();
			return;
		}else if( playState==PLAYER_INIT ) {
			this.strReqPlayUrl = strUrl;
			UDebug.debug(TAG, "strUrl0 : " + this.strReqPlayUrl);
			return;
		}else if( mPlayer.isPlaying() && strPlayUrl.equals(strUrl) ) {
			return;
		}
		
		if( strUrl.length() ==0 ){
			strPlayUrl = strUrl;
			return;
		}
		
		strPlayUrl = strUrl;
		playState=PLAYER_INIT ;
		sendListener();
		try{
			stop();
			mPlayer.setDataSource(mContext, Uri.parse(strPlayUrl) );
			mPlayer.prepare();
		}catch(IllegalStateException e){
		 	playState=PLAYER_INITERROR ;
		 	UDebug.debug(TAG, strPlayUrl + ")e : " + e);
		 	sendListener(this.strReqPlayUrl);
		}catch(IOException e){
		 	playState=PLAYER_IOERROR ;
		 	UDebug.debug(TAG, strPlayUrl + ")e : " + e);
		 	sendListener();
		}catch(Exception e){
		 	playState=PLAYER_ERROR;
			UDebug.debug(TAG, strPlayUrl + ")e : " + e);
			sendListener();
		}
	}
	
	public void onCompletion(MediaPlayer mp) {
		playState=PLAYER_STOP;
		sendListener();		
	}

	public void onBufferingUpdate(MediaPlayer mp, int buffering) {

		// 범위를 벗어난 값은 0~100 퍼센트로 환산
		if( buffering < 0 || buffering > 100 ){
			// Maps an out-of-range value onto 0 to 100: -1 gives 0, Integer.MAX_VALUE gives 100,
			// and -1073741824 gives 50.
			buffering = (int) Math.round( (double)(Math.abs(buffering)-1) * 100 / (double)(Integer.MAX_VALUE) );
		}

		UDebug.debug(TAG, "Buffering: " + buffering + " : " +  mp.getDuration() / 100 * buffering );
		UDebug.debug(TAG, (mp.getCurrentPosition() ) + "  ::  " +  mp.getDuration() + " : " + playState);

		// After a buffering-end info event, an unchanged position means PLAYER_BUFFING_ERROR and a
		// moved one means PLAYER_PLAY. Once two updates in a row report the same position, the
		// next moved position reports PLAYER_PLAY and an unchanged one PLAYER_BUFFING_INFINITE.
		if( playState == PLAYER_BUFFING_END ){
			if( nBuffering == mp.getCurrentPosition() ){
				playState = PLAYER_BUFFING_ERROR;
				sendListener();
			}else{
				playState = PLAYER_PLAY;
				sendListener();
			}
		}else if ( isBuffering ){
			if( nBuffering != mp.getCurrentPosition() ){
				isBuffering = false;
				playState = PLAYER_PLAY;
				sendListener();
			}else{
				playState = PLAYER_BUFFING_INFINITE;
				sendListener();
			}
		}

		if( nBuffering == mp.getCurrentPosition() ){
			isBuffering = true;
		}

		// Saves the position for comparison on the next update.
		nBuffering = mp.getCurrentPosition();
	}
	

	
	public void onPrepared(MediaPlayer mp) {
		UDebug.debug(TAG, "onPrepared");
		// With no pending request, the loop flag is applied and PLAYER_PLAY starts time polling.
		// With one pending, playback starts without applying the flag and PLAYER_AGAIN is
		// reported, so the listener can fetch getAgainUrl.
		if( strReqPlayUrl.length()==0 ) {
			mp.setLooping(isLoop);
			mp.start();
			playState=PLAYER_PLAY ;	
			sendListener();
		}else {
			mp.start();
			playState=PLAYER_AGAIN ;
			sendListener();
		}
	}

	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		UDebug.debug(TAG, what + ":" + extra);

		// Other info codes leave playState unchanged, so the sendListener call then delivers
		// nothing new.
		if( what == MediaPlayer.MEDIA_INFO_BUFFERING_START ){
			playState = PLAYER_BUFFING_START;
		} else if( what == MediaPlayer.MEDIA_INFO_BUFFERING_END ) {
			playState = PLAYER_BUFFING_END;
		}

		sendListener();

		return false;
	}

	protected void sendListener(){
		sendListener("");
	}



	/**************************************************************************************************************
	 *  재생 시간 리스너 +
	 **************************************************************************************************************
	 */
	public interface OnUMediaPlayerTimeListener {
		public void onPlayerTime(UMediaPlayer player, int nTime);
	}

	protected OnUMediaPlayerTimeListener mOnUMediaPlayerTimeListener;
	public void setOnUMediaPlayerTimeListener(OnUMediaPlayerTimeListener listener){
		this.mOnUMediaPlayerTimeListener = listener;
	}

	private Runnable timeCheckTask;

	protected void timeCheck(){

		// Removing the previous task first keeps only one polling chain alive. The chain reposts
		// every 50 ms and stops once the player is not playing, the time listener is null, or a
		// call throws.
		handler.removeCallbacks(timeCheckTask);
		timeCheckTask = new Runnable(){

			@Override
			public void run() {
				try {
					if( mPlayer.isPlaying() ){

						if( mOnUMediaPlayerTimeListener != null ) {
							mOnUMediaPlayerTimeListener.onPlayerTime(UMediaPlayer.this, mPlayer.getCurrentPosition());
							timeCheck();
						}
					}
				}catch(Exception e){}
			}};
		handler.postDelayed(timeCheckTask, 50);
	}
	/**************************************************************************************************************
	 *  재생 시간 리스너 -
	 **************************************************************************************************************
	 */




	/**************************************************************************************************************
	 *  상태 리스너 +
	 **************************************************************************************************************
	 */
	public interface OnUMediaPlayerListener {
		public void onPlayerState(UMediaPlayer player, int nState);
	}

	protected OnUMediaPlayerListener mOnUMediaPlayerListener;
	public void setOnUMediaPlayerListener(OnUMediaPlayerListener listener){
		this.mOnUMediaPlayerListener = listener;
	}

	protected void sendListener(final String reqUrl){

		// The background thread only posts back to the handler. playState is read when the posted
		// task runs, not at the call, so rapid changes collapse to the latest value.
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				
				
				
				handler.post(new Runnable(){

					@Override
					public void run() {
						try {



							UDebug.debug(TAG, "sendListener : " + reqUrl);

							if(bufState!=playState){
								// bufState moves before the listener call, so if no listener is
								// set the call throws and is caught, and that state is not
								// delivered later.
								bufState = playState;

								if( playState == PLAYER_PLAY ){
									timeCheck();
								}

								mOnUMediaPlayerListener.onPlayerState(UMediaPlayer.this, playState);
							}
						}catch(Exception e){
							UDebug.debug(TAG, "e : " + e);
						}
					}});
				}}).start();
	}
	/**************************************************************************************************************
	 *  상태 리스너 -
	 **************************************************************************************************************
	 */
}
