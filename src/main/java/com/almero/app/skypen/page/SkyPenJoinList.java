/*
 * Lets the user pick sketches from one folder in a multi-select grid and, on Done, hands the
 * chosen set and a first page index to Util.setSketchToPages in a background task, then finishes
 * with RESULT_OK. Folder, first page and storage source come from the launching intent, and a
 * FolderGridAdapter built from them feeds the AutoScrollGridView. A touch listener records the
 * grid positions under each finger, and onItemClick passes all of them to the adapter, so a
 * multi-finger tap can pick several cells at once. The Done button stays enabled only while the
 * adapter reports at least one checked item. The selection is saved as sketch ids and mapped back
 * to positions after recreation.
 */
package com.almero.app.skypen.page;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.adapter.FolderGridAdapter;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.page.customview.AutoScrollGridView;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.util.ArrayList;
import java.util.List;

public class SkyPenJoinList extends Activity implements AdapterView.OnItemClickListener, FolderGridAdapter.Callback {
    /**
     * Keys for onSaveInstanceState; the join items entry holds sketch ids, not grid positions.
     */
    private static final String BUNDLE_KEY_FIRSTPAGE_ID   = "SkyPenJoinList.mFirstPageId";
    private static final String BUNDLE_KEY_FOLDER_ID   = "SkyPenJoinList.FolderId";
    private static final String BUNDLE_KEY_JOIN_ITEMS  = "SkyPenJoinList.JoinItems";

    private int mFirstPageId;
    private int mFolderId;
    /**
     * True when the second external storage is mounted; passed to the adapter, which decides what
     * to load with it.
     */
    private boolean   mLoadSd;
    private AutoScrollGridView mGrid;
    private FolderGridAdapter mAdapter;
    private ProgressDialog mDialog;
    private Boolean mDone_state = false;
    /**
     * Set by the Done task before it dismisses the progress dialog, so the completion toast
     * appears only after a join and not on other dismissals.
     */
    private boolean mToast;

    private Button mDone;
    private Button mCancel;
    private boolean mWideDisplay;
    private ActionBar mActionBar;

    /**
     * Where the first finger went down; a move beyond 30 pixels from here clears the pending
     * multi-touch positions.
     */
    private int mPreX,mPreY;
    /**
     * Grid positions under each finger of the current gesture, without duplicates; onItemClick
     * consumes and clears them.
     */
    private List<Integer>  mClickedPos = new ArrayList<Integer>();
    /**
     * The running Done task, kept so onDestroy can cancel it.
     */
    private AsyncTask mAsyncTask;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Closing the adapter before dropping it lets it release whatever it holds for the grid.
        mGrid = null;
        if(null != mAdapter) {
            mAdapter.close();
            mAdapter = null;
        }
        if(mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        mDone = null;
        mCancel = null;
        mActionBar = null;
        
        if(mClickedPos != null) {
            mClickedPos.clear();
            mClickedPos = null;
        }
        
        
        if(mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;            
        }
        
       Window win = getWindow();
       if(win!=null){
           RecycleUtils.recursiveRecycle(win.getDecorView());
       }
       System.gc();
       
        super.onDestroy();
    }

    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Done does nothing when no item is checked, although the button is normally disabled
            // in that state.
            int cnt = mAdapter.getCheckCount();

            if(cnt > 0) {
                popup();
                // The join runs off the UI thread behind the progress dialog; the result is set
                // and the activity finished from the same task once setSketchToPages returns.
                mAsyncTask = new AsyncTask<Void,Void,Void>(){
                    @Override
                    protected Void doInBackground(Void... arg0) {
                        Util.setSketchToPages(SkyPenJoinList.this,
                                              mAdapter.getSelectedSet(),
                                              mFirstPageId);                 
                        setResult(RESULT_OK, null);        
                        mToast = true;                                            
                        if(mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        finish();
                        return null;
                    }
                }.execute();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Cancel reports RESULT_CANCELED explicitly and leaves the pages untouched.
            setResult(RESULT_CANCELED);
            finish();
        }
    };


