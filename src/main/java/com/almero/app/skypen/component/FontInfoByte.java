/*
 * Holds a text item's font settings and turns them into numbered text lines and back.
 * saveFileDataToTextData_1 writes each field after its code. saveTextData_1ToFileData reads the
 * lines in any order and sets the field whose code starts each line, so a field with no line keeps
 * its current value.
 */
package com.almero.app.skypen.component;

import java.io.Serializable;

/**
 * Font of a text item. It round-trips through the same "code value" line form as
 * AddItemInfoByte, nested there between two "mFontInfo" marker lines.
 */
public class FontInfoByte implements Serializable {
	/**
	 * These codes are written into saved text, so changing a value breaks reading of text written
	 * earlier.
	 */
	private static final int FONT_INFO_mStyle			= 1;
	/**
	 * Codes run from 1 to 11, one for each field below.
	 */
	private static final int FONT_INFO_mSize			= 2;
	private static final int FONT_INFO_mColor			= 3;
	private static final int FONT_INFO_mColorType		= 4;
	private static final int FONT_INFO_mBold			= 5;
	private static final int FONT_INFO_mItalic			= 6;
	private static final int FONT_INFO_mUnderline		= 7;
	private static final int FONT_INFO_mTrans			= 8;
	private static final int FONT_INFO_mBackFillColor	= 9;
	private static final int FONT_INFO_mBackLineSize	= 10;
	private static final int FONT_INFO_mBackLineColor	= 11;

	public int mStyle;
	public int mSize;
	public int mColor;
	public int mColorType;
	/**
	 * Booleans are written as "true" or "false". Boolean.parseBoolean reads anything other than
	 * "true" (in any case) as false.
	 */
	public boolean mBold;
	public boolean mItalic;
	public boolean mUnderline;
	public int mTrans;
	public int mBackFillColor;
	public int mBackLineSize;
	public int mBackLineColor;

	public FontInfoByte() {

	}

	/**
	 * One "code value" line per field. For example, mSize = 14 gives "2 14".
	 */
	public String saveFileDataToTextData_1() {
		// Fields are written in code order, although the reader does not need that order.
		String outStr = "";

		outStr += FONT_INFO_mStyle + " " + mStyle + "\n";
		outStr += FONT_INFO_mSize + " " + mSize + "\n";
		outStr += FONT_INFO_mColor + " " + mColor + "\n";
		outStr += FONT_INFO_mColorType + " " + mColorType + "\n";
		outStr += FONT_INFO_mBold + " " + mBold + "\n";
		outStr += FONT_INFO_mItalic + " " + mItalic + "\n";
		outStr += FONT_INFO_mUnderline + " " + mUnderline + "\n";
		outStr += FONT_INFO_mTrans + " " + mTrans + "\n";
		outStr += FONT_INFO_mBackFillColor + " " + mBackFillColor + "\n";
		outStr += FONT_INFO_mBackLineSize + " " + mBackLineSize + "\n";
		outStr += FONT_INFO_mBackLineColor + " " + mBackLineColor + "\n";

		return outStr;
	}

	/**
	 * Reads the lines written by saveFileDataToTextData_1. Unknown codes are skipped.
	 */
	public void saveTextData_1ToFileData(Object[] dataArray) {
		String line;
		String[] tempData;
		int type;

		for (int index = 0; index < dataArray.length; ++index) {
			line = (String) dataArray[index];
			// Each line needs a second token after a single space. A missing value throws
			// ArrayIndexOutOfBoundsException, and a non-numeric code or int value throws
			// NumberFormatException.
			tempData = line.split(" ");
			type = Integer.parseInt(tempData[0]);

			switch (type) {
			case FONT_INFO_mStyle			: mStyle = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mSize			: mSize = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mColor			: mColor = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mColorType		: mColorType = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mBold			: mBold = Boolean.parseBoolean(tempData[1]); break;
			case FONT_INFO_mItalic			: mItalic = Boolean.parseBoolean(tempData[1]); break;
			case FONT_INFO_mUnderline		: mUnderline = Boolean.parseBoolean(tempData[1]); break;
			case FONT_INFO_mTrans			: mTrans = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mBackFillColor	: mBackFillColor = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mBackLineSize	: mBackLineSize = Integer.parseInt(tempData[1]); break;
			case FONT_INFO_mBackLineColor	: mBackLineColor = Integer.parseInt(tempData[1]); break;
			}
		}
	}
}
