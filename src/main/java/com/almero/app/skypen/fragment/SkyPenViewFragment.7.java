package com.almero.app.skypen.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.component.listener.SkyPenAlarmReceiver;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.SkyPenAlarm;
import com.almero.app.skypen.page.SkyPenEdit;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.SkyPenOverScroll;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.Calendar;

public class SkyPenViewFragment extends Fragment implements AddVideoListener, View.OnTouchListener,
		View.OnClickListener, SensorEventListener, SkyPenViewLayout.Callback,
		AddRecordListener, AddText.ViewListener {
	private Callback mCallBack;
	/* view */
	private ImageButton mFavoritBtn;
	private TextView mZoomInfo;
	private ScrollView mScrollView;
	private SkyPenViewLayout mCurrMainLayout;
	private ViewGroup mSlideShowLayout;
	private AddVideo mAddVideo;
	private SkyPenOverScroll mOverScrollLeft, mOverScrollRight, mOverScrollUp, mOverScrollDown;
	/* popup */
	private AlertDialog mAlarmPopup;
	/* etc */
	public boolean mCheckAlarm;
	private boolean mTablet, mWideDisplay;
	private boolean mCheckFavorite;
	private int mPosition, mCurrIndex, mFolderId, mCurrFolderIndex;
	private int mTemplateType, mTemplateUserId;
	private String mDir;
	private Toast mToast;
	private Handler mHandler;
	private Cursor mCursor;
	private SkyPenDataNormalByte mMemoData;
	/* motion recognize */
	private SensorManager mSensorManager;
	private Sensor mSensorMotionRecog;
	private MotionRecogObserver mMotionRecogObserver;
	private boolean mMotionLock;
	private AnimationSet mTransAniset;
	private AniPopup mTransPopup;
	private float mZoom, mTempZoom, mMinZoom;
	private float mTransX, mTransY;

	private MediaPlayer mMediaPlayer;

	public interface Callback {
		int getActionbarButtonWidth();

		void onMemoRefreshList();

		void onMemoViewAniSet(int position);

		void onMemoViewAniStop();

		void onMemoViewDeleteMemo(int currIndex);

		void onMemoViewInitCallBack();

		void onMemoViewMemoChange(int position);

		void onMemoViewMoveVnote(int currIndex);

		void onMemoViewPageClick();

		void onMemoViewUpdateFolderId(int currIndex, int folderId);

		void onMemoMenuInitCallBack(boolean checkTablet);

		void onMemoMenuClick();

		void onMemoDelete();

		void onMemoViewNoMemo();
	}

	class MemoCaptureRunable implements Runnable {
		int captureState = -1;

		public MemoCaptureRunable(int state) {
			captureState = state;
		}

		@Override
		public void run() {
			int msg = -1;
			// Nothing is captured while the layout has no child.
			if (mCurrMainLayout.getChildAt(0) != null) {
				// Only state 2 saves; any other state shows nothing. On success the broadcast and
				// folder popup stand in for a toast.
				if (captureState == 2) {
					Uri uri = shareFileSave();
					if (uri != null) {
						msg = R.string.file_save;
						getActivity().sendBroadcast(
								new Intent("com.almero.app.skypen.action.PIC_SAVE",
										uri));
						showOpenFolderPopup();
					} else
						msg = R.string.file_savefail;
				}
				if (msg != -1 && msg != R.string.file_save)
					Util.callToast(mToast, msg);
			}
		}
	}

	/**
	 * Re-evaluates sensor registration whenever the motion setting changes.
	 */
	private class MotionRecogObserver extends ContentObserver {	
		public MotionRecogObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			setMotionRecogSensor();
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Acts only with the gesture feature on, a sensor of type 24 present, no wide display, and
		// motion input unlocked.
		if (SkyPenFeature.USE_HAND_GESTURE && event.sensor.getType() == 24 &&
				mSensorMotionRecog != null && !mWideDisplay && !mMotionLock) {
			float x, y;
			float zoomRate = mZoom;
			boolean trans = false;
			
			// x and y are the layout's current translation; they are negative when scrolled past
			// the left or top edge.
			float[] mTmpFloats = new float[9];
			Matrix matrix = mCurrMainLayout.getMatrix();
			matrix.getValues(mTmpFloats);

			x = mTmpFloats[Matrix.MTRANS_X];
			y = mTmpFloats[Matrix.MTRANS_Y];

			// Serializes translation and zoom updates with other code synchronized on this
			// fragment.
			synchronized(this) {
			switch ((int) event.values[0]) {	
			// horizontal gestures
			case 2:
			case 3: {
				// The scaled width uses mTempZoom, which the zoom gestures keep equal to mZoom.
				float w = mCurrMainLayout.getWidth() * mTempZoom;
				float currentX = x;

				// A step is 70% of the unscaled width. With width 1000 it is 700 px, added for
				// gesture 2 and subtracted for gesture 3.
				if ((int) event.values[0] == 2)
					currentX += mCurrMainLayout.getWidth() * 0.7;
				else
					currentX -= mCurrMainLayout.getWidth() * 0.7;

				// Gestures only act in draw mode 0. In other modes nothing moves and no sound is
				// played.
				if (mCurrMainLayout.getDrawMode() == 0) {
					// Panning happens only when the zoomed page is wider than the scroll view.
					// When it fits, gesture 2 turns to the previous note and 3 to the next.
					if (w > mScrollView.getWidth()) {
						if (currentX - x > 0) {
							// At the left edge (x >= 0) the gesture turns the page instead of
							// panning.
							if (x < 0) {
								// Since currentX - x + x is just currentX, a full step is applied
								// only while the new offset stays negative. Otherwise the shift is
								// -x, which puts the left edge at 0 and shows the left overscroll
								// mark. Example: x = -300 with a 700 step gives currentX 400, so
								// mTransX grows by 300.
								if (currentX - x + x < 0) {
									trans = true;
									mTransX += currentX - x; 
								} else {
									mOverScrollLeft.setShow(true);
									trans = true;
									mTransX -= x;
								}
								Util.callToast(mToast, R.string.motion_left);
							} else {							
								setPrevNote(3);
							}
						} else {							
							// Room is left on the right while |x| + viewport width < scaled width.
							// The inner test reduces to |currentX| + viewport < w. Otherwise the
							// shift stops at the right edge. Example: w 2000, viewport 800, x
							// -900: only 300 remains, so mTransX drops by 300.
							if (Math.abs(x) + mScrollView.getWidth() < w) {
								if (Math.abs(x - (x - currentX)) + mScrollView.getWidth() < w) {
									trans = true;
									mTransX -= (x - currentX);
								} else {
									mOverScrollRight.setShow(true);
									trans = true;
									mTransX -= w - mScrollView.getWidth() - Math.abs(x);
								}
								Util.callToast(mToast, R.string.motion_right);
							} else {
								setNextNote(3);
							}
						}

						if (trans) {
							if (mAddVideo != null && mAddVideo.isPlayingNow())
								mAddVideo.stopPlaying(); 
							setTransData(true);
						}
						// Sent after every pan-capable gesture, even when the page did not move.
						mHandler.sendEmptyMessageDelayed(11, 500);
					} else {
						if ((int) event.values[0] == 2)
							setPrevNote(3);
						else
							setNextNote(3);
					}
					playFeedbackSound((int) event.values[0]);
				}
				break;
			}
			// vertical gestures
			case 4:
			case 5: {
				float h = mCurrMainLayout.getHeight() * mTempZoom;
				float currentY = y;

				// Gesture 5 adds 70% of the height to y, gesture 4 subtracts it.
				if ((int) event.values[0] == 5)
					currentY += mCurrMainLayout.getHeight() * 0.7;
				else
					currentY -= mCurrMainLayout.getHeight() * 0.7;

				if (mCurrMainLayout.getDrawMode() == 0) {
					// Unlike the horizontal case, a page that fits vertically does not move. At
					// the top or bottom edge only the overscroll mark is shown; no page is turned.
					if (h > mScrollView.getHeight()) {
						if (currentY - y > 0) {	
							if (y < 0) {
								if (currentY - y + y < 0) {
									trans = true;
									mTransY += (currentY - y);
								} else {
									mOverScrollUp.setShow(true);
									trans = true;
									mTransY -= y;
								}
								Util.callToast(mToast, R.string.motion_up);
							} else {							
								mOverScrollUp.setShow(true);
							}
						} else {							
							if (Math.abs(y) + mScrollView.getHeight() < h) {
								if (Math.abs(y - (y - currentY)) + mScrollView.getHeight() < h) {
									trans = true;
									mTransY -= (y - currentY);
								} else {
									mOverScrollDown.setShow(true);
									trans = true;
									mTransY -= h - mScrollView.getHeight() - Math.abs(y);
								}
								Util.callToast(mToast, R.string.motion_down);
							} else {
								mOverScrollDown.setShow(true);
							}
						}

						if (trans) {
							if (mAddVideo != null && mAddVideo.isPlayingNow())
								mAddVideo.stopPlaying(); 
							setTransData(true);
						}
						mHandler.sendEmptyMessageDelayed(11, 500);
					}
					playFeedbackSound((int) event.values[0]);
				}
				break;
			}
			// zoom in
			case 8:
				// Each zoom gesture changes zoom by 1.0, capped at 6.0 going in and at mMinZoom
				// going out.
				zoomRate += 1;
				if (zoomRate > 6.0f)
					zoomRate = 6.0f;

				if (mAddVideo != null && mAddVideo.isPlayingNow())
					mAddVideo.stopPlaying(); 

				// mTempZoom is cleared so the check after setZoomInOut can tell whether that call
				// filled it. Either way mZoom and mTempZoom end equal.
				mTempZoom = 0;
				mZoomInfo.setVisibility(View.VISIBLE);
				// The label is zoom relative to the minimum: mZoom 2.0 with mMinZoom 1.0 shows
				// "200%".
				mZoomInfo.setText((int)(mZoom/mMinZoom * 100) + "%");

				// Re-posting message 8 means only the last of quick zoom gestures fires it, 1 s
				// later.
				mHandler.removeMessages(8);
				setZoomInOut(zoomRate, 3);

				if (Float.compare(mTempZoom, 0f) == 0)
					mTempZoom = mZoom;
				else
					mZoom = mTempZoom;

				mHandler.sendEmptyMessageDelayed(8, 1000);

				playFeedbackSound((int) event.values[0]);
				break;
			// zoom out
			case 9:
				zoomRate -= 1;
				if (zoomRate < mMinZoom)
					zoomRate = mMinZoom;

				mTempZoom = 0;
				mZoomInfo.setVisibility(View.VISIBLE);
				mZoomInfo.setText((int)(mZoom/mMinZoom * 100) + "%");

				mHandler.removeMessages(8);
				setZoomInOut(zoomRate, 3);

				if (Float.compare(mTempZoom, 0f) == 0)
					mTempZoom = mZoom;
				else
					mZoom = mTempZoom;

				mHandler.sendEmptyMessageDelayed(8, 1000);

				playFeedbackSound((int) event.values[0]);
				break;
			// back
			case 10:
				playFeedbackSound((int) event.values[0]);
				getActivity().finish();
				break;
			default:
				break;
			}
			}
		}
	}

	private void setMotionLock(boolean lockStatus) {
		if (SkyPenFeature.USE_HAND_GESTURE) {
			mMotionLock = lockStatus;
			// Locking re-posts message 18 after 500 ms; unlocking only cancels it.
			mHandler.removeMessages(18);
			if (mMotionLock)
				mHandler.sendEmptyMessageDelayed(18, 500);
		}
	}

	private void setMotionRecogIcon(int iconStatus) {
		if (SkyPenFeature.USE_HAND_GESTURE) {
			// A pending icon message is dropped first. Statuses other than 0 and 1 post nothing.
			mHandler.removeMessages(17);
			Message msg = mHandler.obtainMessage(17);
			msg.arg1 = iconStatus;
			// showing the icon is delayed, hiding it is immediate
			if (iconStatus == 1)
				mHandler.sendMessageDelayed(msg, 500);
			else if (iconStatus == 0)
				mHandler.sendMessage(msg);
		}
	}

	/**
	 * Nulls the player so a second call does nothing.
	 */
	private void stopFeedbackSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void playFeedbackSound(int dwFeedback) {
		if (!SkyPenFeature.USE_HAND_GESTURE) {
		}
	}

	private void controlMotionRecogObserver(boolean bRegister) {
		if (bRegister) {
			// At most one observer is registered. Clearing the field on unregister allows a later
			// register.
			if (mMotionRecogObserver == null) {
				mMotionRecogObserver = new MotionRecogObserver(new Handler());
				getActivity().getContentResolver().registerContentObserver(
						Settings.Secure.getUriFor("motion_recognization_enable"),
						false, mMotionRecogObserver);
			}
		} else {
			if (mMotionRecogObserver != null) {
				getActivity().getContentResolver().unregisterContentObserver(mMotionRecogObserver);
				mMotionRecogObserver = null;
			}
		}
	}

	public void setMotionRecogSensor() {
		if (SkyPenFeature.USE_HAND_GESTURE && mSensorManager != null && mSensorMotionRecog != null) {
			ContentResolver cr = getActivity().getContentResolver();

			int valueMotion = Settings.Secure.getInt(cr,
					"motion_recognization_enable", 0);
			int valueFocus = Settings.Secure.getInt(cr,
					"motion_recog_focus", 0);
			int valueVnote = Settings.Secure.getInt(cr,
					"motion_recog_vnote", 0);

			// Registration changes only with motion enabled and motion_recog_focus 0. Otherwise
			// the listener and icon stay as they are. The vnote setting picks register or
			// unregister.
			if (valueMotion == 1 && valueFocus == 0) {
				if (valueVnote == 1) {
					mSensorManager.registerListener(this, mSensorMotionRecog,
							SensorManager.SENSOR_DELAY_NORMAL);
					setMotionRecogIcon(1);
				} else {
					mSensorManager.unregisterListener(this, mSensorMotionRecog);
					setMotionRecogIcon(0);
				}
			}
		}
	}

	public void unsetMotionRecogSensor() {
		if (SkyPenFeature.USE_HAND_GESTURE && mSensorManager != null && mSensorMotionRecog != null) {
			ContentResolver cr = getActivity().getContentResolver();
			int valueMotion = Settings.Secure.getInt(cr,
					"motion_recognization_enable", 0);
			int valueFocus = Settings.Secure.getInt(cr,
					"motion_recog_focus", 0);

			if (valueMotion == 1 && valueFocus == 0) {
				mSensorManager.unregisterListener(this, mSensorMotionRecog);
				setMotionRecogIcon(0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click while the popup is visible closes it. A Share click is used up doing so.
		if (mTransPopup.mViewLayout.getVisibility() == View.VISIBLE) {
			if (mTransPopup.getPopupState() != 0)
				aniSelectmodeCall(mTransAniset, mTransPopup, 0, false);
			if (v.getId() == R.id.ImgBtn_Share)
				return;
		}

		// Video keeps playing for the favorite, nav-hide and hide-menu buttons; any other click
		// stops it.
		if (mAddVideo != null && v.getId() != R.id.ImgBtn_Favorit && 
				v.getId() != R.id.ImgBtn_NaviHide && 
				v.getId() != R.id.ImgBtn_HideMenu &&
				mAddVideo.isPlayingNow())
			mAddVideo.stopPlaying(); 

		switch (v.getId()) {
			case R.id.ImgBtn_Alarm:
				// With no alarm set, opens the alarm screen (request code 8); otherwise offers to
				// cancel.
				if (!mCheckAlarm) {
					Intent intent = new Intent(getActivity(),
							SkyPenAlarm.class);
					intent.putExtra("INDEX", mCurrIndex);
					startActivityForResult(intent, 8);
				} else
					callSetAlarmCancelPopup();
				break;
			case R.id.ImgBtn_Slide:
				if (mSlideShowLayout != null && mSlideShowLayout.getVisibility() == View.VISIBLE)
					pauseSlideShow();
				else
					callSetSlidePopup();
				break;
			case R.id.ImgBtn_Edit:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				Intent intent = new Intent(getActivity(), SkyPenEdit.class);
				intent.putExtra("PAGE_STATE", 5);
				intent.putExtra("FOLDER_INDEX", mFolderId);
				intent.putExtra("FIRST_PGAE_INDEX", mCurrFolderIndex);
				intent.putExtra("INDEX", mCurrIndex);
				if (mTemplateType == 15) {
					intent.putExtra("TEMPLATE_SET", mTemplateType);
					intent.putExtra("USER_TEMPLATE_ID", mTemplateUserId);
					intent.putExtra("EDIT_MODE", 1);
				}
				// Started from the activity, so the result reaches the activity rather than this
				// fragment.
				getActivity().startActivityForResult(intent, 2);
				break;
			case R.id.ImgBtn_Album:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				showExportMenuPopup();
				break;
			case R.id.ImgBtn_Share:
				if (Util.checkEmptySdcardSpace()) {
					Util.callToast(mToast, R.string.internal_full);
					return;
				}
				String filePath = getFilePath(mPosition);
				if (filePath == null)
					mCurrMainLayout.post(new MemoCaptureRunable(1));
				else {
					Uri uri = Uri.parse("file://" + filePath);
					Intent inte = new Intent("android.intent.action.SEND");
					inte.setType("image/jpeg");
					inte.putExtra("android.intent.extra.STREAM", uri);
					onCreateChooseMemu(inte);
				}
				break;
			case R.id.ImgBtn_Del:
				callSetDeletePopup();
				break;
			case R.id.ImgBtn_Favorit:
				mCheckFavorite = !mCheckFavorite;
				mFavoritBtn.setActivated(mCheckFavorite);
				ContentValues contentValues = new ContentValues();
				contentValues.put("Favorite",
						mCheckFavorite);
				if (mWideDisplay)
					contentValues.put("not_send_update_noti", true);
				Util.setDbUpdate(getActivity(), mCurrIndex, contentValues);
				// Cleared so the folder update does not also carry the memo's Favorite column.
				contentValues.clear();
				// Requeried so searchFavoriteCount sees the new value.
				mCursor.requery();

				int count = searchFavoriteCount();
				// The folder tag is set whenever a memo is favorited and cleared only when no
				// favorites remain.
				if (count == 0 || mCheckFavorite) {
					contentValues.put("Favorite_Tag",
							mCheckFavorite);
					if (mWideDisplay)
						contentValues.put("not_send_update_noti", true);
					Util.setDbUpdate(getActivity(), mCurrFolderIndex,
							contentValues);
				}
				break;
			case R.id.ImgBtn_HideMenu:
				mCallBack.onMemoMenuClick();
				break;
			case R.id.ImgBtn_NaviBack:
				if (!backKey())
					getActivity().finish();
				break;
			case R.id.ImgBtn_NaviHide:
				if (!mTablet) {
					if (checkHideNavi())
						showHideNavi(false);
					else
						showHideNavi(true);
				}
				break;
		}
	}

	/**
	 * Copies the current favorite and alarm flags into mMemoData before writing it to mDir.
	 */
	private void saveMemoData(SkyPenDataNormalByte normalDataRead) {
		mMemoData.setFavorite(mCheckFavorite);
		mMemoData.setAlarm(mCheckAlarm);
		boolean bSave = Util.saveData(getActivity(), mDir, mMemoData, true,
				0);
		if (!bSave)
			Util.callToast(mToast, R.string.savefailed);
	}

	/** alarm popup */
	public void dismissPopup() {
		if (mAlarmPopup != null && mAlarmPopup.isShowing()) {
			mAlarmPopup.dismiss();
			mAlarmPopup = null;
		}
	}

	public void callSetAlarmCancelPopup() {
		dismissPopup();
		AlertDialog.Builder popup = new AlertDialog.Builder(
				getActivity());

		// 24-hour settings use HH; otherwise the am/pm marker comes before hh.
		String mAlarmDate = DateFormat.format(
				"yyyy-MM-dd (EEEE) "
						+ ((DateFormat.is24HourFormat(getActivity()))? "HH" : "aa hh")
						+ ":mm", mMemoData
						.getAlarmTimeData()).toString();

		popup.setCancelable(true).setPositiveButton(R.string.alarm_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears time and mode and saves before cancelling the scheduled
						// broadcast.
						if (mCheckAlarm) {
							changeAlarmBtn(false);
							mMemoData.setAlarmTimeData(0);
							mMemoData.setAlarmModeData(0);
							mCheckAlarm = !mCheckAlarm;
							saveMemoData(mMemoData);
							resetAlarm();
						}
					}
				}).setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Keeps the alarm, showing the button as set and saving again.
						if (mCheckAlarm) {
							changeAlarmBtn(true);
							saveMemoData(mMemoData);
							dialog.cancel();
						}
					}
				});

		if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT) {
			popup.setIcon(-2);
		}

		mAlarmPopup = popup.create();
		mAlarmPopup.setTitle(R.string.noti_alarm);
		mAlarmPopup.setMessage(mAlarmDate + "\n\n" + getString(R.string.alarm_orNot));
		mAlarmPopup.show();
	}

	private PendingIntent pendingIntent() {
		Intent mIntent = new Intent(getActivity(), SkyPenAlarmReceiver.class);
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The memo's alarm-set index is the request code. Cancelling matches the scheduled alarm
		// only if that index is unchanged.
		PendingIntent mPintent = PendingIntent.getBroadcast(getActivity(),
				mMemoData.getAlarmSetIndex(), mIntent, mIntent.getFlags());

		return mPintent;
	}

	public void resetAlarm() {
		AlarmManager mAlarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);

		if (mMemoData != null) {
			mAlarmManager.cancel(pendingIntent());
		}
	}

	public void setAddAlarm(ImageButton mViewAlarm) {
		if (mDir != null) {
			if (mMemoData == null)
				mMemoData = (SkyPenDataNormalByte) Util.loadData(getActivity(),
						mDir, 0);
			if (mMemoData != null) {
				// An alarm time at or before now counts as expired, so a cleared time of 0 always
				// does. The flag is then cleared and saved before the button is updated.
				if (mMemoData.getAlarmTimeData() <= Calendar.getInstance()
						.getTimeInMillis()) {
					mCheckAlarm = false;
					mMemoData.setAlarm(false);
					saveMemoData(mMemoData);
				}
				mCheckAlarm = mMemoData.getAlarm();
				changeAlarmBtn(mCheckAlarm);
			}
		}
	}

}
