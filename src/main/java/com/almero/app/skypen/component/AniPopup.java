/*
 * Adjusts a popup's main and point layouts and decides whether the point layout shows. The margin,
 * width and height setters change the existing layout parameters only when they are LinearLayout
 * or RelativeLayout parameters, pass them back through setLayoutParams so the view lays out again,
 * and return the layout for chaining. setPointView combines the stored state and kind with an
 * edit-mode flag, so state and kind should be set before calling it.
 */
package com.almero.app.skypen.component;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AniPopup {
	public ViewGroup mViewLayout;
	public ViewGroup mPointLayout;
	/**
	 * Starts at 0, which setPointView treats as hidden until setPopupState changes it.
	 */
	private int mPopupState = 0;
	/**
	 * Starts at 6, which matches none of the kind checks in setPointView.
	 */
	private int mPopupKind = 6;

	/**
	 * Any other parameter type, or null parameters, leaves the layout untouched, yet it is still
	 * returned.
	 */
	public ViewGroup setLayoutMargin(int left, int top, int right, int bottom) {
	    ViewGroup.LayoutParams params = mViewLayout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) params;
            layoutparam.leftMargin = left;
            layoutparam.topMargin = top;
            layoutparam.rightMargin = right;
            layoutparam.bottomMargin = bottom;
            // Mutating the fields alone does not relayout; passing the object back through
            // setLayoutParams does.
            mViewLayout.setLayoutParams(layoutparam);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) params;
            layoutparam.leftMargin = left;
            layoutparam.topMargin = top;
            layoutparam.rightMargin = right;
            layoutparam.bottomMargin = bottom;
            mViewLayout.setLayoutParams(layoutparam);
        }
	
		return mViewLayout;
	}

    public ViewGroup setLayoutWidth(int width) {

        ViewGroup.LayoutParams params = mViewLayout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) mViewLayout
                    .getLayoutParams();
            layoutparam.width = width;
            mViewLayout.setLayoutParams(layoutparam);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) mViewLayout
                    .getLayoutParams();
            layoutparam.width = width;
            mViewLayout.setLayoutParams(layoutparam);
        }
		return mViewLayout;
	}

    public ViewGroup setLayoutHeight(int height) {

        ViewGroup.LayoutParams params = mViewLayout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {  
            LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) mViewLayout
                    .getLayoutParams();
            layoutparam.height = height;
            mViewLayout.setLayoutParams(layoutparam);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) mViewLayout
                    .getLayoutParams();
            layoutparam.height = height;
            mViewLayout.setLayoutParams(layoutparam);
        }
        return mViewLayout;
    }

	/**
	 * Same pattern as setLayoutMargin, applied to the point layout.
	 */
	public ViewGroup setPointLayoutMargin(int left, int top, int right,
			int bottom) {
		ViewGroup.LayoutParams params = mPointLayout.getLayoutParams();
		if (params instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams layoutparam = (LinearLayout.LayoutParams) params;
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = bottom;
			mPointLayout.setLayoutParams(layoutparam);
		} else if (params instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) params;
			layoutparam.leftMargin = left;
			layoutparam.topMargin = top;
			layoutparam.rightMargin = right;
			layoutparam.bottomMargin = bottom;
			mPointLayout.setLayoutParams(layoutparam);
		}

		return mPointLayout;
	}

	public void setPointView(boolean showEditMode) {
		// Hidden when state is 0 or 6, kind is 5, or edit mode is off; e.g. state 2, kind 6, edit
		// on makes it visible.
		if (mPopupState == 0 || mPopupState == 6 || mPopupKind == 5 || !showEditMode) {
			mPointLayout.setVisibility(ViewGroup.INVISIBLE);
		} else {
			// Kinds 4 and 7 keep the current visibility instead of hiding or showing it.
			if ((mPopupKind != 4) && (mPopupKind != 7)) {
			   mPointLayout.setVisibility(ViewGroup.VISIBLE);
			}
		}
	}

	public int getPopupState() {
		return mPopupState;
	}

	public void setPopupState(int state) {
		mPopupState = state;
	}

	public int getPopupKind() {
		return mPopupKind;
	}

	public void setPopupKind(int kind) {
		mPopupKind = kind;
	}
}
