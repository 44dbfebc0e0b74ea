package com.almero.app.skypen.component;

import java.io.Serializable;

/**
 * Font of a text item in the old Java-serialised note format (SkyPenDataNormal). Only read, and
 * converted into FontInfoByte by SkyPenDataNormalByte.setOldData.
 */
public class FontInfo implements Serializable {
	public int mStyle;
	public int mSize;
	public int mColor;
	public int mColorType;
	public boolean mBold;
	public boolean mItalic;
	public boolean mUnderline;
}
