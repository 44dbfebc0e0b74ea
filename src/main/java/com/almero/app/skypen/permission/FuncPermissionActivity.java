/*
 * Runs a runtime-permission round trip for one feature. A caller passes a group such as
 * MAP_PERMISSIONS to startPermissionActivity, which launches this activity for a result only when
 * one of them is missing, and records that first missing permission in the static mPermission.
 * onCreate reads the group from the intent extra and, on a first creation, asks the system for the
 * ones not yet granted. onRequestPermissionsResult turns the answer into a result code plus the
 * recorded permission and finishes, so the caller sees the outcome in onActivityResult under
 * Util.REQUEST_PERMISSION.
 */
package com.almero.app.skypen.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.widget.Toast;

import com.almero.app.skypen.R;
import com.almero.app.skypen.common.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class FuncPermissionActivity extends Activity {

	private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

	 public static final String EXTRA_DESIRED_PERMISSIONS = "desired_permission";
	 public static final String EXTRA_INDEX = "index";
	 public static final String EXTRA_PERMISSION = "permission";
	 public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";

	 /**
	  * First missing permission found by the last hasPermissions call. It is static so the value
	  * written by the caller's static launch reaches this activity instance, which sends it back
	  * in EXTRA_PERMISSION.
	  */
	 private static String mPermission;

	 /**
	  * Filter for isAllGranted and isNeverAskAgainChecked: a denied permission counts only if it
	  * is in this list. It covers every entry of the three feature groups below.
	  */
	 private static final String[] REQUIRED_PERMISSIONS =
	            new String[] {
	            		Manifest.permission.RECORD_AUDIO,
	            		Manifest.permission.ACCESS_COARSE_LOCATION,
	            		Manifest.permission.ACCESS_FINE_LOCATION,
	            		Manifest.permission.READ_PHONE_STATE,
	            		Manifest.permission.CALL_PHONE,
	            };

	    public static final String[] MAP_PERMISSIONS =
	            new String[] {
	    		Manifest.permission.ACCESS_COARSE_LOCATION,
	    		Manifest.permission.ACCESS_FINE_LOCATION,
	    };

	    public static final String[] RECORD_PERMISSIONS =
	            new String[] {
	    		Manifest.permission.RECORD_AUDIO,
	    };

	    public static final String[] CALL_PERMISSIONS =
	            new String[] {
	    		Manifest.permission.READ_PHONE_STATE,
	    		Manifest.permission.CALL_PHONE,
	    };

	    protected String[] getRequiredPermissions() {
	        return REQUIRED_PERMISSIONS;
	    }


	    /**
	     * Set from the EXTRA_DESIRED_PERMISSIONS extra in onCreate and iterated by
	     * requestPermissions.
	     */
	    private String[] desiredPermissions;
	    public void setDesiredPermissions(String[] permissions) {
	    	this.desiredPermissions = permissions;
	     }

	    public String[] getDesiredPermissions() {
	         return desiredPermissions;
	     }

	    private Intent mActivityIntent;




	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        mActivityIntent = getIntent();

	        setDesiredPermissions(mActivityIntent.getStringArrayExtra(EXTRA_DESIRED_PERMISSIONS));

	        // A non-null bundle means the activity is being recreated while the earlier request is
	        // still pending, so skipping this avoids a duplicate request.
	        if (savedInstanceState == null) {
	           requestPermissions();
	        }

	    }


	    /**
	     * Returns true when it launched the activity and false when every permission is already
	     * granted, so the caller can proceed at once. With CALL_PERMISSIONS where only CALL_PHONE
	     * is missing, hasPermissions passes READ_PHONE_STATE and sets mPermission to CALL_PHONE.
	     */
	    public static boolean startPermissionActivity(Activity activity, String[] funcPermission) {
	        if (!hasPermissions(activity, funcPermission)) {
	            Intent intent = new Intent(activity, FuncPermissionActivity.class);

	            if (funcPermission != null)
	            	intent.putExtra(EXTRA_DESIRED_PERMISSIONS, funcPermission);

	            activity.startActivityForResult(intent, Util.REQUEST_PERMISSION);
	            return true;
	        }

	        return false;
	    }


	    @Override
	    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	        // Result codes: granted 0, denied -1, denied with "never ask again" 1
	        int nResult = RESULT_CANCELED;

	        Intent intent = new Intent();
	        intent.putExtra(EXTRA_PERMISSION, mPermission);

	        // All granted maps to RESULT_CANCELED (0), following the code table above. A null or
	        // empty permissions array, which the system delivers when the request is interrupted,
	        // falls to the denied branch.
	        if (permissions !=null && permissions.length > 0 && isAllGranted(permissions, grantResults)) {
	            nResult = RESULT_CANCELED;
	        } else {
	            // The rationale check separates a plain denial (RESULT_OK, -1, short toast) from
	            // one where the user blocked further prompts (RESULT_FIRST_USER, 1, long toast
	            // with another message).
	            boolean never_ask = isNeverAskAgainChecked(permissions);
	            if (never_ask == false) {
	                Toast.makeText(FuncPermissionActivity.this, R.string.function_permission_is_denied, Toast.LENGTH_SHORT).show();
	                nResult = RESULT_OK;
				} else {
					Toast.makeText(FuncPermissionActivity.this, R.string.function_permission_setting_allow_1, Toast.LENGTH_LONG).show();
					nResult = RESULT_FIRST_USER;
				}

	        }
	        intent.setFlags(0x10000);
	        setResult(nResult, intent);
	        finish();
	    }

	    /**
	     * After a denial, shouldShowRequestPermissionRationale returns false once the user chose
	     * not to be asked again. The first listed permission in that state makes the whole result
	     * count as never-ask.
	     */
	    private boolean isNeverAskAgainChecked(String [] permissions) {
	        boolean never_ask = false;
	        for (int i = 0; i < permissions.length; i++) {
	            if (shouldShowRequestPermissionRationale(permissions[i]) == false) {
	                if (isPermissionRequired(permissions[i])) {
	                    never_ask = true;
	                    break;
	                }
	            }
	        }
	        return never_ask;
	    }

	    /**
	     * The arrays are parallel: grantResult[i] answers permissions[i]. A refused permission
	     * outside REQUIRED_PERMISSIONS is ignored, so the result can be true despite some denials.
	     */
	    private boolean isAllGranted(String [] permissions, int[] grantResult) {
	        boolean all_granted = true;
	        for (int i = 0; i < permissions.length; i++) {
	            if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
	                if (isPermissionRequired(permissions[i])) {
	                    all_granted = false;
	                    break;
	                }
	            }
	        }

	        return all_granted;
	    }

	    private boolean isPermissionRequired(String permission) {
	        return (Arrays.asList(getRequiredPermissions()).contains(permission));
	    }


	    /**
	     * Asks only for desired permissions that are still ungranted. The Trace section is closed
	     * in finally, even when the exception below escapes.
	     */
	    private void requestPermissions() {
	        Trace.beginSection("requestPermissions");
	        try {
	            ArrayList<String> permissions = new ArrayList<>();

	            for (String permission : getDesiredPermissions()) {
	                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	                    permissions.add(permission);
	                }
	            }

	            // Reaching here with nothing to ask means the launcher's hasPermissions check was
	            // bypassed. The exception reports that instead of sending an empty request.
	            if (permissions.size() == 0) {
	                throw new RuntimeException("Request permission activity was called even though all permissions are satisfied.");
	            }

	            requestPermissions(permissions.toArray(new String[permissions.size()]), PERMISSIONS_REQUEST_ALL_PERMISSIONS);
	        } finally {
	            Trace.endSection();
	        }
	    }

	    /**
	     * Also the source of mPermission: on a missing permission it records that one before
	     * returning false. When all are granted, mPermission keeps its previous value.
	     */
	    static boolean hasPermissions(Context context, String[] permissions) {
	        Trace.beginSection("hasPermission");
	        try {
	            for (String permission : permissions) {
	                int check = context.checkSelfPermission(permission);
	                if (check != PackageManager.PERMISSION_GRANTED) {
	                    mPermission = permission;
	                    return false;
	                }
	            }
	        } finally {
	            Trace.endSection();
	        }
	        return true;
	    }



	}
