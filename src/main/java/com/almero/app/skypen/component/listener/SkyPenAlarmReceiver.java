/*
 * Handles an alarm broadcast for one memo: it finds the memo's provider row from the INDEX extra,
 * loads the stored memo from that row's directory, and goes on only if the saved alarm time
 * matches the current minute. It then chooses sound and vibration from the ringer mode and the
 * memo's alarm mode, and posts a notification that opens SkyPenView. It clears and saves the
 * memo's alarm flag, and broadcasts to SkyPenView if that activity is on top. Instance fields
 * carry values between the methods, so mContentResolver and mCurrIndex must be set before
 * callMemoInfo runs.
 */
package com.almero.app.skypen.component.listener;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.SkyPenView;

import java.util.Calendar;
import java.util.List;

public class SkyPenAlarmReceiver extends BroadcastReceiver {

	private String mDir;
	private int mCurrIndex;
	private int mFolderId;
	private long mNowCalendar;
	private ContentResolver mContentResolver;	
	private SkyPenDataNormalByte mMemoData; 
	
	private Cursor mCursor = null;
	private final int REPEAT_CNT = -1;
	private final long ALERT_TIMEOUT = 15000;
	/**
	 * Android vibration pattern: wait 200 ms, vibrate 200 ms, pause 500 ms, vibrate 300 ms.
	 */
	private final long[] VIBRATE_PATTERN = new long[]{ 200, 200, 500, 300 };
	private static int mCount = 0; // Notification UI
	
	private Notification.Builder mNotiBuilder;
	private NotificationManager mNotiManager = null;
	
	private String mThumbPath = null;
	private int mFirstPageIndex = 0;
	private Toast mToast;
	
	private static final String[] PROJECTION_DETAIL = new String[] {
		"_id",
		"dir",
		"path",
		"name",
		"date",
		"locate",
		"folder_id",
		"firstpage_id",
		"page_number",
		"lock",
		"Favorite",
		"Favorite_Tag",
		"templet"
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		if(Util.checkStoragePermission(context) != true) {
			return;
		}
		
		// 현재시간
		Calendar cal = Calendar.getInstance();
		
		mNowCalendar = cal.getTimeInMillis();
		mNotiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	// Notification
		mNotiBuilder = new Notification.Builder(context.getApplicationContext());
		
		Notification noti = new Notification();
		noti.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		noti.flags |= Notification.FLAG_INSISTENT;
		noti.defaults = Notification.DEFAULT_SOUND;
		noti.vibrate = VIBRATE_PATTERN;

		PowerManager mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "WAKEUPTAG");		
		
		// Held only when the screen is off, and released by its timeout after ALERT_TIMEOUT, which
		// is 15 seconds.
		if(mPowerManager.isScreenOn() == false)
			mWakeLock.acquire(ALERT_TIMEOUT );	// 잠시 화면 켜주기
		
		//running task (현재 실행중인 Activity 확인)
    	ActivityManager activityState = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is fetched; its top activity's class name later decides the in-app
        // broadcast, and an empty result leaves an empty name that never matches.
        List< ActivityManager.RunningTaskInfo > runT = activityState.getRunningTasks(1);
		String runningTask = (runT == null || runT.isEmpty()) ? "" : runT.get(0).topActivity.getClassName();		
		
	    AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    
		mContentResolver = context.getContentResolver();
		mCurrIndex = intent.getIntExtra("INDEX", 0);

		callMemoInfo();
		
		// mDir is filled only from a matching provider row, so without one there is no file to
		// load.
		if(mDir == null) {
			return;
		}
		
		if(mMemoData != null) {
			mMemoData.clearAll();
			mMemoData = null;
		}
		mMemoData = (SkyPenDataNormalByte) Util.loadData(context, mDir, 0);

		if(mMemoData == null) {
			return;
		}
		
		Time nowTime = new Time();
		nowTime.set(mNowCalendar);								// Year, Month, Date, Hour, Minute
		
		Time saveTime = new Time();
		saveTime.set(mMemoData.getAlarmTimeData());				// Year, Month, Date, Hour, Minute
		
