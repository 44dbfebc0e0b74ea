package com.almero.app.skypen.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stands in front of a screen whose required permissions are missing. The screen that asked is
 * finished, the permissions are requested here, and on a grant the screen is started again with
 * its own intent.
 */
public abstract class RequiredPermissionsActivityBase extends Activity {

	private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

	protected abstract String[] getRequiredPermissions();

	protected abstract String[] getDesiredPermissions();

	private Intent mPreviousActivityIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreviousActivityIntent = getIntent().getParcelableExtra(FuncPermissionActivity.PREVIOUS_ACTIVITY_INTENT);

		// On recreation the result of the pending request is still delivered.
		if (savedInstanceState == null) {
			requestPermissions();
		}
	}

	/**
	 * Returns true when a required permission is missing: the permission screen is started with
	 * the caller's intent and the caller is finished, so it must stop its setup at once.
	 */
	protected static boolean startPermissionActivity(Activity activity, String[] requiredPermissions,
			Class<?> newActivityClass) {
		if (!FuncPermissionActivity.hasPermissions(activity, requiredPermissions)) {
			Util.setStoragePermission(-1);
			Intent intent = new Intent(activity, newActivityClass);
			intent.putExtra(FuncPermissionActivity.PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
			activity.startActivity(intent);
			activity.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (permissions != null && permissions.length > 0 && isAllGranted(permissions, grantResults)) {
			Util.setStoragePermission(0);
			mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(mPreviousActivityIntent);
		} else {
			Toast.makeText(this, R.string.function_permission_is_denied, Toast.LENGTH_SHORT).show();
		}
		finish();
		overridePendingTransition(0, 0);
	}

	private boolean isAllGranted(String[] permissions, int[] grantResult) {
		for (int i = 0; i < permissions.length; i++) {
			if (grantResult[i] != PackageManager.PERMISSION_GRANTED
					&& Arrays.asList(getRequiredPermissions()).contains(permissions[i])) {
				return false;
			}
		}
		return true;
	}

	// Only the desired permissions not granted yet are asked for.
	private void requestPermissions() {
		ArrayList<String> permissions = new ArrayList<>();
		for (String permission : getDesiredPermissions()) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(permission);
			}
		}
		if (permissions.size() == 0) {
			throw new RuntimeException("Request permission activity was called even though all permissions are satisfied.");
		}
		requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_ALL_PERMISSIONS);
	}
}
