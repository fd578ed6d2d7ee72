/*
 * Shows the dialogs for a declined storage or location permission. Each method builds an
 * AlertDialog with a title, a message and an OK button, then shows it at once, so nothing is
 * returned. Its logd call writes nothing, because that method is empty.
 */
package com.renvirix.tmair.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.renvirix.tmair.R;

/**
 * Permission handler methods used to display permission denied dialogs
 */

public class PermissionUtils
{
    private static final String TAG = PermissionUtils.class.getSimpleName();

    public static void showFilePermissionDeclinedDialog( Context context )
    {
        LogUtils.logd( TAG, "showFilePermissionDeclinedDialog() fired" );

        // A null listener still adds the OK button, and tapping it just dismisses the dialog;
        // because the dialog is cancelable, the back key closes it too.
        new AlertDialog.Builder( context )
                .setTitle( R.string.permission_storage_declined_title )
                .setMessage( R.string.permission_storage_declined_message )
                .setPositiveButton( R.string.ok, null )
                .setCancelable( true )
                .show();
    }

    public static void showLocationPermissionDeclinedDialog( Context context )
    {
        LogUtils.logd( TAG, "showLocationPermissionDeclinedDialog() fired" );

        new AlertDialog.Builder( context )
                .setTitle( R.string.location_declined_title )
                .setMessage( R.string.location_declined_message )
                .setPositiveButton( R.string.ok, null )
                .setCancelable( true )
                .show();
    }
}
