/*
 * Settings screen for the password lock: a switch turns the lock on or off, and a second item
 * changes the password. The switch shows checked when SettingInfo.mPassword is non-empty, and the
 * change item is enabled only then. Turning the switch with no password opens SkyPenPassWordInput
 * to set one; with a password it shows LockInputFragment in off mode. The change item shows the
 * fragment in change mode. mLock and mLockMode are saved and restored, so after the activity is
 * re-created the open dialog gets this activity as its callback again.
 */
package com.almero.app.skypen.page;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;
import com.almero.app.skypen.data.SettingInfo;
import com.almero.app.skypen.fragment.LockInputFragment;
import com.almero.app.skypen.permission.RequiredPermissionsActivity;

public class SkyPenLockSetting extends PreferenceActivity
implements LockInputFragment.Callback, Preference.OnPreferenceChangeListener{

	private static final String KEY_PASSWORD_LOCK = "password_lock";
	private static final String KEY_PASSWORD_CHANGE = "password_change";
	/**
	 * Mode codes kept in mLockMode; they decide what a successful password check does in
	 * onSketchpadLockInputFragmentLockOff.
	 */
	private static final int LOCK_PASSWORD_CAHNGE = 0;
	private static final int LOCK_PASSWORD_OFF = 1;
	public static final String LOCK_INPUT_DIALOG_KEY = "SketchpadLockSyncSettingFragment.SketchpadLockInputFragment";
	public static final String BUNDLE_LOCK_INPUT_DIALOG_KEY = "SketchpadLockSyncSettingFragment.LockMode";

	private SwitchPreference mPasswordLockPref;
	private Preference mPasswordChangePref;
	/**
	 * True while the password dialog is showing; onCreate uses it to reattach the callback to a
	 * restored dialog.
	 */
	private boolean mLock;
	private int mLockMode;

	LockInputFragment mDialog;

	@Override
	public void onDestroy(){
		mPasswordLockPref = null;
		mPasswordChangePref = null;
		super.onDestroy();
	}

	public void onResume(){
		super.onResume();
		// Syncs the switch and change item with the stored password each time the screen returns,
		// e.g. after SkyPenPassWordInput sets a new one.
		if(Util.getStoragePermission() != -1) {
			setPreferenceListeners(this);
			if(SettingInfo.mPassword == null || SettingInfo.mPassword.length() == 0){
				mPasswordLockPref.setChecked(false);
				mPasswordChangePref.setEnabled(false);
			}else{
				mPasswordLockPref.setChecked(true);
				mPasswordChangePref.setEnabled(true);
			}
		}
	}

	public void onPause(){
		super.onPause();
		// Detaches the change listener while the screen is hidden; onResume attaches it again.
		setPreferenceListeners(null);
	}

	private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
		mPasswordLockPref.setOnPreferenceChangeListener(listener);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		if(!RequiredPermissionsActivity.startPermissionActivity(this)){
			setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

			getActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.preference_list_fragment);
			addPreferencesFromResource(R.xml.lock_preferences);

			PreferenceScreen preferenceScreen = getPreferenceScreen();
			mPasswordLockPref = (SwitchPreference)preferenceScreen.findPreference(KEY_PASSWORD_LOCK);
			mPasswordChangePref = preferenceScreen.findPreference(KEY_PASSWORD_CHANGE);

			if(icicle != null){
				restoreInstanceState(icicle);
			}

			if (mLock) {
				LockInputFragment fm =
						(LockInputFragment)getFragmentManager().findFragmentByTag(LOCK_INPUT_DIALOG_KEY);
				if(fm != null){
					fm.setCallBack(this);
				}
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(LOCK_INPUT_DIALOG_KEY, mLock);
		outState.putInt(BUNDLE_LOCK_INPUT_DIALOG_KEY, mLockMode);
	}

	private void restoreInstanceState(Bundle savedInstanceState) {
		mLock = savedInstanceState.getBoolean(LOCK_INPUT_DIALOG_KEY);
		mLockMode = savedInstanceState.getInt(BUNDLE_LOCK_INPUT_DIALOG_KEY);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// Returns false so the default preference click handling still runs.
		if(preference.equals(mPasswordChangePref)){
			showPasswordInput(R.string.password, LOCK_PASSWORD_CAHNGE);
		}

		return false;
	}

	private void showPasswordInput(int title, int lockmode) {
		mLockMode = lockmode;
		mLock = true;

		// Dismisses any earlier dialog, so at most one instance is open under the tag.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		mDialog = new LockInputFragment();
		mDialog.setCallBack(this);
		mDialog.setFolderName(title);
		mDialog.setMessage(R.string.password_reinput);
		mDialog.show(ft, LOCK_INPUT_DIALOG_KEY);
	}

	@Override
	public void onSketchpadLockInputFragmentLockOff() {
		mLock = false;
		if(mLockMode == LOCK_PASSWORD_OFF){
			SettingInfo.mPassword = null;
			Util.setPasswordDbUpdate(this, null);
			mPasswordChangePref.setEnabled(false);
		}else{
			Intent intent = new Intent(this, SkyPenPassWordInput.class);
			startActivity(intent);
		}
	}

	@Override
	public void onSketchpadLockInputFragmentLockError() {
		mLock = false;
		Intent intent = new Intent(this, SkyPenPassWordInput.class);
		// Opens the password screen with the "foget_launch" flag after a failed check.
		intent.putExtra("foget_launch", true);
		startActivity(intent);
	}

	@Override
	public void onSketchpadLockInputFragmentLockDissmiss() {
		mLock = false;
		// Sets the switch back to the opposite of mPassword_off when the dialog is dismissed, so a
		// change that didn't complete doesn't stay shown.
		if(SettingInfo.mPassword_off == mPasswordLockPref.isChecked()){
			mPasswordLockPref.setChecked(!SettingInfo.mPassword_off);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Returns true either way, so the switch shows the new value until a dialog callback or
		// onResume corrects it.
		if(mPasswordLockPref.equals(preference)){
			if(SettingInfo.mPassword == null || SettingInfo.mPassword.length() == 0){
				Intent intent = new Intent(this, SkyPenPassWordInput.class);
				startActivity(intent);
			}else{
				showPasswordInput(R.string.password_title, LOCK_PASSWORD_OFF);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
}
