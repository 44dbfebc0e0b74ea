package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.AddVideoListener;

import java.io.IOException;

/**
 * The page's one video item. It shows the clip's thumbnail and length, and a tap plays it in place
 * through a MediaPlayer on a SurfaceView unless the listener hands it to an outside player. A
 * second tap pauses, and a paused or halted clip can be resumed at a saved position. In the editor
 * (activity state 0) a long press asks for edit mode, and in edit mode the item is framed and can
 * be dragged inside the page.
 */
public class AddVideo extends RelativeLayout implements SurfaceHolder.Callback {
	private AddVideoListener mListener = null;
	private Context mContext;

	private ImageView mThumbView;
	private SurfaceView mSurfaceView;
	private ImageView mPlayBtn;
	private TextView mTimeView;

	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private Paint mFramePaint;

	private String mVideoPath;
	private String mVideoName;
	private Bitmap mThumbnail;
	private long mVideoSize;
	private int mDuration;

	private int mViewWidth;
	private int mViewHeight;
	private int mMainWidth;
	private int mMainHeight;
	// 0 editor, 1 viewer
	private int mActivityState;
	// -1 empty template place, 0 normal, 1 filled template
	private int mItemAttr;
	// 0 stopped (thumbnail shown), 2 playing, 3 paused
	private int mNowState;
	private int mNowPosition = 0;

	private boolean mEditMode;
	private boolean isEnableMove = true;
	private boolean mPlayEnable = true;
	private boolean mClickEnable = true;
	private boolean mMoved;
	private boolean mLongClicked;

	private float mScreenZoom;
	private float mPrevX, mPrevY, mDownX, mDownY;

	public AddVideo(Context context, int viewWidth, int viewHeight, int width, int height, int duration, boolean editMode,
			float zoom, int activityState, int status, int attr, long fileSize, String fileName) {
		super(context);

		mContext = context;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mMainWidth = width;
		mMainHeight = height;
		mDuration = duration;
		mEditMode = editMode;
		mActivityState = activityState;
		mNowState = status;
		mItemAttr = attr;
		mVideoSize = fileSize;
		mVideoName = fileName;
		setScreenZoomRate(zoom);

		this.setLayoutParams(new RelativeLayout.LayoutParams(mMainWidth, mMainHeight));
		setBackgroundColor(Color.BLACK);

		mFramePaint = new Paint();
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(Util.getPxFromDip(mContext, 2));
		mFramePaint.setColor(0xFF2F80ED);

		initView();

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Losing focus, which an incoming call also takes, stops playback.
	 */
	AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			if ((focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
					&& mNowState == 2) {
				stopPlaying();
				if (mListener != null) {
					mListener.callToast(R.string.other_play_stop_media);
				}
			}
		}
	};

	private void initView() {
		LayoutParams full = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mSurfaceView = new SurfaceView(mContext);
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.setVisibility(View.GONE);
		addView(mSurfaceView, full);

		mThumbView = new ImageView(mContext);
		mThumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(mThumbView, new LayoutParams(full));

		mPlayBtn = new ImageView(mContext);
		mPlayBtn.setImageResource(R.drawable.record_play_btn);
		LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		center.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mPlayBtn, center);

		mTimeView = new TextView(mContext);
		mTimeView.setTextColor(Color.WHITE);
		mTimeView.setBackgroundColor(0x80000000);
		mTimeView.setGravity(Gravity.CENTER);
		int pad = Util.getPxFromDip(mContext, 4);
		mTimeView.setPadding(pad, 0, pad, 0);
		LayoutParams corner = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		corner.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		corner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(mTimeView, corner);

