/*
 * Lets the user check notes of one folder in a multiple-choice grid and deletes them with all
 * their pages. Done first looks for locked notes: unless passwords are off, a checked locked note
 * opens LockInputFragment, and only its unlock callback starts deleteProcess. deleteProcess
 * queries the provider for each checked note's pages. A Handler runnable then deletes one page per
 * message, advancing a progress dialog, and finishes with a toast. The checked note ids survive
 * recreation through the saved state, and a password dialog that outlives the activity is
 * reattached to the new one.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.page.customview.AutoScrollGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Multi-select grid of the notes of one folder ("FOLDER_INDEX"). Done deletes every page of the
 * checked notes, one page per message, as SkyPenMain's delete mode does; checked locked notes
 * ask for the password first.
 */
public class SkyPenDeleteSubFolder extends Activity implements AdapterView.OnItemClickListener,
		FolderGridAdapter.Callback, LockInputFragment.Callback {

	/**
	 * Key for the checked note ids in the saved state; on restore each id is mapped back to its
	 * grid position.
	 */
	private static final String BUNDLE_KEY_DELETE_ITEMS = "SkyPenDeleteSubFolder.DeleteItems";

	/**
	 * Folder whose notes the adapter lists; it is 0 when the intent carries no FOLDER_INDEX.
	 */
	private int mFolderId;
	private boolean mLoadSd;
	private AutoScrollGridView mGrid;
	private FolderGridAdapter mAdapter;
	private Button mDone;
	private ProgressDialog mProgressDialog;
	private Handler mDeleteHandler;
	/**
	 * Iterator over the page ids to delete, shared between deleteProcess and the runnable it
	 * posts.
	 */
	private Iterator<Integer> mDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RequiredPermissionsActivity.startPermissionActivity(this)) {
			return;
		}
		setContentView(R.layout.done_cancel_grid_layout);
		setTitle(R.string.delete);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		View doneCancelActionView = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);
		mDone = (Button) doneCancelActionView.findViewById(R.id.action_button_done);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The password dialog is skipped when passwords are turned off or when no checked
				// note is locked.
				if (!SettingInfo.mPassword_off && mAdapter.checkSelectedLockNote()) {
					LockInputFragment lockInput = new LockInputFragment();
					lockInput.setCallBack(SkyPenDeleteSubFolder.this);
					lockInput.setFolderName(R.string.input_password);
					lockInput.show(getFragmentManager().beginTransaction(), "SkyPenDeleteSubFolder.LockInputFragment");
				} else {
					deleteProcess();
				}
			}
		});
		doneCancelActionView.findViewById(R.id.action_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller sees RESULT_CANCELED, the
				// activity default.
				finish();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		((RelativeLayout) findViewById(R.id.main)).addView(doneCancelActionView, params);

		mFolderId = getIntent().getIntExtra("FOLDER_INDEX", 0);
		mLoadSd = Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		mGrid = (AutoScrollGridView) findViewById(R.id.sketch_list_grid);
		mAdapter = new FolderGridAdapter(this, mFolderId, mLoadSd, this);
		mAdapter.setJoinView(true);
		mGrid.setAdapter(mAdapter);
		mGrid.setSelector(R.drawable.transparent_bg);
		mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGrid.setOnItemClickListener(this);
		mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));

		if (savedInstanceState != null) {
			ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_DELETE_ITEMS);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				// Each saved note id is turned back into its grid position before that position is
				// checked again.
				mAdapter.setSelectPosion(mAdapter.getPositonBySketchid(ids.get(i)));
			}
		}
		mDone.setEnabled(mAdapter.getCheckCount() > 0);

		// A password dialog kept over a recreation reports to this activity.
		LockInputFragment lock = (LockInputFragment) getFragmentManager().findFragmentByTag("SkyPenDeleteSubFolder.LockInputFragment");
		if (lock != null) {
			lock.setCallBack(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList(BUNDLE_KEY_DELETE_ITEMS, new ArrayList<Integer>(mAdapter.getSelectedSet()));
	}

	@Override
	protected void onDestroy() {
		if (mDeleteHandler != null) {
			// Drops the pending delete step, so pages not yet reached stay in place if the
			// activity is destroyed mid-run.
			mDeleteHandler.removeCallbacksAndMessages(null);
			mDeleteHandler = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mAdapter != null) {
			mAdapter.close();
			mAdapter = null;
		}
		mGrid = null;
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mAdapter.setSelectPosion(position);
		mDone.setEnabled(mAdapter.getCheckCount() > 0);
	}

	@Override
	public void sketchpadFolderGridAdapterGetView(int position, boolean active) {
		// Mirrors the adapter's selection into the grid's checked state as items are drawn.
		mGrid.setItemChecked(position, active);
	}

	@Override
	public void onSketchpadLockInputFragmentLockOff() {
		// An unlock reported by the dialog starts the deletion that Done held back.
		deleteProcess();
	}

	@Override
	public void onSketchpadLockInputFragmentLockError() {
		// Opens SkyPenPassWordInput with foget_launch set; the selection stays as it is and
		// nothing is deleted.
		Intent intent = new Intent(this, SkyPenPassWordInput.class);
		intent.putExtra("foget_launch", true);
		startActivity(intent);
	}

	/**
	 * Dismissing the dialog leaves the selection as it is and deletes nothing.
	 */
	@Override
	public void onSketchpadLockInputFragmentLockDissmiss() {
	}

	/**
	 * Every page of each checked note, then one page deleted per message.
	 */
	private void deleteProcess() {
		if (mProgressDialog != null) {
			return;
		}
		ArrayList<Integer> pages = new ArrayList<Integer>();
		// Matches a note's own row by _id and its other pages by firstpage_id. Without a mounted
		// secondary storage, only rows with locate = 0 match, so pages stored elsewhere are kept.
		String searchWhere = "(_id = ? OR firstpage_id = ?)" + (mLoadSd ? "" : " AND locate = 0");
		for (Integer noteId : mAdapter.getSelectedSet()) {
			String id = String.valueOf(noteId);
			Cursor cursor = getContentResolver().query(SkyPenProvider.CONTENT_URI, new String[] {"_id"},
					searchWhere, new String[] {id, id}, "page_number DESC");
			// A null cursor adds no pages for that note.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					pages.add(cursor.getInt(0));
				}
				cursor.close();
			}
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.delete);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar counts pages, not notes, so a note with 3 pages advances it three times.
		mProgressDialog.setMax(pages.size());
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// If no rows matched, the first run of the runnable goes straight to the finishing branch.
		mDelete = pages.iterator();
		mDeleteHandler = new Handler();
		mDeleteHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDelete.hasNext()) {
					deleteNoteById(mDelete.next());
					mProgressDialog.incrementProgressBy(1);
					mDeleteHandler.post(this);
				} else {
					mProgressDialog.dismiss();
					mProgressDialog = null;
					// No result is set, so the caller gets RESULT_CANCELED even after a full
					// deletion.
					Toast.makeText(SkyPenDeleteSubFolder.this, R.string.deleted, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	private void deleteNoteById(int id) {
		// Cancels the notification posted under this page's id, removes the page's folder and
		// calls setDbDelete for its row.
		NotificationManager notimanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notimanager.cancel(id);
		Util.deleteDir(Util.getDirNameById(this, id));
		Util.setDbDelete(this, id);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up leaves without deleting anything, as Cancel does.
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