		// compare year, month, day, hour, minute
		if(nowTime.year != saveTime.year
			|| (nowTime.month + 1) != (saveTime.month + 1)
			|| nowTime.monthDay != saveTime.monthDay
			|| nowTime.hour != saveTime.hour || nowTime.minute != saveTime.minute) {			
			// Reached when the saved alarm differs from now in year, month, day, hour or minute;
			// seconds are ignored, so an alarm at 10:30 passes for a broadcast at 10:30:45 but not
			// at 10:31:02. The memo is released and nothing is posted or saved.
			mMemoData.clearAll();
			mMemoData = null;
			return;
		}
		
		// Alarm 수신
		
		int alarmMode = mMemoData.getAlarmModeData();			// 소리설정
		
		// 벨소리 모드일 경우
		if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {			
			// Normal ringer mode: 0 sets the default notification sound, 2 adds the vibration
			// pattern to it, 1 only vibrates, and 3 sets the sound from getDefaultUri(0); any
			// other value sets neither.
			switch(alarmMode) {
			case 2:			
			case 0:
				mNotiBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
				if(alarmMode == 2)
					mNotiBuilder.setVibrate(VIBRATE_PATTERN);
				break;
			case 1:
				mNotiBuilder.setVibrate(VIBRATE_PATTERN);
				break;				
			case 3:
				mNotiBuilder.setSound(RingtoneManager.getDefaultUri(0));
				break;
			}
		// 진동 모드일 경우 	
		} else if(audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			// Vibrate ringer mode: 0, 1 and 2 all only vibrate, and 3 is handled as in normal
			// mode.
			switch(alarmMode) {						
			case 2:
			case 1:
			case 0:				
				mNotiBuilder.setVibrate(noti.vibrate);
				break;
			case 3:
				mNotiBuilder.setSound(RingtoneManager.getDefaultUri(0));
				break;
			}
		} // 무음 모드일 경우
		else if(audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			// Silent ringer mode: modes 0 to 3 all set the getDefaultUri(0) sound and no
			// vibration.
			switch(alarmMode) {
			case 2:
			case 1:
			case 0:
			case 3:
				mNotiBuilder.setSound(RingtoneManager.getDefaultUri(0));
				break;
			}
		}	

		// This folder id, not the folder_id read by callMemoInfo, is the one the lock check in
		// alarmShowNoti sees.
		mFolderId = Util.getFolderId(context, mCurrIndex); 		
		// A row with a null path gets no notification, yet its alarm is still cleared and saved
		// below.
		if(mThumbPath != null) {
			// Thumbnail 처리
			alarmShowNoti(context, mCurrIndex, mThumbPath, mFirstPageIndex, mFolderId);
		}
		
		mMemoData.setAlarm(false);
		saveMemoData(context, mMemoData);
    
        if(runningTask.equals("com.almero.app.skypen.page.SkyPenView")) {
			Intent broadIntent = new Intent();
			broadIntent.setAction("com.almero.app.skypen.alarm_receive");
			context.sendBroadcast(broadIntent);
		}
		
