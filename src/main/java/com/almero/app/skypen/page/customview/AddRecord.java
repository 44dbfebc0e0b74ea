/*
 * Shows a draggable voice memo widget that records microphone audio into a 3GP file under the
 * cache directory, then plays it back with a seek bar and an elapsed time label. The integer
 * mNowState decides which button row is visible and what each click does. Clicks pass through
 * onClick into record, play and stop helpers, which run checkValidState (call state, other media,
 * storage, battery) before acting. Recorder setup runs in an AsyncTask while mProgressHandler
 * counts a timeout. A ProgressThread posts one message per second to mProgressHandler to refresh
 * the label and seek bar. Call and audio focus callbacks stop playback or recording, and
 * clearResource releases players, listeners and views.
 */
package com.almero.app.skypen.page.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.permission.FuncPermissionActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class AddRecord extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Host callbacks for toasts, deletion, the rerecord popup and press tracking; null until
	 * setListener and nulled again by clearResource.
	 */
	private AddRecordListener mListener = null;

	private ViewGroup mRecMainLayout;
	private ViewGroup mRecordingBtnLayout;
	private ViewGroup mPlayingBtnLayout;
	private ViewGroup mDeleteBtnLayout;
	private ViewGroup mProgressLayout;
	private ViewGroup mRerecordBtnLayout;
	private Button mRerecordBtn;

	private ImageView mRecordBtn;
	private ImageView mPlayBtn;
	private ImageView mStopBtn;
	private ImageView mDeleteBtn;
	private TextView mRecTimeView;
	private SeekBar mProgressBar;

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private ProgressThread mProgressThread;
	private Context mContext;
	private AsyncTask<Void, Void, Void> mAsyncTask;

	/**
	 * Holds only the file name, e.g. "1700.3gp".
	 */
	private String mRecordFilePath;
	/**
	 * Absolute path used for playback and deletion, e.g. cache dir "/c" with name "1700.3gp" gives
	 * "/c/rec/1700.3gp".
	 */
	private String mRecordFullPath;
	/**
	 * Total length as "mm:ss", refreshed every second while recording; hours are folded into the
	 * minutes.
	 */
	private String mTotalTime = "00:00";
	private String mCacheDir;
    /**
     * Wall-clock millis backdated by one second in startRecording, so the first tick already shows
     * 00:01.
     */
    private long mRecordStartTime;

	/**
	 * Bounds of the area the widget may be dragged in; mMainWidth and mMainHeight are the widget's
	 * own size, used by setStartPos.
	 */
	private int mViewWidth;
	private int mViewHeight;
	private int mMainWidth;
	private int mMainHeight;
	private int mDeleteBtnSize;
	/**
	 * Last TelephonyManager call state; off-hook or ringing blocks playing and recording.
	 */
	private int mCallingState;
	/**
	 * Number of one-second polls spent waiting for the recorder to be created, compared against
	 * INIT_RECORDER_WAIT_TIME.
	 */
	private int mTimeCount = 0;
	// 0 none, 1 recording, 2 stopped, 3 playing, 4 resumed, 5/6 waiting for record permission
	private int mNowState;
	/**
	 * At 0 the widget can be dragged and shows the rerecord button; any other value hides rerecord
	 * and ignores moves.
	 */
	private int mActivityState;

	/**
	 * Playback position in milliseconds.
	 */
	private int mNowPosition = 0;
	/**
	 * Shared by every ProgressThread instance; clearing it makes whichever thread is running post
	 * a final message and exit.
	 */
	private boolean mThreadFlag;
	private boolean isEnableMove = true;
    /**
     * True while the user drags the seek bar, so playback ticks leave the thumb alone.
     */
    private boolean isExplorer = false;

	/**
	 * Set when a seek drag paused playing audio, so the player resumes on release.
	 */
	private boolean mRestartFlag;
	/**
	 * False while the recorder is being set up; clicks are dropped and touch downs consumed.
	 */
	private boolean mClickEnable = true;

	private TelephonyManager mCallManager;
	private PhoneStateListener mPhoneStateListener;
	private AudioManager mAudioManager;

	/**
	 * Set when stopping the recorder threw, so the focus-loss toast picks the exception message;
	 * cleared when that toast is shown.
	 */
	private boolean mIsException = false;

	/**
	 * Divisor for drag deltas, set by setScreenZoomRate and never below 1 once set.
	 */
	private float mScreenZoom;
	private float mPrevX, mPrevY;

	/**
	 * Message code for the recorder setup timeout poll.
	 */
	private static final int INIT_RECORDER_MSG = 10;
	/**
	 * Poll count before giving up: polls at 0, 1 and 2 seconds raise the count to 3, so the poll
	 * at 3 seconds abandons the setup.
	 */
	private static final int INIT_RECORDER_WAIT_TIME = 3;

	/**
	 * A nonzero state marks an existing recording, which initView shows in the playback row while
	 * forcing the state to 2. recTime seeds the total time label.
	 */
	public AddRecord(Context context, int viewWidth, int viewHeight, int width, int height, int state, String recTime, String cacheDir, int activityState) {
		super(context);

		mContext = context;
		mNowState = state;
		mTotalTime = recTime;
		mCacheDir = cacheDir;
		mActivityState = activityState;

		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mMainWidth = width;
		mMainHeight = height;

		// Width is fixed and height wraps the inflated layout.
		this.setLayoutParams(new RelativeLayout.LayoutParams(mMainWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

		mCallingState = 0;
		mDeleteBtnSize = Util.getPxFromDip(mContext, 30);

		initView();

		mCallManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is kept in a field so clearResource can unregister it with LISTEN_NONE. A
		// ringing or answered call stops playback in state 3 or 4.
		mCallManager.listen(mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				mCallingState = state;
				if ((mCallingState == TelephonyManager.CALL_STATE_OFFHOOK || mCallingState == TelephonyManager.CALL_STATE_RINGING)
						&& (mNowState == 3 || mNowState == 4)) {
					stopPlaying();
				}

			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Focus gain is ignored. A permanent or transient loss stops playback in state 3 or finishes
	 * recording in state 1, then shows a toast. The exception variant of the toast is picked when
	 * finishRecording's stop threw.
	 */
	AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (mNowState == 3) {
					stopPlaying();
					if (mListener != null) {
						mListener.callToast(R.string.other_play_stop_media);
					}
				} else if (mNowState == 1) {
					finishRecording();
					if (mListener != null) {
                        if(!mIsException) {
                            mListener.callToast(R.string.other_play_stop_rec);
                        } else {
                            mIsException = false;
                            mListener.callToast(R.string.other_play_stop_rec_except);
                        }
					}
				}
				break;
			}
		}
	};

	/**
	 * Inflates the layout and wires the seek bar and buttons. Each button gets both the click and
	 * the touch listener, so onTouch can report presses to the host.
	 */
	private void initView() {
		mRecMainLayout = (ViewGroup) View.inflate(mContext, R.layout.voice_rec_layout, null);
		mRecMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(mMainWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

		mRecordingBtnLayout = (ViewGroup) mRecMainLayout.findViewById(R.id.rec_btn_layout);
		mPlayingBtnLayout = (ViewGroup) mRecMainLayout.findViewById(R.id.play_btn_layout);
		mDeleteBtnLayout = (ViewGroup) mRecMainLayout.findViewById(R.id.rec_delete_btn_layout);
		mProgressLayout = (ViewGroup) mRecMainLayout.findViewById(R.id.rec_progress_layout);
		mRerecordBtnLayout = (ViewGroup) mRecMainLayout.findViewById(R.id.rerecord_btn_layout);

		mRerecordBtn = (Button) mRerecordBtnLayout.findViewById(R.id.rerec_btn);
		mRerecordBtn.setFocusable(false);

		mRecordBtn = (ImageView) mRecordingBtnLayout.findViewById(R.id.rec_btn);
		mPlayBtn = (ImageView) mPlayingBtnLayout.findViewById(R.id.play_btn);
		mStopBtn = (ImageView) mPlayingBtnLayout.findViewById(R.id.stop_btn);

		mDeleteBtn = (ImageView) mRecMainLayout.findViewById(R.id.rec_delete_btn);
		mRecTimeView = (TextView) mRecMainLayout.findViewById(R.id.rec_time_view);

		mProgressBar = (SeekBar) mProgressLayout.findViewById(R.id.rec_seekbar);
		// Progress units are whole seconds; onPrepared sets the matching maximum.
		mProgressBar.incrementProgressBy(1);
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// A null player throws inside the try, so the exception is only logged; the host
				// is still told a press began.
				isExplorer = true;
				try {
					if(mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mRestartFlag = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(mListener != null) {
					mListener.recordClickCheck(AddRecord.this, true);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Converts seconds back to milliseconds, e.g. progress 75 gives 75000 and the
				// label "01:15 / total".
				int position = seekBar.getProgress() * 1000;
				isExplorer = false;

				if(mMediaPlayer != null) {
					mMediaPlayer.seekTo(position);
					mNowPosition = position;
					String playTime = getPlayTimeString(position);
					setTimeViewText(playTime + " / "+ mTotalTime);

					if(mRestartFlag) {
						try {
							mMediaPlayer.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
						mRestartFlag = false;
					}
				}
				if(mListener != null) {
					mListener.recordClickCheck(AddRecord.this, false);
				}
			}
		});

		mDeleteBtn.setLayoutParams(new LinearLayout.LayoutParams(mDeleteBtnSize, mDeleteBtnSize));

		mRecordBtn.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mStopBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		mRerecordBtn.setOnClickListener(this);

		mRecordBtn.setOnTouchListener(this);
		mPlayBtn.setOnTouchListener(this);
		mStopBtn.setOnTouchListener(this);
		mDeleteBtn.setOnTouchListener(this);
		mRerecordBtn.setOnTouchListener(this);

		// Any nonzero state passed in is normalised to 2 (stopped) and shows the play row.
		if (mNowState != 0) {
			mRecordingBtnLayout.setVisibility(View.GONE);
			mPlayingBtnLayout.setVisibility(View.VISIBLE);

			if(mActivityState == 0) {
				mRerecordBtnLayout.setVisibility(View.VISIBLE);
			}

			mNowState = 2;
		}
		setTimeViewText(mTotalTime);

		this.addView(mRecMainLayout);
	}

	/**
	 * Cancels any pending setup task and releases the old recorder, then configures a new one off
	 * the UI thread. doInBackground starts the timeout poll. onPostExecute publishes progress, so
	 * onProgressUpdate resets the count, removes the poll and calls startRecording on the UI
	 * thread. If that never happens, the handler gives up after the poll window.
	 */
	private void initMediaRecorder(final boolean reRecord) {
		if(mAsyncTask != null) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}

		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		if (mMediaRecorder == null) {
			mAsyncTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onProgressUpdate(Void... values) {
					mTimeCount = 0;
					mProgressHandler.removeMessages(INIT_RECORDER_MSG);

					startRecording(reRecord);
				}

				@Override
				protected void onPostExecute(Void result) {
					publishProgress(result);
				}

				@Override
				protected Void doInBackground(Void... params) {
					mTimeCount = 0;
					mProgressHandler.sendEmptyMessage(INIT_RECORDER_MSG);

					mMediaRecorder = new MediaRecorder();
					mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					// Caps a recording at 3599000 ms, which is 59 minutes 59 seconds.
					mMediaRecorder.setMaxDuration(3599000);

					mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
						@Override
						public void onInfo(MediaRecorder mr, int what, int extra) {
							// Info code 800 ends the recording through finishRecording.
							if(what == 800) {
								finishRecording();
							}
						}
					});
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Handles four kinds of message: a final thread message (arg1 -1) resets the bar, what 1 is a
	 * recording tick, what 3 is a playback tick, and INIT_RECORDER_MSG is the setup timeout poll.
	 * Once clearResource has nulled the layout, every message is ignored.
	 */
	Handler mProgressHandler = new Handler() {
		public synchronized void handleMessage(android.os.Message msg) {
			if(mRecMainLayout == null) {
				return;
			}

			// arg1 is checked before what, so a final thread message resets the bar whatever state
			// it carried.
			if (msg.arg1 == -1) {
				Log.v("Vnote", "1182 THREAD_INTERRUPTED");
				mProgressBar.setProgress(0);
			} else if(msg.what == 1) {
                long nowTime = System.currentTimeMillis();
                // Because the start time is backdated one second, 4.2 s after start gives 5200 ms
                // and the label "00:05".
                long duration = nowTime - mRecordStartTime;
                mTotalTime = getPlayTimeString(duration);
                setTimeViewText(mTotalTime);

			} else if(msg.what == 3) {
				// arg1 is the position plus 1000. Ticks more than one rounded-up second past the
				// duration are dropped, e.g. duration 9500 gives limit 10, so arg1 11200 (11) is
				// ignored.
				if(mMediaPlayer == null || ((msg.arg1 / 1000) > ((mMediaPlayer.getDuration() + 1000) / 1000))) {
					return;
				}

				try {
					if(mMediaPlayer.isPlaying()) {
						String playTime = getPlayTimeString(msg.arg1);

                        // The label and bar are left unchanged when the time formats as 00:00, but
                        // the position is still stored.
                        if(!playTime.equals("00:00")) {
                            setTimeViewText(playTime + " / "+ mTotalTime);

                            if(!isExplorer) {
                                mProgressBar.setProgress(msg.arg1/1000);
                            }
                        }
                        mNowPosition = msg.arg1;
                    }
                } catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else if(msg.what == INIT_RECORDER_MSG) {
				// Reached when onProgressUpdate never removed the poll. Cancels the task, releases
				// any half-built recorder, shows a toast and re-enables clicks.
				if(mTimeCount >= INIT_RECORDER_WAIT_TIME) {
					mProgressHandler.removeMessages(INIT_RECORDER_MSG);
					if(mAsyncTask != null) {
						mAsyncTask.cancel(true);
						mAsyncTask = null;
					}
					if (mMediaRecorder != null) {
						mMediaRecorder.release();
						mMediaRecorder = null;
					}
					if(mListener != null) {
						mListener.callToast(R.string.cannot_init_recorder);
					}
					setClickEnable(true);
				} else {
					mTimeCount++;
					mProgressHandler.sendEmptyMessageDelayed(INIT_RECORDER_MSG, 1000);
				}
			}
		};
	};

	/**
	 * Reuses or creates the player, sets its source from the file descriptor, then attaches the
	 * prepared and completion listeners. A missing file only shows a toast. On an IO or state
	 * error it returns before the listeners are attached.
	 */
	private void initMediaPlayer() {
		if (!Util.checkExistFile(mRecordFullPath)) {
			if (mListener != null) {
				mListener.callToast(R.string.not_record);
			}
		} else {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}

			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(mRecordFullPath));
				FileDescriptor fd = fis.getFD();
				mMediaPlayer.setDataSource(fd);
				// The finally block closes the stream on every path as well; a second close of a
				// FileInputStream has no effect.
				fis.close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// In state 4 (resumed) it seeks to the saved position and waits for a play
					// click; otherwise playback starts from 0.
					if (mNowState == 4) {
						mMediaPlayer.seekTo(mNowPosition);
					} else {
						startPlaying(0);
					}
					// Maximum in seconds, rounded up by one: duration 9500 gives (9500+1000)/1000
					// = 10.
					mProgressBar.setMax((mMediaPlayer.getDuration() + 1000) /1000);
				}
			});

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Reaching the end releases the player and returns to state 2.
					stopPlaying();
				}
			});
		}
	}

	/**
	 * Converts milliseconds to "mm:ss" with hours folded into the minutes: 3725000 ms is 3725 s,
	 * hour 1, min 2, second 5, giving "62:05".
	 */
	private String getPlayTimeString(long sec) {
		sec /= 1000;

		long hour = sec / 3600;
		long min = (sec % 3600) / 60;
		long second = (sec % 3600) %60 %60;

		min += 60 * hour;

		String minutes = String.format("%02d", min);
		String seconds = String.format("%02d", second);

		String retValue = minutes + ":" + seconds;
		return retValue;
	}

	/**
	 * When disabled, the delete button is dimmed to 30% alpha as well as disabled.
	 */
	public void setButtonEnable(boolean enable) {
		mRecordBtn.setEnabled(enable);
		mPlayBtn.setEnabled(enable);
		mStopBtn.setEnabled(enable);
		mDeleteBtn.setEnabled(enable);
		mProgressBar.setEnabled(enable);
		mRerecordBtn.setEnabled(enable);

		if(enable) {
			mDeleteBtn.setAlpha(1.0f);
		} else {
			mDeleteBtn.setAlpha(0.3f);
		}
	}

	/**
	 * State 0 resets the record icon and label. States 2 and 4 show the play row with the play
	 * icon and hide stop; rerecord shows only when mActivityState is 0. Other states leave the
	 * layout as it is.
	 */
	public void setRecordLayout(int state) {
		if (state == 0) {

			mRecordBtn.setImageResource(R.drawable.record_rec_btn);
			setTimeViewText("00:00");

		} else if (state == 2 || state == 4) {
			mRecordingBtnLayout.setVisibility(View.GONE);
			mPlayingBtnLayout.setVisibility(View.VISIBLE);
			mPlayBtn.setImageResource(R.drawable.record_play_btn);

			if(mActivityState == 0) {
				mStopBtn.setVisibility(View.INVISIBLE);
				mRerecordBtnLayout.setVisibility(View.VISIBLE);
			} else {
				mStopBtn.setVisibility(View.INVISIBLE);
				mRerecordBtnLayout.setVisibility(View.GONE);
			}
			setTimeViewText(mTotalTime);
		}
	}

	public void setButtonVisible(boolean enable) {
		if (enable) {
			mDeleteBtnLayout.setVisibility(View.VISIBLE);
			mRerecordBtnLayout.setVisibility(View.VISIBLE);
		} else {
			mStopBtn.setVisibility(View.INVISIBLE);
			mDeleteBtnLayout.setVisibility(View.GONE);
			mRerecordBtnLayout.setVisibility(View.GONE);
		}
	}

	public void setMove(boolean isEnable) {
		isEnableMove = isEnable;
	}

	public void setListener(AddRecordListener listener) {
		mListener = listener;
	}

	/**
	 * Clamps the start point so the widget fits its area, e.g. area width 1000, widget 300, left
	 * 800 becomes 700.
	 */
	public void setStartPos(float left, float top) {
		if(left + mMainWidth > mViewWidth) {
			left = mViewWidth - mMainWidth;
		} else if(left < 0) {
			left = 0;
		}

		if(top + mMainHeight > mViewHeight) {
			top = mViewHeight - mMainHeight;
		} else if(top < 0) {
			top = 0;
		}

		setTranslationX(left);
		setTranslationY(top);
	}

	/**
	 * Divides the drag delta by the screen zoom and multiplies it by the widget's own scale. A
	 * move that would cross an edge zeroes that axis and snaps to the edge. The vertical check
	 * uses the inner layout's height. recordPosChanged fires only if some delta survives: zoom 2
	 * and move 40 give 20, and at translation 690 with width 300 in 1000 it snaps to 700 with no
	 * callback.
	 */
	public void setPos(float moveLeft, float moveTop) {
		float checkValueLeft, checkValueTop;

		float left = moveLeft / mScreenZoom;
		float top = moveTop / mScreenZoom;

		// When the widget is scaled, the move delta is multiplied by the scale on both axes.
		if(Float.compare(getScaleX(), 1) != 0) {
			left *= getScaleX();
			top *= getScaleY();
		}

		checkValueLeft = getTranslationX();
		checkValueTop = getTranslationY();

		if(checkValueLeft + left < 0) {
			left = 0;
			checkValueLeft = 0;
		} else if(checkValueLeft + left + getWidth() > mViewWidth) {
			left = 0;
			checkValueLeft = mViewWidth - getWidth();
		}

		if(checkValueTop + top < 0) {
			top = 0;
			checkValueTop = 0;
		} else if(checkValueTop + top + mRecMainLayout.getHeight() > mViewHeight) {
			top = 0;
			checkValueTop = mViewHeight - mRecMainLayout.getHeight();
		}

		if(Float.compare(left, 0) != 0 || Float.compare(top, 0) != 0) {
			if(mListener != null) {
				mListener.recordPosChanged();
			}
		}

		checkValueLeft += left;
		checkValueTop += top;

		setTranslationX(checkValueLeft);
		setTranslationY(checkValueTop);
	}

	/**
	 * Sets only the full path; the stored file name is left unchanged.
	 */
	public void setPathOnlyForView(String path) {
		mRecordFullPath = path;
	}

	public void setRecordFilePath(String recordFilePath) {
		mRecordFilePath = recordFilePath;

		mRecordFullPath = mCacheDir + "/rec/" + recordFilePath;
	}

	public String getRecordFilePath() {
		return mRecordFilePath;
	}

	/**
	 * Stores the state as given, without updating the layout.
	 */
	public void setRecordState(int state) {
		mNowState = state;
	}

	public int getRecordState() {
		return mNowState;
	}

	public String getRecordTime() {
		return mTotalTime;
	}

	public int getNowPosition() {
		return mNowPosition;
	}

	/* private button control methods */

	private void deleteBtnClick() {
		if (mListener != null) {
			mListener.addRecordDelete(this);
		}
	}

	/**
	 * In state 2 the stop button opens the host's rerecord popup once checks pass; in any other
	 * state it stops playback.
	 */
	private void stopBtnClick(int state) {
		if (state == 2) {
			if (mListener != null) {
				if(checkValidState(true)) {
					mListener.callRerecordPopup(this);
				}
			}
		} else {
			stopPlaying();
		}
	}

	/**
	 * State 2 prepares from the start, and onPrepared then begins playback. State 3 toggles pause
	 * and resume, refusing to resume during a call. State 4 resumes at the position that
	 * resumePlaying prepared. Other states do nothing.
	 */
	private void playBtnClick(int state) {
		switch (state) {
		case 2:
			if (checkValidState(false)) {
				if(!preparePlaying(0)) {
					if(mListener != null) {
						mListener.callToast(R.string.not_record);
					}
				}
			}
			break;

		case 3:
			if (mMediaPlayer != null) {
				try {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						mPlayBtn.setImageResource(R.drawable.record_play_btn);
					} else {
						if (mCallingState == TelephonyManager.CALL_STATE_OFFHOOK || mCallingState == TelephonyManager.CALL_STATE_RINGING) {
							if (mListener != null) {
								mListener.callToast(R.string.cannot_play);
							}
						} else {
							mMediaPlayer.start();
							mPlayBtn.setImageResource(R.drawable.record_pause_btn);
						}
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (checkValidState(false)) {
				startPlaying(mNowPosition);
			}
			break;
		}
	}

	/**
	 * State 0 opens the permission screen if needed and parks in state 5; recordPermission runs
	 * this branch again. Clicks are then disabled until startRecording or the setup timeout
	 * re-enables them. State 1 stops the recording.
	 */
	private void recordBtnClick(int state) {
		switch (state) {
		case 0:
			if (FuncPermissionActivity.startPermissionActivity((Activity) mContext, FuncPermissionActivity.RECORD_PERMISSIONS)) {
				mNowState = 5;
				return;
			}
			setClickEnable(false);

			if (!checkValidState(true)) {
				setClickEnable(true);
				return;
			}

			initMediaRecorder(false);
			break;

		case 1:
			finishRecording();
			break;
		}
	}

	/**
	 * Rebuilds a paused playback view at the given millisecond position, sets state 4 and prepares
	 * the player. onPrepared seeks there, and the next play click starts playback.
	 */
	public void resumePlaying(int position) {
		mPlayBtn.setImageResource(R.drawable.record_play_btn);
		mStopBtn.setImageResource(R.drawable.record_stop_btn);
		mStopBtn.setVisibility(View.VISIBLE);
		mRerecordBtnLayout.setVisibility(View.GONE);

		mNowPosition = position;
		mProgressLayout.setVisibility(View.VISIBLE);
		mProgressBar.setProgress(position/1000);
		String playTime = getPlayTimeString(mNowPosition);
		setTimeViewText(playTime + " / "+ mTotalTime);

		mNowState = 4;
		setKeepScreenOn(true);

		preparePlaying(mNowPosition);
	}

	/**
	 * Returns true only when the file exists and the synchronous prepare succeeds.
	 */
	private boolean preparePlaying(int position) {
		boolean isSuccess = false;

		if (Util.checkExistFile(mRecordFullPath)) {
			if (mMediaPlayer == null) {
				initMediaPlayer();
			}

			try {
				mMediaPlayer.prepare();
				isSuccess = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Requests audio focus and swaps any running ProgressThread for one bound to the current
	 * player. It then starts playback in state 3, shows the pause, stop and progress controls, and
	 * starts the thread.
	 */
	private void startPlaying(int position) {
		if (mMediaPlayer != null) {
			if(mAudioManager != null) {
				mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}

			// Clearing the shared flag makes the old thread exit on its next loop.
			if(mProgressThread != null && mProgressThread.isAlive()) {
				mProgressThread.interrupt();
				mThreadFlag = false;
				mProgressThread = null;
			}

			if(mProgressThread == null) {
				mProgressThread = new ProgressThread(mMediaPlayer, mProgressHandler);
			}

			mMediaPlayer.start();
			mNowPosition = position;
			mNowState = 3;

			mPlayBtn.setImageResource(R.drawable.record_pause_btn);
			mStopBtn.setImageResource(R.drawable.record_stop_btn);
			mStopBtn.setVisibility(View.VISIBLE);
			mProgressLayout.setVisibility(View.VISIBLE);
			mRerecordBtnLayout.setVisibility(View.GONE);

			String playTime = getPlayTimeString(mNowPosition);
			setTimeViewText(playTime + " / "+ mTotalTime);

			if(mProgressThread != null && !mProgressThread.isAlive()) {
				try {
					mProgressThread.start();
					mThreadFlag = true;
				} catch (IllegalThreadStateException e) {
					e.printStackTrace();
				}
			}
			setKeepScreenOn(true);
		}
	}

	/**
	 * Abandons focus, releases the player and always ends in state 2. From state 4 the progress
	 * thread is left alone; otherwise it is stopped. Finally resets the bar, hides the progress
	 * row and restores the play layout.
	 */
	public void stopPlaying() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}

		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mNowState == 4) {
			mNowState = 2;
		} else {
			mNowState = 2;

			if(mProgressThread != null && mProgressThread.isAlive()) {
				mProgressThread.interrupt();
				mThreadFlag = false;
				mProgressThread = null;
			}
		}

		mProgressBar.setProgress(0);
		mProgressLayout.setVisibility(View.GONE);

		setKeepScreenOn(false);
		setRecordLayout(mNowState);
	}

	/**
	 * stop can throw when little or nothing was captured; the exception is logged and the recorder
	 * is released anyway. State and total time reset only when a recorder existed, and the file at
	 * mRecordFullPath is deleted.
	 */
	public void cancelRecording() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}

		if(mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch(RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;

			mTotalTime = "00:00";
			mNowState = 0;
		}

		if(mProgressThread != null && mProgressThread.isAlive()) {
			mProgressThread.interrupt();
			mThreadFlag = false;
			mProgressThread = null;
		}

		setKeepScreenOn(false);

		Util.removeFile(mRecordFullPath);
	}

	/**
	 * A clean stop moves to state 2. A throwing stop releases the recorder, returns to state 0,
	 * drops pending recording ticks and sets mIsException for the focus toast. Both paths stop the
	 * thread and refresh the layout.
	 */
	public void finishRecording() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
		}
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mNowState = 2;
			} catch(RuntimeException e) {
				e.printStackTrace();
				mMediaRecorder.release();
				mMediaRecorder = null;
				mNowState = 0;
				mProgressHandler.removeMessages(1);

				mRerecordBtnLayout.setVisibility(View.GONE);

                mIsException = true;
			}
		}

		if(mProgressThread != null && mProgressThread.isAlive()) {
			mProgressThread.interrupt();
			mThreadFlag = false;
			mProgressThread = null;
		}

		setKeepScreenOn(false);
		setRecordLayout(mNowState);
	}

	/**
	 * Names the file after the current millis, then prepares and starts the recorder. On failure
	 * it releases the recorder, deletes the partial file, shows a toast and returns to state 0. On
	 * success it takes over the new paths and enters state 1. It starts a ProgressThread with no
	 * player, since recording ticks use only the handler. Clicks are re-enabled on every path.
	 */
	private void startRecording(boolean reRecord) {
		boolean isSuccess = true;
		int errorString = -1;

		String fileName = System.currentTimeMillis() + ".3gp";
		String folderPath = mCacheDir + "/rec";
		String fullPath = folderPath + "/" + fileName;
		Util.makeDir(folderPath);

		if (mMediaRecorder != null) {

			if (mAudioManager != null) {
				mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
			mMediaRecorder.setOutputFile(fullPath);

			try {
				mMediaRecorder.prepare();
				mMediaRecorder.start();

                mRecordStartTime = System.currentTimeMillis() - 1000;

			} catch (IllegalStateException e) {
				isSuccess = false;
				errorString = R.string.audio_init_fail;
				e.printStackTrace();
			} catch (IOException e) {
				isSuccess = false;
				errorString = R.string.audio_init_fail;
				e.printStackTrace();
			} catch(RuntimeException e) {
				isSuccess = false;
				errorString = R.string.audio_try_again;
				e.printStackTrace();
			}

			if (!isSuccess) {
				if(mMediaRecorder != null) {
					mMediaRecorder.release();
					mMediaRecorder = null;
				}

				Util.removeFile(fullPath);
				mListener.callToast(errorString);

				mNowState = 0;
				mProgressHandler.removeMessages(1);

				mRerecordBtnLayout.setVisibility(View.GONE);

				setClickEnable(true);
			} else {
				// The previous file is deleted only after the new recording has started, so a
				// failed rerecord keeps the old one.
				if(reRecord) {
					Util.removeFile(mRecordFullPath);
					mRerecordBtnLayout.setVisibility(View.GONE);
				}

				mRecordFullPath = fullPath;
				mRecordFilePath = fileName;

				mNowState = 1;

				if(mProgressThread == null) {
					mProgressThread = new ProgressThread(null, mProgressHandler);
				}

				if(mPlayingBtnLayout.getVisibility() == View.VISIBLE) {
					mPlayingBtnLayout.setVisibility(View.GONE);
					mRecordingBtnLayout.setVisibility(View.VISIBLE);
				} else {
					mRerecordBtnLayout.setVisibility(View.GONE);
				}

				mRecordBtn.setImageResource(R.drawable.record_stop_btn);
				mStopBtn.setVisibility(View.INVISIBLE);

				if(mProgressThread != null && !mProgressThread.isAlive()) {
					try {
						mProgressThread.start();
						mThreadFlag = true;
					} catch (IllegalThreadStateException e) {
						e.printStackTrace();
					}
				}

				setKeepScreenOn(true);
				setClickEnable(true);
			}
		} else {
			mListener.callToast(R.string.cannot_init_recorder);
			setClickEnable(true);
		}
	}

	/**
	 * Releases the recorder and player, stops the thread, cancels the setup task, unregisters the
	 * call listener and drops views and the handler reference. Afterwards the widget cannot be
	 * used, and queued handler messages become no-ops because the layout is null.
	 */
	public void clearResource() {
		mContext = null;
		mRecMainLayout = null;
		mRecordingBtnLayout = null;
		mPlayingBtnLayout = null;
		mProgressLayout = null;
		mRerecordBtnLayout = null;

		mRecordBtn = null;
		mPlayBtn = null;
		mStopBtn = null;
		mDeleteBtn = null;
		mRecTimeView = null;
		mProgressBar = null;
		mRerecordBtn = null;

		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mListener = null;

		if(mProgressThread != null) {
			mProgressThread.interrupt();
			mThreadFlag = false;
			mProgressThread = null;
		}

		if(mAsyncTask != null) {
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}

		mRecordFullPath = null;
		mRecordFilePath = null;
		mTotalTime = null;

		mAudioManager = null;
		if (mCallManager != null) {
			mCallManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mCallManager = null;

		mCacheDir = null;
		mProgressHandler = null;

		RecycleUtils.recursiveRecycle(this);

		removeAllViews();
		System.gc();
	}

	/**
	 * Ticks once a second while mThreadFlag holds. In state 1 it sends what 1; in state 3 it sends
	 * what 3 with the position plus 1000. Other states send nothing but keep looping. When the
	 * flag is cleared, it posts what set to the state and arg1 -1, then ends. An interrupt during
	 * sleep is only logged, and the loop then rechecks the flag.
	 */
	class ProgressThread extends Thread {
		MediaPlayer mPlayer;
		Handler mHandler;

		public ProgressThread(MediaPlayer player, Handler handler) {
			mPlayer = player;
			mHandler = handler;
		}

		public synchronized void run() {
			while (mHandler != null) {
				if (!mThreadFlag) {
					Log.v("Vnote", "1140 THREAD_INTERRUPTED");

					Message msg = Message.obtain(mHandler, mNowState, -1, 0);
					mHandler.sendMessage(msg);
					return;
				} else {
					if (mNowState == 1) {
						mHandler.sendEmptyMessage(mNowState);
					} else if (mNowState == 3) {
						try {
							if (mPlayer != null && mPlayer.isPlaying()) {
								// Adds one second, e.g. position 4300 gives 5300 and the label
								// "00:05".
								Message msg = Message.obtain(mHandler, mNowState, (mPlayer.getCurrentPosition() + 1000), 0);
								mHandler.sendMessage(msg);
							}
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.v("Vnote", "1167 InterruptedException");

						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Blocks every touch, including the children's, while moving is disabled or the host's
	 * settings popup is open.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean isUpperMenu;
		if(mListener != null) {
			isUpperMenu = mListener.getSettingPopupState();
		} else {
			isUpperMenu = false;
		}

		return (isEnableMove && !isUpperMenu) ? super.dispatchTouchEvent(ev) : false;
	}

	/**
	 * Raw coordinates are shifted by the window's layout offset when the root view carries
	 * WindowManager parameters. Moves apply only when mActivityState is 0, with deltas truncated
	 * to whole pixels.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();

		View parentView = this.getRootView();
		WindowManager.LayoutParams parms = (WindowManager.LayoutParams) parentView .getLayoutParams();
		if(parms != null) {
			x = x - parms.x;
			y = y - parms.y;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(mListener != null) {
					mListener.recordClickCheck(AddRecord.this, true);
				}
				mPrevX = x;
				mPrevY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				if(mActivityState == 0) {
					float left = 0;
					float top = 0;
					PointF move = Util.getItemMoveDistance(x, y, mPrevX, mPrevY);

					left = move.x;
					top = move.y;

					setPos((int) left, (int) top);

					requestLayout();

					mPrevX = x;
					mPrevY = y;
				}
				break;

			case MotionEvent.ACTION_UP:
				if(mListener != null) {
					mListener.recordClickCheck(AddRecord.this, false);
				}
				break;
		}
		// Always consumes the event, so move and up events keep arriving after a down.
		return true;
	}

	/**
	 * Dispatches by button id using the current state; clicks are dropped while mClickEnable is
	 * false.
	 */
	@Override
	public void onClick(View v) {
		if(!mClickEnable) {
			return;
		}

		switch (v.getId()) {
		case R.id.stop_btn:
			stopBtnClick(mNowState);
			break;

		case R.id.rec_btn:
			recordBtnClick(mNowState);
			break;

		case R.id.play_btn:
			playBtnClick(mNowState);
			break;

		case R.id.rec_delete_btn:
			deleteBtnClick();
			break;

		// The rerecord button behaves like stop in state 2.
		case R.id.rerec_btn:
			if (mListener != null) {
				if(checkValidState(true)) {
					mListener.callRerecordPopup(this);
				}
			}
			break;

		}
	}

	/**
	 * A down reports the press to the host and lets the click proceed; while clicks are disabled
	 * the down is consumed, so no click fires. An up always reports the release.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnValue = false;
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(mClickEnable) {
					if(mListener != null) {
						mListener.recordClickCheck(AddRecord.this, true);
					}
					returnValue = false;
				} else {
					returnValue = true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if(mListener != null) {
					mListener.recordClickCheck(AddRecord.this, false);
				}
				returnValue = false;
				break;
		}

		return returnValue;
	}

	/**
	 * Appends a space and bolds the whole text; does nothing after clearResource.
	 */
	private void setTimeViewText(String text) {
		if(mRecTimeView != null) {
			SpannableString playTime = new SpannableString(text + " ");
			playTime.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, playTime.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			mRecTimeView.setText(playTime);
		}
	}

	/**
	 * Values below 1 are raised to 1, e.g. 0.5 becomes 1.
	 */
	public void setScreenZoomRate(float rate) {
		if(rate < 1) {
			mScreenZoom = 1;
		} else {
			mScreenZoom = rate;
		}
	}

	/**
	 * Opens the permission screen if needed and parks in state 6. Otherwise it sleeps 500 ms on
	 * the calling thread, releases the player and starts recorder setup in rerecord mode.
	 */
	public void reRecording() {
		if (FuncPermissionActivity.startPermissionActivity((Activity) mContext, FuncPermissionActivity.RECORD_PERMISSIONS)) {
			mNowState = 6;
			return;
		}

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			Log.v("Vnote", "1350 InterruptedException");
			e.printStackTrace();
		}

		if(mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if(checkValidState(true)) {
			initMediaRecorder(true);
		}
	}

	/**
	 * Asks the host via mediaPlayingCheck(2, this). Result 2 is playback and 1 is recording; 3
	 * picks the video toast when recording. Any other result, or no listener, means nothing is
	 * busy.
	 */
	private boolean isMediaPlayingNow(boolean isRecording) {
		boolean isPlaying = false;

		if(mListener != null) {
			int playingCheck = mListener.mediaPlayingCheck(2, this);

			if(playingCheck == 2) {
				isPlaying = true;
				if(isRecording) {
					mListener.callToast(R.string.playing_record);
				} else {
					mListener.callToast(R.string.playing_state);
				}
			} else if(playingCheck == 1) {
				isPlaying = true;
				mListener.callToast(R.string.recording_state);
			} else if(playingCheck == 3) {
				isPlaying = true;
				if(isRecording) {
					mListener.callToast(R.string.playing_video);
				} else {
					mListener.callToast(R.string.playing_state);
				}
			} else {
				isPlaying = false;
			}
		}
		return isPlaying;
	}

	/**
	 * Checks run in order: call state, then other media, then (for recording only) free storage
	 * and battery. Each failure shows a toast when a listener exists, and the result is true only
	 * if every check passes.
	 */
	private boolean checkValidState(boolean isRecording) {
		boolean isValid = false;

		if (mCallingState == TelephonyManager.CALL_STATE_OFFHOOK || mCallingState == TelephonyManager.CALL_STATE_RINGING) {
			if(mListener != null) {
				if(isRecording) {
					mListener.callToast(R.string.cannot_record);
				} else {
					mListener.callToast(R.string.cannot_play);
				}
			}
		} else if(isMediaPlayingNow(isRecording)) {
			// the busy toast has already been shown
		} else {
			if(isRecording) {
				if (Util.checkEmptySdcardSpace()) {
					if(mListener != null) {
						mListener.callToast(R.string.internal_full);
					}
				} else if(Util.getBatteryLevel() <=5){
					if(mListener != null) {
						mListener.callToast(R.string.low_bat_cannot_run);
					}
				} else {
					isValid = true;
				}
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	public void setRerecBtnText(int resId) {
		if(mRerecordBtn != null) {
			mRerecordBtn.setText(resId);
		}
	}
	public void setClickEnable(boolean enable) {
		mClickEnable = enable;
	}

	/**
	 * Runs the state 0 record branch whatever the current state is.
	 */
	public void recordPermission() {
		recordBtnClick(0);
	}
}