    /**
     * Loading Progress popup
     */
    protected void popup() {
        // The dialog cannot be cancelled, so the user waits until the Done task dismisses it.
        mDialog = new ProgressDialog(this);
        mDialog.setMessage(getString(R.string.loading));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
        mDialog.show();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if(mToast) {
                    Toast.makeText(SkyPenJoinList.this, R.string.join_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 저장권한 체크  
        if(RequiredPermissionsActivity.startPermissionActivity(this)) {
            // Returns before any view or adapter exists when the permission screen was started.
            return;
        }

        setContentView(R.layout.done_cancel_grid_layout);

        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View doneCancelActionView = mInflater.inflate(R.layout.done_cancel, null);

        mDone = (Button)doneCancelActionView.findViewById(R.id.action_button_done);
        mCancel = (Button)doneCancelActionView.findViewById(R.id.action_button_cancel);

        mDone.setOnClickListener(doneClickListener);
        mCancel.setOnClickListener(cancelClickListener);

        // The inflated Done and Cancel bar is pinned to the bottom of the main layout at full
        // width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
                                                                             RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        RelativeLayout main = (RelativeLayout)findViewById(R.id.main);
        main.addView(doneCancelActionView ,params);        

        if(Util.get2ndExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mLoadSd = true;
        } else {
            mLoadSd = false;
        }

        Intent intent = this.getIntent();
        if(intent!=null){
            // Missing extras leave both indexes at 0.
            mFirstPageId  = intent.getIntExtra("FIRST_PGAE_INDEX", 0);
            mFolderId     = intent.getIntExtra("FOLDER_INDEX", 0);
        }

        Window win = getWindow();
        if(win!=null) {
            int dev_height = win.getWindowManager().getDefaultDisplay().getHeight();
            int dev_width = win.getWindowManager().getDefaultDisplay().getWidth();
            // Wide when the display is wider than tall, for example 1920 by 1080; otherwise
            // mWideDisplay keeps its default false.
            if(dev_width > dev_height) {
                mWideDisplay = true;
            }
        }

        // The adapter must exist before restoreInstanceState, because restoring maps saved sketch
        // ids through it.
        initList();

        if(savedInstanceState!=null){
            restoreInstanceState(savedInstanceState);
        }

        // Done starts enabled only if something is already checked, which can only come from a
        // restored selection.
        if(mAdapter.getCheckCount() > 0) {
            mDone_state = true;
        } else {
            mDone_state = false;
        }
        mDone.setEnabled(mDone_state);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_FIRSTPAGE_ID, mFirstPageId);
        outState.putInt(BUNDLE_KEY_FOLDER_ID, mFolderId);
        
        ArrayList<Integer> arr = new ArrayList<Integer>();
        // The selected set is copied into an ArrayList because Bundle stores Integer lists only as
        // ArrayList.
        arr.addAll(mAdapter.getSelectedSet());
        
        outState.putIntegerArrayList(BUNDLE_KEY_JOIN_ITEMS, arr);
    }
    
    private void restoreInstanceState(Bundle savedInstanceState){
        mFirstPageId = savedInstanceState.getInt(BUNDLE_KEY_FIRSTPAGE_ID);
        mFolderId    = savedInstanceState.getInt(BUNDLE_KEY_FOLDER_ID);        
        
        // Each saved sketch id is turned back into its current grid position, so the selection
        // survives even if the order changed.
        ArrayList<Integer> arr = savedInstanceState.getIntegerArrayList(BUNDLE_KEY_JOIN_ITEMS);
        if(arr != null){
            for(int i = 0;i<arr.size();i++){
                mAdapter.setSelectPosion(mAdapter.getPositonBySketchid(arr.get(i)));
            }
        }
    }

    private void initList(){
        mGrid = (AutoScrollGridView) findViewById(R.id.sketch_list_grid);

        // The adapter gets this activity as its Callback, so it can report check states back
        // through sketchpadFolderGridAdapterGetView.
        mAdapter = new FolderGridAdapter(this, mFolderId, mLoadSd, mFirstPageId, this);
        mAdapter.setJoinView(true);
        mAdapter.setWideDisplay(mWideDisplay);
        mGrid.setAdapter(mAdapter);
        mGrid.setSelector(R.drawable.transparent_bg);
        // Multiple choice lets the grid keep several checked cells, matching the adapter's
        // selected set.
        mGrid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        mGrid.setOnItemClickListener(this);

        mGrid.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                int x = (int) e.getX();
                int y = (int) e.getY();
                
                switch(e.getActionMasked()){
                    case MotionEvent.ACTION_DOWN:
                    {
                        mPreX = x;
                        mPreY = y;
                        // A new gesture starts a fresh list holding only the cell under the first
                        // finger, if there is one.
                        mClickedPos.clear();
                        int pos = mGrid.pointToPosition(x, y);
                        if(pos != AdapterView.INVALID_POSITION && !mClickedPos.contains(pos))
                            mClickedPos.add(pos);
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN:
                    {
                        int index = e.getActionIndex();
                        // Each added finger contributes the cell under its own pointer index,
                        // skipped when it is off any cell or already listed.
                        int pos = mGrid.pointToPosition((int) e.getX(index), (int) e.getY(index));
                        if(pos != AdapterView.INVALID_POSITION && !mClickedPos.contains(pos))
                            mClickedPos.add(pos);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                    {
                        // Small jitter is tolerated: a move of 30 pixels on both axes keeps the
                        // list, but 31 on either axis clears it, so scrolling does not select
                        // cells.
                        if(Math.abs(mPreX - x) <=30 && Math.abs(mPreY - y) <=30){
                            break;
                        } else {
                            mClickedPos.clear();
                        }
                    }
                    default:
                    break;
                }
                // Returning false lets the grid still process the touch and raise onItemClick.
                return false;
            }
        
        });
        mGrid.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
        mGrid.setEmptyView(findViewById(R.id.grid_empty_layout));
    }

