package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.adapter.PreviewGalleryAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AppColorTable;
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
import com.almero.app.skypen.page.customview.HelpPopupImageButton;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.SkyPenGallery;
import com.almero.app.skypen.page.customview.UserSampleView;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener,
		HandWriteEditListener, SensorEventListener, AddVideoListener, AddRecordListener,
		ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener,
		AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback,
		OneHandPopup.OneHandPopupListener{

	private ImageButton[] mSubMenuBtn;

	private LinearLayout mViewOption;
	
	private ViewGroup mPenSetViewLayout;
	private ViewGroup mPageInfoSubLayout;
	private ViewGroup mSettingLayout;
	
	private ImageButton mSpoidBtn;
	private ImageButton mColorPickerBtn;
	private SkyPenColorPicker mColorPicker;
	private UserSampleView mSampleView;
	private UserSampleView mPointSampleView;

	private float mStartX;
	private float mStartY;
	private ScrollView mSettingScrollView;

	private AppColorTable[] mColorSetTable;

	private Button mPageInfoView;
	private Button mCoverEdit;

	private boolean mEditMode;
	private int mEditModeType;
	private int mPosition;
	private int mCount;
	private int mJumpPotision;
	private int mTemplateType;
	private int mDrawLayerFocusIndex;
	private int mCurrFolderIndex;
	private int mCanvasWidth;
	private List<Integer> mHistoryColor;
	private List<int[]> mHistoryPen;

	private ViewGroup mHoverPreview;
	private SkyPenGallery mPreviewGaller;
	private PreviewGalleryAdapter mPreveiwAdapter;
	private int mPreviewHeight;

	private String mIntentAction;
	
	private void initColorTable()
	{
		mSpoidBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorSpoid);
		mColorPickerBtn = (ImageButton)mSettingLayout.findViewById(R.id.ImgBtn_ColorPicker);
		
		mSpoidBtn.setOnClickListener(this);
		mColorPickerBtn.setOnClickListener(this);
		
		mSpoidBtn.setFocusable(false);
		mColorPickerBtn.setFocusable(false);
		
		// 좌우형 펜
		int width;
		int height;
		{
			height = Util.getPxFromDip(this, getResources().getInteger(R.integer.PEN_SAMPLEVIEW_HEIGHT));
			// Integer division runs first, so the width snaps down to a multiple of 5. For
			// example, a canvas width of 703 gives 100 * 5 = 500.
			width = (mCanvasWidth/7)*5;
			mSampleView = new UserSampleView(this, width, height, SettingInfo.mPenKind);
			((ViewGroup)mSettingLayout.findViewById(R.id.BrushAddLayout)).addView(mSampleView);
			mSampleView.drawSampleView();
		}
		// 원형 펜
		{
			height = Util.getPxFromDip(this, getResources().getInteger(R.integer.POINT_SAMPLEVIEW_HEIGHT));
			// The point sample is square: the same pixel height is used for both width and height.
			mPointSampleView = new UserSampleView(this, height, height, 22);
			((ViewGroup)mSettingLayout.findViewById(R.id.PointAddLayout)).addView(mPointSampleView);
			mPointSampleView.drawSampleView();
		}
		{
			int margin = Util.getPxFromDip(this, 1);
			// Slots 12 to 15 hold pen history entries with a size bar and a press highlight. Every
			// other slot is filled with the memo color at the same index.
			for(int Index = 0; Index < mColorSetTable.length; Index++)
			{
				mColorSetTable[Index] = new AppColorTable();
				mColorSetTable[Index].mSetColorView = (ImageButton)mSettingLayout.findViewById(SkyPenConst.mMemoSetBtnId[Index]);
				mColorSetTable[Index].mSetColorView.setFocusable(false);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mColorSetTable[Index].mSetColorView.getLayoutParams();
				params.setMargins(margin, margin, margin, margin);
				mColorSetTable[Index].mSetColorView.setOnClickListener(this);
				mColorSetTable[Index].mColorLayout = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mMemoBGViewId[Index]);
				mColorSetTable[Index].mColorLayout.setActivated(false);
				if(Index >= 12 && Index < 16)
				{
					// Slot 12 maps to mColorTablePenSizeId[0], so only four pen size ids are
					// needed.
					mColorSetTable[Index].mPenSizeLayout = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mColorTablePenSizeId[Index-12]);
					// The anonymous listener needs a final copy, because the loop variable
					// changes.
					final int index = Index;
					mColorSetTable[index].mSetColorView.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							// The background highlights on DOWN. On MOVE or UP it is cleared once
							// the raw position is 20 px or more from mStartX/mStartY on either
							// axis, and always on CANCEL.
							switch(event.getAction())
							{
								case MotionEvent.ACTION_DOWN:
									mColorSetTable[index].mColorLayout.setActivated(true);
									break;
								case MotionEvent.ACTION_UP:
									if(Math.abs(mStartX - event.getRawX()) < 20.f && Math.abs(mStartY - event.getRawY()) < 20.f){
									}else
									{
										mColorSetTable[index].mColorLayout.setActivated(false);
									}
									break;
								case MotionEvent.ACTION_CANCEL:
									mColorSetTable[index].mColorLayout.setActivated(false);
									break;
								case MotionEvent.ACTION_MOVE:
									if(Math.abs(mStartX - event.getRawX()) < 20.f && Math.abs(mStartY - event.getRawY()) < 20.f){
									}else
									{
										mColorSetTable[index].mColorLayout.setActivated(false);
									}
									break;
							}
							// Returning false lets the click listener still receive the gesture.
							return false;
						}
					});
				}else
				mColorSetTable[Index].mSetColorView.setBackgroundColor(AppColorTable.mMemoColorTable[Index]);
			}
			// This runs after the loop, so the last slot shows the extend drawable in place of a
			// color.
			mColorSetTable[mColorSetTable.length - 1].mSetColorView.setBackgroundResource(R.drawable.btn_color_extend);
			// Setting index 2 is the color type and index 1 is the color slot. A table slot is
			// highlighted only when the type is 0, after resetColorTable has run.
			int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
			int colorIndex = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
			resetColorTable();
			if(colorType == 0)
				mColorSetTable[colorIndex].mColorLayout.setActivated(true);
			int StrokeWidth;
			mPenSetViewLayout = (ViewGroup)mViewOption.findViewById(R.id.PenSetViewLayout);
			// Pen kinds 22 and 13 keep the stroke bar at its current height.
			if(SettingInfo.mPenKind != 22 && SettingInfo.mPenKind != 13)
			{
				// The stored width is divided by density and truncated. For example, 12 at density
				// 2.0 gives a bar height of 6.
				StrokeWidth = (int)(SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0) / this.getResources().getDisplayMetrics().density);
				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StrokeWidth));
				changeSampleViewColor(colorType, colorIndex);
				mPenSetViewLayout.invalidate();
			}
			if(this.getResources().getBoolean(R.bool.pen_used))
			{
				if(mTemplateType == 2 && mDrawLayerFocusIndex == 0)
					mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}
			if(SettingInfo.mPenKind == 13)
			{
				mPenSetViewLayout.setVisibility(View.INVISIBLE);
			}else
			{
				mPenSetViewLayout.setVisibility(View.VISIBLE);
			}
			// The color history is rebuilt from memo table entries 8 to 11.
			if(mHistoryColor != null)
			{
				mHistoryColor.clear();
				for(int index = 0; index < 4; index++)
				{
					mHistoryColor.add(index, AppColorTable.mMemoColorTable[index+8]);
				}
			}
			
			if(mHistoryPen != null)
			{
				mHistoryPen.clear();
				// Pen entries whose size (element 1) is 0 are left out of the history.
				for(int index = 0; index < 4; index++)
				{
					if(AppColorTable.mPenInfo[index][1] != 0)
						mHistoryPen.add(index, AppColorTable.mPenInfo[index]);
				}

				for(int index = 0; index < mHistoryPen.size(); index++)
				{
					mColorSetTable[index + 12].mSetColorView.setImageResource(SkyPenConst.mPenKindToolBarNormalImage[AppColorTable.mPenInfo[index][0]]);
					// The size is divided by density and then halved, with a floor of 1. For
					// example, 10 at density 2.0 gives 2, and 3 at density 3.0 gives 0, which is
					// raised to 1.
					int size = (int)(mHistoryPen.get(index)[1] /  this.getResources().getDisplayMetrics().density)/2;
					if(size < 1)
						size = 1;
					mColorSetTable[index + 12].mPenSizeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size, 6));
					mColorSetTable[index + 12].mPenSizeLayout.setBackgroundColor(Color.BLACK);
				}
			}
		}
	}

	private void initColorPicker(int width)
	{
		// The picker is built only once. Later calls keep the first width.
		if(mColorPicker == null)
		{
			int height = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_HEIGHT));
			int container_Left_Right_Space = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_LR_SPACE));
			int bottom_Height = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_BR_HEIGHT));
			int margin = Util.getPxFromDip(this, getResources().getInteger(R.integer.COLOR_PICKER_POPUP_V_SPACE));
			mColorPicker = new SkyPenColorPicker(this, width, height,container_Left_Right_Space, bottom_Height,margin);
			mColorPicker.setListener(this);
			ViewGroup colorPickerLayout = (ViewGroup)mSettingLayout.findViewById(R.id.ColorPickerLayout);
			colorPickerLayout.addView(mColorPicker);
			mColorPicker.setVisibility(View.GONE);
			mColorPicker.mColorMainPicker.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// This stops the settings scroll view from taking over a drag on the picker.
					// Returning false still lets the picker handle the touch.
					if(mSettingScrollView != null)
						mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
				
			});
			mColorPicker.mColorPickerBrightness.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(mSettingScrollView != null)
						mSettingScrollView.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
	}
	
	private void initPage( )
	{
		initView( );
		// The icon edit and secret draw actions hide the page info sub layout.
		if(mIntentAction != null && (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")
				|| mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW"))) {
			mPageInfoSubLayout.setVisibility(View.GONE);
		}
		mPageInfoView = (Button)findViewById(R.id.PageInfoView);
		// Folder index 0 is the cover. It always reads "1 / 1", and prev and next are disabled.
		if(mCurrFolderIndex == 0)
		{
			//Cover
			mPageInfoView.setClickable(false);
			mPageInfoView.setFocusable(false);
			mPageInfoView.setText("1 / 1");
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.INVISIBLE);
			// Edit mode type 2 shows the prev button in place of cover edit.
			if(mEditModeType == 2)
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				mCoverEdit.setVisibility(View.GONE);
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
				mCoverEdit.setVisibility(View.VISIBLE);
			}
			setBtnEnable((ImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
			setBtnEnable((ImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)]).setHint( R.string.page_next);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.VISIBLE);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)]).setHint(R.string.page_menu);
		}
		else
		{
			// Outside edit mode there is one extra page slot. For example, 3 pages read "x / 4",
			// matching the dummy position given to the adapter below.
			int maxSize = mCount;
			if(!mEditMode)
				maxSize++;
			
			mPageInfoView.setText((mPosition + 1) + " / " + maxSize);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)].setVisibility(View.VISIBLE);
			// On the first page, prev and cover edit swap by edit mode type, the same way as on
			// the cover.
			if(mPosition == 0)
			{
				if(mEditModeType == 2)
				{
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
					mCoverEdit.setVisibility(View.GONE);
				}
				else
				{
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.GONE);
					mCoverEdit.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				mCoverEdit.setVisibility(View.GONE);
				((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)]).setHint( R.string.page_prev);
			}
			setPrevNextBtnEnable( );
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)]).setHint( R.string.page_next);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)].setVisibility(View.VISIBLE);
			((HelpPopupImageButton)mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)]).setHint(R.string.page_menu);
			
			// The preview gallery is wired up only when there is more than one page.
			if(maxSize > 1) {
				mPageInfoView.setClickable(true);
				mPageInfoView.setFocusable(true);
				if(mCurrFolderIndex != 0)
				{
					mPageInfoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// mHoverPreview is read when a click happens. It is assigned just
							// below, during initPage, before any click can arrive.
							if(mHoverPreview.getVisibility() == View.GONE)
							{
								showHidePreview(true);
							}
						}
	
					});
					mHoverPreview = (ViewGroup) findViewById(R.id.sketch_preview_gallery_layout);
					mPreviewGaller = (SkyPenGallery) findViewById(R.id.sketch_preview_gallery);
					mPreviewHeight = this.getResources().getDimensionPixelSize(R.dimen.hover_preview_height);
	
					mPreviewGaller.setSelectMode(SkyPenGallery.SINGLE_MODE);
					mPreveiwAdapter = new PreviewGalleryAdapter(this);
					mPreviewGaller.setAdapter(mPreveiwAdapter);
					mPreveiwAdapter.setDummyPosition(mPosition, !mEditMode);
					mPreviewGaller.setSelection(mPosition);
					mPreveiwAdapter.refreshCursor(this, mCurrFolderIndex, false);
					mPreviewGaller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							// Tapping the current page does nothing. Otherwise the target is
							// stored in mJumpPotision before procSave(8, …) runs, and then the
							// preview closes.
							if(mPosition != arg2)
							{
	
								mJumpPotision = (int)arg2;
								procSave(8, mTemplateType);
								mHoverPreview.setVisibility(View.GONE);
							}
						}
					});
				}
			}
			else
				mPageInfoView.setClickable(true);
		}
	}
}
