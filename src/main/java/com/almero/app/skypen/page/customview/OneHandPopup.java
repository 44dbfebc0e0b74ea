/*
 * Implements a floating five-button pen control panel for one-handed use, whose buttons switch
 * between a main menu, a pen-style list, a color list and two upright sliders for pen width and
 * transparency. onTouchEvent hit-tests the buttons by coordinates: a press shows a button's
 * selected image, a release runs its action for the current mBtnState, and the chosen values go
 * out through OneHandPopupListener. A Handler staggers the fade-in of the dimmed button images and
 * holds a delayed close, which button presses and slider drags cancel or restart. Which of the
 * last three main buttons are enabled depends on SettingInfo.mPenKind, and in one-hand mode 0 the
 * panel closes itself after most actions, after outside touches and three seconds after a state
 * change. setPenType and setColorType must run before the pen-style and color lists are used, and
 * setPos and setDragLR place and mirror the panel.
 */
package com.almero.app.skypen.page.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;

public class OneHandPopup extends RelativeLayout {
	/**
	 * Codes 0 to 4 double as indexes into mCtlNorBtn, so handleMessage and startSubBtnAnimation
	 * depend on them matching the button order; MSG_CLOSE_POPUP must stay outside that range.
	 */
	private static final int MSG_BTN1_ANI = 0; //main 버튼 애니메이션 시작
	private static final int MSG_BTN2_ANI = 1;
	private static final int MSG_BTN3_ANI = 2;
	private static final int MSG_BTN4_ANI = 3;
	private static final int MSG_BTN5_ANI = 4;
	/**
	 * Extra milliseconds added to every button's fade-in delay when the main menu is shown.
	 */
	private static final int SUB_BTN_DELAY = 100;
	
	private static final int MSG_CLOSE_POPUP = 5; //3초 이후 팝업 사라짐
	/**
	 * Milliseconds before a posted MSG_CLOSE_POPUP closes the panel; closePopupMessageDelayed
	 * restarts this countdown, and button presses and slider drags cancel it.
	 */
	private static final int CLOSE_POPUP_DELAY = 3000;
	
	/**
	 * Slider max for transparency; onProgressChanged adds 1, so the reported alpha runs from 1 to
	 * 255 and never reaches 0.
	 */
	private static final int MAX_TRANS_ALPHA = 254;
	/**
	 * Fixed stroke width, passed through Util.getPxFromDip, for the transparency preview dot,
	 * whose size stays put while its alpha changes.
	 */
	private static final int MAX_TRANS_STROKE_WIDTH = 59;
	
	private int mCurrentColor = Color.BLACK;
	/**
	 * Index of the button last drawn as selected, written by pressCtlBtn and pressMainBtn.
	 */
	private int mCurrentIdx;
	/**
	 * One-based pen width reported to changePenWidth; SeekBarIcon.setPenSize also writes this
	 * field, because that inner class has no field of its own by this name.
	 */
	private int mPenSize;
	/**
	 * Holds the pen alpha, 1 to 255, loaded from slot 3 of the pen settings and sent to
	 * changePenAlpha.
	 */
	private int mTransWidth;

	/// 5개의 펜 설정
	private int[] mPenStyle = new int[5];
	/**
	 * The order of these ids fixes each button's index, and setActionMainBtn switches on them to
	 * pick a main action.
	 */
	private int[] mSelImageBtnID = {
		R.id.ctl_01, R.id.ctl_02, R.id.ctl_03, R.id.ctl_04, R.id.ctl_05,
	};
	/**
	 * Dim images stacked over the selected ones at the same index; a button looks pressed when its
	 * dim view is hidden, and the dim view's enabled flag gates main actions.
	 */
	private int[] mNorImageBtnID = {
			R.id.ctl_dim_01, R.id.ctl_dim_02, R.id.ctl_dim_03, R.id.ctl_dim_04, R.id.ctl_dim_05,
	};		
	
	/**
	 * Each selected/normal table pair is applied slot by slot in setBtnImageRes, so every table
	 * needs at least as many entries as there are buttons.
	 */
	private int[] mMainSelImageId = {
		R.drawable.btn_onehandctl_main_01, R.drawable.btn_onehandctl_main_05, R.drawable.btn_onehandctl_main_04, R.drawable.btn_onehandctl_main_03,
			R.drawable.btn_onehandctl_main_02	
	};

