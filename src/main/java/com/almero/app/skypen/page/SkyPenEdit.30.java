package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemPopup;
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
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenPreviewImage;

import java.io.File;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements
		AddImageListener, View.OnClickListener, HandWriteFrameListener,
		HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener, ColorPickerListener,
		ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {

	private static boolean LOG = false;
	private static String TAG = "SkyPenEdit";

	private AlertDialog mSelectPopup;

	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private ViewGroup mEditLayout;
	private ViewGroup[] mEditSubLayout;
	private SkyPenPreviewImage mPreviewImage;
	private List<AddItemParent> mAddItems;
	private ViewGroup mAddItemPopupLayout;
	private AddItemPopup[] mAddItemPopup;
	private AddVideo mAddVideo;

	private int mEditModeType;
	private int mOrientationState;
	private int mDrawLayerFocusIndex;
	private int mEditWidth;
	private int mEditHeight;
	private int mCanvasWidth;
	private float mTransX;
	private float mTransY;
	private float mTransXOffset;
	private float mZoom;
	private float mTempZoom;
	private float mMinZoom;

	private boolean mInitZoom;

	private boolean mDualWindow;

	private Toast mToast;
	private boolean mChangeCheck;

	private boolean mDragMode;
	private boolean isVideoClicked;
	private boolean isItemClicked;

	private ImageButton[] mSubMenuBtn;
	private LinearLayout mViewOption;

	/**
	 * Fits the edit area to the display width. mMinZoom ends as displayWidth / editWidth whatever
	 * the orientation branch set, e.g. a 1080 display and 720 edit width give 1.5, and
	 * EditFaceLayout is sized to 1.5 times the edit size.
	 */
	public void setZoomInit() {
		Window window = getWindow();
		if( window != null ){
			int displayHeight = window.getWindowManager().getDefaultDisplay().getHeight();
			int displayWidth = window.getWindowManager().getDefaultDisplay().getWidth();
			float editWidth = mEditWidth;
			float editHeight = mEditHeight;
			mPreviewImage.setViewData( displayWidth, displayHeight );

			if( displayWidth > displayHeight ){
				mOrientationState = Configuration.ORIENTATION_LANDSCAPE;

                if(SkyPenFeature.USE_HIDE_NAVIBAR) {
				    // With the navigation bar hidden, landscape width includes the bar, so the
				    // zoom is computed against the wider display.
				    displayWidth += Util.getPxFromDip( this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH) );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setImageResource( R.drawable.btn_navi_land );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setImageResource( R.drawable.btn_navi_land_back );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setImageResource( R.drawable.btn_navi_land_menu );
				    mPreviewImage.setViewData( displayWidth, displayHeight );
                }
			}else{
				mOrientationState = Configuration.ORIENTATION_PORTRAIT;
				if( mInitZoom ){
					mMinZoom = mEditWidth / mCanvasWidth;
					mTempZoom = mMinZoom;
					mZoom = mTempZoom;
					setZoomData( true );
					mInitZoom = false;
				}else{
					setZoomReset();
				}

                if(SkyPenFeature.USE_HIDE_NAVIBAR) {
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setImageResource( R.drawable.btn_navi );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setImageResource( R.drawable.btn_navi_back );
				    mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setImageResource( R.drawable.btn_navi_menu );
                }
			}
			// This replaces the mMinZoom set in the portrait branch above, so the final zoom
			// always comes from the display width.
			mMinZoom = displayWidth / editWidth;
			mEditLayout.getLayoutParams().width = mEditWidth;
			mEditLayout.getLayoutParams().height = mEditHeight;
			View faceLayout = findViewById( R.id.EditFaceLayout );
			faceLayout.getLayoutParams().width = (int)( mMinZoom * editWidth );
			faceLayout.getLayoutParams().height = (int)( mMinZoom * editHeight );

			mZoom = mMinZoom;
			mTempZoom = mZoom;
			float widthDiff = editWidth * mTempZoom;
			float heightDiff = editHeight * mTempZoom;
			if( mMinZoom > 1 ){
				// Shift is half the growth in width, e.g. edit 720 at zoom 1.5 gives widthDiff
				// 1080 and mTransX 180.
				mTransX = ( widthDiff - editWidth ) / 2;
				mTransY = ( heightDiff - editHeight ) / 2;
				mTransXOffset = 0.0f;
			}else{
				mTransX = ( widthDiff - editWidth ) / 2;
				// Layout width equals mEditWidth (set above), so the two halves cancel: edit 720
				// at zoom 0.75 gives widthDiff 540, mTransX -90 + 90 = 0, and mTransXOffset keeps
				// the 90 px centering margin.
				mTransX += (( (float)mEditLayout.getLayoutParams().width - widthDiff ) / 2.0f );
				mTransY = ( heightDiff - editHeight ) / 2;
				mTransXOffset = ((float)mEditLayout.getLayoutParams().width - widthDiff ) / 2.0f;
			}
			setZoomData( true );
		}

		// A video already long-clicked into edit mode is kept; otherwise its edit is halted on
		// every zoom init.
		if( mAddVideo != null ) {
            if(!isVideoClicked)
                haltAddVideo( false );
        }
	}

	public void setZoomReset() {
		mMinZoom = mEditWidth / mCanvasWidth;
		mZoom = mMinZoom;
		mTempZoom = mMinZoom;
		mTransX = 0;
		mTransY = 0;
		mTransXOffset = 0;
		setZoomData( true );
	}

	public void addVideoLongClick(RelativeLayout view, int X, int Y) {
		// Long clicks are ignored while the select popup is showing; a reference to a dismissed
		// one is dropped.
		if( mSelectPopup != null && mSelectPopup.isShowing()){
			return;
		}else if( mSelectPopup != null ){
			mSelectPopup = null;
		}

		// end the current item edit mode
		int index = getNowItemIndex();
		if( mAddItems != null && index != -1 && mAddItems.get( index ) != null ){
			setItemEditMode( index, false );
		}

		if( mAddVideo != null ){
			haltAddVideo( false );
			// Edit mode and the popup are only entered when the video is not playing.
			if( !mAddVideo.isPlayingNow() ){
				setVideoEditMode( true );
				callAddItemPopup( 1 );
                isVideoClicked = true;
			}
		}
	}

	public void addImageLongClick( RelativeLayout view, int X, int Y ){

		if( mSelectPopup != null && mSelectPopup.isShowing()){
			return;
		}else if( mSelectPopup != null ){
			mSelectPopup = null;
		}
		if( mAddVideo != null ){
			haltAddVideo( false );
		}

		// end the current item edit mode
		int index = getNowItemIndex();
		// -1 means no item is in edit mode.
		if(index != -1) {
			setItemEditMode( index, false );
		}

		// find view item
		for( int i=0; i<mAddItems.size(); i++ ){
			if( mAddItems.get( i ) != null && mAddItems.get( i ).equals( view )){
				setItemEditMode( i, true );
				callAddItemPopup( 0 );
                isItemClicked = true;
				break;
			}
		}
	}

	public void addTextLongClick(RelativeLayout text, int X, int Y) {
		if( mAddVideo != null ){
			haltAddVideo( false );
		}
		int index = getNowItemIndex();
		if( index != -1 ){
			setItemEditMode( index, false );
		}

		// The previous item leaves edit mode before this check, so an empty list still clears it.
		if( mAddItems == null || mAddItems.isEmpty() ){
			return;
		}

		// find view item
		for( int i=0; i<mAddItems.size(); i++ ){
			if( mAddItems.get( i ).equals( text )){
				setItemEditMode( i, true );
				callAddItemPopup( 3 );
                isItemClicked = true;
				break;
			}
		}
	}

	/**
	 * Type codes match callAddItemPopup: 0 image, 1 video, 3 text; others do nothing. Long clicks
	 * are ignored in drag mode.
	 */
	@Override
	public void addItemLongClick( RelativeLayout view, int type, int X, int Y) {
		if( LOG ) Log.e(TAG, "addItemLongClick type:" + type );
		if( !mDragMode ){
			mChangeCheck = false;
			switch( type ){
				case 0 :
					addImageLongClick( view, X, Y );
					break;
				case 1 :
					addVideoLongClick( view, X, Y );
					break;
				case 3 :
					addTextLongClick( view, X, Y );
					break;
				default :
					break;
			}
			// drawpen undo set
            if(mAddDrawLayerInfo != null
                    && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null) {
                // mAddDrawLayerInfo must hold an entry at mDrawLayerFocusIndex, otherwise get()
                // throws.
                mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.touchActionUp(false);
            }
		}
	}

	/**
	 * Returns 1 when the video is in edit mode, else the type of the item in edit mode, or -1 when
	 * nothing is.
	 */
	private int whichItemEditMode(){
		int nowIndex = -1;

		if( mAddVideo != null && mAddVideo.getEditMode() ){
			nowIndex = 1;
		}else{
			// check now index
			int index = getNowItemIndex();
			if( index != -1 ){
				nowIndex = mAddItems.get( index ).getItemType();
			}
		}
		return nowIndex;
	}

	private void exitAddItemEditMode(){
		int index = getNowItemIndex();
		if( mAddItems != null && index != -1 && mAddItems.get( index ) != null ){
			setItemEditMode( index, false );
		}
		if( mAddVideo != null ){
			haltAddVideo( false );
		}
	}

	/**
	 * Shows the popup entries for the item type and positions the popup next to the item. Returns
	 * early when the item or video is not in edit mode.
	 */
	private void callAddItemPopup( final int type ) {
		if( mAddItemPopupLayout == null ) {
			return;
		}
		final int index = getNowItemIndex();
		if( type == 0 || type == 3 ){
			if( index == -1 || mAddItems == null ){
				return;
			}
		} else if( type == 1 ){
			if( mAddVideo == null || !mAddVideo.getEditMode() ){
				return;
			}
		}

		// All 18 entries are hidden and re-enabled first so nothing carries over from the previous
		// popup; mAddItemPopup must hold at least 18.
		for( int i=0; i < 18; i++ ){
			mAddItemPopup[i].setVisibility( View.GONE );
			mAddItemPopup[i].mView.setEnabled( true );
			mAddItemPopup[i].mText.setEnabled( true );
		}

		if( type == 0 ){
			int tag = mAddItems.get( index ).getItemTag();
			// Tag 2 shows entries 6 and 7 only. Tag 5 shows none of 3, 4, 5, 14. Tag 0
			// additionally shows 14.
			if( tag == 2 ){
				mAddItemPopup[6].setVisibility( View.VISIBLE );
				mAddItemPopup[7].setVisibility( View.VISIBLE );
			}else if( tag != 5 ){
				if( tag == 0 ){
					mAddItemPopup[14].setVisibility( View.VISIBLE );
				}
				mAddItemPopup[3].setVisibility( View.VISIBLE );
				mAddItemPopup[4].setVisibility( View.VISIBLE );
				if( SkyPenFeature.USE_FLASH_ICON && mEditModeType != 2 ){
					mAddItemPopup[5].setVisibility( View.VISIBLE );
				}
			}

			mAddItemPopup[9].setVisibility( View.VISIBLE );
			mAddItemPopup[10].setVisibility( View.VISIBLE );
			mAddItemPopup[11].setVisibility( View.VISIBLE );
			mAddItemPopup[12].setVisibility( View.VISIBLE );
			mAddItemPopup[13].setVisibility( View.VISIBLE );
			
			// Child order of mEditSubLayout[1] is checked: entries 9 and 11 are disabled when the
			// item is the last child, 10 and 12 when it is the first; an only child disables all
			// four.
			final int count = mEditSubLayout[1].getChildCount();
			View lastView = mAddItems.get( index );
			View firstView = mEditSubLayout[1].getChildAt( 0 );
			View nowView = mEditSubLayout[1].getChildAt( count-1 );
			if( lastView.equals( nowView )){
				mAddItemPopup[9].mView.setEnabled( false );
				mAddItemPopup[11].mView.setEnabled( false );

				mAddItemPopup[9].mText.setEnabled( false );
				mAddItemPopup[11].mText.setEnabled( false );
			}
			if( lastView.equals( firstView )){
				mAddItemPopup[10].mView.setEnabled( false );
				mAddItemPopup[12].mView.setEnabled( false );

				mAddItemPopup[10].mText.setEnabled( false );
				mAddItemPopup[12].mText.setEnabled( false );
			}
		} else if( type == 1 ){
			mAddItemPopup[8].setVisibility( View.VISIBLE );
		} else if( type == 3 ){
			if( mAddItems.get( index ).getItemTag() == 4 ){
				mAddItemPopup[16].setVisibility( View.VISIBLE );
				mAddItemPopup[17].setVisibility( View.VISIBLE );
			}
			else{
				mAddItemPopup[2].setVisibility( View.VISIBLE );
			}
			mAddItemPopup[9].setVisibility( View.VISIBLE );
			mAddItemPopup[10].setVisibility( View.VISIBLE );
			mAddItemPopup[11].setVisibility( View.VISIBLE );
			mAddItemPopup[12].setVisibility( View.VISIBLE );

			final int count = mEditSubLayout[1].getChildCount();
			View lastView = mAddItems.get( index );
			View firstView = mEditSubLayout[1].getChildAt( 0 );
			View nowView = mEditSubLayout[1].getChildAt( count-1 );
			if( lastView.equals( nowView )){
				mAddItemPopup[9].mView.setEnabled( false );
				mAddItemPopup[11].mView.setEnabled( false );

				mAddItemPopup[9].mText.setEnabled( false );
				mAddItemPopup[11].mText.setEnabled( false );
			}
			if( lastView.equals( firstView )){
				mAddItemPopup[10].mView.setEnabled( false );
				mAddItemPopup[12].mView.setEnabled( false );

				mAddItemPopup[10].mText.setEnabled( false );
				mAddItemPopup[12].mText.setEnabled( false );
			}
		}

		mAddItemPopup[1].setVisibility( View.VISIBLE );

		// Runs later, after the popup's visibility changes, so the preconditions are checked
		// again; the item list or video edit mode may have changed by then.
		mAddItemPopupLayout.post( new Runnable(){
			public void run(){
				if( mAddItemPopupLayout == null || 
						((type == 0 || type == 3) && (index == -1 || mAddItems == null || mAddItems.size() == 0) )
						|| (type == 1 && (mAddVideo == null || !mAddVideo.getEditMode()) )){
					return;
				}

				float nowX = 0;
				float nowY = 0;
				float nowWidth = 0;
				float nowHeight = 0;
				int popupWidth = mAddItemPopupLayout.getWidth();
				int popupHeight = mAddItemPopupLayout.getHeight();
				int newX = 0;
				int newY = 0;
				int rotate = getWindowManager().getDefaultDisplay().getOrientation();

				float[] values = new float[9];
				Matrix matrix = mEditLayout.getMatrix();
				matrix.getValues(values);
				// The edit layout's matrix translation is added to the zoomed item position to get
				// popup coordinates.
				float transX = values[Matrix.MTRANS_X];
				float transY = values[Matrix.MTRANS_Y];

				// find object width, height
				if( type == 0 || type == 3 ){
					AddItemParent item = mAddItems.get( index );
					nowX = item.getTranslationX();
					nowY = item.getTranslationY();
					nowWidth = item.getWidth();
					nowHeight = item.getHeight();
				}
				else if( type == 1 ){
					nowX = mAddVideo.getTranslationX();
					nowY = mAddVideo.getTranslationY();
					nowWidth = mAddVideo.getWidth();
					nowHeight = mAddVideo.getHeight();
				}

				// An item with zero size has not been laid out yet, so the popup goes at a third
				// of the edit area.
				if( Float.compare( nowWidth, 0 ) == 0 && Float.compare( nowHeight, 0 ) == 0 ){
					newX = mEditWidth / 3;
					newY = mEditHeight / 3;
				}else{
					nowX *= mZoom;
					nowY *= mZoom;
					nowWidth *= mZoom;
					nowHeight *= mZoom;
					
					// display rotation 0
					if( rotate == 0 ){
						// check bottom
                        int pupupAlign = 0;
                        if(SkyPenFeature.USE_NAVIBAR) {
                            pupupAlign = Util.getPxFromDip(SkyPenEdit.this, getResources().getInteger(R.integer.NAVI_PORT_HEIGHT));
                        }

						// Order tried: below, above (clear of the option bar), right, left, then
						// whichever side has more room. pupupAlign reserves the navigation bar
						// height. Side placements start 23dp below the item's top.
						if( mEditHeight - ( nowY + nowHeight + transY + pupupAlign ) > popupHeight ){
							newX = (int)(nowX + (nowWidth/2) + transX - popupWidth/2);
							newY = (int)(nowY + nowHeight + transY);
						}		
						// check top
						else if( ((( nowY - mViewOption.getHeight()) + transY) > popupHeight) ){
							newX = (int)(nowX+ (nowWidth/2) + transX - popupWidth/2);
							newY = (int)(nowY + transY - popupHeight) ;
						}
						// check Right
						else if( (mEditWidth - (nowX + nowWidth + transX )) > popupWidth ) {
							newX = (int)(nowX + nowWidth + transX );
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}
						// check Left
						else if( (nowX + transX ) > popupWidth ) {
							newX = (int)(nowX - popupWidth + transX);
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY );
						}
						else if( (mEditWidth - (nowX + nowWidth + transX )) > (nowX + transX )) {
							newX = (int)(nowX + nowWidth + transX );
							newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}else{
						newX = (int)(nowX - popupWidth + transX);
						newY = (int)(nowY + Util.getPxFromDip( SkyPenEdit.this, 23 ) + transY);
						}

						// check contain screen and option
						if( newY < mViewOption.getHeight() ){
							newY = mViewOption.getHeight();
						}else if( (newY + popupHeight) > mEditHeight ){
							newY = mEditHeight - popupHeight;
						}
						if( newX < 0 ){
							newX = 0;
						}
						else if( (newX + popupWidth) > mEditWidth ){
							newX = mEditWidth - popupWidth;
						}
					} else {
						// Other rotations try left, then right, else centre on the item; the top
						// is fixed at 40dp.
						ViewGroup layout = (ViewGroup)findViewById(R.id.EditFaceLayout);
						// check left
						if( (nowX + transX ) > popupWidth ){
							newX = (int)(nowX - popupWidth + transX);
						} 
						else if( (layout.getWidth() - (nowX + nowWidth + transX)) > popupWidth ){
							newX = (int)(nowX + nowWidth + transX);
						}
						else {
							newX = (int)(nowX+ (nowWidth/2) - popupWidth/2 + transX);
						}
						newY = Util.getPxFromDip( SkyPenEdit.this, 40 );
					}
				}

				// Going through GONE makes the new margins take effect in a fresh layout pass.
				mAddItemPopupLayout.setVisibility( View.GONE );
				((RelativeLayout.LayoutParams)mAddItemPopupLayout.getLayoutParams()).setMargins( newX, newY, 0, 0 );
				mAddItemPopupLayout.setVisibility( View.VISIBLE );

				// If edit mode ended before this ran, the popup is positioned but stays invisible.
				if( whichItemEditMode() == -1 ){
					mAddItemPopupLayout.setVisibility( View.INVISIBLE );
				}
			}
		});
	}

	/**
	 * Hands the video to an external viewer when zoomed past the minimum, rotated, or in dual
	 * window, and returns true once started. If no viewer can start, a toast is shown and false is
	 * returned.
	 */
	@Override
	public boolean checkFullSizePlay(String uri)
	{
		if( LOG ) Log.e(TAG, "checkFullSizePlay() " + uri );
		int rotate = getWindowManager().getDefaultDisplay().getOrientation();
		if( mMinZoom < mZoom || rotate != 0 || mDualWindow ){
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri data = Uri.fromFile(new File(uri));
				intent.setDataAndType(data, "video/*");
				startActivityForResult(intent, 22);
				return true;
			}
			catch( Exception e ){
				Util.callToast( mToast, R.string.not_excute_app );
			}
		}

		return false;
	}

	@Override
	public void drawLayerSelect(int layerIndex) {
		// Every layer but the selected one loses its undo history and is disabled. All layers lose
		// focus and drawing, and only the selected one is restored below.
		for(int i=0; i<mAddDrawLayerInfo.size(); i++) {
			if(i != layerIndex) {
				mAddDrawLayerInfo.get(i).mDrawPen.clearUndoAllData();
				mAddDrawLayerInfo.get(i).mDrawPen.setLayerEnable(false);
			}
			mAddDrawLayerInfo.get(i).mAddDrawLayerItem.setFocus(false);
			mAddDrawLayerInfo.get(i).mDrawPen.setDrawing(false);
		}
		mAddDrawLayerInfo.get(layerIndex).mAddDrawLayerItem.setFocus(true);
		// The selected layer draws only outside drag mode, and takes the pen kind from
		// SettingInfo.
		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setDrawing(!mDragMode);
		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setLayerEnable(true);

		mAddDrawLayerInfo.get(layerIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
		setVisibleUndoBtn( mAddDrawLayerInfo.get(layerIndex).mDrawPen.getUndoSize(), mAddDrawLayerInfo.get(layerIndex).mDrawPen.getUndoIndex());

		mDrawLayerFocusIndex = layerIndex;
	}

}
