/*
 * Names and places backup files and restores one. The filename helper joins a fixed prefix, the
 * current time formatted by a shared SimpleDateFormat and upper-cased, and a fixed suffix. The
 * path helper creates the public Documents folder and an app subfolder under it, then returns the
 * subfolder's path. restoreBackup copies the bytes behind a content URI over the app's database
 * file, then tries to delete each entry in the shared_prefs folder.
 */
package com.renvirix.tmair.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils
{
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * The pattern gives the abbreviated month, day, year, a 12-hour time as six digits and an
     * am/pm marker, and its space is carried into the filename.
     */
    public static SimpleDateFormat sBackupDateFormat = new SimpleDateFormat( "MMM-dd-yyyy hhmmss aa" );
    private static String BACKUP_PREFIX = "TrueManagerAir ";
    private static String BACKUP_SUFFIX = ".tmx";

    public static String getBackupFilename()
    {
        String format = sBackupDateFormat.format( new Date( System.currentTimeMillis() ) );
        // toUpperCase applies only to the formatted date, turning the month abbreviation and the
        // am/pm marker into capitals while the prefix and suffix keep their case.
        return new StringBuffer().append( BACKUP_PREFIX ).append( format.toUpperCase() ).append( BACKUP_SUFFIX ).toString();
    }

    public static File getNiproFileWithPath( Activity activity, String backup_filename )
    {
        // The folders are created as a side effect of the path helper before this File is built.
        return new File( getNiproPath(), backup_filename );

    }

    public static String getNiproPath()
    {
        File root = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS
                ).toString()
        );

        try
        {
            // mkdir creates one level only, so Documents is made before the subfolder; when the
            // folder already exists or cannot be made, mkdir returns false, which is ignored, and
            // the catch only handles thrown exceptions such as SecurityException.
            root.mkdir();
        } catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.loge( TAG, "Directory not created" );
        }

        File NiproDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOCUMENTS
                ) + "/TrueManagerAir"
        );


        try
        {
            NiproDir.mkdir();
        } catch ( Exception e )
        {
            e.printStackTrace();
            LogUtils.loge( TAG, "Directory not created" );
        }

        // The same path is returned whether or not either mkdir succeeded, so callers that write
        // here must cope with a missing folder.
        return Environment.getExternalStoragePublicDirectory
                (
                    Environment.DIRECTORY_DOCUMENTS
                ) + "/TrueManagerAir";

    }

    public static boolean restoreBackup( Context context, Uri uri) throws IOException
    {
        File data_dir = new File(context.getApplicationInfo().dataDir);
        InputStream in = context.getContentResolver().openInputStream( uri );
        // The app's own data directory, wherever the system put it.
        File dbPathFile = context.getDatabasePath("nipro.db");
        // FileOutputStream truncates the existing database file, so its old contents are gone as
        // soon as this opens.
        OutputStream out = new FileOutputStream(dbPathFile);
        // The copy runs in 1,024-byte chunks: a 2,500-byte backup takes writes of 1,024, 1,024 and
        // 452 bytes, and read returning -1 at end of stream stops the loop.
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            // Close the streams, also when the copy fails
            out.close();
            in.close();
        }
        // Removing the preference files after the copy means settings from before the restore are
        // not kept alongside the restored database.
        File prefs_path = new File(data_dir, "shared_prefs");
        File[] files = prefs_path.listFiles();
        // listFiles gives null when the app has no shared_prefs folder yet; there is nothing to
        // delete then.
        if (files != null) {
            for( File f : files)
            {
                f.delete();
            }
        }
        // Returns true on every normal exit; a failed copy surfaces as an IOException instead.
        return true;
    }
}