	private int[] mMainNorImageId = {
			R.drawable.icon_list_main_05_nor, R.drawable.icon_list_main_01_nor, R.drawable.icon_list_main_02_nor, R.drawable.icon_list_main_03_nor,
				R.drawable.icon_list_main_04_nor	
		};
	private int[] mColorSelImageId = {
			R.drawable.btn_onehandctl_color_01, R.drawable.btn_onehandctl_color_02, R.drawable.btn_onehandctl_color_03, R.drawable.btn_onehandctl_color_04,
				R.drawable.btn_onehandctl_color_05
	};
	private int[] mColorNorImageId = {
			R.drawable.icon_list_color_05, R.drawable.icon_list_color_04, R.drawable.icon_list_color_03, R.drawable.icon_list_color_02,
				R.drawable.icon_list_color_01
	};	
	/**
	 * Indexed by the pen style numbers given to setPenType, so every style must lie from 0 to 21;
	 * mPenNorImageRes is read with the same index.
	 */
	private static int[] mPenSelImageRes = {	// 순서대로 선택앤누름
		R.drawable.btn_onehandctl_brush_01, R.drawable.btn_onehandctl_brush_02 , R.drawable.btn_onehandctl_brush_03, R.drawable.btn_onehandctl_brush_04,
		R.drawable.btn_onehandctl_brush_05, R.drawable.btn_onehandctl_brush_06, R.drawable.btn_onehandctl_brush_07, R.drawable.btn_onehandctl_brush_08,
		R.drawable.btn_onehandctl_brush_09, R.drawable.btn_onehandctl_brush_10, R.drawable.btn_onehandctl_brush_11, R.drawable.btn_onehandctl_brush_12, 
		R.drawable.btn_onehandctl_brush_13, R.drawable.btn_onehandctl_brush_14, R.drawable.btn_onehandctl_brush_15, R.drawable.btn_onehandctl_brush_16,
		R.drawable.btn_onehandctl_brush_17, R.drawable.btn_onehandctl_brush_18, R.drawable.btn_onehandctl_brush_19, R.drawable.btn_onehandctl_brush_20, 
		R.drawable.btn_onehandctl_brush_21, R.drawable.btn_onehandctl_brush_22
	};
	private static int[] mPenNorImageRes = {
		R.drawable.icon_list_brush_nor_01, R.drawable.icon_list_brush_nor_02 , R.drawable.icon_list_brush_nor_03, R.drawable.icon_list_brush_nor_04,
		R.drawable.icon_list_brush_nor_05, R.drawable.icon_list_brush_nor_06, R.drawable.icon_list_brush_nor_07, R.drawable.icon_list_brush_nor_08,
		R.drawable.icon_list_brush_nor_09, R.drawable.icon_list_brush_nor_10, R.drawable.icon_list_brush_nor_11, R.drawable.icon_list_brush_nor_12,
		R.drawable.icon_list_brush_nor_13, R.drawable.icon_list_brush_nor_14, R.drawable.icon_list_brush_nor_15, R.drawable.icon_list_brush_nor_16,
		R.drawable.icon_list_brush_nor_17, R.drawable.icon_list_brush_nor_18, R.drawable.icon_list_brush_nor_19, R.drawable.icon_list_brush_nor_20,
		R.drawable.icon_list_brush_nor_21, R.drawable.icon_list_brush_nor_22
	};
	
	/**
	 * Filled by setColorType; the entry at a button's index goes to setColorBtnClick.
	 */
	private int[] mColor; /// 5개의 펜 색
	/**
	 * Built by setPenType and null until then, so the pen-style list cannot be drawn before that
	 * call.
	 */
	private int[] mPenSelImageId; /// 5개의 펜 이미지.
	private int[] mPenNorImageId; /// 5개의 펜 이미지 dim.
	
	private ImageView mBackMenuBtn;
	private ImageView mCloseBtn;

	/**
	 * Sized to the whole display by setPos; its top padding places the buttons vertically, its Y
	 * rotation mirrors them for the right hand, and checkBtnTouch reads both.
	 */
	private FrameLayout mView; // 팝업창. 드레그하여 위치를 조정해줄 수 있다.
	/**
	 * Holds the five buttons; hidden in the slider states and swung in by startMainAnimation.
	 */
	private ViewGroup mCtlView; // Main 버튼
	private ImageView[] mCtlNorBtn;//main 버튼 dim img
	private ImageView[] mCtlSelBtn; //main 버튼 img
	
	private SeekBarIcon mTransSBIcon; //투명도 seek bar 앞 아이콘
	private SeekBarIcon mPensizeSBIcon; //펜 굵기 seek bar 앞 아이콘
		
	/// seekbar 레이아웃
	private ViewGroup mTransSeekbarLayout;
	private ViewGroup mPensizeSeekbarLayout;
		
	/**
	 * Containers for the slider preview dots, moved by top margin in showTransIcon and
	 * showPensizeIcon to follow the thumb.
	 */
	private LinearLayout mTview;
	private LinearLayout mPview;

		
	/**
	 * Created without a Looper argument, so its messages run on the thread that built the popup.
	 */
	private Handler mHandler;
	/**
	 * Until setTouch(true) is called, onTouchEvent consumes every touch without acting on it.
	 */
	private boolean mSetTouch = false; 
	private boolean mOpenState = false; 
	
	/**
	 * Must be set through setListener before any button or slider is used; only handleMessage
	 * checks it for null.
	 */
	private OneHandPopupListener mListener = null; 

	private SeekBar mTransSeekBar = null; 
	private SeekBar mPensizeSeekBar = null; 
	
	/**
	 * MAIN, SUB_PEN_TYPE and SUB_PEN_COLOR show the five buttons, the width and transparency
	 * states show one slider, and SUB_ERASER matches no case in setBtnVisible, so it shows
	 * neither.
	 */
	public interface BtnState {
		static final int SUB_ERASER = 0;
		static final int SUB_PEN_TYPE = 1;
		static final int SUB_PEN_COLOR = 2;
		static final int SUB_PEN_WIDTH = 3;
		static final int SUB_PEN_TRANS = 4;
		static final int MAIN = 5;
	}; 
	Context mContext = null;
	/**
	 * Read by onTouchEvent to choose between hit-testing and closing; both close paths reset it to
	 * MAIN.
	 */
	private int mBtnState = BtnState.MAIN;
	
	
	/**
	 * Views are looked up before the handler is created, which works because init and initSeekbar
	 * post no messages.
	 */
	public OneHandPopup(Context context) {
		super(context);		
		mContext = context;
		addView(View.inflate(context, R.layout.onehandpopup, null));
		mOpenState = false;
		init();
		initSeekbar();
		initHandler();
	}
	
