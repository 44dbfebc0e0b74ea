/*
 * Settings screen built from two preference XML files. It opens the lock and information screens,
 * toggles screen-always-on, and picks a one-hand mode from a single-choice dialog. Values are read
 * from and written to SettingInfo's static state; Util.saveConfig stores the screen switch and
 * SettingInfo.save_dat stores the one-hand mode. Change listeners are attached in onResume and
 * removed in onPause, so switch changes are stored only while the screen is in the foreground.
 * Taps on the password, information and one-hand entries are handled in onPreferenceTreeClick.
 */
package com.almero.app.skypen.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.RecycleUtils;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenSetting extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    /**
     * Keys used to look up preferences in the screen that onCreate builds.
     */
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_INFORMATION = "information";
    private static final String KEY_ONE_HAND = "onehand_set";
    private static final String KEY_SCREEN_ALWAYS_ON = "screen_always_on";
    private Preference mPasswordPref;
    private Preference mInformationPref;
    private SwitchPreference mScreenLightPref;
    /**
     * Guards against starting the information screen twice from quick repeated taps.
     */
    private Boolean mClick = true;
    private Callback mCallBack;
    private AlertDialog mCloudPopUp;
    private Preference mOneHandPref;
    private AlertDialog mDialog;

    /**
     * Notified when the information screen is launched; it is called only if setCallback has
     * supplied one.
     */
    public interface Callback {
        void onLockSyncSettingFragmentSetInfoStart();
    }

    /**
     * set Call back.
     * 
     * @param callback
     */
    public void setCallback(Callback callback) {
        mCallBack = callback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.preference.PreferenceActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        mPasswordPref = null;
        mInformationPref = null;
        mScreenLightPref = null;
        if (mCloudPopUp != null) {
            mCloudPopUp.dismiss();
            mCloudPopUp = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mCallBack = null;
        mOneHandPref = null;
        Window window = getWindow();
        if (window != null) {
            RecycleUtils.recursiveRecycle(window.getDecorView());
        }
        System.gc();
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Unless Util.getStoragePermission() returns -1, the password summary is refreshed and the
        // listeners are attached. A null or empty password shows "off"; any other value shows
        // "on".
        if (Util.getStoragePermission() != -1) {
            if (SettingInfo.mPassword == null
                    || SettingInfo.mPassword.length() == 0) {
                mPasswordPref.setSummary(R.string.off);
            } else {
                mPasswordPref.setSummary(R.string.on);
            }

            setPreferenceListeners(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        // Passing null detaches both listeners until the next onResume.
        setPreferenceListeners(null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequiredPermissionsActivity.startPermissionActivity(this)) {
            return;
        }
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.preference_list_fragment);
        addPreferencesFromResource(R.xml.sync_preferences);
        addPreferencesFromResource(R.xml.info_preferences);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        mPasswordPref = preferenceScreen.findPreference(KEY_PASSWORD);
        mInformationPref = preferenceScreen.findPreference(KEY_INFORMATION);
        mScreenLightPref = (SwitchPreference) preferenceScreen
                .findPreference(KEY_SCREEN_ALWAYS_ON);

			// The switch is set from the stored value before any listener is attached, so this
			// does not reach onPreferenceChange.
			if (SettingInfo.mScreenAlwaysOn) {
				mScreenLightPref.setChecked(true);
			} else {
				mScreenLightPref.setChecked(false);
			}

			mOneHandPref = preferenceScreen.findPreference(KEY_ONE_HAND);
			setOneHandSummary();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.preference.PreferenceActivity#onOptionsItemSelected(android
     * .view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.preference.PreferenceActivity#onKeyUp(int,
     * android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_DEL:
            // A key-up flagged as canceled gets default handling and does not close the screen.
            if ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED) {
                return super.onKeyUp(keyCode, event);
            }
            // There is no return after finish(), so control falls into default and the key is
            // still passed to the superclass.
            finish();
        default:
            return super.onKeyUp(keyCode, event);
        }
    }

    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
        mScreenLightPref.setOnPreferenceChangeListener(listener);
        mOneHandPref.setOnPreferenceChangeListener(listener);
    }

    /**
     * Preference component click listener
     * 
     * @param preferenceScreen
     * @param preference
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        if (preference.equals(mPasswordPref)) {
            Intent intent = new Intent(this, SkyPenLockSetting.class);
            startActivity(intent);
        } else if (preference.equals(mInformationPref)) {
            // The Information screen opens with request code 12. Example: a second tap within 200
            // ms of the first is ignored, because mClick is still false until the posted runnable
            // sets it back.
            if (mClick) {
                mClick = false;
                Intent intent = new Intent(this, SkyPenInfo.class);
                startActivityForResult(intent, 12);
                if (mCallBack != null) {
                    mCallBack.onLockSyncSettingFragmentSetInfoStart();
                }
            }

            // Re-enable the information item shortly after to ignore double taps
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    mClick = true;
                }
            }, 200);
        } else if (preference.equals(mOneHandPref)){
        		setOneHandMode();
        }
        // Returning false leaves the click to the default preference handling.
        return false;
    }

    /**
     * Check preference click changing
     * 
     * @param preference
     * @param newValue
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the screen switch is acted on. When the new value differs from SettingInfo, the
        // switch and the stored flag are flipped together and the configuration is saved. True is
        // returned for every preference, so the change is accepted.
        if (mScreenLightPref.equals(preference)) {
            if (SettingInfo.mScreenAlwaysOn != ((Boolean) newValue)
                    .booleanValue()) {
                if (SettingInfo.mScreenAlwaysOn) {
                    mScreenLightPref.setChecked(false);
                    SettingInfo.mScreenAlwaysOn = false;
                } else {
                    mScreenLightPref.setChecked(true);
                    SettingInfo.mScreenAlwaysOn = true;
                }
                Util.saveConfig(this);
            }
        }
        return true;
    }
    
    private void setOneHandMode() {
    		// Any open dialog is dismissed first, so mDialog tracks only one dialog.
    		if (mDialog != null) {
    			mDialog.dismiss();
			mDialog = null;
    		}
    		
		final String[] oneHandTypes;
    		oneHandTypes = this.getResources().getStringArray(R.array.onehand_type);
		// The current mode is preselected; the mode value is also the index into the onehand_type
		// array.
		int state = SettingInfo.getOneHandMode();
		
		mDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.onehand_control)
		.setSingleChoiceItems(oneHandTypes, state, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A pick is stored at once, and the summary is set from the same array entry
				// before the dialog closes.
				SettingInfo.setOneHandMode(which);
				SettingInfo.save_dat(getApplicationContext());
				mOneHandPref.setSummary(oneHandTypes[which]);
				mDialog.dismiss();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// The empty listener only lets the dialog close; the mode is left unchanged.
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();

		mDialog.show();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				mDialog = null;
			}
		});
    }
    
	private void setOneHandSummary() {
		final String[] oneHandTypes;
		oneHandTypes = this.getResources().getStringArray(R.array.onehand_type);
		// The summary is the array entry at the stored mode, so the mode must lie within the
		// array's bounds.
		mOneHandPref.setSummary(oneHandTypes[SettingInfo.getOneHandMode()]);
	}

}