		if (mMemoData != null) {
			mMemoData.clearAll();
			mMemoData = null;
		}
	}	//onReceive() end
	
	
	  /**
	   * Looks up the row with _id equal to mCurrIndex and locate 0; index 42 gives the filter (_id
	   * = 42) AND locate = 0. The first row sets mDir if it is still null, plus mFolderId,
	   * mThumbPath and mFirstPageIndex; with no row they keep their earlier values. After the
	   * query the cursor is always closed and nulled.
	   */
	  private void callMemoInfo() {
		  String sorting = "page_number" + " ASC";    
			if ( mCursor != null ) {
				mCursor.close();	
			}
			
			if(mContentResolver == null) {
				return;
			}
			
	        String searchWhere = "(" + "_id" + " = " + mCurrIndex + ")"
	        + " AND " + "locate" + " = " + 0;			
			
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, searchWhere, null, sorting);
			if ( mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				
				if(mDir == null) {
					mDir = mCursor.getString(mCursor.getColumnIndex("dir"));
				}
				mFolderId = mCursor.getInt(mCursor.getColumnIndex("folder_id"));
				mThumbPath = mCursor.getString(mCursor.getColumnIndex("path"));
				// A firstpage_id of 0 marks the row as its own first page: _id 42 with
				// firstpage_id 0 gives 42, and with firstpage_id 40 gives 40.
				if ( mCursor.getInt(mCursor.getColumnIndex("firstpage_id")) == 0 ) {
					mFirstPageIndex = mCurrIndex;					
				} else {
					mFirstPageIndex = mCursor.getInt(mCursor.getColumnIndex("firstpage_id"));
				}
			}
			
			if (mCursor != null) {
				mCursor.close();
			}
			mCursor = null;	  
	    }
		
	  /**
	   * Adds icon, title, text and tap action to the builder that already holds the sound and
	   * vibration chosen in onReceive. The memo id is both the notification id and the
	   * PendingIntent request code, so a later alarm for the same memo replaces its notification.
	   * The tap opens SkyPenView with MEMO_ALARM set.
	   */
	  private void alarmShowNoti(Context context, int id, String thumbnailPath, int firstPageId, int folderId) {  
		// status icon
		mNotiBuilder.setSmallIcon(R.drawable.ic_menu_alarm_touch);
			
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// The thumbnail is decoded at half width and half height, a quarter of the pixels.
		bfo.inSampleSize = 2;
		
		// The lock icon replaces the thumbnail if the note, its first page or its folder is
		// locked, unless Util.getPasswordOff returns true.
		if ((Util.getNoteLock(context, id) != 0 || Util.getNoteLock(context, firstPageId) != 0|| Util.getFolderLock(context, folderId) != 0) && !Util.getPasswordOff(context)) {
			 BitmapDrawable bDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_noti_thumbnail_lock);
			 mNotiBuilder.setLargeIcon(bDrawable.getBitmap());
		}else {
			mNotiBuilder.setLargeIcon(BitmapFactory.decodeFile(thumbnailPath, bfo));
		}		
			
		mNotiBuilder.setWhen(mNowCalendar);	// 실제시간
		
		String tickString = context.getString(R.string.noti_alarm);	
		mNotiBuilder.setTicker(tickString);
		// title (날짜 + 시간) -- 시간은 android default
		String date = DateFormat.format("yyyy-MM-dd ", mMemoData.getAlarmTimeData()).toString();
		String time = Util.getTimeString(context, mMemoData.getAlarmTimeData(), false);
		String titleString = date + time;
		
		mNotiBuilder.setContentTitle(context.getString(R.string.noti_alarm) + "(" + titleString + ")");		
		mNotiBuilder.setContentText(context.getString(R.string.noti_text));
		mNotiBuilder.setNumber(++mCount);
		
		Intent intent = new Intent(context, SkyPenView.class);
		intent.putExtra("FIRST_PGAE_INDEX", firstPageId);		
		intent.putExtra("INDEX", id);
		intent.putExtra("MEMO_ALARM", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		PendingIntent penIntent = PendingIntent.getActivity(context, id, intent, 0);
		mNotiBuilder.setContentIntent(penIntent);
		mNotiBuilder.setAutoCancel(true);
		mNotiManager.notify(id, mNotiBuilder.getNotification());		
	} 
	
	  /**
	   * Writes mMemoData back to mDir; when Util.saveData fails, the toast is made once and reused
	   * through Util.callToast with the save-failed text.
	   */
	  private void saveMemoData(Context context, SkyPenDataNormalByte memoData) {
		  boolean defaultResSave;
		  defaultResSave = Util.saveData(context, mDir, mMemoData, true, 0);
		  if (defaultResSave == false) {
				if (mToast == null) {
					mToast = Toast.makeText(context, R.string.inputcontent, Toast.LENGTH_SHORT);
				}
				Util.callToast(mToast, R.string.savefailed);
			} 
	  }

}//SkyPenAlarmReceiver class end
