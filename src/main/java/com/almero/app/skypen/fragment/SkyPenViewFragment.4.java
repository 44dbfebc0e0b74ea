package com.almero.app.skypen.fragment;
import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SlideShowInfo;
import com.almero.app.skypen.component.WriteEditSrc;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.data.fileinfo.SkyPenDataNormalByte;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;
import com.almero.app.skypen.page.customview.SkyPenViewLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class SkyPenViewFragment extends Fragment
		implements AddVideoListener, View.OnTouchListener, View.OnClickListener, 
        SensorEventListener, SkyPenViewLayout.Callback, AddRecordListener, AddText.ViewListener {

	public interface Callback {
		void onMemoViewInitCallBack();
		void onMemoViewPageClick();
		void onMemoViewMoveVnote(int position);
		void onMemoViewDeleteMemo(int position);
		void onMemoViewNoMemo();
		void onMemoViewUpdateFolderId(int position, int folderId);
		void onMemoMenuClick();
		void onMemoMenuInitCallBack(boolean init);
		void onMemoRefreshList();
		void onMemoViewAniSet(int state);
		void onMemoViewAniStop();
		int getActionbarButtonWidth();
		void onMemoViewMemoChange(int move);
		void onMemoDelete();
	}

	/**
	 * These values are passed to onMemoViewAniSet and kept in mSlideStatus.
	 */
	public static final int ANIMATION_START 	= 1;
	public static final int ANIMATION_PAUSE 	= 2;
	public static final int ANIMATION_FINISHED 	= 0;

	/**
	 * Message id posted to mHandler to schedule the next slideshow step.
	 */
	private static final int HANDLER_SLIDE_SHOW_START_STATE = 9;

	private static final String USER_BG_PNG = "User_BG.png";
	private static final String USER_BG_JPG = "User_BG.jpg";

	private SkyPenViewLayout mNextMainLayout;
	private ImageButton 	mFavoritBtn;
	private ImageButton 	mNaviHideBtn;
	private Button 			mPageInfoView;
	private SkyPenPreviewImage mPreviewImage;

	private ViewGroup mMainLayout;
	private ViewGroup mPageInfoLayout;
	private ViewGroup mSlideShowLayout;
	private ImageView mDummyView;
	private ImageView mAnimationView;
	private ViewGroup mNextImageView;

	private float mImgW;
	private float mImgH;
	
	private Callback mCallBack;
	
	private int mSelectedEffect;
	private int mAniDuration;
	private int mAniDelayTime;
	private boolean mAniRepeat;

	public boolean mCheckAlarm = false;
	private int mCount;
	private int mSlideIndex;
	private int mSlideStatus;

	private boolean mSlideResume;
	private Cursor mCursor;

	private Handler mHandler;
	private AnimationSet mAnimSet;

	private SlideShowInfo mSlideInfo;
	
	private boolean mTablet;
	private Toast mToast;
	
	private List<AddItemParent> mTempAddItems;
	private SkyPenDataNormalByte mMemoData;
	private SkyPenDataNormalByte mTempMemoData;
	private String mTempDir;

	/**
	 * Rebuilds the next-page view from mTempMemoData and the files in mTempDir, and does nothing
	 * when mTempMemoData is null. Sizes and positions are scaled to the current canvas, and the
	 * data is saved back to mTempDir when a merge or rescale happened.
	 */
	private void initTempLoadData() {
		if(mTempMemoData != null){
			int mBgIndex = mTempMemoData.getBackImgIdx();
			// Release each old item's resources before the views are removed.
			for (int i = 0; i < mNextImageView.getChildCount() ; i++){
				View v = mNextImageView.getChildAt(i);
				if(v instanceof AddImage){
					AddImage item = (AddImage)v;
					item.clearResource();
				}
				else if (v instanceof AddText){
					AddText item = (AddText) v;
					item.clearResource();
				}
			}
			mNextMainLayout.setImagePath(null);
			mNextImageView.removeAllViews();

			float rW = 1;
			float rH = 1;
			int[] size = mTempMemoData.getCanvasSize();
			// With a canvas saved at 720x1280 and shown at 1080x1920, rW = rH = 1.5, so an item at
			// x=100 moves to x=150. When the sizes match, the ratio stays exactly 1 and every
			// rescaling step below is skipped.
			if( size[0] != SettingInfo.mSize[0] )
				rW = (float)SettingInfo.mSize[0] / (float)size[0];
			
			if( size[1] != SettingInfo.mSize[1] )
				rH = (float)SettingInfo.mSize[1] / (float)size[1];
			
			mMemoData.setCanvasSize(SettingInfo.mSize[0], SettingInfo.mSize[1]);
			// An index of -1 means a user-chosen background stored with the memo
			Bitmap mBgBitmap = null;
			if(mBgIndex == -1) {
				// PNG is tried before JPG. If neither loads, the theme background at index 13 is
				// used instead.
				if (Util.checkFile(getActivity(), mTempDir, USER_BG_PNG, 0)) {
					mBgBitmap = Util.loadBitmapToJpg(getActivity(), mTempDir, USER_BG_PNG, 0);	
				}
				else if (Util.checkFile(getActivity(), mTempDir, USER_BG_JPG, 0)) {
					mBgBitmap = Util.loadBitmapToJpg(getActivity(), mTempDir, USER_BG_JPG, 0);
				}
				
				if(mBgBitmap != null) {
					Drawable bgDrawable = new BitmapDrawable(mBgBitmap);
					mNextImageView.setBackgroundDrawable(bgDrawable);
				}
				else {
					mBgIndex = 13;
					if (SkyPenFeature.USE_RES_THEME) 
						mNextImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
					else 
						mNextImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));	
				}
			}
			else if(mBgIndex >= 0 && mBgIndex < 27){
				// Indices 0 to 26 select a theme background, either from resources or from a file
				// path, depending on the feature flag.
				if(SkyPenFeature.USE_RES_THEME) {
					mNextImageView.setBackgroundResource(SettingInfo.getBackImgListIdx(mBgIndex));
				}
				else {
					mNextImageView.setBackgroundDrawable(Drawable.createFromPath(SettingInfo.getBackImgListPath(mBgIndex)));
				}
			}
			else{
				// any other value is a plain background color
				mNextImageView.setBackgroundColor(mBgIndex);
			}

			if(mTempAddItems != null) {
				if(!mTempAddItems.isEmpty())
					mTempAddItems.clear();
			}
			List<AddItemInfoByte> mAddItemInfo = mTempMemoData.getAddItemInfo();
			List<ImageView> draws = new ArrayList<ImageView>();
			if(mTempAddItems != null && mAddItemInfo != null) {
				if (!mAddItemInfo.isEmpty()) {
					for(int i = 0; i < mAddItemInfo.size(); i++) {
						AddItemInfoByte tempInfo = mAddItemInfo.get(i);
						// Type 0 builds an AddImage and type 3 an AddText; any other type is
						// skipped. Scaling is written into the loaded info objects themselves.
						if (tempInfo.mType == 0) {
							tempInfo.mWidth = (int)(tempInfo.mWidth*rW);
							tempInfo.mHeight = (int)(tempInfo.mHeight*rH);
							tempInfo.mCurrX = (int)(tempInfo.mCurrX*rW);
							tempInfo.mCurrY = (int)(tempInfo.mCurrY*rH);
							AddImage template = getNewImage(tempInfo.mWidth, tempInfo.mHeight, tempInfo.mDegree,
									false, tempInfo.mItemAttr, tempInfo.mTrans);
							template.setItemTag(tempInfo.mItemTag);

							template.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
							template.setLocation(tempInfo.mLocation);
							if (tempInfo.mItemTag == 6) {
								// multi-frame image: paths separated by ';'
								String imagePath = tempInfo.mImagePath;
								String[] images = imagePath.split(";");
								List<Bitmap> flash = new ArrayList<Bitmap>();
								// A frame that fails to decode is replaced by a placeholder, so
								// the list keeps one bitmap per path.
								for (int t = 0; t < images.length; t++) {
									String sourcePath = mTempDir + "/image/" + images[t];
									Bitmap image = BitmapFactory.decodeFile(sourcePath);
									if (image != null) {
										flash.add(image);
									}
									else{
										flash.add(BitmapFactory.decodeResource(getResources(), R.drawable.edit_close_nor));
									}
								}
								if (mTempAddItems != null && flash != null) {
									template.setImagePath(imagePath);
									template.setFlashImgAdd(flash);
									mTempAddItems.add(template);
									mNextImageView.addView(mTempAddItems.get(i));
								}
							}
							else {
								String imagePath = tempInfo.mImagePath;
								// The "/image" prefix and the separator after it are cut off. For
								// example, "/image/a.png" becomes "a.png".
								if(imagePath.indexOf("/image") >= 0)
									imagePath = imagePath.substring("/image".length()+1, imagePath.length());
								String sourcePath = mTempDir + "/image/" + imagePath;
								Bitmap tempImage = BitmapFactory.decodeFile(sourcePath);
								if (Util.checkExistFile(sourcePath)) {
									template.setImagePath(imagePath);
									tempImage = BitmapFactory.decodeFile(sourcePath);
								}
								// An image item is added only if its file decoded; otherwise it is
								// left out.
								if (mTempAddItems != null && tempImage != null) {
									template.setImgAdd(tempImage, false);
									mTempAddItems.add(template);
									mNextImageView.addView(mTempAddItems.get(i));
								}
							}
						}
						else if (tempInfo.mType == 3) {
							FontInfoByte fontinfo = tempInfo.mFontInfo;
							tempInfo.mWidth = (int)(tempInfo.mWidth*rW);
							tempInfo.mHeight = (int)(tempInfo.mHeight*rH);
							tempInfo.mCurrX = (int)(tempInfo.mCurrX*rW);
							tempInfo.mCurrY = (int)(tempInfo.mCurrY*rH);
							AddText edittext = getNewText(false, tempInfo.mTextString, fontinfo,
									tempInfo.mWidth, tempInfo.mHeight,
									tempInfo.mDegree, tempInfo.mItemAttr, tempInfo.mItemTag);
							edittext.setPos(tempInfo.mCurrX, tempInfo.mCurrY);
							edittext.setViewListener(this);
							if (tempInfo.mItemTag == 1)
								edittext.setChecked(tempInfo.mChecked);
							else if (tempInfo.mItemTag == 4)
								edittext.setDateInfo(tempInfo.mDateInfo, tempInfo.mTextString);
							if (mTempAddItems != null) {
								mTempAddItems.add(edittext);
								mNextImageView.addView(mTempAddItems.get(i));
							}
						}
					}
				}
			}

			Bitmap handBitmap = null;
			WriteEditSrc handWriteInfo = mTempMemoData.getHandDat();
			if(handWriteInfo != null && handWriteInfo.mImgByte != null) {
				handBitmap = Util.byte2Bitmap(handWriteInfo.mImgByte);
				// Handwriting is stretched to the full current canvas size, so the aspect ratio is
				// not kept when rW and rH differ.
				if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0) && handBitmap != null) {
					Bitmap temp = Bitmap.createScaledBitmap(handBitmap, SettingInfo.mSize[0], SettingInfo.mSize[1], false);
					handBitmap.recycle();
					handBitmap = temp;
				}
			}


			RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if(mTempMemoData.penArraySize() > 0){
				for(int index=0; index < mTempMemoData.penArraySize(); index++){
					// Layers are visited from last to first, so index 0 is the highest-numbered
					// layer. The handwriting merge below happens only when that layer's view state
					// is true.
					if(mTempMemoData.getDrawLayerViewState(mTempMemoData.penArraySize()-1-index)){
						Bitmap tempBitmap = mTempMemoData.getPenDat(mTempMemoData.penArraySize()-1-index);
						if (tempBitmap != null){
							Bitmap penBitmap = tempBitmap.copy(Bitmap.Config.ARGB_8888, true);
							if(penBitmap != null) {
								if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0)){
									Bitmap temp = Bitmap.createScaledBitmap(penBitmap, SettingInfo.mSize[0], SettingInfo.mSize[1], false);
									penBitmap.recycle();
									penBitmap = temp;
									// The scaled layer is stored back so that a later save writes
									// the new size.
									mTempMemoData.setPenDat(mTempMemoData.penArraySize()-1-index, penBitmap);
								}
								// merge the handwriting layer into the first pen layer and save it
								if(index == 0 && handBitmap != null){
									Bitmap mergeBitmap = Bitmap.createBitmap(penBitmap.getWidth(),
											penBitmap.getHeight(), Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(mergeBitmap);
									Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
									canvas.drawBitmap(handBitmap, 15,  Util.getPxFromDip(getActivity(), 48), paint);
									canvas.drawBitmap(penBitmap, 0, 0, paint);
									mTempMemoData.setPenDat(mTempMemoData.penArraySize()-1-index, mergeBitmap);
									Util.saveData(getActivity(), mTempDir, mTempMemoData, true, 0);
									penBitmap.recycle();
									penBitmap = Bitmap.createBitmap(mergeBitmap);
									mergeBitmap.recycle();
									handBitmap.recycle();
									handBitmap = null;
								}
								ImageView mDrawPen = new ImageView(getActivity());
								mDrawPen.setImageBitmap(penBitmap);
								mDrawPen.setScaleType(ImageView.ScaleType.FIT_XY);
								// Inserting at the front while walking backwards leaves draws in
								// ascending layer order. For example, visible layers 0, 1 and 2
								// end up as [0, 1, 2].
								draws.add(0, mDrawPen);
								mNextImageView.addView(mDrawPen, parm);
							}
						}
					}
				}
			}

			// re-add views in the saved z-order; tag 30 marks a pen layer
			List<Integer> tag = mTempMemoData.getItemTag();
			if(mTempAddItems != null && tag != null){
				mNextImageView.removeAllViews();

				// Pen views are taken from the end of draws, so the first tag 30 gets the
				// highest-numbered visible layer. A tag 30 with no layer left adds nothing.
				int count = draws.size() - 1;
				Iterator<AddItemParent> item = mTempAddItems.iterator();
				for(int i=0; i< tag.size(); i++){
					int vteg = tag.get(i);
					if (vteg == 30) {
						if(count >= 0){
							mNextImageView.addView(draws.get(count), parm);
							count--;
						}
					}
					else {
						// Every other tag takes the next loaded item in load order. A tag with no
						// item left adds nothing.
						if(item.hasNext()) {
							mNextImageView.addView(item.next());
						}
					}
				}
			}
			draws.clear();
			
			// Video and record positions are scaled and saved only when the canvas size differs.
			// With a ratio of 1, nothing is rewritten.
			if((Float.compare(rW, 1) != 0 || Float.compare(rH, 1) != 0)){
				AddVideoInfo mAddVideoInfo = mTempMemoData.getAddVideoInfo();
				if(mAddVideoInfo != null && mAddVideoInfo.mVideoAdded){
					mAddVideoInfo.mCurrX = (int)(mAddVideoInfo.mCurrX * rW);
					mAddVideoInfo.mCurrY = (int)(mAddVideoInfo.mCurrY * rH);
					mAddVideoInfo.mWidth = (int)(mAddVideoInfo.mWidth * rW);
					mAddVideoInfo.mHeight = (int)(mAddVideoInfo.mHeight * rH);
				}
				
				List<AddRecordInfoByte> recordInfo = mTempMemoData.getAddRecordInfo();
				if(recordInfo != null && !recordInfo.isEmpty()){
					for(int i=0; i<recordInfo.size(); i++){
						recordInfo.get(i).mRecordX = (int) (recordInfo.get(i).mRecordX * rW);
						recordInfo.get(i).mRecordY = (int) (recordInfo.get(i).mRecordY * rH);
					}
				}
				
				Util.saveData(getActivity(), mTempDir, mTempMemoData, true, 0);
			}

			mNextMainLayout.setImagePath(mTempDir + "/MemoView.jpg");
		}
	}

	/**
	 * The text is sized against mImgW x mImgH at zoom rate 1.
	 */
	private AddText getNewText(boolean editmode, String text, FontInfoByte fontinfo, int width,
			int height, float angle, int attr, int tag) {
		AddText editText =
				new AddText(getActivity(), (int)mImgW, (int)mImgH,
						width, height, editmode, text, fontinfo, angle, attr , tag, 1, true);
		editText.setScreenZoomRate(1F);
		return editText;
	}

	/**
	 * The image is sized against mImgW x mImgH at zoom rate 1, and is not focusable.
	 */
	private AddImage getNewImage(int width, int height, float degree, boolean editmode, int attr,
			int trans) {
		AddImage template = new AddImage(getActivity(), (int)mImgW, (int)mImgH,
				width, height, degree, editmode, attr, trans);
		template.setFocusable(false);
		template.setScreenZoomRate(1F);
		return template;
	}	
	
	/*----------------------------------------------------------------------------------------
	 * AnimationSet
	 ----------------------------------------------------------------------------------------*/
	private AnimationSet animationSetting(int style) {
		 
		// Passing true makes the decelerate interpolator apply to both the fade and the move.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setInterpolator(new DecelerateInterpolator());

		Animation translate = null;
		Animation fade_anim = new AlphaAnimation(0.0f, 1.0f);
		
		switch(style) {
			case 0:	// dissolve
				translate = new TranslateAnimation(0, 0, 0, 0); // no xy-axis moving
				break;
			case 1: // slide in from the left
				// The slide offsets are a fixed 300 px, whatever the screen size.
				translate = new TranslateAnimation(-300, 0, 0, 0);
				break;
			case 2: // slide in from the right
				translate = new TranslateAnimation(300, 0, 0, 0);
				break;
			case 3:	// slide in from below
				translate = new TranslateAnimation(0, 0, 300, 0);
				break;
			case 4: // slide in from above
				translate = new TranslateAnimation(0, 0, -300, 0);
				break;
			default: // no x,y animation axis (default = dissolve)
				translate = new TranslateAnimation(0, 0, 0, 0);
		}
		// Fade and move share one duration, so they finish together.
		fade_anim.setDuration(mAniDuration);
		translate.setDuration(mAniDuration);
		animSet.addAnimation(fade_anim);
		animSet.addAnimation(translate);
		
		return animSet;
	}

	/**
	 * A position of -1 starts from the first memo. When paused, no toast or callback fires and no
	 * step is posted; only the image at mSlideIndex is shown.
	 */
	private void startSlideShow(int time, int position) {
		
		if(mSlideInfo != null) {
			mSlideInfo = null;
		}
		mSlideInfo = new SlideShowInfo();
		mSlideInfo.mDuration = mAniDuration;
		mSlideInfo.mDelayTime = mAniDelayTime;
		mSlideInfo.mEffect = mSelectedEffect;
		mSlideInfo.mRepeat = mAniRepeat;

		/* Initialize animation viewset */
		setZoomInit();
		setAnimView();

		if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet) {
			showHideNavi(true);
			mNaviHideBtn.setVisibility(View.GONE);
		}
		
		if(mSlideStatus != ANIMATION_PAUSE) {
			if (!mSlideResume) 
				Util.callToast(mToast, R.string.ani_start);
			else 
				Util.callToast(mToast, R.string.ani_resume);
			
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_START);
		}
		
		if (position != -1)
			mSlideIndex = position;
		else
			mSlideIndex = 0;
		mFavoritBtn.setVisibility(View.GONE);
		mSlideShowLayout.setVisibility(View.VISIBLE);

		// In orientation 0, the page info layout stays visible only with the selectable-navbar
		// feature on and no navigation bar, and then without its page info button.
		int orientation = getActivity().getWindowManager().getDefaultDisplay().getOrientation();
		if(orientation == 0) {
			mPageInfoLayout.setVisibility(View.VISIBLE);
			if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW && !Util.hasNavigationBar()) {
				mPageInfoView.setVisibility(View.GONE);
			} else {
				mPageInfoLayout.setVisibility(View.GONE);
			}
		}
		else {
			mPageInfoLayout.setVisibility(View.GONE);
		}
		mPreviewImage.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.GONE);
		
		mSlideShowLayout.setKeepScreenOn(true);
		mAnimationView.setAnimation(mAnimSet);
		
		setAddedComponent(false);

		if(mSlideStatus != ANIMATION_PAUSE) {
			// The first step is posted after 100 ms. The status becomes ANIMATION_START at once,
			// so pause can toggle it right away.
			mHandler.sendEmptyMessageDelayed(HANDLER_SLIDE_SHOW_START_STATE, 100);
			mSlideStatus = ANIMATION_START;
		} else {
			String drawFilePath = getFilePath(mSlideIndex);
			if(drawFilePath != null) {
				Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(drawFilePath));
				mAnimationView.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Shows the slide at mSlideIndex, posts the next step after delayTime ms, then advances the
	 * index. Past the last slide, it restarts at 0 immediately when repeating, or ends the show
	 * otherwise.
	 */
	private void showSlide(int delayTime) {
		
			if (mSlideIndex < mCount) {
				String drawFilePath = getFilePath(mSlideIndex);
				if(drawFilePath != null) {
					Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(drawFilePath));
					mAnimationView.startAnimation(mAnimSet);
					// The previous image moves to the dummy view, so it stays behind while the new
					// one animates in.
					mDummyView.setImageDrawable(mAnimationView.getDrawable());
					mAnimationView.setImageDrawable(drawable);
				}
				mAnimationView.requestLayout();

			mHandler.sendEmptyMessageDelayed(HANDLER_SLIDE_SHOW_START_STATE, delayTime);

			if(mCursor.moveToPosition(mSlideIndex)) {
				String dir = mCursor.getString(mCursor.getColumnIndex("dir"));
				SkyPenDataNormalByte memoData = (SkyPenDataNormalByte) Util.loadData(getActivity(), dir, 0);
				
				if(memoData != null) {
					// an alarm whose time has passed is switched off
					if(memoData.getAlarmTimeData() <= Calendar.getInstance().getTimeInMillis()) {
						memoData.setAlarm(false);
						mCheckAlarm = memoData.getAlarm();
						memoData.clearAll();
					}
					changeAlarmBtn(mCheckAlarm);
				}
			}
			mSlideIndex++;
			}
			else {
				if(mAniRepeat) {
					mSlideIndex = 0;
					mHandler.sendEmptyMessage(HANDLER_SLIDE_SHOW_START_STATE);
				}
				else {
					endSlideShow();
				}
			}
	}

	private void endSlideShow() {
		if (mSlideShowLayout != null) {
			Util.callToast(mToast, R.string.ani_finish);
			// Pending steps are removed so no slide appears after the show ends.
			mHandler.removeMessages(HANDLER_SLIDE_SHOW_START_STATE);
			mAnimationView.clearAnimation();
			mAnimationView.setImageDrawable(null);

			mSlideShowLayout.setKeepScreenOn(false);
			mDummyView.setImageDrawable(null);

			mFavoritBtn.setVisibility(View.VISIBLE);
			mPageInfoView.setVisibility(View.VISIBLE);
			mPageInfoLayout.setVisibility(View.VISIBLE);

			setAddedComponent(true);
			mCallBack.onMemoViewAniStop();
			mSlideStatus = ANIMATION_FINISHED;

			mSlideShowLayout.setVisibility(View.GONE);
			mMainLayout.setVisibility(View.VISIBLE);

			if(Util.hasNavigationBar()) {
				if (SkyPenFeature.USE_HIDE_NAVIBAR && !mTablet && checkHideNavi())
					showHideNavi(false);
			}
		}
	}

	/**
	 * Toggles between running and paused, and leaves a finished show unchanged. Resuming posts a
	 * step at once; because mSlideIndex was already advanced, the show continues with the
	 * following slide.
	 */
	private void pauseSlideShow() {
		if(mSlideStatus == ANIMATION_START) { // animation on
			mSlideStatus = ANIMATION_PAUSE;
			mHandler.removeMessages(HANDLER_SLIDE_SHOW_START_STATE);

			Util.callToast(mToast, R.string.ani_pause);

			mSlideShowLayout.setKeepScreenOn(false);
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_PAUSE);
		}
		else if (mSlideStatus == ANIMATION_PAUSE) {
			mSlideStatus = ANIMATION_START;
			mHandler.sendEmptyMessage(HANDLER_SLIDE_SHOW_START_STATE);

			Util.callToast(mToast, R.string.ani_resume);

			mSlideShowLayout.setKeepScreenOn(true);
			if(mCallBack != null)
				mCallBack.onMemoViewAniSet(ANIMATION_START);
		} 
	}

}
