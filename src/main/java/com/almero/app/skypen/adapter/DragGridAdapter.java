/*
 * Shows the pages of one sketch in a grid the user can reorder by dragging, then writes the new
 * order to the provider. The constructor keeps a cursor over the sketch's rows, sorted by
 * page_number. mPositionSet maps each grid position to a cursor row and starts as the identity.
 * drag() and stopDrag() control how getView() shifts cells, drop() permutes mPositionSet, and
 * doRerrange() persists that order.
 */
package com.almero.app.skypen.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.GridThumbImage;

import java.util.ArrayList;

public class DragGridAdapter extends BaseAdapter {

	private Context mContext;
	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private int mCount;
	private int mFolderId;
	private String mName;
	private int mLock;
	private int mFavorite_Tag;
	private long mModiDate;
	/**
	 * Entry i is the cursor row shown at grid position i.
	 */
	private ArrayList<Integer> mPositionSet = new ArrayList<Integer>();
	private boolean mDragStart;
	private int mDragPos;
	private int mStartDragPos;
	private Callback mCallBack;
	
	private boolean mWideDisplay;
	
	private static final String[] PROJECTION_DETAIL = new String[] {"_id",
    	"dir",
    	"path",
    	"name",
    	"date",
    	"locate",
    	"page_number",
    	"lock",
    	"Favorite",
    	"Favorite_Tag"};
	
	/**
	 * Receives the _id of the row that doRerrange() writes as the first page.
	 */
	public interface Callback{
		void dragGridAdapterChangeFolderId(int newId);
	};
	
	public DragGridAdapter(Context context, int sketchId, boolean isSdCard, Callback callBack) {
		mCallBack = callBack;
		mContext = context;
		mContentResolver = mContext.getContentResolver();
			
		// A sketch is its head row (_id equals sketchId) plus every row whose firstpage_id points
		// at it. On internal storage, only rows with locate 0 are included.
		String SFilter = null;
		String SSort = "page_number" + " ASC";
		if(isSdCard) {
			SFilter = "_id" + " = " + sketchId + " OR "
						+ "firstpage_id" + " = " + sketchId;
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, SFilter,null, SSort);
		}
		else {
			SFilter = "("+"_id" + " = " + sketchId + " OR "
					+ "firstpage_id" + " = " + sketchId + ") AND "
					+ "locate" + " = " + 0;
			mCursor = mContentResolver.query(SkyPenProvider.CONTENT_URI, PROJECTION_DETAIL, SFilter,null, SSort);
		}
		
		// Assumes at least one row exists. The first row, which has the lowest page_number, holds
		// the sketch-wide name, lock, tag and date that doRerrange() copies to the new first page.
		mCount = mCursor.getCount();
		mCursor.moveToFirst();
		mFolderId = sketchId;
		mName = mCursor.getString(mCursor.getColumnIndex("name"));
		mLock = mCursor.getInt(mCursor.getColumnIndex("lock"));
		mFavorite_Tag = mCursor.getInt(mCursor.getColumnIndex("Favorite_Tag"));
		mModiDate = mCursor.getLong(mCursor.getColumnIndex("date"));
		
