/*
 * Lists the .tmx files found in the folder FileUtils.getNiproPath returns and restores the
 * database from one the user chooses. Tapping an entry, or a file returned under
 * PICKFILE_RESULT_CODE, opens a confirm dialog. Confirming runs ImportDatabaseTask, which calls
 * FileUtils.restoreBackup off the UI thread and, on success, starts HomeActivity with a
 * restore_prefs flag and finishes the current activity. The host activity must implement
 * OnFragmentInteractionListener or attaching throws.
 */
package com.renvirix.tmair.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvirix.tmair.Model.RestoreItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.activities.HomeActivity;
import com.renvirix.tmair.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

public class RestoreFragment extends Fragment {
    private static final String TAG = RestoreFragment.class.getSimpleName();

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Public request code; this fragment asks for its own read permission with code 0.
     */
    public static final int PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK = 99;

    private static final int PICKFILE_RESULT_CODE = 100;
    /**
     * Same value as Activity.RESULT_OK.
     */
    private static final int RESULT_OK = -1;

    private OnFragmentInteractionListener mListener;

    private ListView mainListView;
    private ArrayAdapter<String> listAdapter;

    /**
     * Host activity captured in onCreate; importDatabase finishes it after a successful restore.
     */
    protected FragmentActivity _context;
    private View rootView;

    /**
     * Files listed in onCreateView; list positions index straight into this array.
     */
    File[] files;

    public RestoreFragment() {
        super();
    }

    /**
     * Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static RestoreFragment newInstance(String param1, String param2) {
        RestoreFragment fragment = new RestoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        // Enables the options menu so the restore menu and its help item appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_restore_with_list, container, false);

        TextView restoreHeader = rootView.findViewById(R.id.restore_header);
        restoreHeader.setText(Html.fromHtml(getString(R.string.restore_instructions)));

        // The permission is requested with code 0, and the file list below is built straight away
        // whatever the answer is; onRequestPermissionsResult builds it again once it is granted.
        if(ContextCompat.checkSelfPermission(_context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED)
        {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        mainListView = (ListView) rootView.findViewById(R.id.restore_file_list);

        // The list starts empty and only file names are added below, in array order, so adapter
        // positions match indexes into files.
        String[] foreignItems = {};
        ArrayList<String> listItems = new ArrayList<String>();
        listItems.addAll( Arrays.asList(foreignItems) );
        listAdapter = new ArrayAdapter<String>(_context, R.layout.file_row, listItems);

        String folder = FileUtils.getNiproPath();

        // listFiles returns null when the folder is missing or cannot be read; the null check
        // below then leaves the list empty.
        files = (new File(folder)).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
            return pathname.getPath()
                    .endsWith(".tmx");
            }
        });

        if(files != null) {
            for (int i = 0; i < files.length; ++i) {
                listAdapter.add(files[i].getName());
            }
        }

        mainListView.setAdapter( listAdapter );

        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Copies the file's java.net.URI into an android Uri piece by piece; authority and
                // path are passed in their encoded form so escapes in them are kept as they are.
                URI fileURI = files[position].toURI();

                Uri contentURI = new Uri.Builder()
                        .scheme(fileURI.getScheme())
                        .encodedAuthority(fileURI.getRawAuthority())
                        .encodedPath(fileURI.getRawPath())
                        .query(fileURI.getRawQuery())
                        .fragment(fileURI.getRawFragment())
                        .build();

                RestoreItem item = new RestoreItem(contentURI);
                AskRestore(item).show();
            }
        });


        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, whatever the request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A file chosen through a picker started with PICKFILE_RESULT_CODE goes to the same
            // confirm dialog as a tapped list entry.
            case PICKFILE_RESULT_CODE:
                if (resultCode == RESULT_OK) {
                    Uri filePath = data.getData();
                    AskRestore(new RestoreItem(filePath)).show();
                }
                break;
        }
    }

    /**
     * Builds the confirm dialog without showing it, so callers call show(); the restore button
     * hands the dialog to ImportDatabaseTask, which dismisses it on success.
     */
    private AlertDialog AskRestore(final RestoreItem item) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.restore_database_message))
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton(getString(R.string.action_restore),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new ImportDatabaseTask(item, dialog).execute();
                            }
                        }).setNegativeButton(getString(R.string.action_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        return alertDialog;
    }

    /**
     * Runs the restore off the UI thread and reports it to onPostExecute on the UI thread; an
     * IOException counts as failure.
     */
    private class ImportDatabaseTask extends AsyncTask<Void, Void, Boolean> {
        private Uri mRestoreUri;
        private DialogInterface dialog;
        public ImportDatabaseTask(RestoreItem item, DialogInterface dialog){
            super();
            mRestoreUri = item.getContentUri();
            this.dialog = dialog;
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                return importDatabase(mRestoreUri);

            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog closes only when the restore succeeded. After a failure it stays open.
            if (result) {
                dialog.dismiss();
            }
        }
    }

    /**
     * On success, starts HomeActivity with the restore_prefs extra set to true and finishes the
     * current activity; when restoreBackup reports failure it returns false and does nothing else.
     */
    private boolean importDatabase(Uri fileUri) throws IOException {
        boolean success = false;
        boolean result = FileUtils.restoreBackup(getActivity(), fileUri);

        if (result) {
            Intent mStartActivity = new Intent(getActivity(), HomeActivity.class);
            mStartActivity.putExtra("restore_prefs", true);
            startActivity(mStartActivity);
            _context.finish();
            success = true;
        }
        return success;
    }

    /**
     * Forwards the URI to the host activity only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a detached activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu items come from the activity's inflater rather than the one passed in.
        if (menu != null) {
            getActivity().getMenuInflater().inflate(R.menu.restore, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Uses the activity's framework FragmentManager; the help screen replaces whatever is
        // shown in R.id.container.
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (id == R.id.action_help) {
            ft.replace(R.id.container, HelpFragment
                    .newInstance("HelpFragment", "Main"));
            ft.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
