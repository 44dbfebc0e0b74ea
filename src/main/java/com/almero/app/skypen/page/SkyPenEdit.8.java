package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddDrawLayerInfo;
import com.almero.app.skypen.component.AddItemPopup;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SettingSeekBar;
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
import com.almero.app.skypen.page.customview.DrawPen;
import com.almero.app.skypen.page.customview.HandWriteEdit;
import com.almero.app.skypen.page.customview.HandWriteEditLayout;
import com.almero.app.skypen.page.customview.HandWriteFrame;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.UserSampleView;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener, HandWriteFrameListener, HandWriteEditListener,
		SensorEventListener, AddVideoListener, AddRecordListener,
		ColorPickerListener, ColorSpoidListener, AddObjectListener,
		AddTextListener,  View.OnHoverListener, AddDrawLayerItemListener,
		DrawPenListener, TemplateDialogListener, HandWriteLayoutListener,
		SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	private List<AddItemParent> mAddItems; // 이미지, 오디오, 영상, 텍스트 객체
	private List<AddDrawLayerInfo> mAddDrawLayerInfo; // 선, 도형

	private ViewGroup mPenSetViewLayout;
	private UserSampleView mSampleView;
	private UserSampleView mPointSampleView;

	private boolean isHandWriteMode; /* [POPUP_WINDOW] : select status(notemode , free write mode) */
	// popup window
	private ViewGroup mSettingLayout, mAddItemPopupLayout;
	private AniPopup mSettingPopup;
	private AddItemPopup[] mAddItemPopup;
	private ViewGroup mDrawObjectLayout; /* [OBJECT] : already make view for other component */
	private DrawPen mObjectPen; // 객체 소환시에만 쓰이는 펜 객체
	private ViewGroup mPageInfoSubLayout;
	//tool nav
	private ImageButton[] mToolBarBtn;
	
	/* [HANDWRITE_FRAME] : handwrite layout views */
	private ViewGroup mHandWriteLayout;
	private HandWriteEditLayout mHandWriteEditLayout;
	private HandWriteEdit mHandWriteEdit;
	private HandWriteFrame mHandWriteFrame;

	// font info
	private FontInfoByte mFontInfo;
	
	private SettingSeekBar mSizeSeekbar, mTransSeekbar;
	private Button mTextBgColorBtn, mTextBgLineBtn;
	private LinearLayout mTextSampleLayout;
	private TextView mTextSampleView;
	
	/**
	 * Index into mAddDrawLayerInfo of the layer whose pen follows the settings.
	 */
	private int mDrawLayerFocusIndex;
	private int mCanvasWidth, mCanvasHeight;
	
	private View.OnClickListener mItemPopupClick;

	/* Initialize seekbar (ex, font, layer, image)*/
	private void initSeekbar() {
		mSizeSeekbar.mControlBar = (SeekBar)mSettingLayout.findViewById(R.id.PenSizeSeekBar);
		// The range is shifted down by the same 2dp offset that the listener adds back, so the top
		// of the bar still reaches SettingInfo.mPenMaxSize.
		mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize
				- getResources().getDisplayMetrics().density * 2));
		mSizeSeekbar.mControlBar.incrementProgressBy(1);
		int penSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
		mSizeSeekbar.mControlBar
				.setProgress((int) (penSize - getResources().getDisplayMetrics().density * 2));
		mSizeSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the sample previews change. The pens actually in use are
				// updated in onStopTrackingTouch.
				switch(mSettingPopup.getPopupKind()) {
	        	case 0:
	        	case 2:
	        		// Seekbar progress is stored 2dp below the pen size, so progress 0 means a 2dp
	        		// pen. With density 2.0, progress 10 gives a pen size of 14px and a sample
	        		// height of 7.
	        		int StrokeWidth = (int)((progress + getResources().getDisplayMetrics().density * 2)/getResources().getDisplayMetrics().density);
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0,
							(int) (progress + getResources().getDisplayMetrics().density * 2));
	        		if(SettingInfo.mPenKind != 22) {
	        			mSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mSampleView.drawSampleView();
	        			mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
		        				LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth));
	        		} else {
	        			mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mPointSampleView.drawSampleView();
	        		}
	        		break;
	        	case 1: {
	        		// With no selected item and the Text tool inactive, there is nothing to
	        		// preview, so the sample is left alone.
	        		if(getNowItemIndex() == -1
	        				&& !mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
	        			break;
	        		// Font size is progress + 8 dp, so progress 0 gives 8dp text. The sample width
	        		// is the size in px times the character count.
	        		mTextSampleView.setTextSize(1, progress + 8);
	        		mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
	        				Util.getPxFromDip(SkyPenEdit.this, progress + 8) * mTextSampleView.getText().toString().length(),
	        				Util.getPxFromDip(SkyPenEdit.this, progress + 8) - mTextSampleView.getLineHeight()));
	            	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		// In this popup the size bar sets the width of the text background line.
	        		mFontInfo.mBackLineSize = progress;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgLineBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
		    			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	           	 	break;
				}
	        	default:
	        		break;
	        	}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
				switch(mSettingPopup.getPopupKind()) {
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 0,
							(int) (seekBar.getProgress() + getResources().getDisplayMetrics().density * 2));
	        		
	        		// mDrawLayerFocusIndex is read without a bounds check, so it must index an
	        		// existing entry of mAddDrawLayerInfo.
	        		if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
	        			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
	        		// The object pen only follows the setting while the object layer is shown.
	        		if(mDrawObjectLayout.getVisibility() == View.VISIBLE && mObjectPen != null) {
	        			mObjectPen.setUpPen(SettingInfo.mPenKind);
	     				
	     			}
	        		if(isHandWriteMode && mHandWriteEdit != null)
	        			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
	        		break;
	        		
	        	case 1: {
	        		int index = getNowItemIndex();
	        		int mFontSize = seekBar.getProgress() + 8;

	           	 	// The size is pushed to the selected text item. Otherwise it is kept in
	           	 	// mFontInfo only while the Text tool is active, for the next text.
	           	 	if(index != -1) {
	           	 		castAddTextItem(mAddItems.get(index)).setFontSize(mFontSize, false);
	           	 		// read back the size the item actually applied once it has laid out
	           	 		mAddItems.get(index).post(new Runnable() {
	           	 			@Override
	           	 			public void run() {
	           	 				// The item may apply a different size than requested. Setting the
	           	 				// progress from it moves the bar, and onProgressChanged runs again
	           	 				// to redraw the sample.
	           	 				mFontInfo.mSize = castAddTextItem(mAddItems.get(index)).getFontInfo().mSize;
	           	 				seekBar.setProgress( mFontInfo.mSize - 8 );
	           	 			}
	           	 		});

	           	 	} else if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
	           		 	mFontInfo.mSize = mFontSize;
	           	 	}
	        	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		mFontInfo.mBackLineSize = seekBar.getProgress();
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgLineBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	     	}
			}
		});

		mTransSeekbar.mControlBar = (SeekBar)mSettingLayout.findViewById(R.id.TransSeekBar);
		// Progress 0..254 is used as +1, so alpha runs 1..255 and never reaches fully clear.
		mTransSeekbar.mControlBar.setMax(254);
		mTransSeekbar.mControlBar.incrementProgressBy(1);
		mTransSeekbar.mControlBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override 
			public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
				int progress = seekBar.getProgress() + 1;
				switch(mSettingPopup.getPopupKind()){	
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);
					if(SettingInfo.mPenKind != 22) {
	        			mSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mSampleView.drawSampleView();	        			
	        		} else {
	        			mPointSampleView.setUpPen(SettingInfo.mPenKind, false);
	        			mPointSampleView.drawSampleView();
	        		}
	        		break;  
	        	case 1: {
	        		int index = getNowItemIndex();

	           	 	if(index == -1
	           	 			&& !mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated())
	           	 		break;
					// Dividing by 2.55 and then by 100 is dividing by 255. For example, progress
					// 128 gives about 0.50.
					mTextSampleView.setAlpha((float)((float)progress/2.55*0.01));
					mTextSampleView.invalidate();
	            	break;
				}
	        	case 4: {
		       	 	int index = getNowItemIndex();
		       	 	
		       	 	if(mAddItems == null || index == -1)
		       	 		break;
		       	 	((AddImage)mAddItems.get(index)).setTransparency(progress);
		       	 	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		// In this popup the transparency bar sets the alpha of the text background
	        		// fill.
	        		int fillcolor = Util.makeColorFromARGB(0, progress, mFontInfo);
		        	mFontInfo.mBackFillColor = fillcolor;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgColorBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	        	default:
	        		break;
	        	}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar) {
				int progress = seekBar.getProgress() + 1;
				
				switch(mSettingPopup.getPopupKind()){	
	        	case 0:
	        	case 2:
	        		SettingInfo.setPenSetting(SettingInfo.mPenKind, 3, progress);
	        		if(mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
	        			mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setUpPen(SettingInfo.mPenKind);
	        		if(mDrawObjectLayout.getVisibility() == View.VISIBLE && mObjectPen != null) {
	        			mObjectPen.setUpPen(SettingInfo.mPenKind);
	        			
	        		} 
	        		if(isHandWriteMode && mHandWriteEdit != null)
	        			mHandWriteEdit.setUpPen(SettingInfo.mPenKind);
	        		break;
	        	case 1: {
	        		int index = getNowItemIndex();

	           	 	// Unlike the other branches, this one also checks the index against the list
	           	 	// size.
	           	 	if(index != -1 && index < mAddItems.size()) {
						castAddTextItem(mAddItems.get(index)).setFontTrans(progress);
	           	 		mFontInfo.mTrans = progress;
	           	 	} else if (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()) {
	           	 		mFontInfo.mTrans = progress;
	           	 	}
	        	break;
				}
	        	case 7: {
	        		int index = getNowItemIndex();
	        		int fillcolor = Util.makeColorFromARGB(0, progress, mFontInfo);
		        	mFontInfo.mBackFillColor = fillcolor;
	           	 	if(index != -1 && mAddItems.get(index) != null && mTextBgColorBtn.isActivated())
	           	 		castAddTextItem(mAddItems.get(index)).setBackStyle(mFontInfo);
	           	 	mTextSampleLayout.setBackgroundDrawable(
	           	 			Util.getTextBackDrawable(SkyPenEdit.this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(), mFontInfo));
	            	break;
				}
	        	case 4: {
		       	 	int index = getNowItemIndex();
		       	 	
		       	 	if(mAddItems == null || index == -1)
		       	 		break;
		       	 	((AddImage)mAddItems.get(index)).setTransparency(progress);
		       	 	break;
				}
	        	default:
	        		break;
	        	}
			}
		});
	}

	private void initAddItemPopup() {
		// The previous popup is only hidden before its reference is replaced.
		if(mAddItemPopupLayout != null) {
			mAddItemPopupLayout.setVisibility(View.GONE);
			mAddItemPopupLayout = null;
		}
		mAddItemPopupLayout = (ViewGroup)View.inflate(this, R.layout.add_item_popup, null);
		if(mAddItemPopupLayout != null) {
			mAddItemPopupLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			
			// There are 18 entries, so SkyPenConst.mAddItemPopupId and mAddItemPopupTextId must
			// each hold at least 18 ids.
			mAddItemPopup = new AddItemPopup[18];
			for(int i = 0; i < 18; i++) {
				mAddItemPopup[i] = new AddItemPopup(this);
				mAddItemPopup[i].mView =  (ViewGroup)mAddItemPopupLayout.findViewById(SkyPenConst.mAddItemPopupId[i]);
				mAddItemPopup[i].mText =  (TextView)mAddItemPopupLayout.findViewById(SkyPenConst.mAddItemPopupTextId[i]);
				// The listener held in mItemPopupClick at this moment is the one registered.
				// Assigning the field later does not reach these views.
				mAddItemPopup[i].mText.setOnClickListener(mItemPopupClick);
				// The tag carries the entry index, so the shared click listener can tell entries
				// apart.
				mAddItemPopup[i].mText.setTag(i);
				mAddItemPopup[i].mText.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
							default:
								break;
						}
						// Returning false leaves the touch unconsumed, so the click listener still
						// fires.
						return false;
					}
				});
			}
			ViewGroup view = (ViewGroup)findViewById(R.id.EditFaceLayout);
			
			view.addView(mAddItemPopupLayout);
			// INVISIBLE rather than GONE keeps the popup measured and laid out while hidden.
			mAddItemPopupLayout.setVisibility(View.INVISIBLE);

		}
	}

	/* [HANDWRITE_LAYOUT] setting for handwrite layout and added layer */
	private void initHandWriteLayout() {
		// Margins are applied on every call, but the edit layout below is created and added only
		// once.
		setHandWriteLayoutMargins();			
		if(mHandWriteLayout != null && mHandWriteEditLayout == null) {
			mHandWriteEditLayout = new HandWriteEditLayout(this, mCanvasWidth, mCanvasHeight);
			mHandWriteEditLayout.setListener(this);
			mHandWriteLayout.addView(mHandWriteEditLayout);
		}
	}

	// setting margin for layer
	private void setHandWriteLayoutMargins() {
		// Pending strokes in the frame are applied before the layout is resized.
		if(mHandWriteFrame != null)
			mHandWriteFrame.applyDrawing();
		
		if(mHandWriteLayout != null) {
			// The handwriting panel is the edit area plus its toolbar.
			int height = getResources().getDimensionPixelSize(R.dimen.hand_layout_edit_height) + 
					getResources().getDimensionPixelSize(R.dimen.hand_layout_toolbar_height);
			int sub = 0;
			
			if(Util.hasNavigationBar()) {
				if(SkyPenFeature.USE_HIDE_NAVIBAR) {
					if(SkyPenFeature.USE_FULL_EDIT && mPageInfoSubLayout != null) {
						// getHeight() is 0 before layout, which would make this term -10dp.
						sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
					}
					if(checkHideNavi() == true) {
						// getNaviHeight returns dp, which is converted to px here.
						sub += Util.getPxFromDip(this, Util.getNaviHeight(this));
					}
				} else if(mPageInfoSubLayout != null) {
					sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
				}
								
			} else if(SkyPenFeature.USE_SELECTABLE_NAVIBAR_SHOW == false  && mPageInfoSubLayout != null)
				sub += mPageInfoSubLayout.getHeight() - Util.getPxFromDip(this, 10);
			
			// The top margin pins the panel to the bottom of the canvas, raised by sub and lowered
			// by 2dp. For example, a canvas of 1800, height 400 and sub 0 give a top margin of
			// 1402 + 2dp.
			mHandWriteLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					mCanvasWidth, height));
			
			((RelativeLayout.LayoutParams)mHandWriteLayout.getLayoutParams()).setMargins(
					0, mCanvasHeight - sub - height + Util.getPxFromDip(this, 2), 0, 0);
			mHandWriteLayout.requestLayout();
			
			// With the navigation bar shown and getHandScrollY(true) returning 2, the frame is
			// moved up by the bar height.
			if((checkHideNavi() == false) && Util.hasNavigationBar()) {
				if(getHandScrollY(true) == 2)
					setTransByHandFrame(0, Util.getPxFromDip(this, Util.getNaviHeight(this))*(-1));
			}

			if(mHandWriteFrame != null) {
				mHandWriteFrame.reSizeFrameView(checkHideNavi());
			}
		}	
	}

}
