package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skypen.component.listener.AddObjectListener;
import com.cylazo.dhwr.DHWRService;
import com.cylazo.dhwr.Language;

import java.util.ArrayList;

/**
 * The editor's drawing-to-text mode. It lies over the page and takes the pen in mode 2: each
 * stroke is drawn with the focused layer's paint and given to the recogniser, and a pause after
 * the last stroke turns the ink into text that goes in at the cursor of the AddText it feeds. Its
 * tool strip, put into the base layer, starts a new text or closes the mode.
 */
public class AddObject extends RelativeLayout implements View.OnClickListener {
	// 2 is the object text mode
	private static final int MODE_TEXT = 2;
	private static final int RECOGNIZE_DELAY = 1000;

	private AddObjectListener mListener = null;
	private Context mContext;
	private ViewGroup mBaseLayer;
	private LinearLayout mToolsView;
	private ImageButton mNewTextBtn;
	private ImageButton mCloseBtn;

	private DHWRService mDHWRService;
	private AddText mEditText;
	private Paint mPaint;
	// the ink waiting for recognition, and the stroke being written
	private Path mInkPath = new Path();
	private Path mStrokePath = new Path();
	private ArrayList<Float> mStrokePoints = new ArrayList<Float>();

	private int mMode = 0;
	private boolean mDrawing = true;
	private boolean mPosSet = false;
	private boolean mInkPending = false;
	private float mPrevX, mPrevY;

	public AddObject(Context context, ViewGroup baseLayer, Paint penPaint, int viewWidth, int viewHeight) {
		super(context);

		mContext = context;
		mBaseLayer = baseLayer;
		setLayoutParams(new RelativeLayout.LayoutParams(viewWidth, viewHeight));
		setWillNotDraw(false);

		mPaint = new Paint(penPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);

		ArrayList<Language> modeList = new ArrayList<Language>();
		modeList.add(Language.TYPE_KOREAN);
		modeList.add(Language.TYPE_NUMERIC);
		modeList.add(Language.TYPE_ENGLISH);
		modeList.add(Language.TYPE_PUNC);
		mDHWRService = new DHWRService(true);
		mDHWRService.setMode(modeList);
		mDHWRService.setWritingArea(new Rect(0, 0, viewWidth, viewHeight), 40);

		initToolsView();
	}