	/**
	 * Messages 0 to 4 fade in that button's dim image; MSG_CLOSE_POPUP only resets the state and
	 * asks the listener to close, without the hiding that closePopup does.
	 */
	private void initHandler() {
		if(mHandler == null) {
			mHandler = new Handler() {
				@Override	
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case MSG_BTN1_ANI:
					case MSG_BTN2_ANI:
					case MSG_BTN3_ANI:
					case MSG_BTN4_ANI:
					case MSG_BTN5_ANI:
						// msg.what is the button index here; the arg1 set by startSubBtnAnimation
						// is not read.
						setBtnAnimation(mCtlNorBtn[msg.what]);
						break;
					case MSG_CLOSE_POPUP:
						mBtnState = BtnState.MAIN;
						if(mListener != null) {
							mListener.closeOneHandPopup();							
						}
						break;
					}
				}
			};	
		}	
	}

	/**
	 * Touch listeners on the dim views are cleared; button hits are found by coordinates in
	 * onTouchEvent instead.
	 */
	private void init()
	{
		// 팝업창. 드레그하여 위치를 조정해줄 수 있다.
		mView = (FrameLayout)findViewById(R.id.controlview);
		//Main 버튼
		mCtlView = (ViewGroup)findViewById(R.id.ctl_view);		
		
		mCtlSelBtn = new ImageView[mSelImageBtnID.length];
		for(int i = 0; i < mSelImageBtnID.length; i++) {
			mCtlSelBtn[i] = (ImageView)findViewById(mSelImageBtnID[i]);
		}

		mCtlNorBtn = new ImageView[mNorImageBtnID.length];
		for(int i = 0; i < mNorImageBtnID.length; i++) {
			mCtlNorBtn[i] = (ImageView)findViewById(mNorImageBtnID[i]); 
			mCtlNorBtn[i].setOnTouchListener(null);
		}
		
		mCloseBtn = (ImageView)findViewById(R.id.ctl_close);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closePopup();
			}
		});
		
		mBackMenuBtn = (ImageView)findViewById(R.id.ctl_backmode);
		mBackMenuBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back redraws the main images, shows the main menu and applies the pen-kind
				// disabling to buttons 2 to 4 again.
				setBtnImageRes(BtnState.MAIN);
				setBtnVisible(BtnState.MAIN);
				setMainDimBtn(true);
			}
		});
		
		setBtnImageRes(mBtnState);
		setBottomBtn(mBtnState);
	}
	private void initSeekbar() 
	{
		//seekbar 레이아웃 세팅.
		mTransSeekbarLayout = (ViewGroup)findViewById(R.id.transSeekbarLayout);
		// Rotating by -90 stands the bar upright with its low end at the bottom, which is why
		// showTransIcon measures from the top using max minus progress.
		mTransSeekbarLayout.setRotation(-90);
		//seekbar 하단 padding 적용
		mTransSeekbarLayout.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.one_hand_ctl_seekbar_bottom));
		// 투명도 seekbar 설정
		mTransSeekBar = (SeekBar)findViewById(R.id.transSeekbar);		
		mTransSeekBar.setMax(MAX_TRANS_ALPHA);
		mTransSeekBar.setOnSeekBarChangeListener(mTransSeekBarChangeListener);
		
		//seekbar 레이아웃 세팅.
		mPensizeSeekbarLayout = (ViewGroup)findViewById(R.id.pensizeSeekbarLayout);
		mPensizeSeekbarLayout.setRotation(-90);
		//seekbar 하단 padding 적용
		mPensizeSeekbarLayout.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.one_hand_ctl_seekbar_bottom));
		// 펜 굵기 seekbar 설정
		mPensizeSeekBar = (SeekBar)findViewById(R.id.pensizeSeekbar);		
		// Max is the pen's maximum size less twice the display density, truncated; with progress
		// plus 1, a maximum of 60 at density 3.0 gives max 54 and widths 1 to 55.
		mPensizeSeekBar.setMax((int)(SettingInfo.mPenMaxSize - getResources().getDisplayMetrics().density * 2));
		mPensizeSeekBar.setOnSeekBarChangeListener(mPensizeSeekBarChangeListener);
		
		// Slot 3 of the current pen's settings is used as its alpha and slot 0 as its width, the
		// same slots setActionMainBtn reads for buttons 5 and 4.
		mTransWidth = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);
		mPenSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
		
		// Both preview dots take the size of the transparency layout.
		int w = mTransSeekbarLayout.getLayoutParams().width;
		int h = mTransSeekbarLayout.getLayoutParams().height;
		//pen size seekbar-icon
		mPensizeSBIcon = new SeekBarIcon( mContext, (w  ), h, false);		
		mPensizeSBIcon.setPenSize(mPenSize);
		mPensizeSBIcon.setAlpha(255);
		mPensizeSBIcon.setColor(mCurrentColor);
		mPensizeSBIcon.setVisibility(View.GONE);
		//trans seekbar-icon
		mTransSBIcon = new SeekBarIcon( mContext,  (w ), h, true);
		// SeekBarIcon.setPenSize also writes the outer mPenSize, so from here on mPenSize holds
		// this converted width until a width is loaded or dragged again.
		mTransSBIcon.setPenSize(Util.getPxFromDip(mContext, MAX_TRANS_STROKE_WIDTH)); 
		mTransSBIcon.setAlpha(mTransWidth);
		mTransSBIcon.setColor(mCurrentColor);
		mTransSBIcon.setVisibility(View.GONE);
		
		mPview = (LinearLayout)findViewById(R.id.pensizebgview);
		mPview.addView(mPensizeSBIcon);
		mTview = (LinearLayout)findViewById(R.id.transbgview);
		mTview.addView(mTransSBIcon);
	}
	
	/**
	 * Moves the width preview with the slider thumb; it reads the bar's measured width, so it
	 * gives a sensible offset only after layout.
	 */
	public void showPensizeIcon()
	{
		int seekBarThumbWidth = Util.getPxFromDip(mContext, 43);
		int seekBarMargin = Util.getPxFromDip(mContext, 70);
		
		// The share of the track above the thumb, (max - progress) / max, times the usable length;
		// max 100, progress 75, width 600, thumb 86 and margin 140 give 0.25 x 374 = 93.5, so
		// topMargin = 93 + 43 = 136.
		float knobPoint = (((float)(mPensizeSeekBar.getMax() - mPensizeSeekBar.getProgress()))/mPensizeSeekBar.getMax())
				* ( mPensizeSeekBar.getMeasuredWidth() - seekBarThumbWidth - seekBarMargin);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mPview.getLayoutParams();
		lp.topMargin = (int)knobPoint + seekBarThumbWidth/2;
		
		mPview.setLayoutParams(lp);
	}
	
	/**
	 * Same placement as showPensizeIcon, for the transparency bar with max 254.
	 */
	public void showTransIcon()
	{
		int seekBarThumbWidth = Util.getPxFromDip(mContext, 43);
		int seekBarMargin = Util.getPxFromDip(mContext, 70);
		
		float knobPoint = (((float)(mTransSeekBar.getMax() - mTransSeekBar.getProgress()))/mTransSeekBar.getMax())
				* ( mTransSeekBar.getMeasuredWidth() - seekBarThumbWidth - seekBarMargin);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mTview.getLayoutParams();
		lp.topMargin = (int)knobPoint + seekBarThumbWidth/2;
		
		mTview.setLayoutParams(lp);
	}
	
	/**
	 * In button states a hit returns true and keeps the gesture; a false return for a down event
	 * means Android sends no more events of that gesture here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		if(!mSetTouch) {
			return true;
		}
		switch(mBtnState) {
		case BtnState.SUB_PEN_TYPE:	// 펜 타입
		case BtnState.SUB_PEN_COLOR: // 펜 컬러
		case BtnState.MAIN: // Main Menu
			result = setCtlBtnTouch(event);
			break;			
		case BtnState.SUB_PEN_TRANS:	// 펜 투명도
		case BtnState.SUB_PEN_WIDTH: // 펜 굵기
		case BtnState.SUB_ERASER: // 지우개
		default:
			// In slider and eraser states any touch reaching this view closes the panel in mode 0
			// and is not consumed.
			closePopupForMode();
			result = false;
			break;
		}
		return result;
	}
	
	private SeekBar.OnSeekBarChangeListener mTransSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends the final alpha on release, then closes in every mode, not only mode 0.
			mListener.changePenAlpha(mTransWidth);
			closePopup();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the idle close while the user drags.
			clearClosePopupMessage();
			mTview.setVisibility(View.VISIBLE);
			showTransIcon();
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {			
			// Progress 0 to 254 maps to alpha 1 to 255.
			mTransWidth = progress + 1;
			mTransSBIcon.setAlpha(mTransWidth);
			mTransSBIcon.redraw();
			showTransIcon();
		}
	};
	/**
	 * 펜 사이즈 Seekbar 리스너
	 */
	private SeekBar.OnSeekBarChangeListener mPensizeSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mListener.changePenWidth(mPenSize);
			closePopup();
		}		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			clearClosePopupMessage();
			mPview.setVisibility(View.VISIBLE);
			showPensizeIcon();
		}		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {			
			// Progress 0 maps to width 1, so a width of 0 cannot be chosen.
			mPenSize = progress + 1;
			mPensizeSBIcon.setPenSize(mPenSize);
			mPensizeSBIcon.redraw();
			showPensizeIcon();
		}
	};
	
	
	/**
	 * The hit area is a square with sides of 40 converted by Util.getPxFromDip, anchored at the
	 * button's left edge and bottom, offset by the panel's top padding.
	 */
	private boolean checkBtnTouch(ImageView btnView, float x, float y) 
	{
		boolean flag = false;
		DisplayMetrics d = getResources().getDisplayMetrics();		
		int display_width = d.widthPixels;
		int range = Util.getPxFromDip(mContext, 40);
		if(mView.getRotationY() == 0.0f) {
			/// left이면...
			int startY = mView.getPaddingTop() + btnView.getBottom() - range;
			if(btnView.getLeft() <= x && (btnView.getLeft() + range >= x) && //x
					startY <= y && (startY + range >= y)) {		//y	
				flag = true;
			} else {
				flag = false;
			}
		} else {
			// Mirrored by the 180-degree Y rotation: on a display 1080 wide with left 20, startX =
			// 1060 and a hit needs x in 980..1060.
			int startX = display_width - btnView.getLeft();
			int startY =  mView.getPaddingTop() + btnView.getBottom() - range;
			if(((startX - range) <= x) && (startX >= x) && 
					startY <= y && (startY + range >= y)){ //x
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Called for the last button only after all others missed, so it runs once per event that hits
	 * nothing: in mode 0 a press outside closes at once and a release outside restarts the
	 * three-second countdown.
	 */
	private void checkTouchClosePopup(int action, int i, int length) {
		if(SettingInfo.getOneHandMode() == 0 
				&& (i == length - 1)) {
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				closePopup();
				break;
			case MotionEvent.ACTION_UP:
				closePopupMessageDelayed();
				break;
			}
		}
	}
	private boolean setCtlBtnTouch(MotionEvent event) 
	{
		int action = event.getAction();
		boolean result = false;
		float x = event.getX();
		float y = event.getY();
		for(int i = 0; i < mCtlSelBtn.length; i++) {
			ImageView btnView = mCtlSelBtn[i];
			if(checkBtnTouch(btnView, x, y)) {					
				// Down and move only show the press; the action runs on release, using the state
				// current at that time.
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:	
					clearClosePopupMessage();
					pressCtlBtn(mBtnState, i);
					break;
				case MotionEvent.ACTION_UP:
					actionCtlBtn(mBtnState, i);
					break;			
				}					
				result = true;
			} else {
				// Each missed button before the hit is reset to its dim image, and pending
				// fade-ins are cancelled.
				clearBtnAniMsg();
				btnView.setPressed(false);
				mCtlNorBtn[i].setVisibility(View.VISIBLE);
				checkTouchClosePopup(action, i, mCtlSelBtn.length);
			}
			// Stops at the first hit, so only one button responds to each event.
			if(result) {
				break;
			}
		}
		return result;		
	}
	private void setActionMainBtn(int index) 
	{		
		// A dim view disabled by setMainDimBtn makes the tap do nothing.
		if(mCtlNorBtn[index].isEnabled()) {
			switch(mSelImageBtnID[index])
			{
			case R.id.ctl_01: ///< erase
				mListener.setEraseBtnClick();
				setMainDimBtn(true);
				closePopupForMode();
				break;
			case R.id.ctl_02: ///< 펜, 아이콘
				mListener.setMainPenBtnClick();
				setBtnVisible(BtnState.SUB_PEN_TYPE);
				setMainDimBtn(false);
				break;
			case R.id.ctl_03: ///< 펜, 컬러					
				setBtnVisible(BtnState.SUB_PEN_COLOR);
				setMainDimBtn(false);
				break;
			case R.id.ctl_04: ///< 펜, 굵기
				// Width and color are reloaded from the current pen's settings; progress is width
				// minus one to undo the plus one in onProgressChanged.
				mPenSize = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 0);
				mCurrentColor = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				setBtnVisible(BtnState.SUB_PEN_WIDTH);
				// Pen kind 22 always previews in black.
				if(SettingInfo.mPenKind == 22) {
					mPensizeSBIcon.setColor(Color.BLACK);	
				}
				else {
					mPensizeSBIcon.setColor(mCurrentColor);	
				}				
				mPensizeSeekBar.setProgress(mPenSize-1);
				break;
			case R.id.ctl_05: ///< 펜, 투명도
				mTransWidth = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 3);
				mCurrentColor = SettingInfo.getPenSettingIdx(SettingInfo.mPenKind, 1);
				setBtnVisible(BtnState.SUB_PEN_TRANS);
				
				// setColor replaces the alpha, and setProgress reports no change when the progress
				// already matches, so the stored alpha is applied again here.
				mTransSBIcon.setColor(mCurrentColor);
				mTransSBIcon.setAlpha(mTransWidth);
				mTransSeekBar.setProgress(mTransWidth-1);	
				break;
			}
		}
		
	}
	private void setActionColorBtn(int idx) 
	{
		// mColor must already be filled by setColorType.
		mListener.setColorBtnClick(mColor[idx]);
		closePopupForMode();
	}
	
	private void setActionPenSelBtn(int idx) 
	{		
		mListener.setPenBtnClick(mPenStyle[idx], idx); ///< 펜/Eraser 버튼 
		closePopupForMode();
	}
	public interface OneHandPopupListener {
		public void setEraseBtnClick(); // erase 버튼 pressed 처리.
		public void setMainPenBtnClick(); // 펜 버튼 아이콘 pressed 처리.
		public void setColorBtnClick(int color); //색상 버튼.
		public void setPenBtnClick(int penindex, int position); /// < 펜/Eraser 버튼 
		public void changePenAlpha(int alpha); // 투명도
		public void changePenWidth(int width);	// 펜 굵기
		public void closeOneHandPopup();
	}
	public void setListener(OneHandPopupListener listener) 
	{
		mListener = listener;
	}
	
	/**
	 * Clears every button first, then selects one; in the pen and color lists the dim view becomes
	 * INVISIBLE, while pressMainBtn uses GONE.
	 */
	private void pressCtlBtn(int state, int num) 
	{
		if(mCtlSelBtn != null) {
			for(int i = 0; i < mCtlSelBtn.length; i++) {
				mCtlSelBtn[i].setPressed(false);
				mCtlNorBtn[i].setVisibility(View.VISIBLE);
			}
		}
		
		switch(state)
		{
			case BtnState.SUB_PEN_COLOR: ///< 펜, 컬러
			case BtnState.SUB_PEN_TYPE: ///< 펜, 타입
				mCtlSelBtn[mCurrentIdx].setPressed(false);
				mCtlNorBtn[mCurrentIdx].setVisibility(View.VISIBLE);
				mCtlSelBtn[num].setPressed(true);
				mCtlNorBtn[num].setVisibility(View.INVISIBLE);
				mCurrentIdx = num;
				break;
			case BtnState.MAIN: ///< Main Menu
				pressMainBtn(num);
				break;
		}
	}
	private void actionCtlBtn(int state, int num) 
	{ 
		if(mCtlSelBtn != null) {
			for(int i = 0; i < mCtlSelBtn.length; i++) {
				mCtlSelBtn[i].setPressed(false);
				mCtlNorBtn[i].setVisibility(View.VISIBLE);
			}
		}
		switch(state)
		{
		case BtnState.SUB_PEN_TYPE: ///< 펜, 타입
			setActionPenSelBtn(num);
			break;
		case BtnState.SUB_PEN_COLOR: ///< 펜, 컬러
			setActionColorBtn(num);
			break;
		case BtnState.MAIN: ///< Main Menu
			setActionMainBtn(num);
			break;
		}

	}
	
	private void pressMainBtn(int num) 
	{
		setMainDimBtn(true);
		// The skipped indexes for each pen kind match those setMainDimBtn disables, so a disabled
		// button never looks pressed; for kind 22, pressing button 2 leaves it dim.
		if(SettingInfo.mPenKind == 22) {
			switch(num){				
			case 2: //색상
			case 4: //투명도
				break;
			default :
				mCtlSelBtn[num].setPressed(true);
				mCtlNorBtn[num].setVisibility(View.GONE);
				mCurrentIdx = num;
				break;
			}				
		}
		else if(SettingInfo.mPenKind == 0
				|| SettingInfo.mPenKind == 13) {
			switch(num){				
			case 3: //굵기
			case 4: //투명도
				break;
			default :
				mCtlSelBtn[num].setPressed(true);
				mCtlNorBtn[num].setVisibility(View.GONE);
				mCurrentIdx = num;
				break;
			}	
		}  
		else if(SettingInfo.mPenKind == 2 
				|| SkyPenFeature.USE_UPGRADE_PEN && SettingInfo.mPenKind == 1) {
			switch(num){				
			case 4: //투명도
				break;
			default :
				mCtlSelBtn[num].setPressed(true);
				mCtlNorBtn[num].setVisibility(View.GONE);
				mCurrentIdx = num;
				break;
			}	
		} else if(SettingInfo.mPenKind == 8 
				|| SettingInfo.mPenKind == 19 ) {				
			switch(num){				
			case 2: //색상
				break;
			default :
				mCtlSelBtn[num].setPressed(true);
				mCtlNorBtn[num].setVisibility(View.GONE);
				mCurrentIdx = num;
				break;
			}					
		} else {
			mCtlSelBtn[num].setPressed(true);
			mCtlNorBtn[num].setVisibility(View.GONE);
			mCurrentIdx = num;
		}
	}
	/**
	 * Hides every section first, so only the part for the new state is shown; the state is stored
	 * before the images and bottom buttons are updated from it.
	 */
	private void setBtnVisible(int idx) 
	{
		mBtnState = idx;
		setBtnImageRes(idx);
		setBottomBtn(idx);
		mCtlView.setVisibility(View.GONE);
		mTransSeekbarLayout.setVisibility(View.GONE);
		mPensizeSeekbarLayout.setVisibility(View.GONE);
		mTransSBIcon.setVisibility(GONE);
		mPensizeSBIcon.setVisibility(GONE);
		mTview.setVisibility(View.GONE);
		mPview.setVisibility(View.GONE);
		switch(idx)
		{			
			case BtnState.SUB_PEN_TYPE: ///< 펜, 타입
			case BtnState.SUB_PEN_COLOR: ///< 펜, 컬러
			case BtnState.MAIN: ///< Main Menu
				startSubBtnAnimation(idx);
				mCtlView.setVisibility(View.VISIBLE);
				break;
			case BtnState.SUB_PEN_TRANS: ///< 펜, 투명도
				mTransSeekbarLayout.setVisibility(View.VISIBLE);
				mTransSBIcon.setVisibility(View.VISIBLE);
				break;
			case BtnState.SUB_PEN_WIDTH: ///< 펜, 굵기
				mPensizeSeekbarLayout.setVisibility(View.VISIBLE);
				mPensizeSBIcon.setVisibility(View.VISIBLE);
				break;
		}
		// In mode 0 every state change restarts the three-second close.
		if(SettingInfo.getOneHandMode() == 0) {
			closePopupMessageDelayed();
		}
	}

	/**
	 * Takes a touch y, lifts the panel by 90 converted units and clamps it so the buttons plus 110
	 * converted units fit on screen.
	 */
	public void setPos(float x, float y)
	{
		DisplayMetrics d = getResources().getDisplayMetrics();		
		int display_height = d.heightPixels;		
		float ctl_h = mCtlView.getLayoutParams().height;
		float py =  y - Util.getPxFromDip(mContext, 90); //팝업창이 위로 더 올라간 것처럼 보이는 것(막대모양여백) 제거     

		if(py < 0) { //맨 위에 상단바에 overray 되는 경우 위로 팝업 더올라감
			py = 0; 
		}
		else if(display_height <= py + ctl_h + Util.getPxFromDip(mContext, 110)) {
			py = display_height - ctl_h - Util.getPxFromDip(mContext, 110);
		}
		
		// The panel spans the display so that a 180-degree Y rotation mirrors it across the whole
		// screen, matching checkBtnTouch's use of the display width.
		mView.getLayoutParams().width = d.widthPixels;	
		mView.getLayoutParams().height = d.heightPixels;
		mView.setPadding(0, (int)py, 0, 0);
	}		
		
	/**
	 * Mirrors the panel for the right hand and always returns it to the main menu.
	 */
	public void setDragLR(Boolean isleft)
	{
		if(mView != null) {
			mView.setVisibility(View.VISIBLE);
			if(isleft) mView.setRotationY(0);
			else mView.setRotationY(180);			
			setBtnVisible(BtnState.MAIN);
		}
	}
	
	public void setMainDimBtn(boolean set)
	{
		// Buttons 2 to 4 are re-enabled first, so set false leaves all five usable; buttons 0 and
		// 1 are never disabled here.
		mCtlNorBtn[2] = setBtnEnable(mCtlNorBtn[2], true);
		mCtlNorBtn[3] = setBtnEnable(mCtlNorBtn[3], true);
		mCtlNorBtn[4] = setBtnEnable(mCtlNorBtn[4], true);	
		if(set) {
			if(SettingInfo.mPenKind == 22)
			{
				mCtlNorBtn[2] = setBtnEnable(mCtlNorBtn[2], false);
				mCtlNorBtn[4] = setBtnEnable(mCtlNorBtn[4], false);
			}
			else if(SettingInfo.mPenKind == 0
					|| SettingInfo.mPenKind == 13)
			{
				mCtlNorBtn[3] = setBtnEnable(mCtlNorBtn[3], false);
				mCtlNorBtn[4] = setBtnEnable(mCtlNorBtn[4], false);
			}
			else if(SettingInfo.mPenKind == 2
					|| SkyPenFeature.USE_UPGRADE_PEN && SettingInfo.mPenKind == 1)
			{
				mCtlNorBtn[4] = setBtnEnable(mCtlNorBtn[4], false);
			}
			else if(SettingInfo.mPenKind == 8 
					|| SettingInfo.mPenKind == 19	)
			{
				mCtlNorBtn[2] = setBtnEnable(mCtlNorBtn[2], false);
			} 
		}
	}
	
	/**
	 * Disabled buttons fade to 0.2 alpha; the same view is returned, and null passes through
	 * unchanged.
	 */
	private ImageView setBtnEnable(ImageView btn, boolean set)
	{
		if(btn == null) {
			return null;
		}
		btn.setEnabled(set);
		if(set) {
			btn.setAlpha(1.0f);
		} else {
			btn.setAlpha(0.2f);
		}
		btn.requestLayout();
		return btn;
	}
	/**
	 * style.length must not exceed the button count; entries beyond it stay 0.
	 */
	public void setPenType(int[] style) 
	{
		if(mCtlNorBtn != null) {
			int n = style.length;
			mPenStyle = style; 
			int tSize = mCtlNorBtn.length;
			mPenNorImageId = new int[tSize];
			tSize = mCtlSelBtn.length;
			mPenSelImageId = new int[tSize];
			
			for(int i = 0; i < n; i++) {
				mPenSelImageId[i] = mPenSelImageRes[style[i]];
				mPenNorImageId[i] = mPenNorImageRes[style[i]];
			}
			
		}
	}
	public void setColorType()
	{		
		if(mCtlSelBtn != null) {
			// The five colors are fixed and listed in button order.
			int ColorTable[] = {0xffecf006, 0xffff0008, 0xff9620c2, 0xff005ed2, 0xff86d404};
			int n = ColorTable.length;
			mColor = new int[n];
			mColor = ColorTable;
		}
	}
			

	public int getBtnState()
	{
		return mBtnState;
	}
	/**
	 * In modes other than 0 the panel stays open until the close button is used.
	 */
	private void closePopupForMode() 
	{
		if(SettingInfo.getOneHandMode() == 0) {
			closePopup();
		}
	}
	/**
	 * Cancels all pending messages before notifying the listener, so no delayed fade or close
	 * fires afterwards.
	 */
	public void closePopup()
	{
		clearBtnAniMsg();
		clearClosePopupMessage();
		mBtnState = BtnState.MAIN;
		mTransSeekbarLayout.setVisibility(View.GONE);
		mPensizeSeekbarLayout.setVisibility(View.GONE);
		mTransSBIcon.setVisibility(View.GONE);
		mPensizeSBIcon.setVisibility(View.GONE);
		mTview.setVisibility(View.GONE);
		mPview.setVisibility(View.GONE);		
		mListener.closeOneHandPopup();
	}
	/**
	 * Recycles the view tree and drops all references; the popup cannot be used after this, since
	 * most methods dereference these fields.
	 */
	public void clearResource()
	{
		RecycleUtils.recursiveRecycle(mView);
		mCtlNorBtn = null;
		mCtlSelBtn = null;
		mView = null;
		mCtlView = null;
		
		mTransSeekbarLayout = null;
		mPensizeSeekbarLayout = null;
		mTransSBIcon = null;
		mPensizeSBIcon = null;

		mTview = null;
		mPview = null;
		
		mListener = null; 
		mTransSeekBar = null; 
		mPensizeSeekBar = null; 
	}
	private void clearClosePopupMessage()
	{
		mHandler.removeMessages(MSG_CLOSE_POPUP);
	}
	private void closePopupMessageDelayed() 
	{
		// Removing first keeps a single pending close.
		clearClosePopupMessage();
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_POPUP, CLOSE_POPUP_DELAY);	
	}
	public void setOpenState(boolean bState) 
	{
		mOpenState = bState;
	}
	public boolean getOpenState() 
	{
		return mOpenState;
	}
	public void startMainAnimation() 
	{
		// Swings from -90 to 3 degrees around the bottom-left corner over 100 ms; with the
		// main-menu delay the first button fades in at 150 ms, after the swing ends.
		Animation mainAnimation = new RotateAnimation(-90, 3, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
		mainAnimation.setDuration(100);
		mainAnimation.setFillAfter(false);
		mCtlView.setAnimation(mainAnimation);
		mainAnimation.start();
		startSubBtnAnimation(BtnState.MAIN);
	}
	
	/**
	 * Button i becomes visible after (i + 1) x 50 ms, plus 100 in the main menu: 150 to 350 ms
	 * there and 50 to 250 ms in the lists.
	 */
	public void startSubBtnAnimation(int idx) 
	{
		for(int i = 0; i < mCtlNorBtn.length; i++) {
			mHandler.removeMessages(i);		
			mCtlNorBtn[i].setVisibility(GONE);
			int delay_time = ((i + 1) * 50);
			if(idx == BtnState.MAIN) {
				delay_time += (int)SUB_BTN_DELAY;
			}
			// what is the button index, which handleMessage uses directly.
			Message msg = Message.obtain(mHandler, (i), idx, 0);
			mHandler.sendMessageDelayed(msg, delay_time);
		}
	}
	
	public void setBtnAnimation(ImageView view)
	{
		Animation btnAnimation = new AlphaAnimation(0.0f, 1.0f);
		btnAnimation.setDuration(100);
		btnAnimation.setFillAfter(false);
		view.setAnimation(btnAnimation);
		btnAnimation.start();
		// VISIBLE is set because fillAfter is false; the view stays shown once the fade ends.
		view.setVisibility(VISIBLE);
	}

	public void clearBtnAniMsg()
	{
		for(int i = MSG_BTN1_ANI; i <= MSG_BTN5_ANI; i++) {
			if(mHandler != null) {
				mHandler.removeMessages(i);
			}
		}
	}
	public void setTouch(boolean bSet)
	{
		mSetTouch = bSet;
	}
	/**
	 * Slider states fall back to the main images; the pen-style case needs setPenType to have run.
	 */
	private void setBtnImageRes(int btnState) 
	{
		int[] tNorBtn = null, tSelBtn = null;
		switch(btnState) {
			case BtnState.SUB_PEN_TYPE: ///< 펜, 아이콘
				tNorBtn = mPenNorImageId;
				tSelBtn = mPenSelImageId;
				break;
			case BtnState.SUB_PEN_COLOR: ///< 펜, 색상
				tNorBtn = mColorNorImageId;
				tSelBtn = mColorSelImageId;
				break;
			case BtnState.MAIN: ///< Main Menu
				tNorBtn = mMainNorImageId;
				tSelBtn = mMainSelImageId;
				break;
			default:
				tNorBtn = mMainNorImageId;
				tSelBtn = mMainSelImageId;
				break;
				
		}
		for(int i = 0; i < mCtlNorBtn.length; i++) {
			mCtlNorBtn[i].setImageResource(tNorBtn[i]);
			mCtlSelBtn[i].setImageResource(tSelBtn[i]);
		}
	}
	
	private void setBottomBtn(int btnState)
	{
		if(mCloseBtn == null || mBackMenuBtn == null) {
			return;
		}
		// Only mode 1 shows the close button; the back button appears there outside the main menu.
		if(SettingInfo.getOneHandMode() == 1) {			
			mCloseBtn.setVisibility(View.VISIBLE);
			if(btnState == BtnState.MAIN) {
				// 닫기 버튼만 표시
				mBackMenuBtn.setVisibility(View.GONE);
				mCloseBtn.setImageResource(R.drawable.btn_onehand_close);
			} else {
				// 돌아가기 버튼 표시
				mBackMenuBtn.setVisibility(View.VISIBLE);
				mCloseBtn.setImageResource(R.drawable.btn_onehand_close_02);
			}
		} else {
			mCloseBtn.setVisibility(View.GONE);
			mBackMenuBtn.setVisibility(View.GONE);
		}		
	}
	/**
	 * Draws one round dot whose stroke width shows the pen width and whose paint alpha shows the
	 * transparency.
	 */
	public class SeekBarIcon extends View
	{
		private static final int X = 91;
		private static final int Y = 35;
		RelativeLayout.LayoutParams mLayout;
		private Paint mPaint;
		private int mPointX = X;
		private int mPointY = Y ;
		
		public SeekBarIcon(Context con, int w, int h, boolean isTrans) {
			super(con);
			mLayout = new RelativeLayout.LayoutParams(w, h);
			setLayoutParams(mLayout);
			mLayout.setMargins(0, 0, 0, 0);	
			
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setColor(Color.BLACK);
			
			// The dot's position goes through Util.getPxFromDip.
			mPointX = Util.getPxFromDip(con, X); 
			mPointY = Util.getPxFromDip(con, Y); 
		}
		/// 펜, Eraser 색상 설정
		public void setColor(int color) {
			mPaint.setColor(color);
		}
		
		/**
		 * Writes the outer popup's mPenSize as well as the stroke width.
		 */
		public void setPenSize(int size) {
			mPenSize = size;
			mPaint.setStrokeWidth(size);
		}
		
		/**
		 * Overloads View.setAlpha(float); an int argument changes only the paint alpha, 0 to 255,
		 * not the view's opacity.
		 */
		public void setAlpha(int alpha) {
			mPaint.setAlpha(alpha);
		}
		
		public void redraw() {
			invalidate();
		}
		
		@Override
		public void draw(Canvas canvas) {
			
			// With a round cap, drawPoint paints a circle whose diameter is the stroke width.
			canvas.drawPoint(mPointX, mPointY, mPaint);
			
			super.draw(canvas);
		}
		
	}
}
