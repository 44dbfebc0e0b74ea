/*
 * Entry activity that shows a loading layout while it sets up storage paths, the canvas size and
 * an SD card receiver. A background task then loads the config, unpacks preload data, syncs both
 * provider URIs and routes by the incoming action: pick and get-content callers get a picker,
 * share and edit actions go to SkyPenEdit, and secret-move goes to its own list. Any other launch
 * falls through to the handler, which opens SkyPenMain and then closes this activity.
 * mHandlerState records which handler message is pending, so onPause can cancel it and onResume
 * can post it again. A back key release sets mBack, so the next handler message or the end of the
 * sync closes this activity instead of going on.
 */
package com.almero.app.skypen.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.SkyPenConst;
import com.almero.app.skypen.SkyPenFeature;
import com.almero.app.skypen.SkyPenProvider;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.component.listener.SdCardEvent;
import com.almero.app.skypen.component.listener.SdCardListener;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

import java.io.File;
import java.util.List;

public class SkyPenLauncher extends Activity implements SdCardListener {

    private static String TAG = "SkyPenLauncher";
    private static boolean LOG = false;
    /**
     * 0 until the sync finishes, then ACTICITY_START (main screen not yet opened) or
     * ACTICITY_FINISH (opened, own finish pending).
     */
    private int mHandlerState = 0;
    private Handler mHandler;
    /**
     * Set when an edit launch finds too little space; onDestroy turns it into the internal_full
     * toast.
     */
    private boolean mEmptySdcard;
    private SelectionModeCallback mLastSelectionModeCallback;
    private ActionMode mSelectionMode;
    public final static int ACTICITY_START = 1;
    public final static int ACTICITY_FINISH = 2;

    private SdCardEvent mSdCardReceiver;
    /**
     * True between onPause and a permitted onResume; the end of the sync checks it so it doesn't
     * post the start while the activity is in the background.
     */
    private boolean mPauseState = false;
    /**
     * Set on a back key release and read by the handler and by the end of the sync, which finish
     * instead of going on and then clear it.
     */
    private boolean mBack;

    /**
     * Action mode used for pick and get-content launches; its menu is empty, and closing it closes
     * the whole activity.
     */
    private class SelectionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {

            mSelectionMode = actionmode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionmode) {
            mSelectionMode = null;
            finish();
        }

