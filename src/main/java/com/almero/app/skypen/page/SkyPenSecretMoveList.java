/*
 * Lets the user pick notes from one folder's grid and send them to the secret box. The adapter's
 * selected set decides which notes are checked. A tap on the grid changes that set, and the
 * adapter's callback copies each cell's state onto the grid's checked items. Done is enabled only
 * while at least one note is checked. The selection survives recreation by saving the selected ids
 * and mapping them back to grid positions.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AutoScrollGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Multi-select grid of the notes of one folder ("FOLDER_INDEX", 0 = top level). Done hands the
 * checked notes to the secret box's move service and finishes with RESULT_OK.
 */
public class SkyPenSecretMoveList extends Activity implements AdapterView.OnItemClickListener, FolderGridAdapter.Callback {

	private static final String BUNDLE_KEY_MOVE_ITEMS = "SkyPenSecretMoveList.MoveItems";

	private int mFolderId;
	private AutoScrollGridView mGrid;
	private FolderGridAdapter mAdapter;
	private Button mDone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the permission screen is launched, the layout is never built and mAdapter stays
		// null, which is why onDestroy checks it.
		if (RequiredPermissionsActivity.startPermissionActivity(this)) {
			return;
		}
		setContentView(R.layout.done_cancel_grid_layout);
		setTitle(R.string.secret_move);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The bar is inflated without a parent and then pinned to the bottom of the main
		// RelativeLayout by the rule below.
		View doneCancelActionView = LayoutInflater.from(this).inflate(R.layout.done_cancel, null);
		mDone = (Button) doneCancelActionView.findViewById(R.id.action_button_done);
		mDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToSecretBox();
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

		mFolderId = getIntent().getIntExtra("FOLDER_INDEX", 0);
		// Notes on the second external storage are listed only while that storage is mounted.
		boolean loadSd = Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		mGrid = (AutoScrollGridView) findViewById(R.id.sketch_list_grid);
		mAdapter = new FolderGridAdapter(this, mFolderId, loadSd, this);
		mAdapter.setJoinView(true);
		mGrid.setAdapter(mAdapter);
		mGrid.setSelector(R.drawable.transparent_bg);
		mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		mGrid.setOnItemClickListener(this);
		mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));

		// The saved values are sketch ids, not positions, so each one is turned back into a
		// position through the adapter.
		if (savedInstanceState != null) {
			ArrayList<Integer> ids = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_MOVE_ITEMS);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				mAdapter.setSelectPosion(mAdapter.getPositonBySketchid(ids.get(i)));
			}
		}
		// Runs after the restore, so a restored selection keeps Done enabled.
		mDone.setEnabled(mAdapter.getCheckCount() > 0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The selected set is copied into an ArrayList because a Bundle only stores integer lists
		// of that type.
		outState.putIntegerArrayList(BUNDLE_KEY_MOVE_ITEMS, new ArrayList<Integer>(mAdapter.getSelectedSet()));
	}

	@Override
	protected void onDestroy() {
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
		// Recomputed after every tap, so clearing the last check disables Done.
		mDone.setEnabled(mAdapter.getCheckCount() > 0);
	}

	@Override
	public void sketchpadFolderGridAdapterGetView(int position, boolean active) {
		// Keeps the grid's checked state in step with the adapter whenever a cell reports its
		// state.
		mGrid.setItemChecked(position, active);
	}

	// As SkyPenMain's exportSecretBox, for every checked note.
	private void moveToSecretBox() {
		// A move already running blocks a new one.
		if (Util.getMoveServiceExsit(this)) {
			Toast.makeText(this, R.string.not_use_service, Toast.LENGTH_SHORT).show();
			return;
		}
		// The array is sized by getCheckCount but filled from the selected set, so the two must
		// hold the same number of ids.
		int[] idArray = new int[mAdapter.getCheckCount()];
		Iterator<Integer> ids = mAdapter.getSelectedSet().iterator();
		for (int i = 0; ids.hasNext(); i++) {
			idArray[i] = ids.next();
		}
		Util.callMoveService(this, idArray);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up only finishes; no result is set here, so the caller gets the default
			// RESULT_CANCELED.
			finish();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}
}
