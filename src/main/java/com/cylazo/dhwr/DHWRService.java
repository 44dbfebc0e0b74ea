/*
 * Wraps the static DHWR recognizer for one caller. Points and stroke ends go into mInk, and
 * recognize and gestureRecognize pass that ink to DHWR.Recognize and flatten the result into one
 * string. mSetting collects languages, character set and writing area through setMode and
 * setWritingArea, and reaches the engine only when setAttribute or gestureRecognize passes it to
 * DHWR.SetAttribute, so setMode must run before setAttribute can succeed. beforeInk copies every
 * point mInk accepts but survives clearInk until the next point, which lets recognizeBeforeInk
 * still read the last cleared ink.
 */
package com.cylazo.dhwr;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;

public class DHWRService {
	
    private static final String TAG = "DhwrService";
    private static final boolean DEBUG = false;
    
	/**
	 * Live ink that clearInk empties; every recognition path except recognizeBeforeInk reads this
	 * one.
	 */
	private DHWR.Ink mInk = new DHWR.Ink();
	/* Copy of the ink, cleared only when new points arrive after clearInk */
	private DHWR.Ink beforeInk = new DHWR.Ink();
	private DHWR.Setting mSetting = new DHWR.Setting();
	
	// Flag to clear beforeInk
	private boolean resetInk = false;
	
	// Separate recognized lines with newlines instead of spaces
	private boolean mConvetText;

	public DHWRService(boolean converText)
	{
		mConvetText = converText;
		create();
	}
	
	public void create() 
	{
		byte[] license = new byte[8];
		license[0] = 0;

		DHWR.SetExternalResourcePath("/system/usr/hdic".toCharArray());
		DHWR.SetExternalLibraryPath("/system/lib/".toCharArray());

		// Create sits between two identical pairs of path calls, so a path change must be made in
		// both places.
		DHWR.Create();

		DHWR.SetExternalResourcePath("/system/usr/hdic".toCharArray());
		DHWR.SetExternalLibraryPath("/system/lib/".toCharArray());
		
		if(DEBUG) Log.i(TAG, "create");
	}

	public void close() 
	{
		DHWR.Close();
		
		if(DEBUG) Log.i(TAG, "close");
	}
	
	public void clearInk()
	{
		mInk.Clear();
		
		/* beforeInk is not cleared here; it is cleared on the next addPoint */
        resetInk = true;
		
		if(DEBUG) Log.i(TAG, "clearInk");
	}
	
	public void addPoint(short x, short y)
	{
		if(DEBUG) Log.i(TAG, "addPoint -> x : " + x + " y : " + y);

		// This is the deferred reset: after clearInk, beforeInk keeps the old strokes until this
		// first new point, so recognizeBeforeInk called in between still sees them.
		if (resetInk)
		{
			/* Clear Before Ink */
			beforeInk.Clear();
			resetInk = false;
		}
		
		// Only points that mInk accepts reach beforeInk, and endStroke gates the same way, which
		// keeps the two inks in step.
		if(mInk.AddPoint(x, y))
		{
			/* Add Point to Before Ink */
			beforeInk.AddPoint(x, y);
		}
	}
	
	public void endStroke()
	{
		if(mInk.EndStroke())
		{
			beforeInk.EndStroke();
		}
	}
	
	public void SetType(int type)
	{
		if(DEBUG) Log.i(TAG, "setType -> type : " + type);
		
		mInk.SetType(type);
	}
	
	public void SetEraseThick(int width)
	{
		if(DEBUG) Log.i(TAG, "setEraseThick -> width : " + width);
		
		mInk.SetEraseThick(width);
	}
		
	public void setMode(ArrayList<Language> modes)
	{
		if(DEBUG) Log.i(TAG, "setMode");
		
		// Each call starts from an empty language list and character set, so it replaces the
		// earlier selection; with an empty list no language is added and setAttribute then returns
		// false.
		mSetting.ClearLanguage();
		mSetting.SetUserCharSet("".toCharArray());
		
		boolean symbolFlag = false;
		
		// An exact, case-sensitive text match on "Symbol" in any entry selects the longer
		// character set.
		for(int i = 0; i < modes.size(); i++)
		{
			if(modes.get(i).text.equals("Symbol"))
			{
				symbolFlag = true;
			}
		}
				
		if(symbolFlag == false)
		{
			String SYMBOL = "?!^+-*/\'=.#@>";

			mSetting.SetUserCharSet(SYMBOL.toCharArray());
		}
		else
		{
			String SYMBOL = "!#$%&()*+,-./:;<=>?@[]^_`|\'\'~{}";

			mSetting.SetUserCharSet(SYMBOL.toCharArray());
		}
		
		for(int i = 0; i < modes.size(); i++)
		{
            // Every language gets auto-space and multi-line on top of its own flags, and OR keeps
            // a flag that is already set.
            mSetting.AddLanguage(modes.get(i).lang,
                    modes.get(i).type|DHWR.DTYPE_AUTO_SPACE|DHWR.DTYPE_MULTI_LINE);
		}
	}

