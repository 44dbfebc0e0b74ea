/*
 * Serializable holder for one recording's file path, time text, state, integer position and an
 * added flag that starts false.
 */
package com.almero.app.skypen.component;

import java.io.Serializable;

public class AddRecordInfo implements Serializable {
    
    public String mRecordPath;
    private static final long serialVersionUID = -2079241343388098673L;
    public String mRecordTime;
    public int mRecordState;
    public int mRecordX;
    public int mRecordY;
    public boolean mRecordAdded = false;
    
    public AddRecordInfo() {

    }
    
}
