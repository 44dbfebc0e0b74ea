package com.almero.app.skypen.page;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.adapter.ImageEffactAdapter;
import com.almero.app.skypen.adapter.PreviewGalleryAdapter;
import com.almero.app.skypen.common.ImageEffectUtil;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.listener.AddDrawLayerItemListener;
import com.almero.app.skypen.component.listener.AddImageListener;
import com.almero.app.skypen.component.listener.AddObjectListener;
import com.almero.app.skypen.component.listener.AddRecordListener;
import com.almero.app.skypen.component.listener.AddTextListener;
import com.almero.app.skypen.component.listener.AddVideoListener;
import com.almero.app.skypen.component.listener.ColorPickerListener;
import com.almero.app.skypen.component.listener.ColorSpoidListener;
import com.almero.app.skypen.component.listener.DrawPenListener;
import com.almero.app.skypen.component.listener.HandWriteEditListener;
import com.almero.app.skypen.component.listener.HandWriteFrameListener;
import com.almero.app.skypen.component.listener.HandWriteLayoutListener;
import com.almero.app.skypen.component.listener.TemplateDialogListener;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener,
View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener,
AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener,
View.OnHoverListener, AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener{

	private class AnimatorListener implements Animator.AnimatorListener {

		private final View mViewsVisible;
		private final View mViewsGone;
		private boolean mCancelled;

		/**
		 * @param viewsVisible Views which to set visibility VISIBLE when animation starts.
		 * @param viewsGone Views which to set visibility GONE when animation ends.
		 */
		public AnimatorListener(View viewsVisible, View viewsGone) {
			mViewsVisible = viewsVisible;
			mViewsGone = viewsGone;
		}

		private void log(String s) {
		}

		/** Prevents to change visibility when this animation is aborted. */
		public void cancel() {
			log("cancel");
			// After this is called, a later onAnimationEnd leaves the view's visibility unchanged.
			// mPreviewAni is still cleared.
			mCancelled = true;
		}

		public void onAnimationStart(Animator animation) {
			// mPreviewAni stays true from start to end of any preview animation, including a
			// cancelled one.
			mPreviewAni = true;
			if (mViewsVisible != null) {
				mViewsVisible.setVisibility(View.VISIBLE);
			}
		}

		public void onAnimationEnd(Animator animation) {
			mPreviewAni = false;
			if (!mCancelled && mViewsGone != null) {
				mViewsGone.setVisibility(View.GONE);
			}
		}

		public void onAnimationCancel(Animator animation) {
			// ignore
		}

		public void onAnimationRepeat(Animator animation) {
			// ignore
		}
	}

	private boolean mKeyLock;
	private ActionBar mActionBar;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private ViewGroup mAddItemPopupLayout;
	private List<AddItemParent> mAddItems;
	private AddObject mAddObject;
	private List<AddRecord> mAddRecord;
	private AddVideo mAddVideo;
	private String mCacheDir;
	private boolean mDragMode;
	private int mDrawLayerFocusIndex;
	private ViewGroup mEditLayout;
	private ViewGroup mEditMainLayout;
	private ViewGroup[] mEditSubLayout;
	private List<Bitmap> mEffectBitmap;
	private AlertDialog mEffectPopup;
	private int mEffectSelect;
	private Handler mHandler;
	private ViewGroup mHoverPreview;
	private ProgressDialog mImageDialog;
	private String mIntentAction;
	private ViewGroup mPageInfoSubLayout;
	private PreviewGalleryAdapter mPreveiwAdapter;
	private SkyPenGallery mPreviewGaller;
	private int mPreviewHeight;
	private AnimationSet mSettingAniSet;
	private AniPopup mSettingPopup;
	private ImageButton[] mSubMenuBtn;
	private Toast mToast;
	private ImageButton[] mToolBarBtn;
	private ViewGroup mToolbarBtnLayout;
	private LinearLayout mViewOption;
	private int mEditWidth;
	private int mEditHeight;
	private int mSelectTemplet;
	private Bitmap mTakeBmp;
	private boolean mTextInsertMode;
	private static final TimeInterpolator INTERPOLATOR = new DecelerateInterpolator(1.5f);
		private void showHidePreview(final boolean show) {
		final int currntTop;
		final int expectedTop;
		final AnimatorListener listener;
		if (show) {
			// A snapshot of the current edit layout is handed to the gallery before the preview
			// slides in.
			Bitmap testBmp = Util.getLayoutBitmap(mEditLayout,mEditWidth,mEditHeight);
			mPreveiwAdapter.setDummyImage(testBmp);

			currntTop = mPreviewHeight;
			expectedTop = 0;
			listener = new AnimatorListener(mHoverPreview, null);
		} else {
			// The slideshow is stopped before the preview slides out, not after it is gone.
			mPreviewGaller.stopSlideShow();
			currntTop = 0;
			expectedTop = mPreviewHeight;
			listener = new AnimatorListener(null, mHoverPreview);
		}
		// ObjectAnimator drives "PreviewTopAnim" by calling setPreviewTopAnim on this activity by
		// name, so the property string and the setter name must stay in step. Showing slides the
		// preview from mPreviewHeight to 0 over 300 ms, and hiding reverses it.
		startLayoutAnimation(300, listener, PropertyValuesHolder.ofInt(
				"PreviewTopAnim", currntTop, expectedTop));
	}

	public void gotoSelectSketch(){
		try {
			Intent intent = new Intent(this, SkyPenPickList.class);
			intent.setAction("com.almero.app.skypen.action.SKETCH_PIC");
			intent.setType("image/*");
			startActivityForResult(intent, 19);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void showImageEffectPopup() {
		if (mEffectPopup != null) {
			mEffectPopup.dismiss();
		}
		Util.initOpenCV();
		// mSelectTemplet must index an AddImage in mAddItems. Any other item type makes this cast
		// throw.
		AddImage tempImage= (AddImage) mAddItems.get(mSelectTemplet);
		Bitmap ori = BitmapFactory.decodeFile(mCacheDir+"/image/"+tempImage.getImagePath());
		if(ori != null) {
			// Thumbnails are always 170x170, whatever the source aspect ratio.
			Bitmap oriBitmap = Bitmap.createScaledBitmap(ori, 170, 170, true);
			if (oriBitmap != null){
				// createScaledBitmap can return the source itself when the size already matches.
				// The source is recycled only when a new bitmap was made, so the bitmap still in
				// use survives.
				if (!oriBitmap.equals(ori)){
					ori.recycle();
				}
				if(mEffectBitmap == null){
					mEffectBitmap = new ArrayList<Bitmap>();
				}
				// Effects 0 to 8 are tried. A null result is skipped, so the grid can hold fewer
				// than nine items.
				for(int i=0;i < 9;i++){
					Bitmap effect = ImageEffectUtil.getImageEffect(oriBitmap, i);
					if (effect != null){
						mEffectBitmap.add(effect);
					}
				}
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.image_effact_grid, null, false);
		GridView grid = (GridView) view.findViewById(R.id.gridView);
		grid.setSelector(R.drawable.transparent_bg);
		grid.setChoiceMode(GridView.CHOICE_MODE_NONE);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mEffectPopup.dismiss();
				mImageDialog =new ProgressDialog(SkyPenEdit.this);
				mImageDialog.setMessage(getString(R.string.loading));
				mImageDialog.setIndeterminate(true);
				mImageDialog.setCancelable(false);
				mImageDialog.show();
				mEffectSelect = arg2;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... unused) {
						AddImage tempImage = (AddImage) mAddItems.get(mSelectTemplet);
						Bitmap ori = BitmapFactory.decodeFile(mCacheDir+"/image/"+tempImage.getImagePath());
						if (ori != null) {
							// The effect is applied at the item's own width and image height. This
							// runs off the UI thread, so decoding a large file does not block the
							// dialog.
							Bitmap resize = Bitmap.createScaledBitmap(ori, tempImage.getWidth(), tempImage.getImageHeight(), true);
							if (resize != null) {
								if (!resize.equals(ori)){
									ori.recycle();
								}
								mTakeBmp = ImageEffectUtil.getImageEffect(resize, mEffectSelect);
								// The key lock is set before the result is posted. Message 15
								// hands mTakeBmp to the UI thread.
								mKeyLock = true;
								resize.recycle();
								mHandler.sendEmptyMessage(15);
							}
						}
						return null;
					}
				}.execute();
			}
		});
		grid.setAdapter(new ImageEffactAdapter(this, mEffectBitmap));
		mEffectPopup = new AlertDialog.Builder(this).
				setTitle(R.string.effect).
				setView(view).
				create();
		mEffectPopup.show();
		mEffectPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mEffectPopup = null;
				if(mEffectBitmap!= null) {
					// Every thumbnail is recycled and removed, and the list is nulled. The next
					// popup then builds a fresh list. mKeyLock is only released when a list
					// existed.
					while(mEffectBitmap.size() > 0){
						mEffectBitmap.get(0).recycle();
						mEffectBitmap.remove(0);
					}
					mEffectBitmap = null;
					mKeyLock = false;
				}
				// The fixed orientation is released unless the action is the edit-icon one. A null
				// action also keeps the current orientation.
				if (mIntentAction != null && !mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});
	}
	/**
	 * This is the ObjectAnimator target for the "PreviewTopAnim" property. Renaming it silently
	 * stops the preview animation.
	 */
	public void setPreviewTopAnim(int value){
		if(mHoverPreview != null)
			mHoverPreview.setTranslationY(value);
	}

	// ==================== Animation

	private Animator mLastAnimator;
	private AnimatorListener mLastAnimatorListener;

	/**
	 * Starts animation of layout and cancels previous one.
	 * @param durationMillis Animation duration
	 * @param animatorListener AnimatorListener
	 * @param propertyValues PropertyValuesHolder
	 */
	private void startLayoutAnimation(int durationMillis,
			AnimatorListener animatorListener,
			PropertyValuesHolder ... propertyValues) {
		// Cancel previous animations if exists.
		if (mLastAnimator != null) {
			// Only one layout animation runs at a time. A new show or hide cancels the one in
			// flight, so the preview does not get two competing translation values.
			mLastAnimator.cancel();
		}
		if (mLastAnimatorListener != null) {
			mLastAnimatorListener.cancel();
		}
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				this, propertyValues)
				.setDuration(durationMillis);
		animator.setInterpolator(INTERPOLATOR);
		if (animatorListener != null) {
			animator.addListener(animatorListener);
		}
		mLastAnimator = animator;
		mLastAnimatorListener = animatorListener;
		animator.start();
	}
