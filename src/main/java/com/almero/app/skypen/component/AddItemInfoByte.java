/*
 * Holds one placed item's geometry, type, attributes, location values, text, font and image path,
 * and converts it to and from a line-based text form. Each line starts with a numeric field code
 * and a space; saveFileDataToTextData_1 writes fields in a fixed order and
 * saveTextData_1ToFileData dispatches on each line's code. Location values, text and font info
 * take extra lines after their code line, which the reader consumes by advancing its index, so it
 * must receive the writer's output split into lines without their newlines.
 */
package com.almero.app.skypen.component;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddItemInfoByte implements Serializable {
	/**
	 * Field codes lead every written line and select the parse case, so renumbering one makes
	 * earlier saved text load into the wrong field.
	 */
	private static final int ITEM_INFO_mType			= 1;
	private static final int ITEM_INFO_mCurrX			= 2;
	private static final int ITEM_INFO_mCurrY			= 3;
	private static final int ITEM_INFO_mWidth			= 4;
	private static final int ITEM_INFO_mHeight			= 5;
	private static final int ITEM_INFO_mDegree			= 6;
	private static final int ITEM_INFO_mItemAttr		= 7;
	private static final int ITEM_INFO_mImagePath		= 8;
	private static final int ITEM_INFO_mLocation		= 9;
	private static final int ITEM_INFO_mTextString		= 10;
	private static final int ITEM_INFO_mFontInfo		= 11;
	private static final int ITEM_INFO_mTrans			= 12;
	private static final int ITEM_INFO_mItemTag			= 13;	
	private static final int ITEM_INFO_mChecked			= 14;
	private static final int ITEM_INFO_mDateInfo		= 15;
	private static final int ITEM_INFO_mFlashIndex		= 16;
	
	private static final long serialVersionUID = -1275260005516500343L;
	
	public int mType;
	public int mCurrX;
	public int mCurrY;
	public int mWidth;
	public int mHeight;
	public float mDegree;
	public int mTrans;
	public int mItemTag;	
	public int mItemAttr;		
	public double mLocation[];
	public FontInfoByte mFontInfo;
	public String mTextString;
	public String mImagePath;
	public boolean mChecked;
	public long mDateInfo;
	
    /**
     * Drops only the location array, text and font references; numeric fields, image path and
     * flags keep their values.
     */
    public void clear() {
        mLocation = null;
        mTextString = null;
        mFontInfo = null;
    }
	
    public String saveFileDataToTextData_1() {
    	String outStr = "";
    	
    	outStr += ITEM_INFO_mType + " " + mType + "\n";
    	outStr += ITEM_INFO_mCurrX + " " + mCurrX + "\n";
    	outStr += ITEM_INFO_mCurrY + " " + mCurrY + "\n";
    	outStr += ITEM_INFO_mWidth + " " + mWidth + "\n";
    	outStr += ITEM_INFO_mHeight + " " + mHeight + "\n";
    	outStr += ITEM_INFO_mDegree + " " + mDegree + "\n";
    	outStr += ITEM_INFO_mItemAttr + " " + mItemAttr + "\n";
    	
    	// Written even when null, giving "8 null", which reads back as the string null rather than
    	// a null reference.
    	outStr += ITEM_INFO_mImagePath + " " + mImagePath + "\n";
    	if(mLocation != null) {
        	// Count line then one value per line, e.g. {1.5, 2.0} gives "9 2", "1.5", "2.0"; a
        	// null array writes nothing, so reading leaves mLocation as it was.
        	outStr += ITEM_INFO_mLocation + " " + mLocation.length + "\n";
			for (int i = 0; i < mLocation.length; i++) {
				outStr += Double.toString(mLocation[i])+ "\n";
			}
    	}
    	
    	// The text may span several lines, so it is enclosed between marker lines.
    	if (mTextString != null) {
        	outStr += ITEM_INFO_mTextString + " 1" + "\n";
        	outStr += "mTextString" + "\n";
        	// A text line equal to mTextString would close the block early when read back, so the
        	// text must not contain such a line.
        	outStr += mTextString + "\n";
        	outStr += "mTextString" + "\n";
    	}
    	
    	if (mFontInfo != null) {
        	outStr += ITEM_INFO_mFontInfo + " 1" + "\n";
        	outStr += "mFontInfo" + "\n";
    		// Nested FontInfoByte output sits between marker lines so the reader can collect
    		// exactly its lines.
    		outStr += mFontInfo.saveFileDataToTextData_1();
    		outStr += "mFontInfo" + "\n";
    	}
    	
    	outStr += ITEM_INFO_mTrans + " " + mTrans + "\n";
    	outStr += ITEM_INFO_mItemTag + " " + mItemTag + "\n";
    	outStr += ITEM_INFO_mChecked + " " + mChecked + "\n";
    	outStr += ITEM_INFO_mDateInfo + " " + mDateInfo + "\n";
    	
    	return outStr;
    }
    
    /**
     * Expects one String per element; a line whose first token is not an integer throws
     * NumberFormatException, and codes with no case are skipped.
     */
    public void saveTextData_1ToFileData(Object[] dataArray) {
    	String line;
    	String[] tempData;
		int type;
		boolean isNext;
		
    	for (int index = 0; index < dataArray.length; ++index) {
    		line = (String) dataArray[index];
    		tempData = line.split(" ");
    		type = Integer.parseInt(tempData[0]);
    		
    		switch (type) {
    		case ITEM_INFO_mType	: 
    			mType = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mCurrX	: 
    			mCurrX = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mCurrY	: 
    			mCurrY = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mWidth	: 
    			mWidth = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mHeight	: 
    			mHeight = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mDegree	: 
    			mDegree = Float.parseFloat(tempData[1]); 
    			break;
    		case ITEM_INFO_mItemAttr: 
    			mItemAttr = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mImagePath: 
    			// Takes everything after the first space so a path containing spaces stays whole,
    			// which tempData[1] would cut.
    			mImagePath = line.substring(line.indexOf(" ") + 1); 
    			break;
    			
    		case ITEM_INFO_mLocation: 
    			// Reads exactly the counted lines, e.g. "9 2" consumes the next two as doubles;
    			// the loop's ++index then moves past them.
    			int length = Integer.parseInt(tempData[1]);
    			mLocation = new double[length];
    			for (int j = 0; j < length; ++j) {
    				line = (String) dataArray[++index];
    				mLocation[j] = Double.parseDouble(line);
    			}
    			break;    			
    			
    		case ITEM_INFO_mTextString: 
    			isNext = false;
    			// The line after the code must be the opening marker, otherwise it is skipped and
    			// mTextString stays empty; later lines up to the closing marker are joined with a
    			// newline between each.
    			line = (String) dataArray[++index];
    			mTextString = "";
    			if (line.equals("mTextString")) {
    				boolean isFirst = true;
        			while (!isNext) {
        				line = (String) dataArray[++index];
        				if (line.equals("mTextString")) {
        					isNext = true;
        				} else {
        					if (!isFirst) {
        						mTextString += "\n";
        					}
        					isFirst = false;
            				mTextString += line;
        				}
        			}
    			}
    			break;
    			
    		case ITEM_INFO_mFontInfo: 
    			List<String> realData = new ArrayList<String>();
    			isNext = false;
    			line = (String) dataArray[++index];
    			// Lines between the markers are collected; a missing closing marker runs the index
    			// past the array and throws ArrayIndexOutOfBoundsException.
    			if (line.equals("mFontInfo")) {
        			while (!isNext) {
        				line = (String) dataArray[++index];
        				if (line.equals("mFontInfo")) {
        					isNext = true;
        				} else {
        					realData.add(line);
        				}
        			}
        			if (isNext) {
        				if (mFontInfo == null) {
        					mFontInfo = new FontInfoByte();
        				}
        				// An existing FontInfoByte is reused and filled in place; a new one is
        				// created only when mFontInfo is null.
        				mFontInfo.saveTextData_1ToFileData(realData.toArray());
        				realData.clear();
        			}
    			}
    			break;
    			
    		case ITEM_INFO_mTrans	: 
    			mTrans = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mItemTag	: 
    			mItemTag = Integer.parseInt(tempData[1]); 
    			break;
    		case ITEM_INFO_mChecked	: 
    			// parseBoolean yields true only for "true" in any letter case; every other value
    			// gives false.
    			mChecked = Boolean.parseBoolean(tempData[1]); 
    			break;
    		case ITEM_INFO_mDateInfo	: 
    			mDateInfo = Long.parseLong(tempData[1]); 
    			break;
    		}
    	}
    }
}
