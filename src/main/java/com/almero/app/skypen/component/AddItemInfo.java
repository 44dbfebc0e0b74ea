/*
 * Serializable holder for one placed item's size, position, rotation, type, location values, font,
 * text and image path; keeping serialVersionUID fixed lets stored objects deserialize.
 */
package com.almero.app.skypen.component;

import java.io.Serializable;

public class AddItemInfo implements Serializable {
	private static final long serialVersionUID = -1275260005516500343L;
	
	public int mWidth;
	public int mHeight;
	public int mCurrX;
	public int mCurrY;
	public float mDegree;
	public int mType;
    public double mLocation[];
    public FontInfo mFontInfo;
    public String mTextString;
    public String mImagePath;
	
	public int mItemTag;

}