private AlertDialog mOpenFolderPopup;
private void showOpenFolderPopupPopup() {
	mOpenFolderPopup = new AlertDialog.Builder(this)
	.setTitle(R.string.note_export_completed)
	.setMessage(R.string.note_export_completed_comment)
	.setPositiveButton(R.string.open_folder,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					try{
						Util.callFileManagerToFolder(SkyPenEdit.this, SkyPenConst.SKYPEN_PATH);
					}catch(Exception e){
						// Any failure to open the file manager is reported by a toast instead of
						// propagating.
						Util.callToast(mToast, R.string.not_excute_app);
					}
				}
			})
			.setNegativeButton(R.string.close, null)
			.create();

	if(SkyPenFeature.USE_NEW_DIALOG_COMPONENT)
		mOpenFolderPopup.setIcon(-2);
	mOpenFolderPopup.show();
	mOpenFolderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface arg0) {
			// The field is non-null only while the dialog is open.
			mOpenFolderPopup = null;
		}
	});
}
public void setRearCallback(){
	if(SkyPenFeature.USE_REARBACK == false)
		return;
}

/**
 * Returns the action bar height, or 0 when there is no action bar.
 */
public int getActionBarHeight()
{
	return mActionBar != null ? mActionBar.getHeight() : 0;
};

