/*
 * A tap on the backup button calls startBackup. Below Android 13 it first makes sure the storage
 * permission is granted; if not, it requests it, and onRequestPermissionsResult starts the backup
 * after a grant. ExportDatabaseTask takes the file name on the main thread in onPreExecute, runs
 * exportDatabase off the main thread, and reports success or failure in a toast. exportDatabase
 * writes the preferences into the prefs table and only then copies the database file byte for
 * byte.
 */
package com.renvirix.tmair.ui.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvirix.tmair.R;
import com.renvirix.tmair.providers.AppDatabaseHelper;
import com.renvirix.tmair.providers.PrefsProviderContract;
import com.renvirix.tmair.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backup page: writes the backup file that RestoreFragment lists and restores, a copy of the
 * database carrying the preferences in its prefs table.
 */
public class BackupFragment extends Fragment {
    private static final String TAG = BackupFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The request code that onRequestPermissionsResult matches to resume the backup.
     */
    public static final int PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK = 99;

    private String mParam1;
    private String mParam2;

    /**
     * The host activity, taken in onCreate. The task, its toasts and exportDatabase all use it.
     */
    protected FragmentActivity _context;

    public BackupFragment() {
        super();
    }

    public static BackupFragment newInstance(String param1, String param2) {
        BackupFragment fragment = new BackupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set here, so any use before onCreate would find it null.
        _context = getActivity();
        // The arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_backup, container, false);

        Button backupButton = (Button) rootView.findViewById(R.id.backup_button);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup();
            }
        });

        return rootView;
    }

    /**
     * Below Android 13 the backup needs the storage permission; when it is missing it is requested
     * and the backup starts once it is granted.
     */
    private void startBackup() {
        // TIRAMISU is Android 13. From that version on, no storage check is made and the export
        // starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED) {
            // The fragment's own requestPermissions is used, so the answer arrives in this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK);
            return;
        }
        new ExportDatabaseTask().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (an interrupted request) or a denial starts no backup and shows
        // nothing.
        if (requestCode == PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ExportDatabaseTask().execute();
        }
    }

    private class ExportDatabaseTask extends AsyncTask<Void, Void, File> {
        private String mBackupFilename;

        @Override
        protected void onPreExecute() {
            // The name comes from the shared date format, which is used on the main thread only.
            mBackupFilename = FileUtils.getBackupFilename();
        }

        @Override
        protected File doInBackground(Void... param) {
            try {
                // An IOException from the copy or the path becomes null, which onPostExecute shows
                // as the failure toast.
                return exportDatabase(mBackupFilename);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                // The success message carries only the file's name, not its folder.
                Toast.makeText(_context, String.format(_context.getString(R.string.backup_complete),
                        result.getName()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(_context, _context.getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the preferences in the prefs table first, so that the copy carries them, then copies
     * the database file into the folder that RestoreFragment lists, under backupFilename. Restore
     * reads the preferences back from that table.
     */
    private File exportDatabase(String backupFilename) throws IOException {
        // This must come before the copy, or the file would carry the prefs table as it was at the
        // previous backup.
        PrefsProviderContract.backupPrefs(_context);

        // The live database file, found by the name that AppDatabaseHelper uses.
        File dbFile = _context.getDatabasePath(new AppDatabaseHelper(_context).getDatabaseName());
        File backupFile = FileUtils.getNiproFileWithPath(_context, backupFilename);

        // try-with-resources closes both streams, even when a read or write throws.
        try (InputStream in = new FileInputStream(dbFile);
             OutputStream out = new FileOutputStream(backupFile)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of file, which ends the loop; each pass copies up to 1024
            // bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
        return backupFile;
    }
}
