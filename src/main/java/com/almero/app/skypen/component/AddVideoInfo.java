/*
 * Holds one video entry's path, name, thumbnail bytes, duration, size, position, tag and added
 * flag, and converts them to and from a line-based text form. Path and name are written as a code
 * line followed by the value on its own line; numbers as code, space, value. The thumbnail bytes
 * go to a separate file in the given directory and only that file's path enters the text, so
 * reading back needs that file still present.
 */
package com.almero.app.skypen.component;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class AddVideoInfo implements Serializable {
    
	public boolean mVideoAdded = false;
	private static final long serialVersionUID = 6361463297252350723L;
	/**
	 * Codes lead each written line and pick the reader's case, so writer and reader must use the
	 * same numbers.
	 */
	private static final int VIDEO_INFO_mVideoPath		= 1;
	private static final int VIDEO_INFO_mVideoName 	= 2;
	private static final int VIDEO_INFO_mThumbByte 	= 3;
	private static final int VIDEO_INFO_mDuration		= 4;
	private static final int VIDEO_INFO_mSize			= 5;
	private static final int VIDEO_INFO_mCurrX		= 6;
	private static final int VIDEO_INFO_mCurrY		= 7;
	private static final int VIDEO_INFO_mWidth		= 8;
	private static final int VIDEO_INFO_mHeight		= 9;
	private static final int VIDEO_INFO_mTag			= 10;
	private static final int VIDEO_INFO_mVideoAdded	= 11;

	// 동영상 재생
	public String mVideoName;
	public String mVideoPath;
	public byte[] mThumbByte;
	public int mDuration;
	public long mSize;
	public int mCurrX;
	public int mCurrY;
	public int mWidth;
	public int mHeight;
	public int mTag;
    
    public AddVideoInfo() {

    }
    
    /**
     * Releases path, name and thumbnail bytes; numeric fields and mVideoAdded keep their values.
     */
    public void clear() {
    	mVideoPath = null;
    	mVideoName = null;
    	mThumbByte = null;
    }
    
    public String saveFileDataToTextData_1(String filePath) {
    	String outStr = "";
    	
    	if (mVideoPath != null) {
    		// The value sits on its own line, so spaces in the path or name are kept without
    		// splitting.
    		outStr += VIDEO_INFO_mVideoPath + "\n" + mVideoPath + "\n";
    	}
    	if (mVideoName != null) {
    		outStr += VIDEO_INFO_mVideoName + "\n" + mVideoName + "\n";
    	}
    	if (mThumbByte != null) {
    		// The file name is fixed, so each call with the same filePath overwrites the earlier
    		// thumbnail. A write failure stops the save with an unchecked exception.
    		outStr += VIDEO_INFO_mThumbByte + " " + "1" + "\n";
    	
    		// filePath is joined directly, so it must end with a separator: "dir/" gives
    		// "dir/AddVideoInfo.data", while "dir" gives "dirAddVideoInfo.data".
    		String pathName = filePath + "AddVideoInfo.data";
    		
    		File file = new File(pathName);
    		FileOutputStream fos = null;
    		
    		try {
    			// FileOutputStream replaces any earlier content of the file.
    			if (!file.exists()) {
    				file.createNewFile();
    			}
    			fos = new FileOutputStream(file);
    			
    			fos.write(mThumbByte);
    			fos.flush();
    		} catch (Exception e) {
    			e.printStackTrace();
    			throw new RuntimeException(e);
    		} finally {
    			try {
    				if (fos != null) {
    					fos.close();
    				}
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		// The full pathName is written so the reader can open the file without knowing the
    		// directory.
    		outStr += pathName + "\n";
    	}
    	outStr += VIDEO_INFO_mDuration + " " + mDuration + "\n";
    	outStr += VIDEO_INFO_mSize + " " + mSize + "\n";
    	outStr += VIDEO_INFO_mCurrX + " " + mCurrX + "\n";
    	outStr += VIDEO_INFO_mCurrY + " " + mCurrY + "\n";
    	outStr += VIDEO_INFO_mWidth + " " + mWidth + "\n";
    	outStr += VIDEO_INFO_mHeight + " " + mHeight + "\n";
    	outStr += VIDEO_INFO_mTag + " " + mTag + "\n";
    	outStr += VIDEO_INFO_mVideoAdded + " " + mVideoAdded + "\n";
    	
    	return outStr;
    }
    
    /**
     * Each line's first token selects the field; the path, name and thumbnail cases consume the
     * next line as their value by advancing index.
     */
    public void saveTextData_1ToFileData(String filePath, Object[] dataArray) {
    	int type;
    	String line;
    	String[] tempData;
    	String pathName;
    	
    	File file = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	
    	for (int index = 0; index < dataArray.length; ++index) {
    		line = (String) dataArray[index];
    		tempData = line.split(" ");
    		type = Integer.parseInt(tempData[0]);
    		
    		switch (type) {
    		case VIDEO_INFO_mVideoPath: 
    			line = (String) dataArray[++index];
    			mVideoPath = line; 
    			break;
    		case VIDEO_INFO_mVideoName: 
    			line = (String) dataArray[++index];
    			mVideoName = line; 
    			break;
    		case VIDEO_INFO_mThumbByte:     			
    			// This line holds the thumbnail file path written by saveFileDataToTextData_1.
    			line = (String) dataArray[++index];
        		pathName = line;
        		file = new File(pathName);
	    		try {
	    			fis = new FileInputStream(file);
	    			// available() gives the byte count to allocate; a size of zero leaves
	    			// mThumbByte as it was, and a missing file is caught, printed, and loading
	    			// continues with the next line.
	    			int size = fis.available();
	    			int k = 0;
	    			if (size != 0) {
	    				mThumbByte = new byte[size];
	    				k = fis.read(mThumbByte);
	    				if (k > 0) {
	    					bos.write(mThumbByte, 0, size);
	    				}
	    			}
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		} finally {
	    			try {
	    				if (fis != null) {
	    					fis.close();
		    			}
		    			if (bos != null) {
		    				bos.close();
		    			}
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    		
    			break;
    		case VIDEO_INFO_mDuration: 
    			mDuration = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mSize: 
    			mSize = Long.parseLong(tempData[1]); 
    			break;
    		case VIDEO_INFO_mCurrX: 
    			mCurrX = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mCurrY: 
    			mCurrY = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mWidth: 
    			mWidth = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mHeight: 
    			mHeight = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mTag: 
    			mTag = Integer.parseInt(tempData[1]); 
    			break;
    		case VIDEO_INFO_mVideoAdded: 
    			// parseBoolean gives true only for "true" in any letter case; anything else gives
    			// false.
    			mVideoAdded = Boolean.parseBoolean(tempData[1]); 
    			break;
    		}
    	}
    }
}