public void onEditTextInputMode(boolean inputmode){
	// Starting text input closes the setting popup with its animation whenever its state is not 0.
	if (inputmode && mSettingPopup.getPopupState() != 0) {
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);
	}
}
private void setTextInputMode(boolean set, int findBtnId, boolean drawingText) {
	if (set) {
		if (mAddItemPopupLayout != null &&
				mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);
		}
		// A hidden tool bar is shown again so the text tools stay reachable while typing.
		if (mToolbarBtnLayout.getVisibility() == View.GONE) {
			// set view Option Animation
			AnimationSet aniset = new AnimationSet(true);
			aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
			mToolbarBtnLayout.setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId,
					R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
			mViewOption.startAnimation(aniset);
		}
		castAddTextItem(mAddItems.get(findBtnId)).setInputMode(true);
		setTextBtnActivate(set, drawingText);
	}
	else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
		setTextBtnActivate(set, drawingText);
	}
	if(mAddRecord != null && mAddRecord.isEmpty() == false){
		for(int i = 0; i < mAddRecord.size(); i++){
			// In drag mode recordings never move. Otherwise they can move only while text input is
			// off.
			if(mDragMode == true)
				mAddRecord.get(i).setMove(false);
			else
				mAddRecord.get(i).setMove(!set);
		}
	}
	if (mAddVideo != null) {
		mAddVideo.setMove(set ? false : true);
	}
}

