/*
 * Builds the About, Contact Us and low-storage dialogs. showAboutDialog and showContactDialog each
 * inflate a layout and pass it to createAboutDialog, which wraps it in an AlertDialog whose single
 * OK button dismisses it. The storage dialog is built separately and returned without being shown.
 * Both show methods catch every exception and pass it to LogUtils.logd, whose body is empty, so a
 * failure leaves no dialog on screen and writes nothing to the log.
 */
package com.renvirix.tmair.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvirix.tmair.R;
import com.renvirix.tmair.ble.BLEWrapper;

/**
 * Dialog helper class. It includes About, Contact Us, and Storage Space dialogs.
 */

public class DialogUtils
{
    private static final String TAG = DialogUtils.class.getSimpleName();

    /**
     * The context must be an Activity because getAboutView casts it; any exception raised on the
     * way, including a failed cast, is caught below.
     */
    public static void showAboutDialog( Context context )
    {
        try
        {
            View layout = getAboutView( context );
            createAboutDialog( context, layout ).show();
        }
        catch ( Exception e )
        {
            LogUtils.logd( TAG, "exception caught=" + e.getMessage() );
        }
    }

    /**
     * Uses the same OK-button wrapper as the About dialog; getContactUsView declares
     * NameNotFoundException but never looks up package info.
     */
    public static void showContactDialog( Context context )
    {
        try
        {
            View layout = getContactUsView( context );
            createAboutDialog( context, layout ).show();
        }
        catch ( Exception e )
        {
            LogUtils.logd( TAG, "exception caught=" + e.getMessage() );
        }
    }

    /**
     * @param context Context
     * @return About view
     * @throws PackageManager.NameNotFoundException
     */

    public static View getAboutView( Context context ) throws PackageManager.NameNotFoundException
    {
        // Reads this app's own version name from the package manager; a null result is handled
        // below by showing the unknown-version text.
        String versionName = context
                .getPackageManager()
                .getPackageInfo( context.getPackageName(), 0 )
                .versionName;

        LayoutInflater factory = LayoutInflater.from( context );
        View layout;
        // Inflated with a null parent, so the view stays detached until the builder sets it as the
        // dialog content.
        layout = factory.inflate( R.layout.about, null );


        // setting version label 2
        TextView version_label2 = (TextView) layout.findViewById( R.id.about_logo_label2 );
        // Each label is filled only if the layout contains its id; a layout without that id skips
        // the step.
        if ( version_label2 != null )
        {
            if ( versionName != null )
            {
                version_label2.setText( context.getString( R.string.version ) + ": " + versionName );
            }
            else
            {
                version_label2.setText( context.getString( R.string.version_unknown ) );
            }
        }

        // setting UDI label with the version name
        TextView udiView = (TextView) layout.findViewById( R.id.udi );
        if ( udiView != null )
        {
            if ( versionName != null )
            {
                // Unlike the version label, the UDI text joins the prefix and the version with no
                // separator.
                udiView.setText( context.getString( R.string.UDI ) + versionName );
            }
            else
            {
                udiView.setText( context.getString( R.string.version_unknown ) );
            }
        }

        // setting BLE lib version label 2
        TextView lib_label2 = (TextView) layout.findViewById( R.id.about_logo_label3 );
        // This runs before the null check on the label, so the Activity cast and the library
        // version query run even when the layout has no such view; a non-Activity context throws
        // ClassCastException here.
        String libVersionName =
                new BLEWrapper( (Activity) context, null ).NDIBLELibraryVersion();
        if ( lib_label2 != null )
        {
            if ( libVersionName != null )
            {
                lib_label2.setText( context.getString( R.string.ble_lib_version ) + ": " +
                        libVersionName );
            }
            else
            {
                lib_label2.setText( context.getString( R.string.ble_lib_version_unknown ) );
            }
        }

        return layout;
    }

    public static View getContactUsView( Context context ) throws PackageManager.NameNotFoundException
    {
        LayoutInflater factory = LayoutInflater.from( context );
        return factory.inflate( R.layout.contact_us, null );
    }

    /**
     * @param context Context
     * @param view    view
     * @return Dialog used by About Dialog
     */
    public static Dialog createAboutDialog( Context context, View view )
    {

        // Both show methods share this builder; create() does not display the dialog, so callers
        // must call show() on the result.
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setView( view );

        builder.setPositiveButton( R.string.ok, new android.content.DialogInterface.OnClickListener()
        {

            public void onClick( DialogInterface dialog, int which )
            {
                dialog.dismiss();
            }
        } );
        return builder.create();
    }

    /**
     * @param context Context
     * @return Storage Space AlertDialog (Call to create dialog)
     */
    public AlertDialog getInsufficientStorageDialog( Context context )
    {

        // This is an instance method, unlike the others, so callers need a DialogUtils object; the
        // dialog can be cancelled, both the OK click and a cancel dismiss it, and it is returned
        // without being shown.
        return new AlertDialog.Builder( context )
                .setMessage( context.getString( R.string.error_storage_space ) )
                .setCancelable( true )
                .setPositiveButton( context.getString( R.string.ok ), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        dialog.dismiss();
                    }
                } )
                .setOnCancelListener( new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        dialog.dismiss();
                    }
                } )
                .create();
    }
}
