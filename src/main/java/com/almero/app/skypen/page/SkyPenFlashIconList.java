/*
 * Both the adapter and the click handler split grid positions by the same two bounds: the built-in
 * icon count, and that count plus the user icon count. The single position past both is the add
 * entry. onResume refills the two parallel user-icon lists from the provider and refreshes the
 * grid, so an icon made in the editor appears on return. A tap on an icon sets the result and
 * finishes; a tap on the add entry starts the editor and keeps this screen open.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.FlashIconInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;

/**
 * Flash icon picker. The grid shows the built-in icons (rows of FlashIconInfo.mFlashIcon), then the
 * user's icons (table flashicon), then an entry that opens SkyPenFlashIcon to make a new one.
 * The result gives FLASHICON_SET_TYPE 1 with the row's _id for a user icon, and 0 with the row
 * index for a built-in one.
 */
public class SkyPenFlashIconList extends Activity {

	private GridView mThumbnail;
	private FlashIconAdapter mAdapter;
	/**
	 * Row ids and first-frame file paths of the user icons, kept index for index; both lists are
	 * refilled together.
	 */
	private ArrayList<Integer> mUserIconIds = new ArrayList<Integer>();
	private ArrayList<String> mUserIconPaths = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RequiredPermissionsActivity.startPermissionActivity(this)) {
			return;
		}
		setContentView(R.layout.skypen_clipart);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mThumbnail = (GridView) findViewById(R.id.clip_thumb_gridview);
		mAdapter = new FlashIconAdapter();
		mThumbnail.setAdapter(mAdapter);
		mThumbnail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 10 built-in icons and 2 user icons, positions 0 to 9 return type 0 with the
				// position, 10 and 11 return type 1 with mUserIconIds.get(0) or get(1), and 12 is
				// the add entry.
				int builtIn = FlashIconInfo.mFlashIcon.length;
				Intent resultIntent = new Intent();
				if (position < builtIn) {
					resultIntent.putExtra(SkyPenConst.FLASHICON_SET_TYPE, 0);
					resultIntent.putExtra(SkyPenConst.FLASHICON_SET_INDEX, position);
				} else if (position < builtIn + mUserIconIds.size()) {
					resultIntent.putExtra(SkyPenConst.FLASHICON_SET_TYPE, 1);
					resultIntent.putExtra(SkyPenConst.FLASHICON_SET_INDEX, mUserIconIds.get(position - builtIn));
				} else {
					// The new icon is read again in onResume.
					startActivity(new Intent(SkyPenFlashIconList.this, SkyPenFlashIcon.class));
					return;
				}
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without storage permission the lists keep their previous contents, which are empty on
		// first start.
		if (Util.getStoragePermission() == -1) {
			return;
		}
		loadUserIcons();
		mAdapter.notifyDataSetChanged();
	}

	// Each row's first frame stands for the icon.
	private void loadUserIcons() {
		// Cleared first so that reloading on each resume does not add the same rows twice.
		mUserIconIds.clear();
		mUserIconPaths.clear();
		Cursor cursor = getContentResolver().query(SkyPenProvider.CONTENT_FLASHICON_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mUserIconIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
				String path = cursor.getString(cursor.getColumnIndex(SkyPenProvider.TAG_FLASHICON_PATH));
				// Only the part of the stored path before the first ';' is used, joined under the
				// user icon folder.
				mUserIconPaths.add(SkyPenConst.SDCARD_PATH + SkyPenConst.DEFAULT_PATH + SkyPenConst.USER_FLASHICON_PATH + "/" + path.split(";")[0]);
			}
			cursor.close();
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}
	}

	private class FlashIconAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one for the add entry, so the count is never below 1.
			return FlashIconInfo.mFlashIcon.length + mUserIconIds.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every view this adapter returns is an ImageView, so a recycled one can be cast back
			// and reused.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(SkyPenFlashIconList.this);
				image.setAdjustViewBounds(true);
			}
			int builtIn = FlashIconInfo.mFlashIcon.length;
			if (position < builtIn) {
				// A built-in icon is drawn from the file named in the first column of its row
				// under DEFAULT_FLASHICON_PATH; decodeFile returns null for an unreadable file,
				// which leaves the view empty.
				image.setImageBitmap(BitmapFactory.decodeFile(SkyPenConst.DEFAULT_FLASHICON_PATH + "/" + FlashIconInfo.mFlashIcon[position][0]));
			} else if (position < builtIn + mUserIconIds.size()) {
				image.setImageBitmap(BitmapFactory.decodeFile(mUserIconPaths.get(position - builtIn)));
			} else {
				// A reused view is always given a new image, so no stale icon shows on this entry.
				image.setImageResource(R.drawable.flashcon_frame_add_image);
			}
			return image;
		}
	}
}