// ==================== for Text Copy, Cut, Paste

/**
 * Drawable for the top left (start) selection handle.
 */
private Drawable mSelectHandleLeft;

/**
 * Drawable for the top right (end) selection handle.
 */
private Drawable mSelectHandleRight;

/**
 * Drawable for the center selection handle.
 */
private Drawable mSelectHandleCenter;

/**
 * Handle at start of selection.
 */
private SelectionStartHandleView mStartHandle;

/**
 * Handle at end of selection.
 */
private SelectionEndHandleView mEndHandle;

/**
 * Handle for cursor
 */
private InsertionHandleView mHandle;

/**
 * initialize drawable for all handles.
 */
private void initDrawables() {
	// Each handle drawable is loaded at most once and then reused.
	if (mSelectHandleLeft == null) {
		mSelectHandleLeft = getResources().getDrawable(
				R.drawable.text_select_handle_left);
	}
	if (mSelectHandleRight == null) {
		mSelectHandleRight = getResources().getDrawable(
				R.drawable.text_select_handle_right);
	}
	if (mSelectHandleCenter == null) {
		mSelectHandleCenter = getResources().getDrawable(
				R.drawable.text_select_handle_middle);
	}
}

private void initSelectHandles()  {
	if (mStartHandle == null) {
		mStartHandle = new SelectionStartHandleView(mSelectHandleLeft, mSelectHandleRight);
		// New handles start hidden, so the first showSelectHandle goes through the attach path
		// below.
		mStartHandle.hide();
	}
	if (mEndHandle == null) {
		mEndHandle = new SelectionEndHandleView(mSelectHandleRight, mSelectHandleLeft);
		mEndHandle.hide();
	}
}

private void initCenterHandles()  {
	if (mHandle == null) {
		mHandle = new InsertionHandleView(mSelectHandleCenter);
		mHandle.hide();
	}
}

public void showSelectHandle(AddText v) {
	initSelectHandles();
	if (mStartHandle != null && mEndHandle != null) {
		if (!mStartHandle.isShowing()) {
			hideCenterHandle();
			// The handles are removed before being added. addView throws when a child already has
			// a parent.
			mEditSubLayout[2].removeView(mStartHandle);
			mEditSubLayout[2].removeView(mEndHandle);
			mStartHandle.setEditText(v);
			mEndHandle.setEditText(v);
			mEditSubLayout[2].addView(mStartHandle);
			mEditSubLayout[2].addView(mEndHandle);
			mStartHandle.show();
			mEndHandle.show();
		}else {
			// Positions are refreshed only when neither handle is being dragged.
			if (!mStartHandle.isDragging() && !mEndHandle.isDragging()) {
				mStartHandle.update();
				mEndHandle.update();
			}
		}
	}
}
public void hideSelectHandle() {
	if (mStartHandle != null && mEndHandle != null && mStartHandle.isShowing()) {
		mStartHandle.hide();
		mEndHandle.hide();
	}
}
public void showCenterHandle(AddText v) {
	initCenterHandles();
	if (!mHandle.isShowing()) {
		hideSelectHandle();
		mEditSubLayout[2].removeView(mHandle);
		mHandle.setEditText(v);
		mEditSubLayout[2].addView(mHandle);
		mHandle.show();
	}else {
			// Hiding and showing again re-places a visible cursor handle for the new state.
			mHandle.hide();
			mHandle.show();
	}
}
public void hideCenterHandle() {
	if (mHandle != null) {
		mHandle.hide();
	}
}

/**
 * Removes the text item edited through the object view when its text is blank.
 */
private void removeEmptyHWText() {
	if (mAddObject != null) {
		AddText objectText = mAddObject.getEditTextView();
		if (objectText != null && mAddItems != null && !mAddItems.isEmpty()) {
			// Only the first matching text item is handled, and the method returns right after.
			// Removing inside the loop therefore never skips an index.
			for (int i = 0; i < mAddItems.size(); i++) {
				// only text items are compared
				if (mAddItems.get(i).getItemType() == 3) {
					AddText originText = castAddTextItem(mAddItems.get(i));
					if (originText.equals(objectText)) {
						// Text made only of whitespace counts as empty. The view leaves layer 1
						// and frees its resources before it leaves the list.
						if (TextUtils.isEmpty(originText.getTextString().trim())) {
							mEditSubLayout[1].removeView(mAddItems.get(i));
							mAddItems.get(i).clearResource();
							mAddItems.remove(i);
						}
						return;
					}
				}
			}
		}
	}
}

