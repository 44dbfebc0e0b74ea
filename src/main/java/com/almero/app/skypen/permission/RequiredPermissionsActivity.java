/*
 * Requests external-storage write permission through RequiredPermissionsActivityBase, supplying
 * that single permission as both the required and the desired list.
 */
package com.almero.app.skypen.permission;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

public class RequiredPermissionsActivity extends RequiredPermissionsActivityBase {

    private static final String[] REQUIRED_PERMISSIONS =
            new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

	@Override
	protected String[] getDesiredPermissions() {
		return (new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
		});
    }

	public static boolean startPermissionActivity(Activity activity) {
        // Below Android M, permissions are granted at install, so no activity starts and false is
        // returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	return false;
        }
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS, RequiredPermissionsActivity.class);
    }

}
