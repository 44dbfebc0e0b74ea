package com.almero.app.skypen.page;
import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.common.Util;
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
import com.almero.app.skypen.page.customview.OneHandPopup;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SkyPenEdit extends Activity implements AddImageListener, View.OnClickListener, HandWriteFrameListener, HandWriteEditListener, SensorEventListener, AddVideoListener, 
													AddRecordListener, ColorPickerListener, ColorSpoidListener, AddObjectListener, AddTextListener, View.OnHoverListener,
													AddDrawLayerItemListener, DrawPenListener, TemplateDialogListener, HandWriteLayoutListener, SetBrushStyleFragment.Callback, OneHandPopup.OneHandPopupListener {
	private String mIntentAction = null;
	private String mCallInfo = null;
	
	private int mEditModeType;
	private int mTemplateType;
	private boolean isHandWriteMode = false;
	private boolean mDragMode = false;
	private int mDrawLayerFocusIndex;
	
	private int mBackupPen;
	private int mBackupPenMode;
	
	private Menu mMenu;
	private Toast mToast;
	
	private LinearLayout mViewOption;
	private ViewGroup mEditLayout;
	private ViewGroup[] mEditSubLayout;
	
	private ImageButton[] mSubMenuBtn;
	private ImageButton[] mToolBarBtn;
	
	private Button mCoverEdit;
	private ImageButton mSpoidBtn;
	
	private void setBtnForIntentAction()
	{
		if (mIntentAction != null)
		{
			// Restricted modes hide the add, template, share, export and import items. The button
			// changes below still run when the options menu has not been created yet and mMenu is
			// null.
			if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN") || mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_share).setVisible(false);
					mMenu.findItem(R.id.action_export).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
				}
				
				if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
				{
					setTitle(R.string.icon_making);
					// Icon editing drops the hand tool. INVISIBLE on the bottom-enable button
					// keeps its space in the row, unlike GONE.
					mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
					if (SkyPenFeature.USE_HARDKEY_LOCK)
						mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
				}
				
				// Page navigation is disabled but Prev stays VISIBLE, so the row keeps its layout
				// while only one page can be edited.
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);
				
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
			}
			else if (mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
				}
				
				if (SkyPenFeature.USE_HARDKEY_LOCK)
					mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);

				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
				setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)], false);
			}
			else if (mIntentAction.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW"))
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(false);
					mMenu.findItem(R.id.action_addtemplate).setVisible(false);
					mMenu.findItem(R.id.action_share).setVisible(false);
					mMenu.findItem(R.id.action_export).setVisible(false);
					mMenu.findItem(R.id.action_import).setVisible(false);
					
					mMenu.findItem(R.id.action_save).setIcon(R.drawable.ic_thumbnail_list_lock);
				}
				
				setTitle(R.string.secret_edit);
				
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
				setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);

				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)].setVisibility(View.VISIBLE);
				
				mCoverEdit.setVisibility(View.GONE);
			}
			else
			{
				if (mMenu != null)
				{
					mMenu.findItem(R.id.action_add).setVisible(true);
					mMenu.findItem(R.id.action_addtemplate).setVisible(true);
				}
			}
		}
		else if (mCallInfo != null)
		{
			if (mMenu != null)
			{
				mMenu.findItem(R.id.action_add).setVisible(false);
				mMenu.findItem(R.id.action_addtemplate).setVisible(false);
				mMenu.findItem(R.id.action_import).setVisible(false);
			}
			
			if (SkyPenFeature.USE_HARDKEY_LOCK)
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
			
			setBtnEnable(mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)], false);
		}
		else
		{
			// With the pen resource on and template type 2, Add is shown only while the focused
			// draw layer index is above 0.
			if (getResources().getBoolean(R.bool.pen_used) && mTemplateType == 2)
			{
				if (mMenu != null)
				{
					if (mDrawLayerFocusIndex > 0)
						mMenu.findItem(R.id.action_add).setVisible(true);
					else
						mMenu.findItem(R.id.action_add).setVisible(false);
				}
			}
			else
			{
				if (mMenu != null && mEditModeType != 2)
				{
					mMenu.findItem(R.id.action_add).setVisible(true);
					mMenu.findItem(R.id.action_addtemplate).setVisible(true);
				}
			}
		}
	}
	
	/**
	 * Rebuilds toolbar and sub-menu state from the current mode. It runs in a set order: generic
	 * enables first, then setPrevNextBtnEnable, then the edit-mode or intent restrictions, so that
	 * later disables override earlier enables.
	 */
	private void setActionBtn()
	{
		// Hand-write mode only disables buttons; visibility is left as it was.
		if (isHandWriteMode)
		{
			for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
			{
				setBtnEnable(mSubMenuBtn[i], false);
			}
			
			if (mSpoidBtn != null)
				setBtnEnable(mSpoidBtn, false);
		}
		else
		{
			mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.VISIBLE);

			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Text)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Eraser)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.VISIBLE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Undo)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Redo)].setVisibility(View.VISIBLE);
			
			// Hand-write keys and template-making tools are hidden whenever hand-write mode is
			// off.
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Space)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Enter)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand_Back)].setVisibility(View.GONE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].setVisibility(View.GONE);
			
			for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
			{
				setBtnEnable(mSubMenuBtn[i], true);
			}
			// Must follow the loop that enables every sub-menu button, or its disables would be
			// undone.
			setPrevNextBtnEnable();
			
			if (mSpoidBtn != null)
				setBtnEnable(mSpoidBtn, !mDragMode);
		}
		
		// Edit mode type 2 replaces the intent-based rules entirely. setBtnForIntentAction is not
		// called in this case.
		if (mEditModeType == 2)
		{
			setTitle(R.string.new_template);
			
			if (mMenu != null)
			{
				mMenu.findItem(R.id.action_add).setVisible(false);
				mMenu.findItem(R.id.action_addtemplate).setVisible(false);
				mMenu.findItem(R.id.action_share).setVisible(false);
				mMenu.findItem(R.id.action_import).setVisible(false);
			}
			
			mViewOption.findViewById(R.id.DrawLayerBtnLayout).setVisibility(View.GONE);

			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_ImgAdd)].setVisibility(View.GONE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Hand)].setVisibility(View.GONE);
			
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Date)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Clipart)].setVisibility(View.VISIBLE);
			mToolBarBtn[Util.findBtn(SkyPenConst.mEditToolBarId, R.id.ImgBtn_Make_Pic)].setVisibility(View.VISIBLE);
			
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_PrevEdit)], false);
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NextEdit)], false);
			setBtnEnable(mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_AddNextEdit)], false);
			
			mCoverEdit.setVisibility(View.GONE);
		}
		else
			setBtnForIntentAction();
	}
	
	/**
	 * Creates six full-size layers in index order, so each index is also its child order in
	 * mEditLayout. Later layers are drawn above earlier ones.
	 */
	private void initSubLayout()
	{
		mEditSubLayout = new RelativeLayout[6];
		for (int i = 0; i < 6; i++)
		{
			mEditSubLayout[i] = new RelativeLayout(this);
			mEditSubLayout[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			mEditLayout.addView(mEditSubLayout[i]);
		}
		
		// Layer 4 is visible only for icon editing, and layer 5 always starts hidden.
		if (mIntentAction == null || !mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))
			mEditSubLayout[4].setVisibility(View.GONE);
		mEditSubLayout[5].setVisibility(View.GONE);
	}
	
	/**
	 * Binds the sub-menu buttons and the cover-edit button. It must run before setActionBtn and
	 * setBtnForIntentAction, which index mSubMenuBtn and use mCoverEdit.
	 */
	private void initViewId()
	{
		// Entries line up with SkyPenConst.mSubMenuId by position.
		mSubMenuBtn = new ImageButton[SkyPenConst.mSubMenuId.length];

		for (int i = 0; i < SkyPenConst.mSubMenuId.length; i++)
		{
			mSubMenuBtn[i] = setImageBtn(mSubMenuBtn[i], SkyPenConst.mSubMenuId[i]);
		}

		// Without the hide-navibar feature all three navigation buttons go. With it, only NaviHide
		// remains.
		if (!SkyPenFeature.USE_HIDE_NAVIBAR)
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviHide)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
		}
		else
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_NaviBack)].setVisibility(View.GONE);
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_HideMenu)].setVisibility(View.GONE);
		}
		
		if (!SkyPenFeature.USE_HARDKEY_LOCK)
		{
			mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
		}
		else
		{
			// Bottom-enable is offered only for plain edits: no call-draw or icon action and no
			// call info.
			if (((mIntentAction == null) || !(
					mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW") ||
					mIntentAction.contentEquals("com.almero.app.skypen.action.EDIT_ICON"))) && (mCallInfo == null))
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.VISIBLE);
			}
			else
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setVisibility(View.INVISIBLE);
			}
			// The activated state is the inverse of SettingInfo.mBottomTouch.
			if (SettingInfo.mBottomTouch)
			{
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(false);
			}
			else
				mSubMenuBtn[Util.findBtn(SkyPenConst.mSubMenuId, R.id.ImgBtn_BottomEnable)].setActivated(true);
		}
		
		mCoverEdit = (Button)findViewById(R.id.ImgBtn_CoverEdit);
		mCoverEdit.setOnClickListener(this);
	}
	
	private LinearLayout setLayerBtn(ViewGroup v, LinearLayout btn, int id)
	{
		btn = (LinearLayout)v.findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * The passed-in btn is discarded, so callers must use the return value. The lookup goes
	 * through the activity's content view, so it needs setContentView to have run first.
	 */
	private ImageButton setImageBtn(ImageButton btn, int id)
	{
		btn = (ImageButton)findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * Same as setImageBtn but searches inside v instead of the content view.
	 */
	private ImageButton setActImageBtn(View v, ImageButton btn, int id)
	{
		btn = (ImageButton)v.findViewById(id);
		btn.setOnClickListener(this);
		return btn;
	}
	
	/**
	 * Returns 1 when a restart can resume from the temporary data file and 0 for a fresh start. It
	 * also loads settings and records the starting pen.
	 */
	private int checkStartType(Bundle savedInstanceState)
	{
		int result = 0;

		SettingInfo.load_dat(SkyPenEdit.this);
		SettingInfo.setShakeClear(Util.getShakeState(SkyPenEdit.this));
		
		// Pen kind 22 is never kept at start; it becomes 1 before being copied into both backups.
		if (SettingInfo.mPenKind == 22)
			SettingInfo.mPenKind = 1;
		mBackupPenMode = SettingInfo.mPenKind;
		mBackupPen = SettingInfo.mPenKind;

		// A restarted activity tries to resume from the temporary data file
		if (savedInstanceState != null)
		{
			// The flag is always written by onSaveInstanceState, so every restored instance tries
			// the temp file.
			if (savedInstanceState.getBoolean("Start", false))
			{
				result = 1;
				
				if (Util.checkFile(SkyPenEdit.this, null, SkyPenConst.mDataFileName[1], result))
				{
					Util.callToast(mToast, R.string.load_tempdata);
				}
				else
				{
					// A missing temp file falls back to a fresh start and tells the user the data
					// was lost.
					result = 0;
					Util.callToast(mToast, R.string.lost_tempdata);
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean("Start", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
}
