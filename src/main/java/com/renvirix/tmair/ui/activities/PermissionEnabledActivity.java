package com.renvirix.tmair.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base class that explains a permission in a dialog before requesting it. Subclasses receive the
 * outcome through permissionGranted and permissionDenied.
 */
public abstract class PermissionEnabledActivity extends AppCompatActivity {

    private static final String TAG = PermissionEnabledActivity.class.getSimpleName();
    /**
     * Request codes are also used by checkPermissionsRequired to decide whether to show the
     * dialog, so they must stay distinct.
     */
    public static final int PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK = 99;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 100;
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 101;
    public static final int PERMISSION_BLE_SCAN = 102;
    public static final int PERMISSION_BLE_CONNECT = 103;
    public static final int PERMISSION_MANAGE_EXTERNAL_STORAGE_CHECK = 104;
    public static final int PERMISSION_READ_MEDIA_FILES = 105;


    private AlertDialog mLocationDialog = null;
    private AlertDialog mStorageDialog = null;

    /**
     * Check for a permission.
     * If permission was granted, return false,
     * If permission not granted, inform user that a permission is needed and request it once the dialog is confirmed.
     * @param requiredPermission permission to check
     * @param activityResultCode request code used for the permission request
     * @param titleResourceId title of the explanation dialog
     * @param bodyResourceId message of the explanation dialog
     * @return false if the permission is granted or, on Android 12 and later, the request code is not handled; true otherwise
     */
    public boolean checkPermissionsRequired(final String requiredPermission, final int activityResultCode,
                                         final int titleResourceId, final int bodyResourceId) {
        Log.d(TAG, "checkPermissionsRequired(); permission=" + requiredPermission);
        final String[] permissionsRequested = { requiredPermission };
        if (checkSelfPermission(requiredPermission)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleResourceId);
            builder.setMessage(bodyResourceId);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Prompt the user once explanation has been shown
                    requestPermissions(permissionsRequested, activityResultCode);
                }
            });
            // The dialog cannot be cancelled, so the system request is made only after OK is
            // tapped.
            builder.setCancelable(false);
            // Storage, media and fine-location codes show the dialog on every version, and BLE
            // scan and connect only on Android 12+. Below Android 12, any other code shows nothing
            // but still returns true.
            if (activityResultCode == PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK) {
                builder.show();
            }
            // android13
            else if(activityResultCode == PERMISSION_READ_MEDIA_FILES) {
                builder.show();
            } else if (activityResultCode == PERMISSION_REQUEST_FINE_LOCATION) {
                builder.show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (activityResultCode == PERMISSION_BLE_SCAN) {
                    builder.show();
                } else {
                    // On Android 12+, codes other than scan and connect return false, the same
                    // result as a granted permission.
                    if (activityResultCode != PERMISSION_BLE_CONNECT) {
                        return false;
                    }
                    builder.show();
                }
            }
            return true;
        }
        return false;
    }

        @Override
        public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] results) {

        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Only the first permission and result are examined. An empty array, which the system
        // delivers for an interrupted request, triggers neither callback.
        if (permissions.length > 0) {
            if (results[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "permission denied, firing permissionDenied()");
                permissionDenied(requestCode, permissions[0]);
            } else {
                permissionGranted(requestCode, permissions[0]);
            }
        }

    }
    public abstract void permissionGranted(int activityResult, String permission);
    public abstract void permissionDenied(int activityResult, String permission);

}