		setTimeViewText();
	}

	/**
	 * Takes milliseconds. Minutes are not wrapped into hours, so 3725000 ms gives "62:05".
	 */
	private String getPlayTimeString(long msec) {
		long sec = msec / 1000;
		return String.format("%02d", sec / 60) + ":" + String.format("%02d", sec % 60);
	}

	private void setTimeViewText() {
		if (mTimeView == null) {
			return;
		}
		if (mNowState == 2 || mNowState == 3) {
			mTimeView.setText(getPlayTimeString(getNowPosition()) + " / " + getPlayTimeString(mDuration));
		} else {
			mTimeView.setText(getPlayTimeString(mDuration));
		}
	}

	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (mNowState == 2) {
				setTimeViewText();
				postDelayed(this, 1000);
			}
		}
	};

	private Runnable mLongPressRunnable = new Runnable() {
		@Override
		public void run() {
			mLongClicked = true;
			if (mListener != null) {
				mListener.addItemLongClick(AddVideo.this, 1, (int) mDownX, (int) mDownY);
			}
		}
	};

	/* playback */

	/**
	 * A tap outside edit mode. Stopped: an empty template place is reported for selection; else the
	 * other media and the listener's full-size check come first, and a clip handed to an outside
	 * player leaves play disabled until setPlayEnable(true). Playing: pause. Paused: play on.
	 */
	private void playBtnClick() {
		if (!mPlayEnable) {
			return;
		}
		switch (mNowState) {
		case 2:
			pausePlaying();
			break;
		case 3:
			startPlaying();
			break;
		default:
			if (mItemAttr == -1 || mVideoPath == null) {
				if (mListener != null) {
					mListener.videoTemplateSelect(this);
				}
				return;
			}
			if (isMediaPlayingNow()) {
				return;
			}
			if (mListener != null && mListener.checkFullSizePlay(mVideoPath)) {
				setPlayEnable(false);
				return;
			}
			if (preparePlaying(0)) {
				startPlaying();
			} else if (mListener != null) {
				mListener.callToast(R.string.not_video);
			}
			break;
		}
	}

	/**
	 * 1 is a recording and 2 a playing record; either shows one toast and blocks the video.
	 */
	private boolean isMediaPlayingNow() {
		if (mListener == null) {
			return false;
		}
		int playingCheck = mListener.mediaPlayingCheck(1, this);
		if (playingCheck == 1) {
			mListener.callToast(R.string.recording_state);
			return true;
		} else if (playingCheck != 0) {
			mListener.callToast(R.string.playing_state);
			return true;
		}
		return false;
	}

	/**
	 * Builds the player for the file and seeks to position. A missing or unreadable file leaves no
	 * player and returns false.
	 */
	private boolean preparePlaying(int position) {
		releasePlayer();
		if (mVideoPath == null || !Util.checkExistFile(mVideoPath)) {
			return false;
		}

		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(mVideoPath);
			SurfaceHolder holder = mSurfaceView.getHolder();
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				mMediaPlayer.setDisplay(holder);
			}
			mMediaPlayer.prepare();
			if (position > 0) {
				mMediaPlayer.seekTo(position);
			}
		} catch (IOException e) {
			e.printStackTrace();
			releasePlayer();
			return false;
		} catch (RuntimeException e) {
			e.printStackTrace();
			releasePlayer();
			return false;
		}

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlaying();
			}
		});

		mNowPosition = position;
		mSurfaceView.setVisibility(View.VISIBLE);
		mThumbView.setVisibility(View.GONE);
		return true;
	}

	private void startPlaying() {
		if (mMediaPlayer == null) {
			return;
		}
		if (mAudioManager != null) {
			mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
		try {
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopPlaying();
			return;
		}
		mNowState = 2;
		mPlayBtn.setImageResource(R.drawable.record_pause_btn);
		mPlayBtn.setVisibility(View.INVISIBLE);
		setKeepScreenOn(true);
		removeCallbacks(mProgressRunnable);
		post(mProgressRunnable);
	}

	private void pausePlaying() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.pause();
				mNowPosition = mMediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		mNowState = 3;
		mPlayBtn.setImageResource(R.drawable.record_play_btn);
		mPlayBtn.setVisibility(View.VISIBLE);
		setKeepScreenOn(false);
		setTimeViewText();
	}

	/**
	 * Shows the clip paused at a saved position (state 3) without starting it; the next tap plays
	 * on from there.
	 */
	public void resumePlaying(int position) {
		if (!preparePlaying(position)) {
			return;
		}
		mNowState = 3;
		mNowPosition = position;
		mPlayBtn.setImageResource(R.drawable.record_play_btn);
		mPlayBtn.setVisibility(View.VISIBLE);
		setTimeViewText();
	}

	/**
	 * Releases the player and goes back to the thumbnail; the position starts again at 0.
	 */
	public void stopPlaying() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}
		releasePlayer();
		removeCallbacks(mProgressRunnable);

		mNowState = 0;
		mNowPosition = 0;
		if (mSurfaceView != null) {
			mSurfaceView.setVisibility(View.GONE);
			mThumbView.setVisibility(View.VISIBLE);
			mPlayBtn.setImageResource(R.drawable.record_play_btn);
			mPlayBtn.setVisibility(View.VISIBLE);
		}
		setKeepScreenOn(false);
		setTimeViewText();
	}

	private void releasePlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * True while the clip is playing or paused, that is while it holds a player.
	 */
	public boolean isPlayingNow() {
		return mNowState == 2 || mNowState == 3;
	}

	public int getVideoState() {
		return mNowState;
	}

	/**
	 * The play position in milliseconds: read from the player while it plays, and kept from the
	 * pause or the resume while paused.
	 */
	public int getNowPosition() {
		if (mMediaPlayer != null && mNowState == 2) {
			try {
				mNowPosition = mMediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		return mNowPosition;
	}

	public void setPlayEnable(boolean enable) {
		mPlayEnable = enable;
		if (mPlayBtn != null) {
			mPlayBtn.setAlpha(enable ? 1.0f : 0.3f);
		}
	}

	public void setClickEnable(boolean enable) {
		mClickEnable = enable;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(null);
		}
	}

	/* data */

	public void setVideoFile(String path) {
		mVideoPath = path;
	}

	public String getVideoFilePath() {
		return mVideoPath;
	}

	public void setVideoFileName(String name) {
		mVideoName = name;
	}

	public String getVideoFileName() {
		return mVideoName;
	}

	public void setVideoSize(long size) {
		mVideoSize = size;
	}

	public long getVideoSize() {
		return mVideoSize;
	}

	public void setDuration(int duration) {
		mDuration = duration;
		setTimeViewText();
	}

	public int getDuration() {
		return mDuration;
	}

	public void setVideoThumbnail(Bitmap bm) {
		mThumbnail = bm;
		if (mThumbView != null) {
			mThumbView.setImageBitmap(bm);
		}
	}

	public Bitmap getVideoThumnail() {
		return mThumbnail;
	}

	public void setItemAttr(int attr) {
		mItemAttr = attr;
	}

	public int getItemAttr() {
		return mItemAttr;
	}

	/* placement and edit mode */

	public void setListener(AddVideoListener listener) {
		mListener = listener;
	}

	/**
	 * Clamps the first place so the item lies inside the page, using its configured size.
	 */
	public void setStartPos(int left, int top) {
		if (left + mMainWidth > mViewWidth) {
			left = mViewWidth - mMainWidth;
		}
		if (left < 0) {
			left = 0;
		}
		if (top + mMainHeight > mViewHeight) {
			top = mViewHeight - mMainHeight;
		}
		if (top < 0) {
			top = 0;
		}
		setTranslationX(left);
		setTranslationY(top);
	}

	/**
	 * Puts the item at a saved page place as it is.
	 */
	public void setPos(int left, int top) {
		setTranslationX(left);
		setTranslationY(top);
	}

	/**
	 * Moves by a screen delta scaled down by the zoom, kept inside the page.
	 */
	private void moveBy(float moveLeft, float moveTop) {
		float left = getTranslationX() + moveLeft / mScreenZoom;
		float top = getTranslationY() + moveTop / mScreenZoom;

		left = Math.max(0, Math.min(left, mViewWidth - getWidth()));
		top = Math.max(0, Math.min(top, mViewHeight - getHeight()));

		setTranslationX(left);
		setTranslationY(top);
	}

	public void setMove(boolean isEnable) {
		isEnableMove = isEnable;
	}

	public boolean getEditMode() {
		return mEditMode;
	}

	public void activateEditMode(boolean set) {
		mEditMode = set;
		invalidate();
	}

	public void setScreenZoomRate(float rate) {
		// Floored at 1 so a move never divides by a zoom below 1 or by 0.
		if (rate < 1) {
			mScreenZoom = 1;
		} else {
			mScreenZoom = rate;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mEditMode) {
			float half = mFramePaint.getStrokeWidth() / 2;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mFramePaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isUpperMenu = mListener != null && mListener.getSettingPopupState();

		// Touches pass to the page while moving or clicking is off or the setting popup is open.
		return (isEnableMove && mClickEnable && !isUpperMenu) ? super.dispatchTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.videoTemplateClickCheck(this, true);
			}
			mPrevX = mDownX = x;
			mPrevY = mDownY = y;
			mMoved = false;
			mLongClicked = false;
			removeCallbacks(mLongPressRunnable);
			postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
			break;

		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
			if (!mMoved && Math.abs(x - mDownX) < slop && Math.abs(y - mDownY) < slop) {
				break;
			}
			mMoved = true;
			removeCallbacks(mLongPressRunnable);

			// Only an item in edit mode in the editor is dragged.
			if (mEditMode && mActivityState == 0) {
				PointF move = Util.getItemMoveDistance(x, y, mPrevX, mPrevY);
				moveBy(move.x, move.y);
				requestLayout();
			}
			mPrevX = x;
			mPrevY = y;
			break;

		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPressRunnable);
			if (!mMoved && !mLongClicked && !mEditMode) {
				playBtnClick();
			}
			if (mListener != null) {
				mListener.videoTemplateClickCheck(this, false);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPressRunnable);
			if (mListener != null) {
				mListener.videoTemplateClickCheck(this, false);
			}
			break;
		}
		return true;
	}

	/**
	 * Releases the player and views for disposal. The item is not used afterwards.
	 */
	public void clearResource() {
		stopPlaying();
		removeCallbacks(mLongPressRunnable);

		if (mSurfaceView != null) {
			mSurfaceView.getHolder().removeCallback(this);
		}
		mListener = null;
		mAudioManager = null;
		mThumbnail = null;
		mVideoPath = null;
		mVideoName = null;

		removeAllViews();
		mThumbView = null;
		mSurfaceView = null;
		mPlayBtn = null;
		mTimeView = null;
		mContext = null;
	}
}
