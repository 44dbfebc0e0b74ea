package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.almero.app.skypen.page.customview.AddRecord;
import com.almero.app.skypen.page.customview.AddVideo;
import com.almero.app.skypen.page.customview.OneHandPopup;
import com.almero.app.skypen.page.customview.lFilter;
import java.util.List;

@TargetApi(19)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener,
												 AddVideoListener, AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener, AddDrawLayerItemListener, 
												 DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, 
												 OneHandPopup.OneHandPopupListener {

	private static String TAG = "SkyPenEdit";
	private static boolean LOG = false;
	
	private boolean mEditMode;
	private int mEditModeType;
	private String mDir;
	private boolean mDragMode;
	private String mIntentAction;
	private int mTemplateType;
	private boolean mDualWindow;


	
	private Toast mToast;
	private int mOrientationState;

	private List<AddDrawLayerInfo> mAddDrawLayerInfo;

	private List<AddRecord> mAddRecord;
	private AddVideo mAddVideo;


	/**
	 * This is null until the name popup is built, then "" until OK stores the trimmed input.
	 */
	private String mFolderName;
	

	/**************************************************************************************/
	/** Draw Layer **************************************************************************/
	private ViewGroup mAddDrawLayerLayout;
	private ViewGroup mAddDrawLayerItemView;
	/**
	 * The index of the focused layer in mAddDrawLayerInfo.
	 */
	private int mDrawLayerFocusIndex;
	
	/**************************************************************************************/
	/** Add Image **************************************************************************/
	private ViewGroup mAddImgLayout;

	/**************************************************************************************/
	/** Hand Write ************************************************************************/
	private ViewGroup mAddHandLayout;
	
	/**************************************************************************************/
	/** Sub Setting Layout ************************************************************************/
	private ViewGroup mSettingLayout;
	
	private AniPopup mSettingPopup;
	private AnimationSet mSettingAniSet;
	
	
	/**************************************************************************************/
	/** Media Btn **************************************************************************/
	private ViewGroup mAddMediaLayout;
	private LinearLayout mViewOption;
	private ImageButton[] mToolBarBtn;
	private ViewGroup mToolbarBtnLayout;

	/**
	 * The name popup and the cancel popup share this one dialog reference. Neither opens while it
	 * reports showing.
	 */
	private AlertDialog mSelectPopup;

	private int mEditWidth;


	/**
	 * Asks for a folder name. When isSave is true it then saves with newNote and templateType;
	 * otherwise it deletes mDir and finishes without saving. It returns false only in edit mode,
	 * where nothing is shown.
	 */
	public boolean callCreateTemplateNamePopup(final int newNote, final int templateType,  final boolean isSave)
	{	
		boolean val = true;
		reFresheCursor(2);
	
		if(!mEditMode )
		{			
			if (mSelectPopup!= null && mSelectPopup.isShowing ()){
				
			}else {
				
				if (mSelectPopup!= null){
					mSelectPopup = null;	
				}
				
				final EditText  editText = new EditText(SkyPenEdit.this);
	
				editText.setFilters(new InputFilter[]{new lFilter(200, new lFilter.Callback() {			
					@Override
					public void lFilterMaxLenght() {

						Util.callToast(mToast, R.string.input_limit);
					}
				})});
				editText.setSingleLine();
				editText.setHint(R.string.create_foldername);
				mFolderName = "";
				

				AlertDialog.Builder popup = new AlertDialog.Builder(SkyPenEdit.this);			
				popup.setView(editText)
				.setCancelable(true)
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						 mFolderName = editText.getText().toString().trim();
		
						 // The trimmed name is checked again here, and an empty one shows a toast
						 // instead of saving.
						 if(mFolderName.length() > 0)
						 {
							if (isSave==true){
								procSave (newNote, templateType);							
							}else{
								if(!mEditMode)
								{
									Util.deleteDir(mDir);
								}
								memoFinish(false);
							}
						
		
						 }
						 else
						 {
							Util.callToast(mToast, R.string.empty_name);
						 }
					}

				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id){

					}
				});

				
				if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT == true)							
				{					
					popup.setIcon(-2);
				}
				
				mSelectPopup = popup.create();
				
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) {
							// This keeps the soft keyboard up while the field has focus.
							// mSelectPopup is already created before the listener can fire.
							mSelectPopup.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						}
					}
				});
				
				mSelectPopup.setTitle(R.string.create_foldername);
				mSelectPopup.setOnShowListener(new DialogInterface.OnShowListener() {
					
					@Override
					public void onShow(DialogInterface dialog) {
						Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
						if (okButton != null) {
							// The OK button starts disabled because the field starts empty.
							// afterTextChanged enables it only for text that is not blank after
							// trimming, so a name of spaces alone cannot be submitted.
							okButton.setEnabled(false);
						}
						
						if(editText != null)
						{
							// The margins are set once the dialog is shown, when the field already
							// sits in the dialog's layout.
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							param.setMargins(Util.getPxFromDip(SkyPenEdit.this, 14), Util.getPxFromDip(SkyPenEdit.this, 12), Util.getPxFromDip(SkyPenEdit.this, 14), Util.getPxFromDip(SkyPenEdit.this, 13));					
							editText.setLayoutParams(param);
							
							InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				
				editText.addTextChangedListener(new  TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					
					}

					@Override
					public void afterTextChanged(Editable s) {
						Button okButton = mSelectPopup.getButton(DialogInterface.BUTTON_POSITIVE);
						if (okButton != null) {
							final String  str = editText.getText().toString().trim();
							
							if (TextUtils.isEmpty(str))
							{
								okButton.setEnabled(false);								
							}
							else{
								okButton.setEnabled(true);
							}
						}
					}
				});
				

				mSelectPopup.show();


			}		
		} 
		else{
			val = false;
		}
		
		return val;
	}



	/**
	 * Asks whether to save before leaving the editor. It does nothing while another popup is
	 * showing.
	 */
	public void callSetCancelPopup(final boolean isSave) {
		
		if (mSelectPopup!= null && mSelectPopup.isShowing ()){
			
		}else {			
			// While the dialog is up, drawing on the focused layer, the record buttons and video
			// playback are switched off, and onDismiss turns them back on. mDrawLayerFocusIndex
			// must be a valid index into the list here and in onDismiss, or get throws.
			if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
			{
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(false);
				mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(false);
			}
			
			if(mAddRecord != null && !mAddRecord.isEmpty())
			{
				for(int index = 0; index < mAddRecord.size(); index++)
				{
					mAddRecord.get(index).setButtonEnable(false);
				}
			}
			
			if(mAddVideo != null)
			{
				mAddVideo.setPlayEnable(false);		
			}
	
			// A previous dialog that is no longer showing is dismissed and dropped before the new
			// one takes its place.
			if (mSelectPopup!= null){
				mSelectPopup.dismiss ();
				mSelectPopup = null;
			}
			AlertDialog.Builder popup = new AlertDialog.Builder(SkyPenEdit.this);
			popup.setMessage(R.string.cancel_save)
			.setCancelable(true)
			.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			})
			.setNeutralButton(R.string.no,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// mFolderName is null only until the name popup has been built once, because
					// that resets it to "". After that, "no" discards the note without trying
					// createDefaultName.
					if (mFolderName==null){
						dialog.cancel();
						boolean val = createDefaultName(0,mTemplateType,isSave);
	
						if(val==false){
							if(!mEditMode)
							{
								Util.deleteDir(mDir);
							}
							memoFinish(false);
						}
					}else{
						if(!mEditMode)
						{
							Util.deleteDir(mDir);
						}
						memoFinish(false);
					}
				}
			});
			
			
			popup.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// The dialog is closed first on purpose. On the UI thread the dismiss
					// completes at once, so mSelectPopup no longer reports showing and the name
					// popup requested below is not skipped.
					dialog.cancel();
					if( mIntentAction != null){
						if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")){
							// The intent action picks the save code: EDIT_SKYPEN saves with 6,
							// EDIT_ICON with 9, and any other action with 0.
							procSave(6,mTemplateType);
						}else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")){
							procSave(9,mTemplateType);
						}else{
							procSave(0,mTemplateType);
						}							
					}else{		
						if (mEditModeType==2){
							// callCreateTemplateNamePopup returns false only in edit mode, where
							// no name is asked for, so the note is saved straight away. It returns
							// true without opening anything while a popup is already showing.
							boolean val=callCreateTemplateNamePopup(6,mTemplateType,true);
							if(val==false){
								procSave(6,mTemplateType);
							}
						}else{
							boolean val=createDefaultName(0,mTemplateType,true);
							if(val==false){
								procSave(0,mTemplateType);
							}
						}

					}
				}
			});
			
			if (SkyPenFeature.USE_NEW_DIALOG_COMPONENT == true)							
			{					
				popup.setIcon(-2);
			}
	
			mSelectPopup = popup.create();
			mSelectPopup.setTitle(R.string.edit_cancel);					
			mSelectPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
	
					if(mAddDrawLayerInfo != null && mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen != null)
					{
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setDrawing(true);
						mAddDrawLayerInfo.get(mDrawLayerFocusIndex).mDrawPen.setForeground(true);
					}
					
					if(mAddRecord != null && !mAddRecord.isEmpty())
					{
						for(int index = 0; index < mAddRecord.size(); index++)
						{
							mAddRecord.get(index).setButtonEnable(true);
						}
					}
					
					if(mAddVideo != null)
					{
						mAddVideo.setPlayEnable(true);		
					}
							
					// Once the dialog closes, drag mode is left. A toolbar hidden by drag mode
					// slides back in, and the hide button shows its close icon again.
					if(mDragMode == true)
					{
						setDragMode(false);
						
						if(mToolbarBtnLayout.getVisibility() == View.GONE)
						{
							AnimationSet aniset = new AnimationSet(true);
							aniset = Util.toolBarShowAni(aniset, mToolbarBtnLayout.getWidth());
							mToolbarBtnLayout.setVisibility(View.VISIBLE);
							
							mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_BtnHide)].setImageResource(R.drawable.btn_toolbar_close);
							mViewOption.startAnimation(aniset);
						}
					}
					
				}
			});
			mSelectPopup.show();
		}
	}


	
	/**
	 * Opens the setting popup for type: 1 for settings, 2 for hand writing, 3 for images, 4 for
	 * media and 6 for draw layers. Only one popup is open at a time.
	 */
	private void callAniPopup(int type)
	{
		if(LOG)Log.e(TAG, "callAniPopup() type:"+type+", penkind:"+SettingInfo.mPenKind);		
		
		if(mSettingPopup.getPopupState() != 0)
		{
			//하나씩만 사용되도록 하기 위해 실행되는 팝업을 종료
			aniSelectmodeCall(mSettingAniSet, mSettingPopup, 0, false); 
		}


		// The first toolbar button's width is the unit for every popup size and offset below.
		int width = mToolBarBtn[0].getWidth();
		int toolbarWidth = mViewOption.getWidth();
		int toolbarHeight = mViewOption.getHeight();
		HorizontalScrollView scroll = (HorizontalScrollView)mViewOption.findViewById(R.id.ToolBarScrollView);
		int scrolloffset = 0;
		// In a dual window the toolbar scrolls, so offsets subtract the scroll position and the
		// toolbar width is fixed at eight buttons.
		if(mDualWindow==true && scroll != null)
		{
			scrolloffset = scroll.getScrollX();
			toolbarWidth = width * 8;
		}
		
		// A hidden button row adds eight button widths to the popup width.
		if(mToolbarBtnLayout.getVisibility() != View.VISIBLE)
		{
			toolbarWidth += (width * 8);
		}
		if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) 
		{
			toolbarWidth += (width);
		}
		// The layer list is hidden for every type except 6, which shows it again.
		mAddDrawLayerLayout.setVisibility(View.GONE);
		mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.popup_bg);
		mSettingPopup.mViewLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.anipopup_padding), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding_top), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding), 
				getResources().getDimensionPixelSize(R.dimen.anipopup_padding));        
		mSettingPopup.mViewLayout.removeAllViews();
		switch(type)
		{
			case 1:
			mSettingPopup.mViewLayout.addView(mSettingLayout);
			changeSettingValue();
	
			switch(mSettingPopup.getPopupKind())
			{
				case 0:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.setPointLayoutMargin(((width*0)+(width/3))-scrolloffset, toolbarHeight, 0, 0);				
					
					
					
					break;
				}
	
				case 1:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					// With width 60 and scrollX 30, the pointer sits at 240 + 20 - 30 = 230.
					mSettingPopup.setPointLayoutMargin(((width*4)+(width/3))-scrolloffset, toolbarHeight, 0, 0);
					break;
				}
	
				case 2:
					{
					mSettingPopup.setLayoutWidth(width * 8 - (width/3));
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.setPointLayoutMargin(((width*1)+(width/3))-scrolloffset, toolbarHeight, 0, 0);
					break;
				}				
	
	
				case 4:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);					
					break;
				}				
	
				case 5:
					{
					mSettingPopup.setLayoutWidth(width*7);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					mSettingPopup.mPointLayout.setVisibility(View.GONE);					
					break;
				}
	
				case 7:
					{
					mSettingPopup.setLayoutWidth(toolbarWidth);
					mSettingPopup.setLayoutMargin(0, toolbarHeight, 0, 0);
					break;
				}
			}		
			
			break;
	
			case 2:
			{
				int widthPosition = 5;
		
				mSettingPopup.mViewLayout.addView(mAddHandLayout);
				if(mOrientationState == 2 || mDualWindow == true) 
				{ 				
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.GONE);									
				}
				else {
					mAddHandLayout.findViewById(R.id.Btn_Hand).setVisibility(View.VISIBLE);				
				}
				
				mSettingPopup.setLayoutWidth(width * 5 - width / 2);
				// The hand popup starts two buttons left of the pointer. With width 60 and no
				// scroll, the margin is 180 + 18 = 198 and the pointer sits at 300 + 20 = 320.
				mSettingPopup.setLayoutMargin(width * (widthPosition-2) + (int)(width*0.3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPointLayoutMargin(((width * widthPosition) + (width/3)) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 3:
			{
				int widthPosition = 4;
				mSettingPopup.mViewLayout.addView(mAddImgLayout);
				if(mIntentAction != null && mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON")) 
				{
					// With EDIT_ICON, the image popup and its pointer both move one button width
					// to the left.
					widthPosition -= 1;
				}
			
				mSettingPopup.setLayoutWidth(width * 5 - width / 2);
				mSettingPopup.setLayoutMargin(width * widthPosition + (int)(width*0.3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPointLayoutMargin(width * (widthPosition + 2) + (width/3) - scrolloffset, toolbarHeight, 0, 0);
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 4:
			{
				mSettingPopup.mViewLayout.addView(mAddMediaLayout);
				mSettingPopup.setLayoutWidth(width * 4);
				mSettingPopup.setLayoutMargin((width * 6+(width/2)) - scrolloffset, toolbarHeight, 0, 0);				
				mSettingPopup.setPopupKind(6);
				break;
			}
	
			case 6:
			{			
				mAddDrawLayerLayout.setVisibility(View.VISIBLE);
				mSettingPopup.mViewLayout.setBackgroundResource(R.drawable.draw_layer_popup);
				mSettingPopup.mViewLayout.setPadding(
											Util.getPxFromDip(this, 5),
											Util.getPxFromDip(this, 3),
											Util.getPxFromDip(this, 0),
											Util.getPxFromDip(this, 4));
				mSettingPopup.mViewLayout.addView(mAddDrawLayerLayout);				
				mSettingPopup.mPointLayout.setVisibility(View.GONE);					
				
				/** Draw Layer Thumbnail Set **/
				setDrawLayerThumbImageView();			
	
				mSettingPopup.setLayoutWidth(width * 5);
	
				for(int index = 0; index < mAddDrawLayerInfo.size(); index++)
				{
					// Each layer item is sized to five buttons plus 3 dip, so it fills the popup.
					mAddDrawLayerInfo.get(index).mAddDrawLayerItem.setWidth((mToolBarBtn[0].getWidth()*5) + Util.getPxFromDip(this, 3));  
				}
	
				Window win = getWindow();
				if(win != null)
				{
	
					int screenHeight = win.getWindowManager().getDefaultDisplay().getHeight();	
		
					int screenWidth = win.getWindowManager().getDefaultDisplay().getWidth();
					WindowManager.LayoutParams pram = win.getAttributes();
					boolean dualwindow = false;
					// A window whose attributes hold a positive width and height counts as a dual
					// window. Full-screen attributes hold MATCH_PARENT (-1) or WRAP_CONTENT (-2),
					// so they fail this test.
					if(pram != null && pram.width > 0 && pram.height > 0)
					{
						dualwindow = true;
					}
					
					if(screenWidth > screenHeight && dualwindow == false)
					{
						int naviWidth = 0;											
						if(SkyPenFeature.USE_HIDE_NAVIBAR == true)
						{
							if(Util.hasNavigationBar() == true && checkHideNavi() != true)
							{
								naviWidth = Util.getPxFromDip(this, getResources().getInteger(R.integer.NAVI_LAND_WIDTH));
							}
											
						/** More than 4 layer items: limit the list height to four and a half items **/
							if (mAddDrawLayerInfo.size() > 4) {
								// For example, 6 layers in a 600 px item view give an itemHeight
								// of 100, so the scroll area gets 450 px and half an item shows
								// below the fourth.
								int itemHeight = mAddDrawLayerItemView.getHeight()/mAddDrawLayerInfo.size();
								mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
												ViewGroup.LayoutParams.MATCH_PARENT, itemHeight*4+(itemHeight/2)));  
								}
							else {
								mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								}						
						}
						// In landscape the layer popup is placed five buttons in from the right
						// screen edge, shifted by the navigation bar width when that bar is shown.
						mSettingPopup.setLayoutMargin(screenWidth + naviWidth - (width * 5), Util.getPxFromDip(this, 3), 0, 0);
								}
					else
					{					
						if(SkyPenFeature.USE_HIDE_NAVIBAR == true)
						{					
							mAddDrawLayerLayout.findViewById(R.id.AddDrawLayerScroll).setLayoutParams(new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						if(dualwindow == true)
						{
							// In a dual window the popup is placed five buttons in from the right
							// edge of the window, and clamped to 0 when the window is narrower
							// than five buttons.
							int startpos = pram.width - (width * 5);
							if(startpos < 0)	startpos = 0;
							mSettingPopup.setLayoutMargin(startpos, toolbarHeight, 0, 0);						
						}
						else
						{
							mSettingPopup.setLayoutMargin(screenWidth - (width * 5), toolbarHeight, 0, 0);
						}
						
					}
				}
				else
				{
					// Without a window, the stored edit width serves as the right edge.
					mSettingPopup.setLayoutMargin(mEditWidth - (width * 5), toolbarHeight, 0, 0);
				}
				mSettingPopup.setPopupKind(6);
				break;
			}
		}
	
		aniSelectmodeCall(mSettingAniSet, mSettingPopup, type, true);
	}


}
