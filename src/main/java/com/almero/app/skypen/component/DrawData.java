/*
 * One stroke's points with its brush, stroke, color and transparency values, kindTrans defaulting
 * to 254, plus undo file name, shape path and fill bitmap.
 */
package com.almero.app.skypen.component;

import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class DrawData {
	public List<DrawDataPoint> pos = new ArrayList<DrawDataPoint>();
	public int kindBrush	= 0;
	public float kindStoke	= 0;
	public int kindColor	= 0;
	public int kindTrans	= 254;
	
	public String mUndoFile;
	
	public Path mShape;
	public Bitmap mFillBitmap;
}