	public Boolean setAttribute(int type)
	{
		Boolean result;
		
		if(DEBUG) Log.i(TAG, "setAttribute");

		// Without a language, DHWR.SetAttribute is skipped entirely.
		if(mSetting.GetLanguageSize() == 0) {
			result = false;
		} else {
            // Ten matches the most candidate rows that recognize reads.
            int sizeCand = 10;
	
			mSetting.SetMode(type);
			mSetting.SetCandidateSize(sizeCand);
			mSetting.SetContinuity(true);
	
			DHWR.SetAttribute(mSetting);
			
			result = true;
		}
		
		return result;
	}
	
	
	// Recognizes the current ink as a single gesture
    public String gestureRecognize() {
        String output = "";
        byte data = 0;
        DHWR.Setting gestureSetting = new DHWR.Setting();
        gestureSetting.SetMode(0);
        gestureSetting.SetCandidateSize(1);
        gestureSetting.SetContinuity(true);
        gestureSetting.AddLanguage(128, DHWR.DTYPE_NONE);
        // This passes gestureSetting to the static DHWR.SetAttribute and reapplies mSetting
        // afterward when it holds languages.
        DHWR.SetAttribute(gestureSetting);
        DHWR.Result result = new DHWR.Result();
        // The check sees only the low 16 bits of the returned code, and zero means success.
        short resultLowByte = (short)DHWR.Recognize(mInk, result);
        if (mSetting.GetLanguageSize() != 0) DHWR.SetAttribute(mSetting);
        if (resultLowByte == 0)
        {
            // The gesture is the first character of the top candidate in the first block of the
            // first line, narrowed to a byte.
            data = (byte) result.get(0).get(0).candidates.get(0).charAt(0);
            output = convertGesture(data);
            if (DEBUG) Log.i(TAG, "gestureRecognize : " + output);
        }
        return output;
    }
	
	public String convertGesture(byte gesture)
	{
		// Unlisted codes give an empty string, the same value gestureRecognize returns on failure.
		String text = "";
		
		if(gesture == 0x20)	// Space
		{
			text = "Gesture Space";
		}
		else if(gesture == 0x08)	// BackSpace
		{
			text = "Gesture BackSpace";
		}
		else if(gesture == 0x0c)	// Delete
		{
			text = "Gesture Delete";
		}
		else if(gesture == 0x0d)	// Return
		{
			text = "Gesture Return";
		}
		else if(gesture == 0x03)
		{
			text = "Gesture GReturn";
		}
		else if(gesture == 0x10)	// Shift
		{
			text = "Gesture Shift";
		}
		else if(gesture == 0x02)
		{
			text = "Gesture Merge";
		}
		else if(gesture == 0x05)
		{
			text = "Gesture Away";
		}
		
		return text;
	}

	public String recognize()
	{
		String output = "";
		boolean is_exit = false;
		
		if(DEBUG) Log.i(TAG, "recognize");
		
		DHWR.Result result = new DHWR.Result();
		
		short short_value = (short) DHWR.Recognize(mInk, result);
		
		if(short_value == 0){
			// Builds one row per candidate rank i. Blocks in a line are joined with spaces, lines
			// are joined with a newline or a space, and ", " follows each row. Example with one
			// line of blocks a/o and b/h: row 0 gives "a b, ", row 1 gives "o h, ", and at i = 2
			// the first block has no third candidate, so the result is "a b, o h, ".
			for (int i = 0;i<10;i++) {
				for (int j = 0; j < result.size(); j++) {
					DHWR.Line element = result.get(j);
					for (int k = 0; k < element.size(); k++) {
						DHWR.Block element2 = element.get(k);
						// A block with too few candidates ends the whole scan, and text the row
						// has already added stays.
						if(element2.candidates.size()<=i){
							is_exit = true;
							break;
						}
						output += element2.candidates.get(i);
						if(k != element.size()-1)
							output += " ";
					}

					if (j + 1 < result.size()) {
						if(mConvetText)
							output += "\n";
						else
							output += " ";
					}

					if(is_exit) break;

				}

				if(is_exit) break;

				output += ", ";
			}
		}

		return output;
	}
	
	public void setWritingArea(Rect rect, int nSizeRate)
	{
		if(DEBUG) Log.i(TAG, "setWritingArea -> rect : " + rect + " nSizeRate : " + nSizeRate);
		
		int nSize = nSizeRate;
		
		// Zero selects 40, and any other value, negative included, passes through unchanged.
		if(nSizeRate == 0) nSize = 40;
		
		mSetting.SetWritingArea(rect.left, rect.top, rect.right, rect.bottom, nSize);
	}
	
	public int getInkCounter()
	{
		int count = mInk.GetSize();
		
		if(DEBUG) Log.i(TAG, "getInkCounter -> count : " + count);
		
		return count;
	}
	
	public String recognizeBeforeInk() {
		String output = "";
		boolean is_exit = false;

		DHWR.Result result = new DHWR.Result();

		// Uses the same row scan as recognize, but blocks within a line get no separator and each
		// row ends with one space.
		short short_value = (short) DHWR.Recognize(beforeInk, result);

		if(short_value == 0){
			for (int i = 0;i<10;i++) {
				for (int j = 0; j < result.size(); j++) {
					DHWR.Line element = result.get(j);
					for (int k = 0; k < element.size(); k++) {
						DHWR.Block element2 = element.get(k);
						if(element2.candidates.size()<=i){
							is_exit = true;
							break;
						}
						output += element2.candidates.get(i);
					}

					if (j + 1 < result.size()) {
						if(mConvetText)
							output += "\n";
						else
							output += " ";
					}

					if(is_exit) break;
				}

				if(is_exit) break;

				output += " ";
			}
		}

		return output;
	}
}