/**
 * Copies the file into the clipboard folder and puts its uri in front of the current clips.
 */
private void saveClipBoard(String filePath) {
	ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	// The name is the current time in milliseconds plus the source extension. For example,
	// "/a/b.png" becomes "123.png". A path without a dot makes substring(-1) throw.
	String fileName = Long.toString(System.currentTimeMillis())
			+ filePath.substring(filePath.lastIndexOf("."), filePath.length());
	Util.makeDir(SkyPenConst.SDCARD_PATH + "/clipboard");
	Util.copyFile(this, filePath, SkyPenConst.SDCARD_PATH + "/clipboard", fileName);
	File file = new File(SkyPenConst.SDCARD_PATH + "/clipboard/" + fileName);
	Uri uri = Uri.fromFile(file);
	ClipData data = ClipData.newRawUri("Sketchpad", uri);
	// The new uri comes first, and every existing clip item is kept after it.
	if (clipboard.hasPrimaryClip()) {
		ClipData ori = clipboard.getPrimaryClip();
		for (int i = 0; i < ori.getItemCount(); i++) {
			data.addItem(ori.getItemAt(i));
		}
	}
	clipboard.setPrimaryClip(data);
	Util.callToast(mToast, R.string.save_copy);
}

/**
 * Returns whether a long click at the given screen position lies on the editing area
 * and not on the bars, the tool bar, the drag button or an open setting popup.
 */
private boolean checkValidLongClickArea(float x, float y) {
	// Positions are screen coordinates. The status bar height is the top of the visible display
	// frame, and the window height is its bottom.
	int statusBarHeight = 0;
	int windowHeight = 0;
	Window window = getWindow();
	int subBarHeight = 0;
	if (mPageInfoSubLayout != null) {
		subBarHeight = mPageInfoSubLayout.getHeight();
	}
	if (window != null) {
		Rect rect = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		statusBarHeight = rect.top;
		windowHeight = rect.bottom;
	}
	int dragBtnSize = mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_Drag)].getWidth();
	int anipopupLeft = mEditMainLayout.getLeft() + mSettingPopup.mViewLayout.getLeft()
			+ (int) mSettingPopup.mViewLayout.getTranslationX();
	int anipopupTop = mEditMainLayout.getTop() + mActionBar.getHeight() + statusBarHeight
			+ mSettingPopup.mViewLayout.getTop() + (int) mSettingPopup.mViewLayout.getTranslationY();
	int toolbarTop = mEditMainLayout.getTop() + mActionBar.getHeight() + statusBarHeight;

	// status bar and action bar
	if (y < mActionBar.getHeight() + statusBarHeight) {
		return false;
	}
	// tool bar
	if (x >= 0.0f && x <= mViewOption.getWidth()
			&& y >= toolbarTop && y <= mViewOption.getHeight() + toolbarTop) {
		return false;
	}
	// page info bar at the bottom
	if (y > windowHeight - subBarHeight) {
		return false;
	}
	boolean inSettingPopup = anipopupLeft <= x && x <= mSettingPopup.mViewLayout.getWidth() + anipopupLeft
			&& anipopupTop <= y && y <= mSettingPopup.mViewLayout.getHeight() + anipopupTop;
	if (inSettingPopup) {
		// A press inside the setting popup's area, including its translation, counts only when the
		// popup state is 0.
		return mSettingPopup.getPopupState() == 0;
	}
	// drag button at the right edge
	return !(x > mEditMainLayout.getWidth() - dragBtnSize
			&& y >= toolbarTop && y <= mViewOption.getHeight() + toolbarTop);
}

private void setTextInsertMode(boolean set) {
	if (set) {
		setTextBtnActivate(set, false);
	}
	else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
		setTextBtnActivate(set, false);
	}
	mTextInsertMode = set;
	// Pen drawing on the focused layer is off while text insert mode is on, and back on when it
	// ends. Drag mode leaves drawing untouched. mDrawLayerFocusIndex must be a valid index into
	// mAddDrawLayerInfo.
	if (!mDragMode && mAddDrawLayerInfo != null
			&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
		mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(!set);
	}
}

}