    /** @return Returns TRUE if the Menu Items are correctly handled */
    @Override
    public boolean onMenuItemSelected(int featureId,MenuItem item){
        boolean retVal = false;
        switch(item.getItemId()){
            case android.R.id.home:
            {
                // Home closes the screen without setting a result.
                finish();
                retVal = true;
                break;
            }
            default:{
                retVal = super.onMenuItemSelected(featureId,item);
            }
        }
        return retVal;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if(mClickedPos != null) {
            // Every other cell touched in the gesture is also passed to setSelectPosion, so a
            // multi-finger tap acts on each touched cell.
            for(int i=0;i<mClickedPos.size();i++){
                int pos = mClickedPos.get(i);
                if(pos!=arg2) {
                    mAdapter.setSelectPosion(pos);
                }
            }
        }
        mAdapter.setSelectPosion(arg2);

        if(mAdapter.getCheckCount() > 0) {
            mDone_state = true;
        } else {
            mDone_state = false;
        }
        // The Done button follows the checked count after every click, turning off when the last
        // selection is removed.
        mDone.setEnabled(mDone_state);
        if(mClickedPos != null) {
            mClickedPos.clear();
        }
    }

    @Override
    public void sketchpadFolderGridAdapterGetView(int position,boolean active) {
        // Keeps the grid's checked state in line with the adapter whenever it reports a cell's
        // state.
        mGrid.setItemChecked(position, active);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any orientation other than portrait counts as wide, including undefined.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWideDisplay = false;
        } else {
            mWideDisplay = true;
        }

        mAdapter.setWideDisplay(mWideDisplay);
        // Column width and spacing are read again because the resources may differ per
        // orientation.
        mGrid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_columnWidth));
        mGrid.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.grid_v_offset));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retval;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_BACK:

            // Canceled key events get the default handling only; a completed back or delete closes
            // the screen without setting a result.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                retval = super.onKeyUp(keyCode, event);
            }
            else {
                finish();
                retval = super.onKeyUp(keyCode, event);
            }
            break;
        default:
            retval = super.onKeyUp(keyCode, event);
            break;
        }
        return retval;
    }
}