        public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
            return false;
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs the setup only when no permission screen had to be started for this launch.
		if(!RequiredPermissionsActivity.startPermissionActivity(this)){
			if (LOG) Log.d(TAG, "OnCreate()");
			setContentView(R.layout.launch_loading);
			SkyPenFeature.setModelFeature();
			initialize();
	}
	}

	/**
	 * Order matters: the handler must exist before the sync posts to it, and the data directory is
	 * created before any config or database work.
	 */
	private void initialize() {

        initHandler();
        if (SkyPenFeature.USE_SDCARD_STORAGE) {
            // SD card storage puts the data under external storage in a hidden folder; a market
            // build may then set the data path again.
            SkyPenConst.SDCARD_PATH = Environment.getExternalStorageDirectory().toString();
            SkyPenConst.DEFAULT_PATH = "/.almero.sketchpad";
        }
        String model = Build.MODEL;
        String model_code = model.substring(0,2);
        if (SkyPenFeature.USE_MARKET || SkyPenFeature.USE_APPSPLAY) {
            SkyPenConst.setDataPathForMarket();
        }
        File file = new File(SkyPenConst.SKYPEN_PATH);
        if (!file.isDirectory())
            file.mkdirs();

        // A MAIN launch while the app's task is already open just closes this activity, so it
        // doesn't start a second copy.
        if(isSkypenRunning()) {
            finish();
        } else {
            int[] size = SettingInfo.getCanvasSize(this);
            // A zero or negative width or height means no canvas size has been saved yet; a fixed
            // model size is used if set, otherwise the user picks one and setup resumes from
            // onActivityResult with request 10.
            if ((size[0] <= 0) || (size[1] <= 0)) {
                if(SkyPenFeature.MODEL_WIDTH > 0 && SkyPenFeature.MODEL_HEIGHT > 0) {
                    SettingInfo.setCanvasSize(this, SkyPenFeature.MODEL_WIDTH, SkyPenFeature.MODEL_HEIGHT);
                } else {
                    Intent intent = new Intent(this, SkyPenSetCanvasSize.class);
                    startActivityForResult(intent, 10);
                    return;
                }
            }
            // When no card is present, SkyPenSdCard is shown instead and procConfig runs later
            // from its result.
            if (initSdCard()) {
				procConfig();
            }
        }
    }
	private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A back press seen before the message arrives cancels both starting the main
                // screen and the wait before finishing.
                if(mBack) {
                    finish();
                    mBack = false;
                    return;
                }

                switch (msg.what) {
                    case ACTICITY_START:
                        // Passes the caller's action and extras on, so the main screen sees the
                        // same launch request.
                        Intent intent = new Intent(SkyPenLauncher.this, SkyPenMain.class);
                        if(getIntent() != null) {
                            intent.setAction(getIntent().getAction());
                            if (getIntent().getExtras() != null) {
                                intent.putExtras(getIntent().getExtras());
                            }
                        }
                        startActivityForResult(intent, 100);
                        // Closes this activity one second after the main screen starts; onPause
                        // closes it at once if it is hidden first.
                        mHandler.sendEmptyMessageDelayed(ACTICITY_FINISH, 1000);
                        mHandlerState = ACTICITY_FINISH;
                        break;
                    case ACTICITY_FINISH:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBack = true;
        }
        return super.onKeyUp(keyCode, event);
    }

	private void procConfig() {

        // Restores the database before the background sync, which reads it through the provider
        // URIs.
        if (!Util.checkDataBase())
            Util.restoreDataBase();
        new AsyncTask<Void, Void, Void>() {

            protected Void doInBackground(Void... params) {
                System.gc();
                runSync();
                return null;
            }
        }.execute();
	}

    /**
     * The receiver is registered whether or not a card is present, so a later mount or unmount
     * still reaches isSdCardAction; returns true only when a card is present.
     */
    private boolean initSdCard() {
        boolean mount_ok = false;
        mSdCardReceiver = new SdCardEvent();
        mSdCardReceiver.setSdCardListener(this);
        registerReceiver(mSdCardReceiver, Util.getSdCardIntentFilter());
        if (!Util.isSdCard()) {
            Intent intent = new Intent(this, SkyPenSdCard.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        } else {
            mount_ok =  true;
        }
        return mount_ok;
    }

    private void exitSdCard() {
        if (mSdCardReceiver != null) {
            unregisterReceiver(mSdCardReceiver);
        }
        mSdCardReceiver = null;
    }

    @Override
    public void isSdCardAction(String nowAction) {
        // An unmount shows the SD card screen again; its result comes back with request code 1.
        if (nowAction.compareTo(Intent.ACTION_MEDIA_UNMOUNTED) == 0) {
            Intent intent = new Intent(this, SkyPenSdCard.class);
            startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        }
    }

    protected void onPause() {
        if (LOG) Log.d(TAG, "OnPause()");
        mPauseState = true;
        // If the main screen has already been started, this activity closes at once rather than
        // waiting for the delayed finish; a pending start is only removed, and onResume posts it
        // again.
        if(mHandlerState == ACTICITY_FINISH) {
            mHandler.removeMessages(ACTICITY_FINISH);
            finish();
        } else if(mHandlerState == ACTICITY_START) {
            mHandler.removeMessages(ACTICITY_START);
        }
        if (mSdCardReceiver != null)
            exitSdCard();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (LOG) Log.d(TAG, "onResume()");
        // for Permission Check
        if(Util.getStoragePermission() != -1) {
            if (mSdCardReceiver == null)
                reinitSdCard();
            // Starts the main screen again 400 ms after coming back, since onPause removed the
            // pending start.
            if (mHandlerState == ACTICITY_START)
                mHandler.sendEmptyMessageDelayed(ACTICITY_START, 400);
            mPauseState = false;
        }
    }

    private void reinitSdCard() {
        mSdCardReceiver = new SdCardEvent();
        mSdCardReceiver.setSdCardListener(this);
        registerReceiver(mSdCardReceiver, Util.getSdCardIntentFilter());
    }

    protected void onDestroy() {
        if (mEmptySdcard) {
            Toast.makeText(this, R.string.internal_full , Toast.LENGTH_LONG).show();
            mEmptySdcard = false;
        }
        mSelectionMode = null;
        mLastSelectionModeCallback = null;
        exitSdCard();
        super.onDestroy();
    }

    /**
     * Runs on a background thread (from procConfig or onNewIntent), so UI work goes through
     * runOnUiThread. An exact theme version of "1.1.1" unpacks preload data without the update
     * flag; any other value, including null, unpacks with it and saves the config.
     */
    protected void runSync() {
        boolean version_update;

        Util.loadConfig(this);
        String version = SettingInfo.getThemeVersion(this);
        if(LOG) Log.d(TAG, "version: " + version);
        if (version != null && version.equals("1.1.1")) {
            version_update = false;
            Util.unZipPreloadData(this, version_update);
        } else {
            version_update = true;
            Util.unZipPreloadData(this, version_update);
            Util.saveConfig(this);
        }

        // Syncs both the sketch list and the templates before any screen that reads them is
        // opened.
        Util.syncSketchPad(this, SkyPenProvider.CONTENT_URI);
        Util.syncSketchPad(this, SkyPenProvider.CONTENT_TEMPLATE_URI);
        if(getIntent() != null) {
            String intetn_get_action = getIntent().getAction();
            if (intetn_get_action != null) {
                if (intetn_get_action.equals(Intent.ACTION_GET_CONTENT)
                   || intetn_get_action.equals(Intent.ACTION_PICK)) {
                    // Pick and get-content callers get the selection mode and the picture picker.
                    // updateSelectionMode(false) starts it on the UI thread (this runs in the
                    // sync task); onActivityResult hands the picker's answer to the caller.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            updateSelectionMode(false);
                        }
                    });
                    startActivityForResult(new Intent(this, SkyPenPickList.class), 0);
                    return;
                } else if (intetn_get_action.contentEquals(Intent.ACTION_SEND)
                          || intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_DRAW")
                          || intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_ICON")
                          || intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_SKYPEN")
                          || intetn_get_action.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {

                    // When the space check reports the card as full, the activity closes and
                    // onDestroy shows the warning.
                    if (Util.checkEmptySdcardSpace()) {
                        mEmptySdcard = true;
                        finish();
                        return;
                    }
                    Intent intent = new Intent(this, SkyPenEdit.class);
                    Intent new_intent = getIntent();
                    // The editor opens on page index 0; TEMPLATE_SET defaults to 1 when the caller
                    // didn't set it.
                    intent.putExtra("FIRST_PGAE_INDEX", 0);
                    intent.putExtra("INDEX", 0);
                    intent.putExtra("TEMPLATE_SET", new_intent.getIntExtra("TEMPLATE_SET", 1));
                    intent.setAction(new_intent.getAction());
                    intent.setData(new_intent.getData());
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    if (intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_DRAW")||
                        intetn_get_action.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {
                        // Only the draw actions carry a color, which defaults to black when not
                        // supplied.
                        int AOT_color = new_intent.getIntExtra("SEND_AOT_COLOR", Color.BLACK);
                        intent.putExtra("SEND_AOT_COLOR", AOT_color);
                    }
                    Bundle extras = new_intent.getExtras();
                    if (extras != null) {
                        // Copies the shared stream URI (null if none) and, when it is non-empty,
                        // the shared text.
                        Uri uri = (Uri)extras.getParcelable(Intent.EXTRA_STREAM);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        String text_data = extras.getString(Intent.EXTRA_TEXT);
                        if (text_data != null && text_data.length() > 0) {
                            intent.putExtra("TEXT_DATA", text_data);
                        }
                    }
                    // A SecurityException from the start closes the launcher instead of leaving
                    // the loading screen up.
                    try {
                        startActivityForResult(intent, 0);
                    } catch(SecurityException e) {
                        e.printStackTrace();
                        finish();
                    }
                    // The draw actions don't wait for the editor's result; the other edit actions
                    // keep this activity open so onActivityResult can return the editor's answer
                    // to the caller.
                    if (intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_DRAW") ||
                        intetn_get_action.contentEquals("com.almero.app.skypen.action.SECRET_EDIT_DRAW")) {
                        finish();
                    }
                    return;
                } else if (intetn_get_action.contentEquals("com.almero.app.skypen.action.EDIT_CALL_DRAW")) {

                    if (Util.checkEmptySdcardSpace()) {
                        mEmptySdcard = true;
                        finish();
                        return;
                    }
                    Intent intent = new Intent(this, SkyPenEdit.class);
                    Intent new_intent = getIntent();
                    intent.putExtra("FIRST_PGAE_INDEX", 0);
                    intent.putExtra("INDEX", 0);
                    intent.setAction(new_intent.getAction());
                    // Opens the editor in a new task of its own, passes the phone name and number
                    // extras on as CALL_NAME and CALL_NUM, and closes the launcher straight away.
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.putExtra("CALL_NAME", new_intent.getStringExtra("PhoneName"));
                    intent.putExtra("CALL_NUM", new_intent.getStringExtra("PhoneNumber"));
                    startActivityForResult(intent, 0);
                    overridePendingTransition(0, 0);                     
                    finish();                     
                    return;
                } else if (intetn_get_action.contentEquals("com.almero.app.skypen.action.SECRET_MOVE_LIST")) {
                    Intent intent = new Intent(this, SkyPenSecretMoveList.class);
                    Intent new_intent = getIntent();
                    intent.putExtra("FIRST_PGAE_INDEX", 0);
                    intent.setAction(new_intent.getAction());
                    intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, 0);
                    return;
                }
            }
        }
        // Reached only by plain launches; the state becomes ACTICITY_START even while paused, so
        // onResume posts the start later.
        runOnUiThread(new Runnable() {
            public void run() {
                if(mBack) {
                    finish();
                    mBack = false;
                } else if (!mPauseState)
                    mHandler.sendEmptyMessageDelayed(ACTICITY_START, 400);

                mHandlerState = ACTICITY_START;
            }
        });
    }

    protected void onNewIntent(Intent intent) {

        // Only the MAIN action of this package re-runs the sync; since setIntent isn't called
        // here, runSync still routes by the intent that first started this activity.
        String intent_action = intent.getAction();
        if (intent_action != null && intent_action.equals("com.almero.app.Sketchpad.MAIN")) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    runSync();
                    return null;

                }
            }.execute();
        }
    }

    /**
     * true closes any open selection mode; false refreshes an open one or starts a new one.
     */
    public void updateSelectionMode(boolean finished) {

        if (finished)
            finishSelectionMode();
        else {
            if (isInSelectionMode())
                updateSelectionModeView();
            else {
                mLastSelectionModeCallback = new SelectionModeCallback();
                startActionMode(mLastSelectionModeCallback);
            }
        }
    }

    private void finishSelectionMode() {

        if (isInSelectionMode())
            mSelectionMode.finish();
    }

    public boolean isInSelectionMode() {

        return mSelectionMode != null;
    }

    private void updateSelectionModeView() {

        mSelectionMode.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 10 is the canvas-size screen: OK goes on with setup, anything else closes the
        // launcher.
        if (10 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                procConfig();
            } else {
                finish();
            }
        } else if (requestCode == 2) {
        } else {
            // A result code of 100 is passed to the caller; a non-null data intent then replaces
            // it with RESULT_OK.
            if (resultCode == 100)
                setResult(100);
            if (data != null) {
                if (1 == requestCode) {
                    // Request 1 is the SD card screen; "result_sdmount" means the card is mounted,
                    // so setup goes on and the launcher stays open.
                    if (data.getStringExtra("result_proc").equals("result_sdmount")){
                        procConfig();
                        return;
                    }
                }

                // Passes the child's data URI and extras to the caller, as a pick or get-content
                // reply needs.
                Intent intent = new Intent();
                intent.setData(data.getData());
                if (data.getExtras() != null) {
                    intent.putExtras(data.getExtras());
                }
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * True only for a MAIN launch when the most recent task's base activity is another class and
     * that task holds more than 2 activities; with SkyPenMain as base and 3 activities it returns
     * true, with 2 it returns false.
     */
    private boolean isSkypenRunning() {
        boolean bresult = false;
        Intent intent = getIntent();
        String action = intent.getAction();
        if(action !=null && action.equals("android.intent.action.MAIN")) {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            ComponentName topActivity = list.get(0).baseActivity;
            if(!(topActivity.getClassName().equals(this.getComponentName().getClassName())) && list.get(0).numActivities > 2) {
                bresult = true;
            }
            list.clear();
            am = null;
        }
        return bresult;
    }
}
