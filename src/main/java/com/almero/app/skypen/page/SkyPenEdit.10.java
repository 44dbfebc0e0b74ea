package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
import com.almero.app.skypen.component.AppColorTable;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.SettingFontOption;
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
import com.almero.app.skypen.page.customview.AddObject;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenColorPicker;
import com.almero.app.skypen.page.customview.UserSampleView;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT) public class SkyPenEdit extends Activity
implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener,View.OnHoverListener,
AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener
{
	private ViewGroup mDrawObjectLayout;
	private List<AddItemParent> mAddItems;

	private ViewGroup mSettingLayout;

	private ViewGroup mPenSetViewLayout;
	private UserSampleView mSampleView;

	private FontInfoByte mFontInfo;

	private AniPopup mSettingPopup;

	private AppColorTable[] mColorSetTable;
	private ImageButton[] mToolBarBtn;
	private ImageView [] mPenKindBtn;

	private UserSampleView mPointSampleView;
	private SettingSeekBar mSizeSeekbar;

	private ListView mFontStyleList;
	private SkyPenColorPicker mColorPicker;

	private AddObject mAddObject;
	private AddVideo mAddVideo;

	private TextView mSettingTitleView;
	private TextView mSettingThickView;
	private Switch mShakeSwitch;
	private LinearLayout mViewOption;
	private SettingSeekBar  mTransSeekbar;

	private ImageButton mSpoidBtn;
	private String mIntentAction;

	private TextView mTextSampleView;
	private Button mTextBgColorBtn, mTextBgLineBtn;
	private Button mTabTextBtn, mTabTextBgBtn;
	private LinearLayout mTextSampleLayout;
	private SettingFontOption[] mFontOption;

	private boolean mDragMode;



	private static String TAG = "SkyPenEdit";
	/**
	 * Debug logging is compiled in but off while this is false.
	 */
	private static boolean LOG = false;

	private boolean isHandWriteMode;

	private int mBackupPenMode;
	
	/**
	 * Rebuilds the settings popup for the current editing context. First it resolves the popup
	 * kind, then it resets every section to its default, then it hides or fills sections per kind
	 * (0 pen, 1 text, 2 thickness only, 4 item transparency, 5 color only, 7 text background).
	 * Kinds not listed keep the baseline layout.
	 */
	private void changeSettingValue()
	{
		// Edit mode 3 keeps the popup's current kind and edit mode 0 forces the transparency
		// popup. The variable is reused for pen settings inside case 0.
		int index = whichItemEditMode();

		int type=0;
		
		// Pick the settings popup kind from the item being edited and the current pen
		if ((index == 3)
				|| (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == true))
		{
			type = mSettingPopup.getPopupKind();
		}
		else if (index == 0)
		{
			type = 4;
		}
		else if (mSettingPopup.getPopupKind() == 5)
		{
			type = 5;
		}
		else
		{
			// Pen kind 22 uses the thickness-only popup.
			if (SettingInfo.mPenKind != 22)
				type = 0;
			else
				type = 2;
		}

		mSettingPopup.setPopupKind(type);

		// This undoes the dimming applied by the text cases (1 and 7). Without it those cells
		// would stay disabled after switching back to a pen.
		for (int i = 12; i < AppColorTable.mMemoColorTable.length; i++)
		{
			mColorSetTable[i].mSetColorView.setEnabled(true);
			mColorSetTable[i].mSetColorView.setAlpha(1.0f);
		}

		// The width is 0 until the option view has been laid out. In that case the color picker is
		// not initialised on this call.
		int colorHeaderWidth = mViewOption.getWidth();

		// The icon-edit action widens the color header by the width of the first toolbar button.
		if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
		{
			colorHeaderWidth += mToolBarBtn[0].getWidth();
		}

		if(colorHeaderWidth != 0)
		{
			initColorPicker(colorHeaderWidth);
		}

		// Baseline: every section is made visible and given default padding here. Each case below
		// only hides or adjusts what it does not need, so this reset must run before the switch.
		Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.VISIBLE);

		Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.ColorTable_H_Gap, View.VISIBLE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.brush_change_info_layout, View.GONE);
		
		Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.VISIBLE);
		Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.GONE);
		
		// LineLayout1 is hidden in both branches. Only LineLayout2 differs: it is shown unless the
		// pen kind is 0 or 13 or the type is 7.
		if (SettingInfo.mPenKind == 0 || SettingInfo.mPenKind == 13 || type == 7)
		{
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
		}
		else
		{
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
			Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.VISIBLE);
		}

		if (mSpoidBtn != null) mSpoidBtn.setVisibility(View.VISIBLE);

		mSettingLayout.findViewById(R.id.ImageColorView17).setVisibility(View.VISIBLE);
		mSampleView.setVisibility(View.VISIBLE);
		mPointSampleView.setVisibility(View.VISIBLE);
		mTextSampleView.setVisibility(View.VISIBLE);

		mSettingTitleView.setVisibility(View.VISIBLE);
		mSettingThickView.setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.color_history_title_flot).setVisibility(View.GONE);
		mSettingLayout.findViewById(R.id.color_history_title).setVisibility(View.VISIBLE);
		mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams parm = (LinearLayout.LayoutParams) mSettingLayout.findViewById(R.id.settingbox_Layout).getLayoutParams();
		int paddingval = Util.getPxFromDip(this, 5);
        // 5 dp baseline margins. Color-only mode (case 5) removes them.
        parm.setMargins(paddingval, paddingval, paddingval, paddingval);
        mSettingLayout.findViewById(R.id.ColorLayout).setPadding(paddingval, paddingval, paddingval, paddingval);
        mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.brush_preview_bg);
        
        Util.setViewGroupVisible(mSettingLayout, R.id.text_bg_button_layout, View.GONE);
        mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);
        mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setVisibility(View.GONE);
        mSettingLayout.findViewById(R.id.brush_change_image).setVisibility(View.GONE);
        
        mTextSampleLayout.setVisibility(View.GONE);
        if(mColorPicker!=null)mColorPicker.setVisibility(View.GONE);
        
        mSettingThickView.setText(R.string.thick);
        mSettingLayout.findViewById(R.id.TransLayout).setPadding(Util.getPxFromDip(this, 5), 0, Util.getPxFromDip(this, 5), 0);
        mSizeSeekbar.mControlBar.setPadding(mSizeSeekbar.mControlBar.getPaddingLeft(), 0, mSizeSeekbar.mControlBar.getPaddingRight(), 0);
        mSettingLayout.findViewById(R.id.BrushAddLayout).setPadding(0,0,0,0);
        
        
		// Type 0 with pen kind 22 is only possible when the first branch kept the popup's own
		// kind, because the last else already maps kind 22 to type 2. The popup kind is stored
		// again so the popup agrees with the type the switch uses.
		if (type == 0
				&& SettingInfo.mPenKind == 22
				&& mBackupPenMode == 22)
		{
			type = 2;
			
	        mSettingPopup.setPopupKind(type);
		
		}
		if (LOG) Log.d(TAG, "changeSettingValue() type : " + type);
		switch (type)
		{
			case 0:
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.brush_change_info_layout, View.VISIBLE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				
				mSettingLayout.findViewById(R.id.ImgBtn_BrushSetting).setVisibility(View.VISIBLE);
				mSettingLayout.findViewById(R.id.brush_change_image).setVisibility(View.VISIBLE);
				TextView text = (TextView)mSettingLayout.findViewById(R.id.brush_change_text);
				text.setText(R.string.brush_change_info_new);
				
				mSettingTitleView.setText(R.string.kind_brush);
				
				if(isHandWriteMode==true)
				{
					// In handwriting mode the spoid is always disabled. Otherwise it is disabled
					// while a video plays or the object layout is visible, and in drag mode.
					setBtnEnable(mSpoidBtn, false);
				}
				else
				{
					mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.VISIBLE);
					
					if((mAddVideo!=null && mAddVideo.isPlayingNow()==true) || (mDrawObjectLayout.getVisibility()==View.VISIBLE) )
						setBtnEnable(mSpoidBtn, false);
					else 
						setBtnEnable(mSpoidBtn, !mDragMode);
				}
				
				int penSizeDp = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				// Pen size divided by density is used as the sample layout height in pixels. With
				// a pen size of 30 and density 2.0 this gives 15.
				int iPeneSize = (int) (penSizeDp / this.getResources().getDisplayMetrics().density);
				index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);
				// Pen kinds 0 and 13 have no size or transparency settings, so their seekbars are
				// left untouched.
				if (SettingInfo.mPenKind == 0 || SettingInfo.mPenKind == 13)
				{
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
					Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				}
				else
				{
					Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.VISIBLE);
					
					// Kind 2, and kind 1 when the upgrade pen feature is on, hides transparency.
					// Kinds 8 and 19 hide the color table instead.
					if (SettingInfo.mPenKind == 2
							|| (SkyPenFeature.USE_UPGRADE_PEN && SettingInfo.mPenKind == 1))
					{
						Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
					} else if (SettingInfo.mPenKind == 8) {
						Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
						Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
					} else if (SettingInfo.mPenKind == 19) {
						Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
						Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
					}
					
					// The size seekbar starts at 2 * density, so progress is the pen size minus
					// that offset. With density 2.0 and a pen size of 30, progress is 26 and max
					// is mPenMaxSize - 4.
					mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp - 2 * getResources().getDisplayMetrics().density));
					mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

					// The transparency bar maps stored values 1..255 to progress 0..254.
					mTransSeekbar.mControlBar.setProgress(index - 1);
					mTransSeekbar.mControlBar.setMax(254);
				}

				index = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				int colorType = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
				changeSampleViewColor(colorType, index);
				resetColorTable();

				// The pen kind indexes the toolbar image table directly, so it must lie within
				// that table.
				mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Draw)].setImageResource(SkyPenConst.mPenKindToolBarImageRes[SettingInfo.mPenKind]);

				// Height is in pixels, taken from the value computed above.
				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iPeneSize));

				if (mPenKindBtn != null)
				{

					for(int i=0; i<SkyPenConst.mPenKindBtnId.length; i++)
					{
						if(mPenKindBtn[i]!=null)mPenKindBtn[i].setActivated(false);
						// A button is activated when its Integer tag equals the current pen kind,
						// so each button's tag must hold its pen kind.
						if((Integer)mPenKindBtn[i].getTag() == SettingInfo.mPenKind) mPenKindBtn[i].setActivated(true);
					}



				}

				break;
			case 2:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);
				
				// The button row is hidden in handwriting mode and whenever mAddObject has been
				// set.
				if (isHandWriteMode==true || mAddObject != null) {
					Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				} else {
					Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.VISIBLE);
				}

				int penSizeDp2 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);

				mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp2 - 2 * getResources().getDisplayMetrics().density));
				mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

				mSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				mSettingThickView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.thick);
				mShakeSwitch.setChecked(SettingInfo.getShakeClear());
				
				break;
			case 1:
				// Text settings apply only while editing mode 3 or with the text tool active.
				// Otherwise the baseline layout is left as is.
				if ((index != 3) && (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false))
				{
					break;
				}

				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.VISIBLE);

				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleLayout.setVisibility(View.VISIBLE);
				mSettingTitleView.setText(R.string.set_text);
				mSettingThickView.setText(R.string.size);
				mSizeSeekbar.mControlBar.setMax(58);
				mTransSeekbar.mControlBar.setMax(254);
				// Color cells from 12 up to the second-to-last are dimmed and disabled for text.
				// The last cell stays usable. The loop before the baseline reset re-enables all of
				// them on the next call.
				for (int i = 12; i < AppColorTable.mMemoColorTable.length - 1; i++) {
					mColorSetTable[i].mSetColorView.setEnabled(false);
					mColorSetTable[i].mSetColorView.setAlpha(0.3f);
				}

				if (mFontInfo != null) {
					int transVal = mFontInfo.mTrans;
					// Stored transparency 254 is raised to 255 so the bar lands on its maximum of
					// 254. Stored 254 and 255 therefore look the same, while 253 shows as 252.
					if (transVal == 254) {
						transVal++;
					}
					mTransSeekbar.mControlBar.setProgress(transVal - 1);
					// Font sizes are offset by 8, so with max 58 the bar covers sizes 8 to 66.
					mSizeSeekbar.mControlBar.setProgress(mFontInfo.mSize - 8);
					mFontStyleList.clearChoices();
					mFontStyleList.setItemChecked(mFontInfo.mStyle, true);
					mFontStyleList.setSelection(mFontInfo.mStyle);
					mFontOption[0].setSelect(mFontInfo.mBold);
					mFontOption[1].setSelect(mFontInfo.mItalic);
					mFontOption[2].setSelect(mFontInfo.mUnderline);

					mTextSampleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mFontInfo.mSize);
					// The sample width is font size times character count in dp. A size of 20 with
					// 5 characters gives 100 dp.
					mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
							Util.getPxFromDip(this, mFontInfo.mSize * mTextSampleView.getText().toString().length()),
							Util.getPxFromDip(this, mFontInfo.mSize - mTextSampleView.getLineHeight())));
					mTextSampleView.setTextColor(mFontInfo.mColor);

					setTextFontStyle(mFontInfo);
				}

				mTabTextBtn.setActivated(true);
				mTabTextBgBtn.setActivated(false);

				// Clears the background preview left by case 7.
				mTextSampleLayout.setBackgroundDrawable(null);
				break;
			case 4:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ColorLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout1, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.LineLayout2, View.GONE);
				
				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.bush_progress_bg);

				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.item_trans);

				int itemTrnas;
				int objIndex = getNowItemIndex();
				if (objIndex != -1)
				{
					// The item at the current index must be an AddImage, or this cast throws
					// ClassCastException.
					itemTrnas = ((AddImage) mAddItems.get(objIndex)).getTransparency();
				}
				else
					itemTrnas = 254;
				
					
				// As with fonts, 254 is shown as full. When no item is selected (index -1) the bar
				// starts at its maximum.
				if (itemTrnas == 254) {
					itemTrnas++;
				}
				
				mTransSeekbar.mControlBar.setProgress(itemTrnas - 1);
				mTransSeekbar.mControlBar.setMax(254);
				
				// The item transparency layout adds 4 dp of top padding over the baseline.
				mSettingLayout.findViewById(R.id.TransLayout).setPadding(Util.getPxFromDip(this, 5), Util.getPxFromDip(this, 4), Util.getPxFromDip(this, 5), 0);

				break;
			case 5:
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushAddLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.BrushSampleLayout, View.GONE);

				LinearLayout.LayoutParams parm2 = (LinearLayout.LayoutParams) mSettingLayout.findViewById(R.id.settingbox_Layout).getLayoutParams();
		        // Color-only mode drops the 5 dp margins and top padding set by the baseline.
		        parm2.setMargins(0, 0, 0, 0);
		        int paddingval2 = Util.getPxFromDip(this, 5);
		        mSettingLayout.findViewById(R.id.ColorLayout).setPadding(paddingval2, 0, paddingval2, paddingval2);
		        mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.transparent_bg);
				
				mSettingTitleView.setText(R.string.color_default);
				mSettingLayout.findViewById(R.id.color_history_title_flot).setVisibility(View.VISIBLE);

				if (mSpoidBtn != null) mSpoidBtn.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.ImageColorView17).setVisibility(View.GONE);
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mTextSampleView.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.ImgBtn_AniPopupFloting).setVisibility(View.GONE);

				// Nothing in this method makes this layout visible again.
				mSettingPopup.mPointLayout.setVisibility(View.GONE);

				mSettingLayout.findViewById(R.id.color_history_title).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.color_default_title).setVisibility(View.GONE);
				mSettingLayout.findViewById(R.id.ColorTable_H_Gap).setVisibility(View.GONE);
				
				
				int penSizeDp3 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				int iPeneSize3 = (int) (penSizeDp3 / this.getResources().getDisplayMetrics().density);
				// For kinds 0 and 13 the bars are not touched, matching case 0.
				int index3 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);

				if (SettingInfo.mPenKind != 0 && SettingInfo.mPenKind != 13)
				{
					mSizeSeekbar.mControlBar.setProgress((int) (penSizeDp3 - 2 * getResources().getDisplayMetrics().density));
					mSizeSeekbar.mControlBar.setMax((int) (SettingInfo.mPenMaxSize - 2 * getResources().getDisplayMetrics().density));

					mTransSeekbar.mControlBar.setProgress(index3 - 1);
					mTransSeekbar.mControlBar.setMax(254);
				}

				int index4 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				int colorType2 = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 2);
				changeSampleViewColor(colorType2, index4);
				resetColorTable();

				mPenSetViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iPeneSize3));
				break;
			case 7:
				// Same guard as case 1. Without it, text background settings would appear with no
				// text target.
				if ((index != 3) && (mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated() == false))
				{
					break;
				}

				Util.setViewGroupVisible(mSettingLayout, R.id.text_bg_button_layout, View.VISIBLE);
				Util.setViewGroupVisible(mSettingLayout, R.id.KindLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PenKindScrollView, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.PointSampleLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.ButtonLayout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.text_style_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.main_title_layout, View.GONE);
				Util.setViewGroupVisible(mSettingLayout, R.id.tab_button_layout, View.VISIBLE);

				mSettingLayout.findViewById(R.id.settingbox_sub_Layout).setBackgroundResource(R.drawable.brush_preview_bg);
				
				mSampleView.setVisibility(View.GONE);
				mPointSampleView.setVisibility(View.GONE);
				mSettingTitleView.setText(R.string.setting);
				mTextSampleLayout.setVisibility(View.VISIBLE);

				resetColorTable();

				if (mFontInfo != null) {
					// Only one background tab is configured: fill shows transparency, line shows
					// thickness.
					if (mTextBgColorBtn.isActivated()) {
						Util.setViewGroupVisible(mSettingLayout, R.id.SizeSubLayout, View.GONE);
						// The alpha is the top byte of the ARGB background fill. For 0x80FFFFFF
						// that is 128, which gives progress 127.
						int colorAlpha = mFontInfo.mBackFillColor;
				        colorAlpha = (colorAlpha>>24)&0xff;
						mTransSeekbar.mControlBar.setProgress(colorAlpha - 1);
						mTransSeekbar.mControlBar.setMax(254);
					} else if (mTextBgLineBtn.isActivated()) {
						Util.setViewGroupVisible(mSettingLayout, R.id.TransLayout, View.GONE);
						mSizeSeekbar.mControlBar.setProgress(mFontInfo.mBackLineSize);
						// Line thickness is used as progress directly, from 0 to 10.
						mSizeSeekbar.mControlBar.setMax(10);
					}

					for (int i = 12; i < AppColorTable.mMemoColorTable.length - 1; i++) {
						mColorSetTable[i].mSetColorView.setEnabled(false);
						mColorSetTable[i].mSetColorView.setAlpha(0.3f);
					}

					// The background tab always previews the text at a fixed 14 dp, whatever the
					// font size is.
					mTextSampleView.setLayoutParams(new LinearLayout.LayoutParams(
							Util.getPxFromDip(this, mTextSampleView.getText().toString().length() * 14),
							Util.getPxFromDip(this, 14 - mTextSampleView.getLineHeight())));
					mTextSampleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
					mTextSampleView.setTextColor(mFontInfo.mColor);

					setTextFontStyle(mFontInfo);
					// The drawable is sized from the layout's current size, which is 0 before the
					// first layout pass.
					mTextSampleLayout.setBackgroundDrawable(Util.getTextBackDrawable(this, mTextSampleLayout.getWidth(), mTextSampleLayout.getHeight(),
							mFontInfo));
					mSettingLayout.findViewById(R.id.BrushAddLayout).setPadding(Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 3), Util.getPxFromDip(this, 30), Util.getPxFromDip(this, 3));
				}
				break;
			default:
				break;
		}
	}


}
