package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.almero.app.skypen.R;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.data.SettingInfo;

/**
 * The bottom panel of handwriting mode: a small toolbar (eraser, close) over the writing area.
 * The writing area shows the page under the frame as two crops, the layers below the pad
 * (back image) and the items above it (front image), with the HandWriteEdit pad between them.
 * While a stroke is written the pad drawing is shown in the frame, and when it ends the stroke
 * is merged into the page.
 */
public class HandWriteEditLayout extends RelativeLayout {

	private HandWriteLayoutListener mListener;
	private RelativeLayout mEditLayout;
	private ImageView mBackImage;
	private ImageView mFrontImage;
	private HandWriteEdit mEditView;
	private int mEditWidth;
	private int mEditHeight;
	private int mToolbarHeight;
	private boolean mEditTouch = false;
	/**
	 * Pen restored when the eraser button is pressed again.
	 */
	private int mPenKind = 1;

	public HandWriteEditLayout(Context ctx, int canvasW, int canvasH) {
		super(ctx);

		mEditWidth = canvasW;
		mEditHeight = ctx.getResources().getDimensionPixelSize(R.dimen.hand_layout_edit_height);
		mToolbarHeight = ctx.getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height);
		setLayoutParams(new ViewGroup.LayoutParams(canvasW, mToolbarHeight + mEditHeight));

		LinearLayout toolbar = new LinearLayout(ctx);
		toolbar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		toolbar.setBackgroundColor(Color.DKGRAY);
		toolbar.addView(newButton(ctx, R.string.eraser, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null) {
					return;
				}
				if (SettingInfo.mPenKind != 22) {
					mPenKind = SettingInfo.mPenKind;
					mListener.changePenMode(22);
				} else {
					mListener.changePenMode(mPenKind);
				}
			}
		}));
		toolbar.addView(newButton(ctx, R.string.close, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.closeHandWriteMode();
				}
			}
		}));
		addView(toolbar, new RelativeLayout.LayoutParams(canvasW, mToolbarHeight));

		mEditLayout = new RelativeLayout(ctx);
		mEditLayout.setBackgroundColor(Color.WHITE);
		mBackImage = new ImageView(ctx);
		mBackImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mEditLayout.addView(mBackImage, new RelativeLayout.LayoutParams(mEditWidth, mEditHeight));
		mFrontImage = new ImageView(ctx);
		mFrontImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mEditLayout.addView(mFrontImage, new RelativeLayout.LayoutParams(mEditWidth, mEditHeight));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mEditWidth, mEditHeight);
		params.topMargin = mToolbarHeight;
		addView(mEditLayout, params);
	}

	private Button newButton(Context ctx, int text, View.OnClickListener listener) {
		Button button = new Button(ctx);
		button.setText(text);
		button.setFocusable(false);
		button.setOnClickListener(listener);
		button.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return button;
	}

	public void setListener(HandWriteLayoutListener listener) {
		mListener = listener;
	}

	public int getEditWidth() {
		return mEditWidth;
	}

	public int getEditHeight() {
		return mEditHeight;
	}

	/**
	 * Puts the pad between the back and the front image, or takes it out.
	 */
	public void setEditView(HandWriteEdit edit, boolean attach) {
		if (mEditView != null) {
			mEditLayout.removeView(mEditView);
			mEditView = null;
		}
		if (attach && edit != null) {
			mEditView = edit;
			mEditLayout.addView(edit, 1);
		}
	}

	public void setBackImage(Bitmap bitmap) {
		setImage(mBackImage, bitmap);
	}

	public void setFrontImage(Bitmap bitmap) {
		setImage(mFrontImage, bitmap);
	}

	/**
	 * The bitmap shown before is recycled once the new one is set.
	 */
	private void setImage(ImageView view, Bitmap bitmap) {
		Drawable old = view.getDrawable();
		view.setImageBitmap(bitmap);
		if (old instanceof BitmapDrawable && ((BitmapDrawable) old).getBitmap() != null) {
			((BitmapDrawable) old).getBitmap().recycle();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = super.dispatchTouchEvent(ev);

		if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			mEditTouch = ev.getY() >= mToolbarHeight;
		}
		if (mEditTouch && mEditView != null && mListener != null) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					mListener.setDrawingOnHandFrame();
					break;
				case MotionEvent.ACTION_UP:
					mEditTouch = false;
					mListener.setHandwritingOnDrawingView();
					break;
			}
		}
		return ret;
	}

	public void clearResource() {
		mListener = null;
		setEditView(null, false);
		setImage(mBackImage, null);
		setImage(mFrontImage, null);
	}
}
