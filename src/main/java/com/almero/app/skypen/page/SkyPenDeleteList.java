/*
 * Lets the user check pages of one note in a multiple-choice grid and then deletes them. The
 * adapter owns the checked set: clicks toggle it through setSelectPosion, and the adapter calls
 * back to mirror the checked state into the grid and to report the first page id. On Done,
 * deleteProcess may first move the note's data to a surviving page. A Handler runnable then walks
 * the page iterator, deleting one page and advancing the progress dialog per message, before it
 * returns the result. The checked ids survive recreation through the saved state.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.GridAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AutoScrollGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Multi-select grid of the pages of one note. Done deletes the checked pages one per message and
 * finishes with RESULT_OK and "FIRST_PGAE_INDEX": the page that became the first page when page 0
 * was deleted, else 0.
 */
public class SkyPenDeleteList extends Activity implements AdapterView.OnItemClickListener, GridAdapter.Callback {

	/**
	 * Key for the checked page ids in the saved state; these are ids, not positions, and are
	 * mapped back to positions on restore.
	 */
	private static final String BUNDLE_KEY_DELETE_ITEMS = "SkyPenDeleteList.DeleteItems";

	/**
	 * Id of the note's first page; it starts from the intent and is later overwritten by the
	 * adapter's sketchpadGridAdapterChangeFolderId callback.
	 */
	private int mFirstPageId;
	/**
	 * Page id returned as the new first page; stays 0 unless page 0 is deleted and an unchecked
	 * page remains.
	 */
	private int mNewFirstPageId;
	private boolean mLoadSd;
	private AutoScrollGridView mGrid;
	private GridAdapter mAdapter;
	private Button mDone;
	private ProgressDialog mProgressDialog;
	private Handler mDeleteHandler;
	/**
	 * Shared between deleteProcess and the runnable it posts; each run advances it by one page.
	 */
	private Iterator<Integer> mDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the permission screen is started, no view or adapter is set up here.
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
				deleteProcess();
			}
		});
		doneCancelActionView.findViewById(R.id.action_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		((RelativeLayout) findViewById(R.id.main)).addView(doneCancelActionView, params);

		mLoadSd = Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		mFirstPageId = getIntent().getIntExtra("FIRST_PGAE_INDEX", 0);

		mGrid = (AutoScrollGridView) findViewById(R.id.sketch_list_grid);
		mAdapter = new GridAdapter(this, mFirstPageId, mLoadSd, this);
		mGrid.setAdapter(mAdapter);
		mGrid.setSelector(R.drawable.transparent_bg);
		mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGrid.setOnItemClickListener(this);
		mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));

		if (savedInstanceState != null) {
			ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_DELETE_ITEMS);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				mAdapter.setSelectPosion(mAdapter.getPositonBySketchid(ids.get(i)));
			}
		}
		// Done is enabled only while at least one page is checked, both here and after every
		// click.
		mDone.setEnabled(mAdapter.getCheckCount() > 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList(BUNDLE_KEY_DELETE_ITEMS, new ArrayList<Integer>(mAdapter.getSelectedSet()));
	}

	@Override
	protected void onDestroy() {
		if (mDeleteHandler != null) {
			// Drops the pending delete step, so pages not yet reached are left in place if the
			// activity goes away mid-run.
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
	public void sketchpadGridAdapterGetView(int position, boolean active) {
		// Keeps the grid's own checked state in step with the adapter's selection as items are
		// drawn.
		mGrid.setItemChecked(position, active);
	}

	@Override
	public void sketchpadGridAdapterChangeFolderId(int folderId) {
		mFirstPageId = folderId;
	}

	/**
	 * When page 0 goes and pages remain, the first page left takes over the note's data before the
	 * pages are deleted, as SkyPenMain does for one page.
	 */
	private void deleteProcess() {
		// A dialog that is still set means a run is in progress, so a second tap on Done is
		// ignored.
		if (mProgressDialog != null) {
			return;
		}
		// A copy of the selection, so later changes to the adapter's set do not change the run or
		// the dialog's maximum.
		final ArrayList<Integer> pages = new ArrayList<Integer>(mAdapter.getSelectedSet());
		mNewFirstPageId = 0;
		if (mAdapter.isContainsItem(0)) {
			// A result of 0 means no unchecked page is left, so nothing is copied and 0 is
			// returned as the new first page.
			mNewFirstPageId = mAdapter.getUnCheckedId();
			if (mNewFirstPageId != 0) {
				// Counts the pages left after deletion: with 5 pages and 3 checked, 2 remain and
				// more is true; with 4 checked, 1 remains and more is false.
				boolean more = mAdapter.getCount() - pages.size() > 1;
				Util.copyNoteDbById(this, mFirstPageId, mNewFirstPageId, more, mAdapter.getSelectedSet());
			}
		}

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.delete);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(pages.size());
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		mDelete = pages.iterator();
		mDeleteHandler = new Handler();
		// One page per message, so the progress dialog is redrawn between pages.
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
					Intent intent = new Intent();
					// Sent once the iterator is empty; an empty selection reaches this branch on
					// the first run.
					intent.putExtra("FIRST_PGAE_INDEX", mNewFirstPageId);
					setResult(RESULT_OK, intent);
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
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
