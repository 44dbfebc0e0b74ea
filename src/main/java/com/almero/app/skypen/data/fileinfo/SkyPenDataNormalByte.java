/*
 * Holds the full state of one page (view offset, background index, pen layers as byte arrays,
 * placed items, recordings, video, save points, alarm, template and canvas size) and converts it
 * to and from a line-based text format. saveFileDataToTextData_1 writes "key value" lines keyed by
 * the NORMAL_DATA_ constants and puts pen layers and save points in side files under a path
 * prefix. saveTextData_1ToFileData walks those lines back into the fields, consuming nested lines
 * for list sections. setOldData fills an instance from a SkyPenDataNormal. Save-point objects are
 * read back through a stream that only resolves an allowed set of classes.
 */
package com.almero.app.skypen.data.fileinfo;

import android.graphics.Bitmap;

import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.AddItemInfoByte;
import com.almero.app.skypen.component.AddRecordInfoByte;
import com.almero.app.skypen.component.AddSavePointinfo;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.FontInfoByte;
import com.almero.app.skypen.component.WriteEditSrc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkyPenDataNormalByte implements Serializable {
	/**
	 * Fixed so Java serialization of this class stays compatible; changing it makes previously
	 * serialized instances fail to load with InvalidClassException.
	 */
	private static final long serialVersionUID = -841815992110316775L;

	/**
	 * Each value is the key at the start of a text line and a case label in
	 * saveTextData_1ToFileData, so values must stay unique and unchanged or stored text will be
	 * read into the wrong fields.
	 */
	private static final int NORMAL_DATA_mViewX = 1;
	private static final int NORMAL_DATA_mViewY = 2;
	private static final int NORMAL_DATA_mBackImgIdx = 3;
	private static final int NORMAL_DATA_mWriteHandPosBuffer = 4;
	private static final int NORMAL_DATA_mWriteEditSrc = 5;
	private static final int NORMAL_DATA_mPenDataByte = 6;
	private static final int NORMAL_DATA_mItemInfo = 7;
	private static final int NORMAL_DATA_mVideoInfo = 8;
	private static final int NORMAL_DATA_mRecordInfo = 9;
	private static final int NORMAL_DATA_mFavorite = 10;
	private static final int NORMAL_DATA_mAlarmSetting = 11;
	private static final int NORMAL_DATA_mAlarmTimeData = 12;
    private static final int NORMAL_DATA_mAlarmModeData = 13;
    private static final int NORMAL_DATA_mAlarmSetIndex = 14;
    private static final int NORMAL_DATA_mTemplateType = 15;
    private static final int NORMAL_DATA_mSavePoint = 16;
    private static final int NORMAL_DATA_mItemTag = 17;
    private static final int NORMAL_DATA_mDrawLayerViewState = 18;
    private static final int NORMAL_DATA_mCanvasSize = 19;
    private static final int NORMAL_DATA_mTemplateUserId = 20;
	
	private int mViewX;
	private int mViewY;
	/**
	 * Kept until setBackImgDat or a key-3 line in loaded text replaces it.
	 */
	private int mBackImgIdx = 13;
	private WriteEditSrc	mWriteEditSrc = new WriteEditSrc();
	/**
	 * One byte array per drawing layer, indexed by layer number; null after clearPenDat or
	 * clearAll until setPenDat(Bitmap) recreates it.
	 */
	private List<byte[]> mPenDataByte = new ArrayList<byte[]>();
	private List<AddItemInfoByte> mItemInfo = new ArrayList<AddItemInfoByte>();
	/**
	 * mSavePoint and mItemTag start null, so their sections are written to text only after a
	 * setter or a loaded text supplies them.
	 */
	private List<AddSavePointinfo> mSavePoint;
	private List<Integer> mItemTag;
	private List<AddRecordInfoByte> mRecordInfo = new ArrayList<AddRecordInfoByte>();
	/**
	 * Visibility flag per layer, matched to mPenDataByte by index; an index with no entry reads as
	 * visible.
	 */
	private List<Boolean> mDrawLayerViewState = new ArrayList<Boolean>();
	private AddVideoInfo mVideoInfo = new AddVideoInfo();
	private boolean mFavorite = false;
	private boolean mAlarmSetting = false;
	private long    mAlarmTimeData;
	private int     mAlarmModeData;
	private int     mAlarmSetIndex;
	private int     mTemplateType;
	private int     mTemplateUserId;
	/**
	 * Index 0 is width and 1 is height when set by setCanvasSize; loading text replaces the array
	 * with one of the stored length.
	 */
	private int[]   mCanvasSize = new int[2];
	
	public void setFavorite(boolean b) {
		mFavorite = b;
	}
	
	public boolean getFavorite() {
		return mFavorite;
	}
	
	public SkyPenDataNormalByte(){}
	
	/**
	 * When lib differs from the held list by equals, each old item is cleared and the old list
	 * emptied before the swap; passing an equal list skips that so its items survive. lib must not
	 * be null while a list is held, since lib.equals would then throw NullPointerException.
	 */
	public void setAddItemInfo(List<AddItemInfoByte> lib) {
		if(mItemInfo != null && !lib.equals(mItemInfo)) {
			for(int i=0 ; i<mItemInfo.size() ; i++) {
				AddItemInfoByte tmp = mItemInfo.get(i);
				tmp.clear();
			}
			mItemInfo.clear();
			mItemInfo = null;
		}
		mItemInfo = lib;
	}
	
	public List<AddItemInfoByte> getAddItemInfo() {
		return this.mItemInfo;
	}
	
	/**
	 * There is no equality check here, so passing the list already held empties it through clear()
	 * before it is stored again.
	 */
	public void setSavePoint(List<AddSavePointinfo> asp) {
	    if(null != mSavePoint) {
    	    mSavePoint.clear();
	    }
	    mSavePoint = null;
	    mSavePoint = asp;
	}
	
	public List<AddSavePointinfo> getSavePoin() {
	    return this.mSavePoint;
	}
	
    /**
     * Same replace rule as setSavePoint: the held list is cleared first, so passing it back leaves
     * it empty.
     */
    public void setItemTag(List<Integer> it) {
        if(null != mItemTag) {
            mItemTag.clear();
        }
        mItemTag = null;
        mItemTag = it;
    }
	
    public List<Integer> getItemTag() {
        return this.mItemTag;
    }
	
	/**
	 * Same rule as setAddItemInfo: the old video info is cleared only when avi is not equal to it,
	 * and avi must not be null while one is held.
	 */
	public void setAddVideoInfo(AddVideoInfo avi) {	
		if(mVideoInfo != null && !avi.equals(mVideoInfo)) {
			mVideoInfo.clear();
			mVideoInfo = null;
		}
		mVideoInfo = avi;
	}
	
	public AddVideoInfo getAddVideoInfo() {
		return this.mVideoInfo;
	}
	
	/**
	 * Each old record is cleared and the list emptied only when the new list is not equal to it.
	 */
	public void setAddRecordInfo(List<AddRecordInfoByte> addRecordInfo) {		
		if(mRecordInfo != null && !addRecordInfo.equals(mRecordInfo)) {
			for (int i = 0; i < mRecordInfo.size(); i++) {
				AddRecordInfoByte addInfo = mRecordInfo.get(i);
				addInfo.clear();
			}
			mRecordInfo.clear();
			mRecordInfo = null;
		}
		mRecordInfo = addRecordInfo;
	}
	
	public List<AddRecordInfoByte> getAddRecordInfo() {
		return mRecordInfo;
	}
	
	public void setLocationX(int x) {
		mViewX = x;
	}
	
	public void setLocationY(int y) {
		mViewY = y;
	}

	public int getLocationX() {
    	return mViewX;
	}
	
	public int getLocationY() {
    	return mViewY;
	}

	
	public void setBackImgDat(int idx) {
		this.mBackImgIdx = idx;
	}

	public int getBackImgIdx() {
		return mBackImgIdx;
	}
	
	/**
	 * Returns 0 once clearPenDat or clearAll has dropped the list.
	 */
	public int penArraySize() {
		if(mPenDataByte == null)
			return 0;
		
		return mPenDataByte.size();
	}

	/**
	 * Removing and then inserting at the same index replaces one layer while every other layer
	 * keeps its position. layerIndex must be from 0 to size-1 or remove throws
	 * IndexOutOfBoundsException. If the list was dropped, the bitmap is converted and then
	 * discarded.
	 */
	public void setPenDat(int layerIndex, Bitmap penDat) {
		byte[] tmpDat = Util.bitmap2Byte(penDat);
		
		if(mPenDataByte != null) {
			mPenDataByte.remove(layerIndex);
			mPenDataByte.add(layerIndex, tmpDat);
		}
	}
	
	/**
	 * Appends a new top layer whose index is the previous size, for example 2 when two layers
	 * exist.
	 */
	public void setPenDat(Bitmap penDat) {
		byte[] tmpDat = Util.bitmap2Byte(penDat);
		if(mPenDataByte == null) {
			mPenDataByte = new ArrayList<byte[]>();
		}
		mPenDataByte.add(tmpDat);
	}

	/**
	 * Returns null when the list is gone, the index is past the end or the stored entry is null; a
	 * negative index reaches get and throws.
	 */
	public Bitmap getPenDat(int layerIndex) {
		if(mPenDataByte != null && layerIndex < mPenDataByte.size() && mPenDataByte.get(layerIndex) != null) {
			return Util.byte2Bitmap(mPenDataByte.get(layerIndex));
		}
		
		return null;
	}	
	
	/**
	 * Appends one flag. Callers must add flags in layer order so the position of each flag matches
	 * its pen layer.
	 */
	public void setDrawLayerViewState(boolean state) {
	    if(null == mDrawLayerViewState) {
	        mDrawLayerViewState = new ArrayList<Boolean>();
	    }
	    
	    mDrawLayerViewState.add(state);
	}
	
	/**
	 * Defaults to true (visible) when no flag was stored for the layer.
	 */
	public boolean getDrawLayerViewState(int layerIndex) {
	    if(null != mDrawLayerViewState && layerIndex < mDrawLayerViewState.size()) {
	        return mDrawLayerViewState.get(layerIndex);
	    }
	    return true;
	}
	
	/**
	 * After this, setPenDat(int, Bitmap) does nothing and penArraySize returns 0 until
	 * setPenDat(Bitmap) or setDrawLayerViewState recreates the lists.
	 */
	public void clearPenDat() {
		if(mPenDataByte != null) {
			mPenDataByte.clear();
			mPenDataByte = null;
		}
		if(mDrawLayerViewState != null) {
		    mDrawLayerViewState.clear();
		    mDrawLayerViewState = null;
		}
	}

	/**
	 * Clears every element of the item and record lists before dropping the lists, then nulls
	 * every list and the video info. A later save writes only the scalar and canvas sections, and
	 * setOldData or loading item or record sections would need those lists again.
	 */
	public void clearAll() {
		if(mPenDataByte != null) {
			mPenDataByte.clear();
			mPenDataByte = null;
		}
		if(mDrawLayerViewState != null) {
		    mDrawLayerViewState.clear();
		    mDrawLayerViewState = null;
		}
		if(mItemInfo != null) {
			for(int i=0 ; i<mItemInfo.size() ; i++) {
				AddItemInfoByte tmp = mItemInfo.get(i);
				tmp.clear();
			}
			mItemInfo.clear();
			mItemInfo = null;
		}
		if(mSavePoint != null) {
		    mSavePoint.clear();
		    mSavePoint = null;
		}
		if(mItemTag != null) {
		    mItemTag.clear();
		    mItemTag = null;
		}
		if(mRecordInfo != null) {
			for (int i = 0; i < mRecordInfo.size(); i++) {
				AddRecordInfoByte addInfo = mRecordInfo.get(i);
				addInfo.clear();
			}
			mRecordInfo.clear();
			mRecordInfo = null;
		}
		if(mVideoInfo != null) {
			mVideoInfo.clear();
			mVideoInfo = null;
		}
	}
	
	/**
	 * Returns the held object itself, so changes made by the caller change this page.
	 */
	public WriteEditSrc getHandDat() {
		return mWriteEditSrc;
	}
	
    public void setAlarm(boolean alarm) {
        this.mAlarmSetting = alarm;
    }

    public boolean getAlarm() {
        return mAlarmSetting;
    }
	
    public long getAlarmTimeData() {
        return this.mAlarmTimeData;
    }
    
    public void setAlarmTimeData(long alarmTimeData) {
        this.mAlarmTimeData = alarmTimeData;
    }
	
    public int getAlarmModeData() {
        return this.mAlarmModeData;
    }
    
    public void setAlarmModeData(int alarmModeData) {
        this.mAlarmModeData = alarmModeData;
    }

    public int getAlarmSetIndex() {
        return this.mAlarmSetIndex;
    }

    public void setAlarmSetIndex(int alarmSetIndex) {
        mAlarmSetIndex = alarmSetIndex;
    }   
    
    public void setTemplateType(int type) {
        mTemplateType = type;
    }
    
    public int getTemplateType() {
        return mTemplateType;
    }
    
	public void setTemplateUserId(int id) {
		mTemplateUserId = id;
	}

	public int getTemplateUserId() {
		return mTemplateUserId;
	}

	/**
	 * Writes into the existing array, so the caller's width and height go to indexes 0 and 1.
	 */
	public void setCanvasSize(int width, int height) {
	    if(null != mCanvasSize) {
	        mCanvasSize[0] = width;
	        mCanvasSize[1] = height;
	    }
	}
	
	public int[] getCanvasSize() {
	    return mCanvasSize;
	}
	
	/**
	 * The scalars, the pen list, the WriteEditSrc and the video info are taken over by reference,
	 * so this page and data share those objects afterwards. Records and items are appended to the
	 * current lists, which must not be null (for example after clearAll). data.mItemInfo must also
	 * be non-null.
	 */
	public void setOldData(SkyPenDataNormal data) {
		this.mViewX = data.mViewX;
		this.mViewY = data.mViewY;
		this.mBackImgIdx = data.mBackImgIdx;
		this.mWriteEditSrc	= data.mWriteEditSrc;
		this.mPenDataByte = data.mPenDataByte;
		this.mVideoInfo = data.mVideoInfo;
		this.mFavorite = data.mFavorite;
        this.mAlarmSetting = data.mAlarmSetting;
        this.mAlarmTimeData = data.mAlarmTimeData;
        this.mAlarmModeData = data.mAlarmModeData;
        this.mAlarmSetIndex = data.mAlarmSetIndex;
        this.mTemplateType = data.mTemplateType;
        
		// A record is carried over only if the old one was marked as added; otherwise no record
		// entry is created.
		if(data.mRecordInfo != null && data.mRecordInfo.mRecordAdded) {
			AddRecordInfoByte addRecordInfo = new AddRecordInfoByte();
			addRecordInfo.mRecordPath = data.mRecordInfo.mRecordPath;
			addRecordInfo.mRecordState = data.mRecordInfo.mRecordState;
			addRecordInfo.mRecordTime = data.mRecordInfo.mRecordTime;
			addRecordInfo.mRecordX = data.mRecordInfo.mRecordX;
			addRecordInfo.mRecordY = data.mRecordInfo.mRecordY;
			mRecordInfo.add(addRecordInfo);
		}

		for (int i = 0; i < data.mItemInfo.size(); i++) {
			AddItemInfoByte addItem = new AddItemInfoByte();
			addItem.mType = data.mItemInfo.get(i).mType;
			addItem.mCurrX = data.mItemInfo.get(i).mCurrX;
			addItem.mCurrY = data.mItemInfo.get(i).mCurrY;
			addItem.mWidth = data.mItemInfo.get(i).mWidth;
			addItem.mHeight = data.mItemInfo.get(i).mHeight;
			addItem.mDegree = data.mItemInfo.get(i).mDegree;
			// Old tag 2 is kept as tag 2 with attribute 0; any other old tag moves into mItemAttr
			// and the tag becomes 0. For example, old tag 1 gives attr 1 and tag 0.
			if(data.mItemInfo.get(i).mItemTag==2) {
				addItem.mItemAttr = 0;
				addItem.mItemTag = 2;
			} else {
				addItem.mItemAttr = data.mItemInfo.get(i).mItemTag;
				addItem.mItemTag = 0;
			}
			addItem.mImagePath = data.mItemInfo.get(i).mImagePath;
			addItem.mLocation = data.mItemInfo.get(i).mLocation;
			addItem.mTrans = 0xfe;
			addItem.mFontInfo = new FontInfoByte();
			addItem.mTextString = data.mItemInfo.get(i).mTextString;
			addItem.mChecked = false;
			addItem.mDateInfo = 0;
			// Without old font info the item keeps a default FontInfoByte; otherwise style fields
			// are copied and the background values are fixed, with 0xff000000 being opaque black.
			if(data.mItemInfo.get(i).mFontInfo != null) {
				addItem.mFontInfo.mStyle = data.mItemInfo.get(i).mFontInfo.mStyle;
				addItem.mFontInfo.mSize = data.mItemInfo.get(i).mFontInfo.mSize;
				addItem.mFontInfo.mColor = data.mItemInfo.get(i).mFontInfo.mColor;
				addItem.mFontInfo.mColorType = data.mItemInfo.get(i).mFontInfo.mColorType;
				addItem.mFontInfo.mBold = data.mItemInfo.get(i).mFontInfo.mBold;
				addItem.mFontInfo.mItalic = data.mItemInfo.get(i).mFontInfo.mItalic;
				addItem.mFontInfo.mUnderline = data.mItemInfo.get(i).mFontInfo.mUnderline;
				addItem.mFontInfo.mTrans = 0xfe;
				addItem.mFontInfo.mBackFillColor = 0;
				addItem.mFontInfo.mBackLineSize = 0;
				addItem.mFontInfo.mBackLineColor = 0xff000000;
			
			}
			mItemInfo.add(addItem);
		}
	}

	/**
	 * path is used as a plain prefix, so it needs a trailing separator to place files inside a
	 * directory; for example, "/notes/p1/" gives "/notes/p1/pandata0.data". Sections are written
	 * only for non-null lists, and the scalar keys come after them.
	 */
	public String saveFileDataToTextData_1(String path) {	
		String text = "";
		// Each scalar line is "key value", for example "1 120" for a view X of 120.
		text += NORMAL_DATA_mViewX + " " + mViewX +"\n";
		text += NORMAL_DATA_mViewY + " " + mViewY +"\n";
		text += NORMAL_DATA_mBackImgIdx + " " + mBackImgIdx +"\n";

		// A count line is followed by one line per layer holding the file name relative to path;
		// the reader adds its dir argument back in front.
		if(mPenDataByte != null) {
			text += NORMAL_DATA_mPenDataByte + " " + mPenDataByte.size() +"\n";
			for(int i=0 ; i<mPenDataByte.size() ; i++) {
				// Each layer goes to its own file. A write failure stops the save with an
				// unchecked exception.
				String newPath = path + "pandata" + i + ".data";
				File file = new File(newPath);
				FileOutputStream fos = null;
				try {
					if(!file.exists())
						file.createNewFile();
					fos = new FileOutputStream(file);
					fos.write(mPenDataByte.get(i));
					fos.flush();
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				} finally {
					if(fos != null) {
						try { fos.close(); }
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				// Written only after the file write succeeded, because a failure has already left
				// the method.
				text += "pandata"+i+".data"+"\n";
			}
		}
		
		if(mItemInfo != null) {
			// Each item's text sits between two lines reading "I". The reader stops at the first
			// such line, so item text must never contain a line that is exactly "I".
			text += NORMAL_DATA_mItemInfo + " " + mItemInfo.size() +"\n";
			for(int i=0 ; i<mItemInfo.size() ; i++) {
				AddItemInfoByte tmpItem = mItemInfo.get(i);
				String openTag = "I\n";
				String closeTag = "I\n";
				text += openTag;
				text += tmpItem.saveFileDataToTextData_1();
				text += closeTag;
			}
		}
		
		if(mItemTag != null) {
			text += NORMAL_DATA_mItemTag + " " + mItemTag.size() +"\n";
			for(int i=0 ; i<mItemTag.size() ; i++) {
				text += String.valueOf(mItemTag.get(i)) +"\n";
			}
		}
		
		if(mSavePoint != null) {
			text += NORMAL_DATA_mSavePoint + " " + mSavePoint.size() +"\n";
			// Saved with Java serialization. Unlike pen layers, the line written after the count
			// is the full path, and the reader opens it as is.
			String newPath =path + "savePoint.data";
			File file = new File(newPath);
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try {
				if(!file.exists())
					file.createNewFile();
				fos = new FileOutputStream(file);
				oos = new ObjectOutputStream(fos);
				oos.writeObject(mSavePoint);
				oos.flush();
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				try {
					if(fos != null)
						fos.close();
					if(oos != null)
						oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			text += newPath + "\n";
		}
		
		if(mVideoInfo != null) {
			// The count is always 1 here; the reader ignores it and reads one V-delimited block.
			text += NORMAL_DATA_mVideoInfo + " " + 1 +"\n";
			String openTag = "V\n";
			String closeTag = "V\n";
			text += openTag;
			text += mVideoInfo.saveFileDataToTextData_1(path);
			text += closeTag;
		}
		
		if(mRecordInfo != null) {
			text += NORMAL_DATA_mRecordInfo + " " + mRecordInfo.size() +"\n";
			for(int i=0 ; i<mRecordInfo.size() ; i++) {
				AddRecordInfoByte tmpItem = mRecordInfo.get(i);
				String openTag = "R\n";
				String closeTag = "R\n";
				text += openTag;
				text += tmpItem.saveFileDataToTextData_1();
				text += closeTag;
			}
		}
		
		if(mDrawLayerViewState != null) {
		    // One "true" or "false" line follows per layer, in layer order.
		    text += NORMAL_DATA_mDrawLayerViewState + " " + mDrawLayerViewState.size() + "\n";
		    for(int i = 0; i< mDrawLayerViewState.size(); i++) {
                text += String.valueOf(mDrawLayerViewState.get(i)) + "\n";
		    }
		}
		
		// Written even at default values, so a load always sets them.
		text += NORMAL_DATA_mFavorite + " " + mFavorite +"\n";
		
        text += NORMAL_DATA_mAlarmSetting + " " + mAlarmSetting + "\n";
        
        text += NORMAL_DATA_mAlarmTimeData + " " + mAlarmTimeData + "\n";
        
        text += NORMAL_DATA_mAlarmModeData + " " + mAlarmModeData + "\n";
        
        text += NORMAL_DATA_mAlarmSetIndex + " " + mAlarmSetIndex + "\n";
        
        text += NORMAL_DATA_mTemplateType + " " + mTemplateType + "\n";
        
        if(mCanvasSize != null) {
            // The length comes first so the reader knows how many value lines follow, for example
            // "19 2" then "800" then "600".
            text += NORMAL_DATA_mCanvasSize + " " + mCanvasSize.length +"\n";
            for(int i=0 ; i<mCanvasSize.length ; i++) {
                text += Integer.toString(mCanvasSize[i]) + "\n";
            }
        }
        
        text += NORMAL_DATA_mTemplateUserId + " " + mTemplateUserId + "\n";
		
		return text;
	}
	
	/**
	 * Parses the text made by saveFileDataToTextData_1. Cases that own nested lines advance i
	 * themselves, so the outer loop resumes after them. Pen layers, items and records are appended
	 * to the current lists, so this should run on a fresh instance whose lists are non-null. A
	 * truncated block runs i past the end and throws ArrayIndexOutOfBoundsException. Keys with no
	 * case are ignored.
	 */
	public void saveTextData_1ToFileData(String dir, String text) {
		String temp[];
		temp = text.split("\n");
		for(int i=0; i<temp.length; i++) {
			String str = temp[i];
			String spSpace[] = str.split(" ");
			int irow = 0;
			try {
				// A first token that is not an integer ends parsing and leaves earlier fields set.
				// Empty text splits into one empty line, whose parse fails, so nothing is loaded.
				irow = Integer.parseInt(spSpace[0]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}
			
			// The variables declared inside cases share the scope of the whole switch, which is
			// why later cases reuse tmp and textArray.
			switch(irow) {
			case NORMAL_DATA_mViewX:
				mViewX = Integer.parseInt(spSpace[1]);
				break;
			case NORMAL_DATA_mViewY:
				mViewY = Integer.parseInt(spSpace[1]);
				break;
			case NORMAL_DATA_mBackImgIdx:
				mBackImgIdx = Integer.parseInt(spSpace[1]);
				break;
			case NORMAL_DATA_mWriteEditSrc:
				// the W-delimited block is skipped without being read
				String tmp;
				// Consumes the lines from an opening "W" line through the next "W" line without
				// storing them.
				i++;
				tmp = temp[i];
				if(tmp.equals("W")) {
					boolean closeTag = false;
					do {
						i++;
						tmp = temp[i];
						if(tmp.equals("W"))
							closeTag = true;
					} while(!closeTag);
				}
				break;
			case NORMAL_DATA_mPenDataByte:
				// Each listed file is read whole and appended as the next layer. A missing file or
				// an empty one leaves tmpDat null, so that layer is skipped and later layers move
				// down one index.
				int arraySize = Integer.parseInt(spSpace[1]);
				for(int j=0 ; j<arraySize ; j++) {
					i++;
					tmp = temp[i];

					byte[] tmpDat = null;
					int readSize = 0;
					File defaultlist = new File(dir+tmp);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(defaultlist);
						int len = fis.available();
						if(len != 0) {
							tmpDat = new byte[len];
							readSize = fis.read(tmpDat);
							bos.write(tmpDat, 0, len);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if(fis != null)	fis.close();
							if(bos != null)	bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// readSize of -1 means end of stream, and such data is not stored.
					if(tmpDat != null) {
						if(readSize != -1) {
							mPenDataByte.add(tmpDat);
						}
					}
				}
				break;
			case NORMAL_DATA_mItemInfo:
				// Lines between two "I" markers are collected and passed to a new AddItemInfoByte.
				// If the line after the count is not "I", that slot uses one line and adds no
				// item.
				int size = Integer.parseInt(spSpace[1]);
				for(int j=0 ; j<size ; j++) {
					boolean closeTag = false;
					i++;
					tmp = temp[i];
					List<String> textArray = new ArrayList<String>();
					if(tmp.equals("I")) {
						do {
							i++;
							tmp = temp[i];
							if(tmp.equals("I")) {
								closeTag = true;
							} else {
								textArray.add(tmp);
							}
						} while(!closeTag);
						if(closeTag) {
							AddItemInfoByte addItem = new AddItemInfoByte();
							if(addItem != null) {
								addItem.saveTextData_1ToFileData(textArray.toArray());
								mItemInfo.add(addItem);
								textArray.clear();
							}
						}
					}
				}
				break;
			case NORMAL_DATA_mItemTag:
                int tagSize = Integer.parseInt(spSpace[1]);
                // Replaces any earlier tag list. Each line was already split on newlines, so the
                // extra split returns the line unchanged.
                mItemTag = new ArrayList<Integer>();
                for(int j=0 ; j<tagSize ; j++) {
                    i++;
                    int tagInfo = 0;
                    tmp = temp[i];
                    String realTmp = tmp.split("\n")[0];
                    tagInfo = Integer.parseInt(realTmp);
                    mItemTag.add(tagInfo);
                }
                break;
			case NORMAL_DATA_mSavePoint:
                i++;
                tmp = temp[i];
                FileInputStream fis = null;
                ObjectInputStream os = null;
                try {
                    // The line holds the full path written by the saver, so dir is not prepended.
                    fis = new FileInputStream(tmp);
                    // Any failure, including a rejected class, is logged and leaves mSavePoint at
                    // its previous value.
                    os = openSavePointStream(fis);
                    mSavePoint = (List<AddSavePointinfo>)os.readObject();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if(fis != null) {
                            fis.close();
                        }
                        if(os != null) {
                            os.close();
                        }
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                break;
			case NORMAL_DATA_mVideoInfo:
				boolean closeTag = false;
				i++;
				tmp = temp[i];
				List<String> textArray = new ArrayList<String>();
				if(tmp.equals("V")) {
					do {
						i++;
						tmp = temp[i];
						if(tmp.equals("V")) {
							closeTag = true;
						} else {
							textArray.add(tmp);
						}
					} while(!closeTag);
					if(closeTag) {
						// Fills the existing video info rather than creating one; dir is passed so
						// it can locate its own files.
						mVideoInfo.saveTextData_1ToFileData(dir, textArray.toArray());
						textArray.clear();
					}
				}
				break;
			case NORMAL_DATA_mRecordInfo:
				int recordSize = Integer.parseInt(spSpace[1]);
				for(int j=0 ; j<recordSize ; j++) {
					boolean recordCloseTag = false;
					i++;
					tmp = temp[i];
					textArray = new ArrayList<String>();
					if(tmp.equals("R")) {
						do {
							i++;
							tmp = temp[i];
							if(tmp.equals("R")) {
								recordCloseTag = true;
							} else {
								textArray.add(tmp);
							}
						} while(!recordCloseTag);
						if(recordCloseTag) {
							AddRecordInfoByte addItem = new AddRecordInfoByte();
							if(addItem != null) {
								addItem.saveTextData_1ToFileData(textArray.toArray());
								mRecordInfo.add(addItem);
								textArray.clear();
							}
						}
					}
				}
				break;
			case NORMAL_DATA_mDrawLayerViewState:
			    int drawLayerViewSize = Integer.parseInt(spSpace[1]);
			    // Replaces the list with exactly the stored number of flags.
			    mDrawLayerViewState = new ArrayList<Boolean>();
			    for(int j=0 ; j<drawLayerViewSize ; j++) {
			        i++;
			        boolean drawLayerViewState = false;
			        tmp = temp[i];
			        String realTmp = tmp.split("\n")[0];
			        drawLayerViewState = Boolean.parseBoolean(realTmp);
			        mDrawLayerViewState.add(drawLayerViewState);
			    }
                break;
			case NORMAL_DATA_mFavorite:
			    mFavorite = Boolean.parseBoolean(spSpace[1]);
				break;
			case NORMAL_DATA_mAlarmSetting:
			    mAlarmSetting = Boolean.parseBoolean(spSpace[1]);
                break;
			case NORMAL_DATA_mAlarmTimeData:
			    mAlarmTimeData = Long.parseLong(spSpace[1]);
                break;
			case NORMAL_DATA_mAlarmModeData:
                mAlarmModeData = Integer.parseInt(spSpace[1]);
                break;
			case NORMAL_DATA_mAlarmSetIndex:
                mAlarmSetIndex = Integer.parseInt(spSpace[1]);
                break;
			case NORMAL_DATA_mTemplateType:
                mTemplateType = Integer.parseInt(spSpace[1]);
                break;
			case NORMAL_DATA_mCanvasSize:
                int canvasSize = Integer.parseInt(spSpace[1]);
                // Allocates the stored count, which is 2 for text written by this class.
                mCanvasSize = new int[canvasSize];
                for(int j=0 ; j<canvasSize ; j++) {
                    i++;
                    tmp = temp[i];
                    mCanvasSize[j] = Integer.parseInt(tmp);
                }
                break;
			case NORMAL_DATA_mTemplateUserId:
				// This is the final case, so no break is needed.
				mTemplateUserId = Integer.parseInt(spSpace[1]);
			}
			
		}
	}

	/**
	 * Before any class in the stream is loaded, its descriptor name must pass isSavePointClass;
	 * otherwise reading stops with InvalidClassException. Dynamic proxy descriptors are always
	 * refused.
	 */
	private static ObjectInputStream openSavePointStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if(!isSavePointClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in save point data");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy classes are not expected in save point data");
			}
		};
	}

	/**
	 * Decides from a JVM class name alone. It accepts primitive arrays, classes under the package
	 * prefix of AddSavePointinfo, and classes directly in java.lang or java.util, including array
	 * forms of these.
	 */
	private static boolean isSavePointClass(String name) {
		String type = name;
		// Strips array dimensions, for example "[[I" to "I" and "[Ljava.util.ArrayList;" to
		// "Ljava.util.ArrayList;".
		while(type.startsWith("[")) {
			type = type.substring(1);
		}
		// A single remaining character is a primitive type code, so "[I" (int[]) is accepted.
		if(type.length() == 1) {
			return true;
		}
		// Unwraps the element form of object arrays, turning "Ljava.util.ArrayList;" into
		// "java.util.ArrayList".
		if(type.startsWith("L") && type.endsWith(";")) {
			type = type.substring(1, type.length() - 1);
		}
		// Yields "com.almero.app.skypen.component." including the trailing dot, so this package
		// and its subpackages match.
		String own = AddSavePointinfo.class.getName();
		String ownPackage = own.substring(0, own.lastIndexOf('.') + 1);
		if(type.startsWith(ownPackage)) {
			return true;
		}
		// Allows only classes directly in java.lang, such as "java.lang.Integer"; a name like
		// "java.lang.reflect.Proxy" has a further dot and fails.
		if(type.startsWith("java.lang.") && type.indexOf('.', "java.lang.".length()) < 0) {
			return true;
		}
		// The same rule for java.util: "java.util.ArrayList" passes, while
		// "java.util.concurrent.ConcurrentHashMap" is rejected.
		return type.startsWith("java.util.") && type.indexOf('.', "java.util.".length()) < 0;
	}

}
