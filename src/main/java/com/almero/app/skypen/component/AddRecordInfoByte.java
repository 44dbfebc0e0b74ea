/*
 * Converts one recording's path, time, state and position to and from lines of the form code,
 * space, value. The writer omits null path and time, and the reader sets fields only from the
 * lines present, so a missing line leaves that field unchanged.
 */
package com.almero.app.skypen.component;

import java.io.Serializable;

public class AddRecordInfoByte implements Serializable {
    
	private static final int RECORD_INFO_mRecordPath	= 1;
	private static final int RECORD_INFO_mRecordTime	= 2;	
	private static final int RECORD_INFO_mRecordState	= 3;
	private static final int RECORD_INFO_mRecordX		= 4;
	private static final int RECORD_INFO_mRecordY		= 5;
	    
    private static final long serialVersionUID = -2702908932619342855L;
    
    public String mRecordPath;
    public String mRecordTime;
    public int mRecordState;
    public float mRecordX;
    public float mRecordY;

    
    public AddRecordInfoByte() {

    }
    
    /**
     * Releases only the two strings; state and coordinates keep their values.
     */
    public void clear() {
    	mRecordPath = null;
    	mRecordTime = null;
    }
    
    public String saveFileDataToTextData_1() {
    	String outStr = "";
    	
    	// A null path or time writes no line, so after reading those fields keep whatever the
    	// object already held.
    	if (mRecordPath != null) {
    		outStr += RECORD_INFO_mRecordPath + " " + mRecordPath + "\n";
    	}
    	if (mRecordTime != null) {
    		outStr += RECORD_INFO_mRecordTime + " " + mRecordTime + "\n";
    	}
    	outStr += RECORD_INFO_mRecordState + " " + mRecordState + "\n";
    	// Coordinates are floats, so 12 is written as "4 12.0" and parsed back with
    	// Float.parseFloat.
    	outStr += RECORD_INFO_mRecordX + " " + mRecordX + "\n";
    	outStr += RECORD_INFO_mRecordY + " " + mRecordY + "\n";
    	
    	return outStr;
    }
    
    public void saveTextData_1ToFileData(Object[] dataArray) {
    	int type;
    	String line;
    	String[] tempData;
    	
    	for (int index = 0; index < dataArray.length; ++index) {
    		line = (String) dataArray[index];
    		tempData = line.split(" ");
    		type = Integer.parseInt(tempData[0]);
    		
    		switch (type) {
    		// Path and time take everything after the first space so values with spaces survive;
    		// "1 " splits to one token and leaves the field unchanged.
    		case RECORD_INFO_mRecordPath	: if(tempData.length > 1){ mRecordPath = line.substring(line.indexOf(' ') + 1);} break;
    		case RECORD_INFO_mRecordTime: if(tempData.length > 1){ mRecordTime = line.substring(line.indexOf(' ') + 1);} break;
    		// A non-numeric first token throws NumberFormatException; codes without a case are
    		// ignored.
    		case RECORD_INFO_mRecordState: mRecordState = Integer.parseInt(tempData[1]); break;
    		case RECORD_INFO_mRecordX	: mRecordX = Float.parseFloat(tempData[1]); break;
    		case RECORD_INFO_mRecordY	: mRecordY = Float.parseFloat(tempData[1]); break;
    		}
    	}
    }
}