		mPositionSet.clear();
		for(int i = 0; i < mCount; i++) {
			mPositionSet.add(i);
		}
	}
	
	public ArrayList<Integer> getmPositionSet() {
		return mPositionSet;
	}

	public void setmPositionSet(ArrayList<Integer> mPositionSet) {
		this.mPositionSet = mPositionSet;
	}

	public void close() {		
		if ( mCursor != null) {
			mCursor.close();
		}
		mCursor = null;
		mContentResolver = null;
		mContext = null;
		mName = null;
		if ( mPositionSet != null) {
			mPositionSet.clear();
		}
		mPositionSet = null;
		
	}

	/**
	 * Only an actual change triggers a rebind, in which getView() switches recycled cells to the
	 * matching layout.
	 */
	public void setWideDisplay( boolean isWide ) {
		if ( mWideDisplay != isWide ) {
			mWideDisplay = isWide;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	/**
	 * Only records positions for getView(). It does not call notifyDataSetChanged() itself.
	 */
	public void drag(int start, int over) {
		mDragStart = true;
		mStartDragPos = start;
		mDragPos = over;
	}
	
	// Moves the entry at start to over by swapping it step by step with its neighbours
	public void drop(int start, int over) {
		// Example: with [0,1,2,3], drop(3,1) swaps index 3 with 2, then 2 with 1, giving
		// [0,3,1,2]. When start equals over, the list is left unchanged.
		if(start > over) {
			for(int i = start; i != over; i--) {
				int tempFromID = mPositionSet.get(i);
				int tempToID = mPositionSet.get(i-1);
				mPositionSet.set(i-1, tempFromID);
				mPositionSet.set(i, tempToID);
			}
		}
		else if(start < over) {
			for(int i = start; i != over; i++) {
				int tempFromID = mPositionSet.get(i);
				int tempToID = mPositionSet.get(i+1);
				mPositionSet.set(i, tempToID);
				mPositionSet.set(i+1, tempFromID);
			}
		}
	}
	
	public void doRerrange() {
		int firstID = mFolderId;
		for( int i = 0; i < mCount; i++) {
			int dbId = mPositionSet.get(i);
			mCursor.moveToPosition(dbId);
			if( i == 0 )
				firstID = mCursor.getInt(mCursor.getColumnIndex("_id"));	
			int page = mCursor.getInt(mCursor.getColumnIndex("page_number"));
			// A row is rewritten if its page number changed. When the first page changed, every
			// row is rewritten so that its firstpage_id points at the new head.
			if(page != i || mFolderId != firstID) {
				ContentValues sketchInfo = new ContentValues();
				int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
				sketchInfo.put("page_number", i);
				// The new first page becomes the head: firstpage_id 0 plus the fields saved in the
				// constructor. The callback reports its _id as the new folder id.
				if ( i == 0 ) {
					sketchInfo.put("firstpage_id", 0);
					sketchInfo.put("name", mName);
					sketchInfo.put("lock", mLock);
					sketchInfo.put("date", mModiDate );
					sketchInfo.put("Favorite_Tag", mFavorite_Tag);
					if( mCallBack != null ){
						mCallBack.dragGridAdapterChangeFolderId(id);
					}
				} else {
					sketchInfo.put("firstpage_id", firstID);
					sketchInfo.putNull("name");
					sketchInfo.put("lock", false);
					sketchInfo.put("Favorite_Tag", false);
				}
				Util.setDbUpdate(mContext, id, sketchInfo);
			}
		}
	}
	
	public void stopDrag() {
		mDragStart = false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tags keyed by layout id record which layout a recycled cell was built from. On a
		// mismatch with mWideDisplay, a fresh cell is inflated.
		if ( convertView == null ) {
			if ( mWideDisplay  ) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_grid_item_land, null);
				convertView.setTag(R.layout.drag_grid_item_land, mWideDisplay);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_grid_item, null);
				convertView.setTag(R.layout.drag_grid_item, mWideDisplay);
			}
		} else {
			if ( mWideDisplay ) {
				if ( convertView.getTag(R.layout.drag_grid_item) != null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_grid_item_land, null);
					convertView.setTag(R.layout.drag_grid_item_land, mWideDisplay);
				}
			} else {
				if ( convertView.getTag(R.layout.drag_grid_item_land) != null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.drag_grid_item, null);
					convertView.setTag(R.layout.drag_grid_item, mWideDisplay);
				}
			}
		}
		
		// After close(), cells are returned unbound.
		if ( mCursor == null ) {
			return convertView;
		}
		
		View mainView = convertView.findViewById(R.id.drag_item_layout);
		
		// The cell at the drag position stays blank, and cells between the start and that position
		// show their neighbour's item. Example: with start 1 and over 3, positions 1 and 2 show
		// items 2 and 3, and position 0 is unchanged.
		if(mDragStart) {
			if(position == mDragPos) {
				mainView.setVisibility(View.INVISIBLE);
				return convertView;
			}
			else {
				mainView.setVisibility(View.VISIBLE);
				// shift items between the drag origin and the current drag position
				if(position >= mStartDragPos && position < mDragPos) {
					position++;
				}
				else if(position <= mStartDragPos && position > mDragPos) {
					position--;
				}
			}
		}
		else {
				mainView.setVisibility(View.VISIBLE);
		}
			
		// The shifted position goes through mPositionSet to a cursor row, and the thumbnail is
		// read from thumbnail.jpg in that row's dir.
		int filterPos = mPositionSet.get(position);
		mCursor.moveToPosition(filterPos);
		int divide = mCursor.getInt(mCursor.getColumnIndex("Favorite"));
		
		GridThumbImage image = (GridThumbImage)convertView.findViewById(R.id.ImageItem);
		ImageView drag = (ImageView)convertView.findViewById(R.id.arrange_button);
		ImageView image_fav = (ImageView)convertView.findViewById(R.id.ImageItem_Favorite);
		Drawable drawable = Drawable.createFromPath(mCursor.getString(mCursor.getColumnIndex("dir")) + "/thumbnail.jpg");

		drag.setImageResource(R.drawable.btn_arrange_nor);
		
		image.setImageDrawable(null);
		image.setImageDrawable(drawable);
		
		convertView.setActivated(false);		
					
		// A Favorite value of 0 hides the favourite icon, and any other value shows it.
		if ( divide == 0) {			
			image_fav.setVisibility(View.GONE);			
			
		} else {	
			image_fav.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	

	
}
