package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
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
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddImage;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddText;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.SkyPenColorSpoid;
import com.almero.widget.SkyWheelDatePickerDialog;

import java.io.File;
import java.util.List;

/**
 * Note page editing screen. It acts as the listener for its own buttons, hover, sensors, pen
 * layers, added items, color tools and popups. After a configuration change it rebuilds its view
 * state itself.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener
		, HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener
		, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener
		, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback
		, OneHandPopup.OneHandPopupListener {
	private static String TAG = "SkyPenEdit";
	private static boolean LOG = false;

	private RelativeLayout mOneHandPopupLayout;
	private boolean mEditMode;
	private int mEditModeType;
	private int mTemplateType;
	private AniPopup mSettingPopup;
	private OneHandPopup mOneHandPopup;
	private ImageButton[] mToolBarBtn;
	private ImageButton[] mSubMenuBtn;
	private LinearLayout[] mPopupHandBtn;
	private SkyWheelDatePickerDialog mSkyDatePicker;
	private DatePickerDialog mDatePicker;
	private AlertDialog mRecordPopup;
	private AlertDialog mOpenFolderPopup;
	private AlertDialog mEffectPopup;
	private AlertDialog mSelectPopup;
	private Dialog mSharePopup;
	private Dialog mNewNotePopup;
	private String mLocale;
	private Toast mToast;
	private int mOrientationState;
	private List<AddItemParent> mAddItems;
	private List<AddDrawLayerInfo> mAddDrawLayerInfo;
	private int mCropActivity;
	private int mSelectTemplet;
	private Uri mCapturePicUri;
	private LinearLayout mViewOption;
	private ViewGroup mHandWriteLayout;
	private boolean isHandWriteMode;
	private HandWriteEdit mHandWriteEdit;
	private SkyPenColorPicker mColorPicker;
	private SkyPenColorSpoid mSpoid;
	private AddObject mAddObject;
	private float mFontScale;
	private List<AddRecord> mAddRecord;
	private AnimationSet mSettingAniSet;
	private int mEditWidth, mEditHeight;
	private int mDrawLayerFocusIndex;
	private ViewGroup mPenSetViewLayout;
	private ViewGroup mSetBrushLayout;
	private ViewGroup mMainLayout;
	private Button mCoverEdit;
	private Menu mMenu;


	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);

		if(mMainLayout != null){
			exitAddItemEditMode();

			// Assumes mDrawLayerFocusIndex is a valid index into mAddDrawLayerInfo. A stroke still
			// being drawn is ended before the views change.
			if( mAddDrawLayerInfo != null
				&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null
				&& mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.getTouchMode() == true ){
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
			}

			if(mSettingPopup.getPopupState() != 0)
				aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false);

			if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
				if(mSpoid != null) closeSpoidMode();
				setTextInsertMode(true);
			}

			if((mOneHandPopupLayout != null)&&(mOneHandPopupLayout.getVisibility() == View.VISIBLE)){
				if(mOneHandPopup != null) mOneHandPopup.closePopup();
			}

			if(mDatePicker != null){
				if(mDatePicker.isShowing()) mDatePicker.dismiss();
				mDatePicker = null;
			}

			if(mEditMode == true)
				setTitle(getString(R.string.edit));
			else
				setTitle(getString(R.string.newmemo));

			// These steps run only when the orientation differs from the stored mOrientationState.
			// A font scale or language change alone skips them.
			if(mOrientationState != newConfig.orientation){
				closeDrawObjectView();

				if(mSpoid != null) closeSpoidMode();

				if(mHandWriteLayout.getVisibility() == View.VISIBLE){
					// Hand write mode is left here only while the setting popup is closed (state
					// 0).
					if(mSettingPopup.getPopupState() == 0){
						closeHandWriteMode();
						changeSettingValue();
					}
				}
			}

			// A font scale or language change leaves open dialogs showing old text, so they are
			// dismissed and the options menu is rebuilt.
			if((Float.compare(newConfig.fontScale, mFontScale) != 0)
				|| !newConfig.locale.getLanguage().equals(mLocale)){
				if((mSharePopup != null) && (mSharePopup.isShowing()))
					mSharePopup.dismiss();
				if((mSelectPopup != null) && (mSelectPopup.isShowing()))
					mSelectPopup.dismiss();
				if((mNewNotePopup != null) && (mNewNotePopup.isShowing()))
					mNewNotePopup.dismiss();
				if((mEffectPopup != null) && (mEffectPopup.isShowing()))
					mEffectPopup.dismiss();
				if((mOpenFolderPopup != null) && (mOpenFolderPopup.isShowing()))
					mOpenFolderPopup.dismiss();
				if((mDatePicker != null) && (mDatePicker.isShowing()))
					mDatePicker.dismiss();
				if((mSkyDatePicker != null) && (mSkyDatePicker.isShowing()))
					mSkyDatePicker.dismiss();
				if((mRecordPopup != null) && (mRecordPopup.isShowing()))
					mRecordPopup.dismiss();

				if(mEditModeType == 2 && !mEditMode){
					if(findViewById(R.id.GuideTemplate).getVisibility() == View.VISIBLE)
						((TextView) findViewById(R.id.GuideTemplate)).setText(R.string.guide_template);
				}

				if(findViewById(R.id.GuideIconMaking).getVisibility() == View.VISIBLE)
					((TextView) findViewById(R.id.GuideIconMaking)).setText(R.string.guide_icon_making);


				mMenu.clear();
				onCreateOptionsMenu(mMenu);
				// The new values are stored so the next change is compared against them.
				mFontScale = newConfig.fontScale;
				mLocale = newConfig.locale.getLanguage();

				mCoverEdit.setText(R.string.cover);
				// The save item is shown again after the menu has been rebuilt.
				mMenu.findItem(R.id.action_save).setVisible(true);
			}

			// The picker is released and set to null so that it is created again with the new
			// resources.
			if(mColorPicker != null ){
				mColorPicker.clearRes();
				mColorPicker = null;
			}

			initAniPopupLayout();
			initPenKind();
			initSeekbar();
			initColorTable();
			initFontStyle();
			initTextBgBtn();
			initAddItemPopup();
			initEditView();

			if(mEditModeType == 2)
				setActionBtn();
			else
				setBtnForIntentAction();

			if(getResources().getBoolean(R.bool.pen_used)){
				if(mTemplateType == 2){
					initHwr();

					// Only layers after the first get the text button and the add item. The first
					// layer instead offers text conversion.
					if(mDrawLayerFocusIndex > 0){
						mMenu.findItem(R.id.action_add).setVisible(true);
						mMenu.findItem(R.id.action_addtemplate).setVisible(false);
						mMenu.findItem(R.id.action_convertText).setVisible(false);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
					}else{
						mMenu.findItem(R.id.action_add).setVisible(false);
						mMenu.findItem(R.id.action_addtemplate).setVisible(false);
						mMenu.findItem(R.id.action_convertText).setVisible(true);
						mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.GONE);
					}

					mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setVisibility(View.GONE);
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.GONE);

					mCoverEdit.setVisibility(View.GONE);

					if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(0).mDrawPen != null)
						mAddDrawLayerInfo.get(0).mDrawPen.setConverText(true);
				}
			}

			if(isHandWriteMode){
				if(mHandWriteEdit != null){
					// The pen setting value is divided by the screen density and truncated. For
					// example, 30 at density 2.0 gives a preview strip 15 high.
					int StrokeWidth = (int) (SettingInfo.getPenSettingIdx(1, 0) / getResources().getDisplayMetrics().density);

					if(mPenSetViewLayout != null)
						mPenSetViewLayout.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth) );
				}
			}

			// In landscape the hand button in the add popup is always disabled. The toolbar hand
			// button is disabled only when USE_DRAW_TEXT_ENGIN is false.
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
				mPopupHandBtn[Util.findBtn(SkyPenConst.mAddHandItemsId, R.id.Btn_Hand)].setEnabled(false);

				if( SkyPenFeature.USE_DRAW_TEXT_ENGIN == false )
					setBtnEnable( mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], false );
			}
			else{
				mPopupHandBtn[Util.findBtn(SkyPenConst.mAddHandItemsId, R.id.Btn_Hand)].setEnabled(true);

				setBtnEnable( mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)], true );
			}

			if(mAddRecord != null && !mAddRecord.isEmpty()){
				for(int i = 0; i < mAddRecord.size(); i++){
					mAddRecord.get(i).setRerecBtnText(R.string.record_rerec);
				}
			}

			// In mode 2 the text being edited is either restored or re-added. It is restored if it
			// is already one of the added items of type 3, and added as a new item otherwise.
			if(mAddObject != null && mAddObject.getMode() == 2){
				AddText text = mAddObject.getEditTextView();

				if(text != null){
					boolean exist = false;

					if (mAddItems != null && mAddItems.isEmpty() == false) {
						for (int i = 0; i < mAddItems.size(); i++) {
							if (mAddItems.get(i).getItemType() == 3) {
								AddText originText = castAddTextItem(mAddItems.get(i));

								if (originText.equals(text) == true) {
									exist = true;
									break;
								}
							}
						}
					}

					if(exist == true) {
						// Hand writing input mode is restored only if the text is not blank after
						// trimming.
						if(TextUtils.isEmpty(text.getTextString().trim()) == false)
							text.setHWinputMode();

						// The cursor position is checked again only when the display is rotated
						// away from ROTATION_0.
						if (getWindowManager().getDefaultDisplay().getOrientation() != Surface.ROTATION_0)
							text.cursorPositionCheck();
					}else{
						addHWTextItem();
						mAddObject.setPos(false);
					}
				}
			}

			if(mSetBrushLayout != null){
				if(mSetBrushLayout.getVisibility() == View.VISIBLE)
					setBrushStyleMode(true);
			}

			setDummyImgText();
			setItemZoomRate();
			setPageInfoBg(checkHideNavi());
		}
	}

	public void gotoVideoCamera(int activityType){
		try{
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			// The limit is given in seconds, so 60*60 = 3600 allows one hour of video.
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60*60);
			startActivityForResult(intent, activityType);
		}catch(Exception e){
			Toast.makeText(this, R.string.not_excute_app, Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoVideoAlbum(final int activityType){
		try{
			final Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/video");
			Handler handler = new Handler();
			// The picker is launched 250 ms later on this thread's looper rather than immediately.
			handler.postDelayed(new Runnable(){
				public void run(){
					startActivityForResult(intent, activityType);
				}
			}, 250L);
		}catch(Exception e){
			Util.callToast(mToast, R.string.not_gallery);
		}
	}

	public void gotoTakePic(int activityType){
		try{
			// Records which request started the capture so the result can be handled for it.
			mCropActivity = activityType;
			if(activityType == 3){
				// Request type 3 uses a separate attach action and asks for the data back instead
				// of writing to a file.
				Intent intent = new Intent("almero.SKYCamnote.action.ATTACH_CONTENTS_CAMNOTE");
				intent.putExtra("return-data", true);
				startActivityForResult(intent, activityType);
			}
			else{
				clearCaptureUri();
				// The file name is the current time in milliseconds, for example
				// "1700000000000.jpg".
				String tempFilePath = String.valueOf(System.currentTimeMillis()) + ".jpg";
				File file = new File(SkyPenConst.SKYPEN_PATH, tempFilePath);

				// Only request type 5 gets a plain file URI under SKYPEN_PATH. Other types get a
				// content URI for a temp photo path. The authority string must match the provider
				// that the app declares.
				if(activityType == 5)
					mCapturePicUri = Uri.fromFile(file);
				else
					mCapturePicUri = FileProvider.getUriForFile(this, "com.almero.app.skypen.fileprovider", new File(Util.pathForTempPhoto(this, tempFilePath)));

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the picture to mCapturePicUri, which is kept in a field so the
				// result can be read later.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePicUri);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, activityType);
			}
		} catch(Exception e){
			Toast.makeText(this, R.string.not_excute_app, Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoCameraAlbum(int activityType){
		if(LOG) Log.e(TAG, "gotoCameraAlbum() activityType:" + activityType);
		try{
			mCropActivity = activityType;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			intent.setType("image/*");
			startActivityForResult(intent, activityType);
		}catch(Exception e){
			Util.callToast(mToast, R.string.not_excute_app);
		}
	}

	public void gotoCropImage(int backType, Uri uri){
		Boolean isImage = checkImageFile(uri);

		if(isImage == false){
			Util.callToast(mToast, R.string.not_image);
		}
		else{
			int width = mEditWidth;
			int height = mEditHeight;

			// For request 11 the crop ratio follows the selected image item, minus a 10 dp + 20 dp
			// gap. At density 2.0 the gap is 60 px, so a 700 px wide item gives 640.
			// mSelectTemplet must index an AddImage.
			if(backType == 11){
				int gap = Util.getPxFromDip(SkyPenEdit.this, 10) + Util.getPxFromDip(SkyPenEdit.this, 20);
				width = mAddItems.get(mSelectTemplet).getViewWidth() - gap;
				height = ((AddImage)mAddItems.get(mSelectTemplet)).getImageHeight() - gap;
			}
			try{
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra("crop", "true");
				// The width and height serve only as the crop aspect ratio.
				intent.putExtra("aspectX", width);
				intent.putExtra("aspectY", height);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("scale", true);
				// The cropped result is written as JPEG to getCropUri() instead of being returned
				// in the intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				startActivityForResult(intent, backType);
			}catch(Exception e){
				Util.callToast(mToast, R.string.error);
			}
		}
	}

	public boolean checkImageFile(Uri uri){
		// Reports whether the URI can be decoded as an image. A null URI, string or path gives
		// false.
		boolean isImage = false;
		if(uri == null || uri.toString() == null || uri.getPath() == null) {
			return false;
		}

		String Token = uri.toString();
		String filepath = uri.getPath();
		if(Token.indexOf("content://") >= 0){
			// URIs from these content providers are accepted without decoding them.
			if (Token.indexOf("//com.android.gallery3d.provider/picasa/item/") >= 0) return true;
			else if(Token.indexOf("//com.google.android.apps.photos.content/") >= 0 || Token.indexOf("//com.android.email.attachmentprovider/") >=0) return true;
			else if(Token.indexOf("//com.android.providers.downloads.documents") >=0) return true;
			else if(Token.indexOf("//com.android.externalstorage.documents") >= 0) return true;
			else if(Token.indexOf("//com.android.providers.media.documents") >= 0){
				// Media document ids have the form "type:id", so "image:42" yields "42". The id is
				// used to look up the file path in the _data column.
				String id = DocumentsContract.getDocumentId(uri).split(":")[1];
				String[] column = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, BaseColumns._ID + "=?", new String[]{ id }, null);
				// No matching row means no file path is known, so the URI is not treated as an
				// image.
				if(c.getCount() == 0){
					c.close();
					return false;
				}
				c.moveToNext();
				filepath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				c.close();

			} else if(Token.indexOf("//com.almero.app.skypen.fileprovider") >= 0) return true;
			else{
				// Any other content URI is queried directly for its _data column to get a file
				// path.
				Cursor c = getContentResolver().query(uri, null, null, null, null);
				c.moveToNext();
				filepath = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA));
				c.close();
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding at 1/128 scale keeps memory use small. Only whether decoding succeeds matters,
		// so a null bitmap means not an image.
		options.inSampleSize = 128;

		isImage = BitmapFactory.decodeFile(filepath, options) == null ? false:true;
		return isImage;
	}
}
