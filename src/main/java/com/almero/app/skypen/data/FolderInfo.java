/*
 * Plain mutable holder pairing a count, starting at 0, with a directory string, starting null.
 */
package com.almero.app.skypen.data;

public class FolderInfo {
	
	public int mCount;
	
	public String mDir;
	
	public FolderInfo() {
		mCount = 0;
		mDir = null;
	}

}
