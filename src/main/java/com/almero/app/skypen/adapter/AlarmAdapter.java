/*
 * Fills each list row from one alarm menu item, putting its name into the title view and its info
 * into the info view of a row inflated from the given layout.
 */
package com.almero.app.skypen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.page.SkyPenAlarm;

import java.util.ArrayList;

public class AlarmAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context mContext;
	ArrayList<SkyPenAlarm.AlarmItem> mArrayList = new ArrayList<SkyPenAlarm.AlarmItem>();
	private int finalPosition;
	TextView mTextViewTitle, mTextViewInfo;
	private int mLayout;

	
	public AlarmAdapter(Context c, int layout , ArrayList<SkyPenAlarm.AlarmItem> arrayList) {
		mContext = c;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = layout;
		mArrayList = arrayList; 
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item's menu name, not the AlarmItem itself.
		return mArrayList.get(position).getMenuName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The title and info views of the row bound last stay in fields, where setVisible() reads
		// them.
		finalPosition = position;
		if (convertView == null ) {
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		mTextViewTitle = (TextView) convertView.findViewById(R.id.title);
		mTextViewInfo = (TextView) convertView.findViewById(R.id.info);
		
		mTextViewTitle.setText(mArrayList.get(finalPosition).getMenuName());
		mTextViewInfo.setText(mArrayList.get(finalPosition).getMenuInfo());
		return convertView;
	}
	
	/**
	 * Changes only the row bound by the latest getView() call, and needs getView() to have run
	 * once, since both fields start out null.
	 */
	public void setVisible(boolean v) {
		mTextViewTitle.setEnabled(v);
		mTextViewInfo.setEnabled(v);
	}
}
