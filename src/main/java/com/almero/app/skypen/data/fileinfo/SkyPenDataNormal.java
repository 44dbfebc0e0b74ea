/*
 * Serializable record of one memo page: view offset, background index, pen strokes as byte arrays,
 * added items, handwriting state, alarm time, mode and flags, template type, favorite flag, and
 * video and recording attachments.
 */
package com.almero.app.skypen.data.fileinfo;

import com.almero.app.skypen.component.AddItemInfo;
import com.almero.app.skypen.component.AddRecordInfo;
import com.almero.app.skypen.component.AddVideoInfo;
import com.almero.app.skypen.component.WriteEditSrc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkyPenDataNormal implements Serializable{

	private static final long serialVersionUID = -841815992110316775L;

	public int mViewX;
	public int mViewY;
	
	public int mBackImgIdx;
	
	public List<byte []> 		mPenDataByte;
	public List<AddItemInfo> 	mItemInfo;
	public WriteEditSrc 		mWriteEditSrc;
	public String 				mWriteHandPosBuffer;
	
	public long mAlarmTimeData;
	public int mAlarmModeData;
	public int mTemplateType;
	public boolean mFavorite;
	public boolean mAlarmSetting;
	public int		mAlarmSetIndex;
	public AddVideoInfo  mVideoInfo;
	public AddRecordInfo mRecordInfo;
	
	/**
	 * Leaves every list and attachment object non-null and the alarm and favorite flags false; all
	 * numeric fields start at 0.
	 */
	public SkyPenDataNormal() {
		mBackImgIdx = 0;
		mWriteHandPosBuffer = "";
		mWriteEditSrc = new WriteEditSrc();
		mPenDataByte = new ArrayList<byte[]>();
		mItemInfo = new ArrayList<AddItemInfo>();
		mVideoInfo = new AddVideoInfo();
		mRecordInfo = new AddRecordInfo();
		mFavorite = false;
		mAlarmSetting = false;
		
	}

}