	private void initToolsView() {
		mToolsView = new LinearLayout(mContext);
		mToolsView.setOrientation(LinearLayout.HORIZONTAL);
		mToolsView.setBackgroundColor(0xFFE0E0E0);

		mNewTextBtn = new ImageButton(mContext);
		mNewTextBtn.setImageResource(android.R.drawable.ic_menu_add);
		mNewTextBtn.setOnClickListener(this);
		mToolsView.addView(mNewTextBtn);

		mCloseBtn = new ImageButton(mContext);
		mCloseBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		mCloseBtn.setOnClickListener(this);
		mToolsView.addView(mCloseBtn);

		mToolsView.setVisibility(View.GONE);
		if (mBaseLayer != null) {
			mBaseLayer.addView(mToolsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mBaseLayer.setVisibility(View.VISIBLE);
		}
	}

	public void setListener(AddObjectListener listener) {
		mListener = listener;
	}

	/**
	 * Only mode 2 takes the pen and shows the tool strip.
	 */
	public void changeMode(int mode) {
		mMode = mode;
		mToolsView.setVisibility(mode == MODE_TEXT ? View.VISIBLE : View.GONE);
		if (mode != MODE_TEXT) {
			drawClear();
		}
	}

	public int getMode() {
		return mMode;
	}

	/**
	 * The text that recognised writing goes into.
	 */
	public void setEditTextView(AddText text) {
		mEditText = text;
	}

	public AddText getEditTextView() {
		return mEditText;
	}

	public View getToolsView() {
		return mToolsView;
	}

	/**
	 * Off, touches pass to the page below and a stroke being written is dropped.
	 */
	public void setDrawing(boolean drawing) {
		mDrawing = drawing;
		if (!drawing) {
			mStrokePath.reset();
			mStrokePoints.clear();
			invalidate();
		}
	}

	/**
	 * False lets the next recognised writing place an empty text where it was written; the text
	 * stays where it is once placed.
	 */
	public void setPos(boolean set) {
		mPosSet = set;
	}

	/**
	 * Drops the ink on screen and in the recogniser, for instance when the zoom changes.
	 */
	public void drawClear() {
		removeCallbacks(mRecognizeRunnable);
		mDHWRService.clearInk();
		mInkPending = false;
		mInkPath.reset();
		mStrokePath.reset();
		mStrokePoints.clear();
		invalidate();
	}

	/**
	 * Recognises the ink still waiting, so the text is complete before the page is saved.
	 */
	public void saveObjectData() {
		if (mInkPending) {
			removeCallbacks(mRecognizeRunnable);
			recognizeInk();
		}
	}

	private Runnable mRecognizeRunnable = new Runnable() {
		@Override
		public void run() {
			recognizeInk();
		}
	};

	/**
	 * The best candidate is the text before the first comma of the recogniser's list. It goes in
	 * at the cursor of the fed text, which takes handwriting input from then on.
	 */
	private void recognizeInk() {
		RectF bounds = new RectF();
		mInkPath.computeBounds(bounds, true);

		String result = "";
		if (mDHWRService.setAttribute(1)) {
			result = mDHWRService.recognize();
		}
		int end = result.indexOf(",");
		if (end >= 0) {
			result = result.substring(0, end);
		}

		if (result.length() > 0 && mEditText != null) {
			if (!mPosSet && mEditText.isEmptyString()) {
				mEditText.setStartPos((int) bounds.left - mEditText.getPaddingLeft(), (int) bounds.top - mEditText.getPaddingTop(), true);
			}
			mPosSet = true;

			// handwriting input mode puts the cursor at the end the first time
			if (!mEditText.getInputMode()) {
				mEditText.setHWinputMode();
			}
			EditText edit = mEditText.getEditText();
			Editable editable = edit.getText();
			int pos = edit.getSelectionEnd();
			if (pos < 0 || pos > editable.length()) {
				pos = editable.length();
			}
			editable.insert(pos, result);
		}

		mDHWRService.clearInk();
		mInkPending = false;
		mInkPath.reset();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode != MODE_TEXT || !mDrawing) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mRecognizeRunnable);
			mStrokePath.reset();
			mStrokePoints.clear();
			mStrokePath.moveTo(x, y);
			addStrokePoint(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			if (mStrokePoints.isEmpty()) {
				return true;
			}
			mStrokePath.quadTo(mPrevX, mPrevY, (x + mPrevX) / 2, (y + mPrevY) / 2);
			addStrokePoint(x, y);
			break;

		case MotionEvent.ACTION_UP:
			if (mStrokePoints.isEmpty()) {
				return true;
			}
			mStrokePath.lineTo(x, y);
			addStrokePoint(x, y);
			// The stroke goes to the recogniser whole, so one dropped by setDrawing(false) never
			// reaches it.
			for (int i = 0; i < mStrokePoints.size(); i += 2) {
				mDHWRService.addPoint((short) mStrokePoints.get(i).floatValue(), (short) mStrokePoints.get(i + 1).floatValue());
			}
			mDHWRService.endStroke();
			mInkPath.addPath(mStrokePath);
			mStrokePath.reset();
			mStrokePoints.clear();
			mInkPending = true;
			postDelayed(mRecognizeRunnable, RECOGNIZE_DELAY);
			break;

		case MotionEvent.ACTION_CANCEL:
			mStrokePath.reset();
			mStrokePoints.clear();
			break;
		}
		invalidate();
		return true;
	}

	private void addStrokePoint(float x, float y) {
		mStrokePoints.add(x);
		mStrokePoints.add(y);
		mPrevX = x;
		mPrevY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(mInkPath, mPaint);
		canvas.drawPath(mStrokePath, mPaint);
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (v == mNewTextBtn) {
			saveObjectData();
			mListener.addHWTextItem();
			mPosSet = false;
		} else if (v == mCloseBtn) {
			saveObjectData();
			mListener.addObjectClose();
		}
	}

	/**
	 * Takes the tool strip out of the base layer and drops the ink, before the view is removed.
	 */
	public void clear() {
		drawClear();
		if (mBaseLayer != null) {
			mBaseLayer.removeView(mToolsView);
			mBaseLayer = null;
		}
		mListener = null;
		mEditText = null;
	}
}
