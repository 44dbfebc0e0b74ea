/*
 * Static, mutable tables shared by all users: a 17-entry color table, a pen info array and history
 * bounds, plus three view references per instance.
 */
package com.almero.app.skypen.component;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class AppColorTable {
	
	public interface PenAttr{
		int KIND = 0;
		int SIZE = 1;
		int length = 2;
	}
	
	public static final int PEN_HISTORY_MAX_LEN = 4; //Pen 
	/**
	 * With a first index of 8 and a length of 4, a color history slot spans indices 8 to 11.
	 */
	public static final int PEN_HISTORY_FIRST_INDEX = 12;
	public static final int COLOR_HISTORY_MAX_LEN = 4; //Color
	public static final int COLOR_HISTORY_FIRST_INDEX = 8;

	public static int mMemoColorTable[] 	= { 	
			0xFF000001, Color.RED, 0xFFFA821D, 0xFFFFFF37, 0xFF01C21F, 0xFF0224F7, 0xFF000080, Color.WHITE, 
			Color.TRANSPARENT, Color.WHITE,
			Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};                           
	
	/**
	 * PEN_HISTORY_MAX_LEN rows, each holding a kind at column PenAttr.KIND and a size at column
	 * PenAttr.SIZE.
	 */
	public static int[][] mPenInfo = new int[PEN_HISTORY_MAX_LEN][PenAttr.length];

	
	public ViewGroup mColorLayout;
	public ViewGroup mPenSizeLayout;
	public ImageButton mSetColorView;

}
