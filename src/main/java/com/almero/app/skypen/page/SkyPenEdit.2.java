package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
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
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity
implements AddImageListener, View.OnClickListener,
		HandWriteFrameListener, HandWriteEditListener,
		SensorEventListener, AddVideoListener, AddRecordListener,
		ColorPickerListener, ColorSpoidListener, AddObjectListener,
		AddTextListener, View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	
	private ViewGroup mEditLayout;
	private ViewGroup mEditMainLayout;
	private ViewGroup mPageInfoSubLayout;
	private String    mCacheDir;
	private ViewGroup mAddItemPopupLayout;
	private AddVideo  mAddVideo;
	private List<AddItemParent> mAddItems;
	
	private float  mMinZoom = 1.0f;
	private float  mTempZoom = 1.0f;
	private float  mZoom = 1.0f;
	private TextView mZoomInfo;
	
	private float  mStartX;
	private float  mStartY;
	private float  mTransY;
	private float  mTransXOffset;
	private float  mTransX;
	
	
	private boolean mEditMode;
	private int    mEditWidth;
	private int    mEditHeight;
	private int    mCanvasWidth;
	private int    mCanvasHeight;
	private Handler mHandler;
	private Toast  mToast;
	private String mBackJpgPath;
	private boolean mKeyLock;
	private boolean mRunSave;
	private int    mSelectTemplet = -1;
	private String mAddSavePath = "";
	private AniPopup mSettingPopup;
	private boolean mLongClickState;
	private boolean isAniPopupTouch = true;
	private boolean isItemPopupTouch;
	private boolean mItemPopupLock;

	private boolean isItemClicked;
	private int mHoverCnt;
	private float mHoverPrevX;
	
	private float  mFlotingPopupX;
	private float  mFlotingPopupY;
	private float  mFlotingStartX;
	private float  mFlotingStartY;	
	private boolean mTextInsertMode;
	private boolean isNaviBackEnable = true;
	private String mPdfFilePath = "";
	
	private int mTouch_status;

	private boolean mMediaStop= false;
	private int mBackLockTouchCnt =0;

	private final int DRAWLAYER_MAX_LISTVIEW_CNT = 4;
	private final String START_TYPE = "Start";
	private final String CROP_FILENAME = "Crop.jpg";

	private boolean mTutorialMode;
	private boolean mBackLock;
	private boolean mMoveActivity = true;
	private boolean mVideoAdded;
	private boolean mFinishStatus;
	private boolean mPageCopyStatus;
	private boolean mClearLock;
	private Bitmap mTakeBmp;

	private boolean mRecordRestore;
	private int mRecordPosition;
	private int mRecordIndex = -1;
	private int mRecordState;
	private boolean mVideoRestore;
	private int mVideoPosition;

	private boolean isVideoClicked;
	private boolean isRecordClicked;
	private boolean isOtherItemLongClicked;
	private boolean isHandWriteMode;
	private boolean isAniPopupShow;
	private Boolean USE_NEW_PICKER_COMPONENT = true;

	private int mTemplateType = 1;
	private Bitmap mBgBitmap = null;
	
	private Bitmap mLayoutBmp = null;
	
	private int mNaviType = 0;
	
	private ScaleGestureDetector.OnScaleGestureListener ScaleCesture = new ScaleGestureDetector.OnScaleGestureListener() {
		public boolean onScale(ScaleGestureDetector arg0) {
			float ws, wd, hs, hd, l, t;
			float[] mTmpFloats = new float[9];
			Matrix matrix;
			int orientation;
			
			boolean trans = false;
			float layoutW, layoutH;
			float naviBarW = 0;
			float naviBarH = 0;
			
			layoutW = mEditMainLayout.getWidth();
			layoutH = getViewHeight();
			// mTempZoom is 0 only between onScaleBegin and the first onScale, so the old size is
			// then computed from mZoom.
			if (Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			}
			
			// The navigation bar changes the usable area: in portrait it adjusts the layout
			// height, in landscape the width.
			if (SkyPenFeature.USE_HIDE_NAVIBAR) {
				orientation = getWindowManager().getDefaultDisplay()
						.getOrientation();
				if (orientation != Surface.ROTATION_90
						&& orientation != Surface.ROTATION_270) {
					int canvasWidth;
					int canvasHeight;
					naviBarW = 0;
					if (SkyPenFeature.USE_FULL_EDIT) {
						if (checkHideNavi())
							naviBarH = Util.getPxFromDip(SkyPenEdit.this,
									getResources().getInteger(
											R.integer.NAVI_PORT_HEIGHT));
					} else {
						canvasWidth = getResources().getInteger(
								R.integer.CANVAS_WIDTH);
						canvasHeight = getResources().getInteger(
								R.integer.CANVAS_HEIGHT);
						if (checkHideNavi()) {
							if (canvasWidth == 0 && canvasHeight == 0)
								naviBarH = naviBarH
								+ (Util.getPxFromDip(SkyPenEdit.this, 10) - 5);
						} else {
							if (canvasWidth == 0 && canvasHeight == 0) {
								naviBarH = naviBarH
										- (mPageInfoSubLayout.getHeight()
												- Util.getPxFromDip(
														SkyPenEdit.this, 10) + 5);
								if (SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW)
									if (Util.getNavigationType(SkyPenEdit.this) == 1)
										naviBarH = naviBarH
												+ Util.getPxFromDip(
														SkyPenEdit.this, Util
																.getNaviHeight(SkyPenEdit.this));
							} else {
								naviBarH = naviBarH
										- (Util.getPxFromDip(SkyPenEdit.this,
												getResources().getInteger(
														R.integer.NAVI_PORT_HEIGHT)) + 1);
							}
						}
					}
				} else {
					if (checkHideNavi())
						naviBarW = Util.getPxFromDip(SkyPenEdit.this,
								getResources().getInteger(
										R.integer.NAVI_LAND_WIDTH));
					naviBarH = 0;
				}
			}
			layoutW += naviBarW;
			layoutH += naviBarH;
			// ws and hs are the page size before this step, wd and hd after it; their difference
			// is used to scale about the page centre.
			ws = mEditWidth * mTempZoom;
			hs = mEditHeight * mTempZoom;
			// zoom is clamped between the minimum zoom and 6x
			mTempZoom = mZoom * arg0.getScaleFactor();
			if (mTempZoom < mMinZoom) {
				mTempZoom = mMinZoom;
			} else {
				if (mTempZoom > 6.0f) {
					mTempZoom = 6.0f;
				}
			}
			wd = mEditWidth * mTempZoom;
			hd = mEditHeight * mTempZoom;
			matrix = mEditLayout.getMatrix();
			matrix.getValues(mTmpFloats);
			// Matrix value indices 2 and 5 are the x and y translation of mEditLayout.
			l = mTmpFloats[2];
			t = mTmpFloats[5];

			// Shifting by half the size change keeps the page centre fixed, e.g. width 1000 going
			// from 1.0x to 1.2x gives ws 1000, wd 1200 and moves l left by 100.
			if (wd > ws) {
				l -= (wd - ws) / 2;
			} else {
				l += (ws - wd) / 2;
			}
			if (hd > hs) {
				t -= (hd - hs) / 2;
			} else {
				t += (hs - hd) / 2;
			}

			// keep the scaled page inside the visible layout
			if (l > mTransXOffset) {
				mTransX -= (l - mTransXOffset);
				trans = true;
			} else {
				// When the page is at least as wide as the layout but its right edge falls short
				// of the layout's right edge, it is moved right by the gap.
				if (layoutW <= wd && Math.abs(l - layoutW) > wd) {
					mTransX += Math.abs(l - layoutW + wd);
					trans = true;
				} else if (mTransXOffset > 0
						&& (layoutW - mTransXOffset) > (wd + l) && l > 0) {
					// Half the empty space right of the offset is added, and mTransX never goes
					// past mTransXOffset.
					mTransX += ((layoutW - mTransXOffset) - wd - l) / 2;
					if (mTransX > mTransXOffset) {
						mTransX = mTransXOffset;
					}
					trans = true;
				}
			}

			// A positive top means a gap above the page; it is pulled back up to the top.
			if (t > 0) {
				mTransY -= t;
				trans = true;
			} else {
				// When the bottom edge lies above the layout bottom, the page is moved down by the
				// gap.
				if (Math.abs(t - layoutH) > hd) {
					mTransY += Math.abs(t - layoutH + hd);
					trans = true;
				}
			}

			setZoomData(trans);

			// The shown percentage is relative to the minimum zoom, e.g. mMinZoom 0.5 and zoom 1.0
			// show "200%".
			mZoomInfo.setText((int) ((mTempZoom / mMinZoom) * 100) + "%");
			// Returning false leaves the event unhandled, so ScaleGestureDetector keeps
			// accumulating the factor from the gesture start and mZoom * factor stays the total
			// zoom; returning true would make it a per-event factor.
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector arg0) {
			// 0 marks that no onScale has run yet in this gesture.
			mTempZoom = 0;
			mZoomInfo.setVisibility(View.VISIBLE);
			mZoomInfo.setText((int) ((mZoom / mMinZoom) * 100) + "%");
			// Cancels the message 8 posted by the previous onScaleEnd so it cannot fire while this
			// gesture runs.
			mHandler.removeMessages(8);
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector arg0) {
			// A gesture with no onScale keeps the old zoom instead of storing 0 in mZoom.
			if (Float.compare(mTempZoom, 0) == 0) {
				mTempZoom = mZoom;
			} else {
				mZoom = mTempZoom;
			}			
			setItemZoomRate();
			// Message 8 is posted one second after every gesture and cancelled when a new one
			// begins.
			mHandler.sendEmptyMessageDelayed(8, 1000);
		}
	};

	private View.OnClickListener mItemPopupClick = new View.OnClickListener() {
		public void onClick(View v) {
			int index = getNowItemIndex();
			int itemtype = whichItemEditMode();

			// -1 means no item is in edit mode.
			if (itemtype == -1) return;
			// a video item is handled even without a selected index or while the popup is locked
			if (itemtype != 1 && (index == -1 || mItemPopupLock)) return;

			// Every button using this listener needs an Integer tag; a missing tag fails on
			// unboxing.
			int type = (Integer) v.getTag();

			switch (type) {
			case 0: // edit
				if ((itemtype == 0) || (itemtype == 3)) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						setItemEditMode(index, true);
					}
				} else if (itemtype == 1) {
					if (mAddVideo != null)
						setVideoEditMode(true);
				}

				if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
					mAddItemPopupLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case 1: // delete
				if ((itemtype == 0) || (itemtype == 3)) {
					if (mAddItems != null) {
						addItemDelete((RelativeLayout) mAddItems.get(index), itemtype);
					}
				} else if (itemtype == 1) {
					videoTemplateDelete(null);
				}
				break;
			case 2: // text input
				if (itemtype == 3 && mAddItems != null && index != -1 && mAddItems.get(index) != null) {
					showHideNavi(true);
					setTextInputMode(true, index, false);
					if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
						mAddItemPopupLayout.setVisibility(View.INVISIBLE);
					}
				}
				break;
				
			case 9: // one level up
				if (index != -1) {
					setItemUpper1Level(index);
					// The popup is called again after each layer change.
					callAddItemPopup(itemtype);
				}
				break;

			case 10: // one level down
				if (index != -1) {
					setItemLower1Level(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 11: // to the top
				if (index != -1) {
					setItemOnTop(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 12: // to the bottom
				if (index != -1) {
					setItemOnDown(index);
					callAddItemPopup(itemtype);
				}
				break;
			case 3: // camera album
				// The lock makes later clicks on non-video items return early; it is cleared here
				// only when no item is selected.
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					// Attribute -1 or 1 uses request code 17, every other attribute code 6.
					if (mAddItems != null
							&& (((AddItemParent) mAddItems.get(index)).getItemAttr() == -1
							|| ((AddItemParent) mAddItems.get(index)).getItemAttr() == 1)) {
						gotoCameraAlbum(17);
					} else {
						gotoCameraAlbum(6);
					}
				} else {
					mItemPopupLock = false;
				}
				break;
			case 5: // flash icon list
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					Intent intent = new Intent(SkyPenEdit.this,
							SkyPenFlashIconList.class);
					startActivityForResult(intent, 24);
				} else {
					mItemPopupLock = false;
				}
				break;
			case 6: // map
				if (index != -1) {
					mSelectTemplet = index;
					gotoMAP();
				}
				break;
			case 4: // clipart
				mItemPopupLock = true;
				if (index != -1) {
					mSelectTemplet = index;
					Intent intent = new Intent(SkyPenEdit.this,
							SkyPenClipartSet.class);
					startActivityForResult(intent, 9);
				} else {
					mItemPopupLock = false;
				}
				break;

			case 14: // image effect
				// mKeyLock stops the effect popup from being opened again while it is set.
				if (!mKeyLock && itemtype == 0) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						mSelectTemplet = index;
						mKeyLock = true;
						showImageEffectPopup();
					}
				}
				break;
			case 15: // clipboard
				if (itemtype == 0) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						AddImage tempImage = null;
						tempImage = (AddImage) mAddItems.get(index);
						saveClipBoard(mCacheDir + "/image/" + tempImage.getImagePath());
					}
				}
				break;
			case 16: // date
				if (itemtype == 3) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						if (((AddItemParent) mAddItems.get(index)).getItemTag() == 4) {
							callSetDatePopup(index);
						}
					}
				}
				break;
			case 17: // text settings
				if (itemtype == 3) {
					if (mAddItems != null && index != -1 && mAddItems.get(index) != null) {
						if (((AddItemParent) mAddItems.get(index)).getItemTag() == 4) {
							callSetTextPopup();
							mSettingPopup.setPointLayoutMargin(0, -500, 0, 0);
							if (mAddItemPopupLayout != null && mAddItemPopupLayout.getVisibility() == View.VISIBLE) {
								mAddItemPopupLayout.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				break;
			case 7: // show location
				if (mAddItems != null && index != -1) {
					double[] coords = ((AddImage) mAddItems.get(index)).getLocation();
					
					if(coords!=null) {
						// The stored pair goes into a geo URI query, e.g. coords {37.5, 127.0}
						// gives "geo:0,0?q=37.5,127.0".
						Uri mapUri = Uri.parse("geo:0,0?q=" + coords[0] + "," + coords[1]);
						
						Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
						// The explicit class name targets Google Maps only, so without that app
						// startActivity throws ActivityNotFoundException, handled below with a
						// toast.
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
		
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
							Util.callToast(mToast, R.string.mapviewfail);
						}
					} else {
						Util.callToast(mToast, R.string.no_location_data);
					}
				}
				break;

			case 8: // video album
				gotoVideoAlbum(14);
				break;
			case 13: // animation
				if ((itemtype == 0) && mAddItems != null && index != -1
						&& mAddItems.get(index) != null) {
					callAniPopup(1);
				}
				break;
			default:
				break;
			}
		}
	};

}
