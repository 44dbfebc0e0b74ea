package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.adapter.CustomArrayAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AniPopup;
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
import com.almero.app.skypen.fragment.SetBrushStyleFragment;
import com.almero.app.skypen.page.customview.AddItemParent;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.SkyPenGallery;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener,
		View.OnClickListener,
		HandWriteFrameListener,
		HandWriteEditListener,
		SensorEventListener,
		AddVideoListener,
		AddRecordListener,
		ColorPickerListener,
		ColorSpoidListener,
		AddObjectListener,
		AddTextListener,
		View.OnHoverListener,
		AddDrawLayerItemListener,
		DrawPenListener,
		TemplateDialogListener,
		HandWriteLayoutListener,
		OneHandPopup.OneHandPopupListener,
		SetBrushStyleFragment.Callback
{

	private int mEditWidth, mEditHeight;
	// Layout 영역관련 생성
	private ViewGroup mEditFaceLayout;
	private ViewGroup mSettingLayout;
	private ScrollView mSettingScrollView;

	private List<AddItemParent> mAddItems;

	private SettingSeekBar mTransSeekbar;
	private SettingSeekBar mSizeSeekbar;

	// 텍스트 세팅

	private FontInfoByte mFontInfo;
	private TextView mTextSampleView;

	private AniPopup mSettingPopup;

	private SkyPenGallery mIconFrameGaller;
	private ImageView mIconFrameImageView;
	private int mIconFrameIndex;
	private int mIconFrameSize;
	private String mIntentAction;

	// Button Resource
	private ImageButton[] mToolBarBtn;

	/**
	 * Shows the icon-frame gallery and guide only for the EDIT_ICON intent action. Other actions
	 * leave them hidden and mIconFrameImageView null.
	 */
	private void initFrameGallery() {
		if (mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) {
			findViewById(R.id.IconFrameGalleryLayout).setVisibility(View.VISIBLE);
			// Reset before initIconFrame(), which uses this index to pick the first frame
			// background.
			mIconFrameIndex = 0;
			mIconFrameGaller = (SkyPenGallery)findViewById(R.id.IconFrameGallery);
			mIconFrameGaller.setVisibility(View.VISIBLE);
			mIconFrameGaller.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Clears the highlight on every visible child so only the tapped cell stays
					// selected.
					for (int i = 0; i < parent.getChildCount(); ++i){
						parent.getChildAt(i).setSelected(false);
					}
					view.setSelected(true);
					mIconFrameIndex = position;
					// Theme and thumbnail arrays share positions. getCount() uses the theme array
					// length, so the thumbnail array must be at least as long.
					mIconFrameImageView.setBackgroundResource(SkyPenConst.mIconFrameThemeRes[mIconFrameIndex]);
				}
			});
			mIconFrameGaller.setAdapter(
					new SpinnerAdapter() {

						@Override
						public View getDropDownView(int position, View convertView,
								ViewGroup parent) {
							return null;
						}

						@Override
						public void registerDataSetObserver(DataSetObserver observer) {
						}

						@Override
						public void unregisterDataSetObserver(DataSetObserver observer) {
						}

						@Override
						public int getCount() {
							return SkyPenConst.mIconFrameThemeRes.length;
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}

						@Override
						public boolean hasStableIds() {
							return false;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							if (convertView == null) {
								convertView = (View)LayoutInflater.from(SkyPenEdit.this).inflate(R.layout.iconframe_grid_item, null);
							}

							ImageView image = (ImageView) convertView.findViewById(R.id.ImageItem);
							image.setImageResource(SkyPenConst.mIconFrameThumbRes[position]);

							if (position == mIconFrameIndex) {
								convertView.setSelected(true);
							}

							return convertView;
						}

						@Override
						public int getItemViewType(int position) {
							return 0;
						}

						@Override
						public int getViewTypeCount() {
							return 0;
						}

						@Override
						public boolean isEmpty() {
							return false;
						}
					}
					);
			// Creates mIconFrameImageView, which the item click listener above draws into.
			initIconFrame();
			findViewById(R.id.GuideIconMaking).setVisibility(View.VISIBLE);
		}
	}

	private void initIconFrame() {
		// Inflated without a parent, so layout params are set by hand below.
		View view = LayoutInflater.from(this).inflate(R.layout.iconframe_layout, null, false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mEditWidth, mEditHeight);
		view.setLayoutParams(params);

		// Frame is 90% of the edit width
		mIconFrameSize = (int) (mEditWidth* 0.9);

		// Frame Image
		mIconFrameImageView = (ImageView) view.findViewById(R.id.IconFrameImage);
		mIconFrameImageView.setBackgroundResource(SkyPenConst.mIconFrameThemeRes[mIconFrameIndex]);
		// A square frame, e.g. an edit width of 720 gives 648 x 648. mEditWidth must already be
		// set, or the frame is 0 x 0.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(mIconFrameSize, mIconFrameSize);
		mIconFrameImageView.setLayoutParams(params2);

		mEditFaceLayout.addView(view);
	}

	private Button mTabTextBtn, mTabTextBgBtn;
	private Button mTextBgColorBtn;
	private Button mTextBgLineBtn;

	/** Sets up the text / background tabs and the background color / line buttons. */
	private void initTextBgBtn() {
		mTabTextBtn = (Button)mSettingLayout.findViewById(R.id.text_tab_button);
		mTabTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabTextBtn.setActivated(true);
				mTabTextBgBtn.setActivated(false);
				mSettingPopup.setPopupKind(1);
				changeSettingValue();
			}});
		mTabTextBgBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_tab_button);
		mTabTextBgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text tab's seekbar values are saved only when leaving kind 1. Tapping while
				// already on the background tab skips this.
				if (mSettingPopup.getPopupKind() == 1) {
					int index = getNowItemIndex();
					// Seekbar progress starts at 0, so size is offset by 8 and transparency by 1.
					// For example, a progress of 12 gives a font size of 20.
					int size = mSizeSeekbar.mControlBar.getProgress() + 8;
					int trans = mTransSeekbar.mControlBar.getProgress() + 1;
					// -1 means no item is selected. The upper bound also rejects an index that is
					// past the end of the list.
					if (index != -1 && index < mAddItems.size()) {
						castAddTextItem(mAddItems.get(index)).setFontTrans(trans);
						castAddTextItem(mAddItems.get(index)).setFontSize(size, false);
						mFontInfo.mTrans = trans;
						// Posted so the read happens after the current pass. The index is captured
						// now.
						mAddItems.get(index).post(new Runnable() {

							@Override
							public void run() {// read back the font size the item actually applied
								// Items may have been removed before this runs, so the index is
								// checked again.
								if( mAddItems.size() > index) {
									mFontInfo.mSize = castAddTextItem(mAddItems.get(index)).getFontInfo().mSize;
								}
							}
						});
					}else {
						// With no selected item, the values are kept only while the text toolbar
						// button is active.
						if(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].isActivated()){
							mFontInfo.mSize = size;
							mFontInfo.mTrans = trans;
						}
					}
				}

				mTabTextBtn.setActivated(false);
				mTabTextBgBtn.setActivated(true);
				// Kind 7 is the background tab. It always opens on the color sub-button.
				mSettingPopup.setPopupKind(7);
				mTextBgColorBtn.setActivated(true);
				mTextBgLineBtn.setActivated(false);
				changeSettingValue();
			}});
		mTextBgColorBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_color_button);
		mTextBgColorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextBgColorBtn.setActivated(true);
				mTextBgLineBtn.setActivated(false);
				changeSettingValue();
			}});
		mTextBgLineBtn = (Button)mSettingLayout.findViewById(R.id.text_bg_line_button);
		mTextBgLineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextBgLineBtn.setActivated(true);
				mTextBgColorBtn.setActivated(false);
				changeSettingValue();
			}});
	}

	private ListView mFontStyleList;
	private SettingFontOption[] mFontOption;

	/**
	 * Builds the font list from string resources and wires the bold, italic and underline toggles.
	 * mFontInfo must be set first, since its style is used as the initial list row.
	 */
	private void initFontStyle() {
		String[] items = new String[SkyPenConst.mFontStyleString.length];
		for (int i = 0; i < SkyPenConst.mFontStyleString.length; i++) {
			items[i] = getString(SkyPenConst.mFontStyleString[i]);
		}

		mFontStyleList = (ListView)mSettingLayout.findViewById(R.id.text_style_listview);

		CustomArrayAdapter adapter = new CustomArrayAdapter(this,
				R.layout.textfont_list_item, items,
				14, true);

		mFontStyleList.setAdapter(adapter);
		mFontStyleList.setScrollbarFadingEnabled(false);
		mFontStyleList.setDivider(null);
		mFontStyleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// mFontInfo.mStyle must be a valid row index here.
		mFontStyleList.setItemChecked(mFontInfo.mStyle, true);
		mFontStyleList.setSelection(mFontInfo.mStyle);
		mFontStyleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFontInfo.mStyle = position;
				setTextFontStyle(mFontInfo);
			}
		});
		mFontStyleList.setOnTouchListener(new ListView.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps the outer ScrollView from stealing drags so the list can scroll itself.
				// Returning false lets the list still handle the event.
				mSettingScrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Slot 0 is bold, 1 is italic and 2 is underline, matching the listeners below.
		mFontOption = new SettingFontOption[3];
		for (int i = 0; i < 3; i++) {
			mFontOption[i] = new SettingFontOption(this);
			mFontOption[i].mView = (ViewGroup)mSettingLayout.findViewById(SkyPenConst.mFontOptionViewId[i]);
			mFontOption[i].mText = (TextView)mSettingLayout.findViewById(SkyPenConst.mFontOptionTextId[i]);
			mFontOption[i].setTextOption(i);
		}
		mFontOption[0].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mBold = !mFontInfo.mBold;
				mFontOption[0].setSelect(mFontInfo.mBold);
				setTextFontStyle(mFontInfo);

			}
		});
		mFontOption[1].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mItalic = !mFontInfo.mItalic;
				mFontOption[1].setSelect(mFontInfo.mItalic);
				setTextFontStyle(mFontInfo);
			}
		});
		mFontOption[2].mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFontInfo.mUnderline = !mFontInfo.mUnderline;
				mFontOption[2].setSelect(mFontInfo.mUnderline);
				setTextFontStyle(mFontInfo);
			}
		});
	}

	/**
	 * Applies the typeface and options to the sample text and to the selected item, if there is
	 * one.
	 */
	private void setTextFontStyle(FontInfoByte fontinfo) {
		Typeface tf = Util.getTypeface(this, fontinfo.mStyle);
		mTextSampleView.setTypeface(tf);
		// Starts again from plain text each time, so a cleared option drops its old span instead
		// of keeping it.
		SpannableString sps = new SpannableString(mTextSampleView.getText().toString());
		if (fontinfo.mBold) {
			sps.setSpan(new StyleSpan(Typeface.BOLD), 0, sps.length(), 0);
		}
		if (fontinfo.mItalic) {
			sps.setSpan(new StyleSpan(Typeface.ITALIC), 0, sps.length(), 0);
		}
		if (fontinfo.mUnderline) {
			sps.setSpan(new UnderlineSpan(), 0, sps.length(), 0);
		}
		mTextSampleView.setText(sps);

		int index = getNowItemIndex();
		if (index != -1) {
			castAddTextItem(mAddItems.get(index)).setFontStyle(fontinfo);
		}

		// Clears the platform's private text layout caches after the typeface change.
		Canvas.freeTextLayoutCaches();
	}

}
