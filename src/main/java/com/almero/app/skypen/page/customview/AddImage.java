package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.AddImageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture, clipart, map or flash-icon item. Its size holds a 23dp strip for the rotate handle
 * above the picture and a 10dp + 20dp gap round it, the same gap the editor adds to a new
 * picture. The picture file lives under the note's image folder; a flash icon (tag 6) keeps its
 * frame files joined by ";" and shows them in turn.
 */
public class AddImage extends AddItemParent {
	private static final int FLASH_FRAME_TIME = 300;

	private AddImageListener mListener = null;

	private ImageView mImageView;
	private TextView mGuideView;
	private Bitmap mBitmap;
	private List<Bitmap> mFlashFrames;
	private int mFlashIndex;
	private boolean mFlashRun;

	private String mImagePath = "";
	private double[] mLocation;
	private int mTrans;
	private int mRotateHeight;

	public AddImage(Context context, int viewWidth, int viewHeight, int width, int height, float degree, boolean editMode, int attr, int trans) {
		super(context, viewWidth, viewHeight, width, height, degree, editMode, 0, attr);

		mRotateHeight = Util.getPxFromDip(context, 23);
		int gap = Util.getPxFromDip(context, 10) + Util.getPxFromDip(context, 20);
		setPadding(gap / 2, mRotateHeight + gap / 2, gap - gap / 2, gap - gap / 2);
		setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		mGuideView = new TextView(context);
		mGuideView.setGravity(Gravity.CENTER);
		mGuideView.setTextColor(0xff606060);
		mGuideView.setVisibility(View.GONE);
		addView(mGuideView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		setTransparency(trans);
	}

	public void setListener(AddImageListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the picture. With recycle set, the picture it replaces is released.
	 */
	public void setImgAdd(Bitmap bitmap, boolean recycle) {
		setFlashIconRun(false);
		mFlashFrames = null;
		if(recycle && mBitmap != null && mBitmap != bitmap && !mBitmap.isRecycled()) {
			mImageView.setImageBitmap(null);
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		mImageView.setImageBitmap(bitmap);
	}

	/**
	 * Takes the frames of a flash icon and starts showing them in turn.
	 */
	public void setFlashImgAdd(List<Bitmap> frames) {
		setFlashIconRun(false);
		mFlashFrames = new ArrayList<Bitmap>(frames);
		mFlashIndex = 0;
		mBitmap = mFlashFrames.isEmpty() ? null : mFlashFrames.get(0);
		mImageView.setImageBitmap(mBitmap);
		setFlashIconRun(true);
	}

	public void setFlashIconRun(boolean run) {
		mFlashRun = run && mFlashFrames != null && mFlashFrames.size() > 1;
		removeCallbacks(mFlashFrame);
		if(mFlashRun) {
			postDelayed(mFlashFrame, FLASH_FRAME_TIME);
		}
	}

	private Runnable mFlashFrame = new Runnable() {
		@Override
		public void run() {
			if(!mFlashRun || mFlashFrames == null || mFlashFrames.isEmpty()) {
				return;
			}
			mFlashIndex = (mFlashIndex + 1) % mFlashFrames.size();
			mImageView.setImageBitmap(mFlashFrames.get(mFlashIndex));
			postDelayed(this, FLASH_FRAME_TIME);
		}
	};

	/**
	 * File name under the note's image folder; the frame names of a flash icon, joined by ";".
	 */
	public String getImagePath() {
		return mImagePath;
	}

	public void setImagePath(String path) {
		mImagePath = path;
	}

	/**
	 * Latitude and longitude of a map item (tag 2).
	 */
	public double[] getLocation() {
		return mLocation;
	}

	public void setLocation(double[] location) {
		mLocation = location;
	}

	public int getTransparency() {
		return mTrans;
	}

	/**
	 * Alpha of the picture, 0 clear to 255 opaque.
	 */
	public void setTransparency(int trans) {
		mTrans = trans;
		mImageView.setImageAlpha(trans);
	}

	/**
	 * Height of the picture with its gap, without the rotate strip.
	 */
	public int getImageHeight() {
		return getViewHeight() - mRotateHeight;
	}

	/**
	 * The hint an empty template slot shows.
	 */
	public void setGuideText(String text) {
		mGuideView.setText(text);
		mGuideView.setVisibility(View.VISIBLE);
	}

	public void setGuideVisible(int visibility) {
		mGuideView.setVisibility(visibility);
	}

	@Override
	protected void applyItemSize() {
		getLayoutParams().width = mWidth;
		getLayoutParams().height = mHeight;
		requestLayout();
	}

	@Override
	protected boolean isLongClicked() {
		return mListener != null && mListener.getLongclickState() && mListener.getOtherItemLongClicked();
	}

	@Override
	protected void callLongClick(int x, int y) {
		mListener.addItemLongClick(this, getItemType(), x, y);
	}

	@Override
	protected void callClickCheck(boolean clicked) {
		if(mListener != null) {
			mListener.addItemClickCheck(this, clicked);
		}
	}

	@Override
	protected void onItemTap() {
		if(mListener != null && getItemAttr() == -1) {
			mListener.imgTempletSelect(this);
		}
	}

	@Override
	public void clearResource() {
		setFlashIconRun(false);
		mListener = null;
		mFlashFrames = null;
		mBitmap = null;
		RecycleUtils.recursiveRecycle(this);
		mImageView = null;
		mGuideView = null;
		super.clearResource();
	}
}
