/*
 * A length filter that also calls its callback once each time the field, already at the maximum
 * length, receives a new non-empty input.
 */
package com.almero.app.skypen.page.customview;

import android.text.InputFilter;
import android.text.Spanned;

public class lFilter extends InputFilter.LengthFilter {

	@Override
	public CharSequence filter(CharSequence mSource, int start, int end, Spanned dest, int dstart, int dend){
		int mLength = dest.length();
		int sLenght = mSource.length();
		CharSequence result = super.filter(mSource, start, end, dest, dstart, dend);

		// notify only once when input reaches the max length
		if(mCallBack != null && mLength >= maxLength ){
			// Skip when the previous call already saw this same full length, so repeated typing
			// notifies once, or when the source is empty, as with a deletion.
			if(mLength == preMaxLength || sLenght <= 0 ) {
			}else{
				mCallBack.lFilterMaxLenght();
			}
		}
		preMaxLength = mLength;
		return result;
	}

	private int preMaxLength;
	private int maxLength;
	private Callback mCallBack;

	public lFilter(int max,
			Callback cb){
		
		super(max);
		maxLength = max;
		mCallBack = cb;
	}
	
	public interface Callback{
		public void lFilterMaxLenght();		
	}
}
