/*
 * Shows one cell per brush, with the icon from the given resource array, a preview image from
 * SkyPenConst.mBrushPreviewImage, and a name and a view tag where those are available for that
 * index.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;

public class BrushStyleAdapter extends BaseAdapter{

	private Context mContext;	
	private int[] mBrushRes;
	private String[] mBrushName;
	private int[] mPreviewRes;
	private int mLayout;
	private int[] mViewTag;
	
	public BrushStyleAdapter(Context c, int[] res, int layout, int[] viewTag) {
		mContext = c;		
		mBrushRes = res;
		mLayout = layout; 
		mViewTag = viewTag;
		
		mBrushName = c.getResources().getStringArray(R.array.brush_name);
		
		// The preview table is copied into a fixed array of 22, so it may hold at most 22 entries,
		// and it must cover every index that getView() receives.
		mPreviewRes = new int[22];
		for ( int i = 0; i < SkyPenConst.mBrushPreviewImage.length; i++ ) {
			mPreviewRes[i] = SkyPenConst.mBrushPreviewImage[i];
		}
	}
	
	@Override
	public int getCount() {
		return mBrushRes != null ? mBrushRes.length :0;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View tempView = convertView;
		
		if ( tempView == null ) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			tempView = inflater.inflate(mLayout, parent, false);
		}
		
		ImageView image = (ImageView)tempView.findViewById(R.id.brush_image);
		image.setImageResource(mBrushRes[index]);

		ImageView previewImage = (ImageView)tempView.findViewById(R.id.brush_preview);
		previewImage.setImageResource(mPreviewRes[index]);
		
		// Names from R.array.brush_name and the caller's tags are applied only where their arrays
		// reach this index, so either array may be shorter than the brush list.
		if ( mBrushName != null && mBrushName.length > index) {
			TextView name = (TextView)tempView.findViewById(R.id.brush_name);
			name.setText(mBrushName[index]);
		}
		
		if ( mViewTag != null && mViewTag.length > index) {
			tempView.setTag(mViewTag[index]);
		}
		return tempView;
	}

}
