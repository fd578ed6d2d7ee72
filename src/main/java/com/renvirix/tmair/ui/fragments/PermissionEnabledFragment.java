/*
 * Base fragment that asks for one runtime permission through an explanatory dialog and routes the
 * platform's answer to subclass callbacks. checkPermissionsRequired reports whether the permission
 * is still missing. It shows a non-cancelable dialog whose OK button calls requestPermissions with
 * the caller's request code. onRequestPermissionsResult then passes that code and the first
 * permission to permissionDenied or permissionGranted.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class PermissionEnabledFragment extends Fragment {

    private static final String TAG = PermissionEnabledFragment.class.getSimpleName();


    private AlertDialog mLocationDialog = null;
    private AlertDialog mStorageDialog = null;

    public static final int PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK = 99;
    public static final int PERMISSION_REQUEST_COARSE_LOCATION = 100;
    public static final int PERMISSION_MANAGE_EXTERNAL_STORAGE = 104;

    public boolean checkPermissionsRequired(final String permission, final int requestCode, int permTitle, int permDesc) {
        Log.d(TAG, "checkPermissionsRequired(); permission=" + permission);

        // Returns true while the permission is not granted, so callers can defer work until
        // permissionGranted fires.
        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

            final String[] permissionsRequested = new String[]{permission};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(permTitle);
            builder.setMessage(permDesc);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissions(permissionsRequested, requestCode);
                }
            });

            // Non-cancelable, so the dialog closes only through OK, and OK always issues the
            // request.
            builder.setCancelable(false);
            // The dialog is shown only for the storage-check and coarse-location codes. For any
            // other code, such as PERMISSION_MANAGE_EXTERNAL_STORAGE, the method still returns
            // true, but no dialog appears and no request is made.
            if (requestCode == PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK) {

                builder.show();

            } else if (requestCode == PERMISSION_REQUEST_COARSE_LOCATION) {

                builder.show();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission and its result are examined. An empty result triggers neither
        // callback.
        if (permissions.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "permission denied, firing permissionDenied()");
                permissionDenied(requestCode, permissions[0]);
            } else {
                permissionGranted(requestCode, permissions[0]);
            }

        }

    }

    public abstract void permissionDenied(int requestCode, String permission);

    public abstract void permissionGranted(int requestCode, String permission);

}
