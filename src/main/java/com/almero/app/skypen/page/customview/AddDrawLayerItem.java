package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;

/**
 * One row of the draw-layer list: the layer's number and thumbnail, a check box that shows or
 * hides the layer and a delete button. A tap on the row selects the layer. Each action is
 * reported with the row's place in the list; the focused row is highlighted.
 */
public class AddDrawLayerItem extends LinearLayout implements View.OnClickListener {
	private AddDrawLayerItemListener mListener = null;

	private CheckBox mVisibleBtn;
	private TextView mNumberView;
	private ImageView mThumbView;
	private ImageButton mDeleteBtn;
	private Bitmap mThumb;

	private int mIndex;
	private int mThumbHeight;
	private boolean mFocus;
	private boolean mViewState;

	/**
	 * A height of 0 lets the row wrap its thumbnail.
	 */
	public AddDrawLayerItem(Context context, int width, int height, int index, int number, boolean visible) {
		super(context);

		mIndex = index;
		mViewState = visible;
		mThumbHeight = Util.getPxFromDip(context, 56);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setLayoutParams(new ViewGroup.LayoutParams(width, height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
		int pad = Util.getPxFromDip(context, 3);
		setPadding(pad, pad, pad, pad);

		mVisibleBtn = new CheckBox(context);
		mVisibleBtn.setChecked(visible);
		mVisibleBtn.setOnClickListener(this);
		addView(mVisibleBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mNumberView = new TextView(context);
		mNumberView.setText(String.valueOf(number));
		mNumberView.setTextColor(Color.BLACK);
		mNumberView.setPadding(pad, 0, pad, 0);
		addView(mNumberView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mThumbView = new ImageView(context);
		mThumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mThumbView.setBackgroundColor(Color.WHITE);
		addView(mThumbView, new LayoutParams(0, mThumbHeight, 1.0f));

		mDeleteBtn = new ImageButton(context);
		mDeleteBtn.setImageResource(android.R.drawable.ic_menu_delete);
		mDeleteBtn.setOnClickListener(this);
		addView(mDeleteBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		setOnClickListener(this);
		setFocus(false);
	}

	public void setListener(AddDrawLayerItemListener listener) {
		mListener = listener;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	public void setFocus(boolean focus) {
		mFocus = focus;
		setSelected(focus);
		setBackgroundColor(focus ? 0xFF9CC3F5 : 0xFFE0E0E0);
	}

	public boolean getFocus() {
		return mFocus;
	}

	/**
	 * True while the layer is shown.
	 */
	public boolean getViewState() {
		return mViewState;
	}

	public void setDelBtnEnable(boolean enable) {
		mDeleteBtn.setEnabled(enable);
		mDeleteBtn.setAlpha(enable ? 1.0f : 0.3f);
	}

	public void setWidth(int width) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		setLayoutParams(params);
	}

	/**
	 * Keeps a scaled copy of the layer bitmap, so the layer's own bitmap is never held or
	 * recycled here.
	 */
	public void setThumbImageView(Bitmap bm) {
		Bitmap old = mThumb;
		mThumb = null;
		if (bm != null && !bm.isRecycled() && bm.getHeight() > 0) {
			int w = Math.max(1, bm.getWidth() * mThumbHeight / bm.getHeight());
			mThumb = Bitmap.createScaledBitmap(bm, w, mThumbHeight, true);
			if (mThumb == bm) {
				mThumb = bm.copy(bm.getConfig(), false);
			}
		}
		mThumbView.setImageBitmap(mThumb);
		if (old != null) {
			old.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener == null) {
			return;
		}
		if (v == mVisibleBtn) {
			mViewState = mVisibleBtn.isChecked();
			mListener.drawLayerVisible(mIndex, mViewState, true);
		} else if (v == mDeleteBtn) {
			mListener.drawLayerDelete(mIndex);
		} else {
			mListener.drawLayerSelect(mIndex);
		}
	}

	/**
	 * Releases the thumbnail; the row is not used afterwards.
	 */
	public void clear() {
		mThumbView.setImageBitmap(null);
		if (mThumb != null) {
			mThumb.recycle();
			mThumb = null;
		}
		mListener = null;
	}
}
