/*
 * Lists active paired meters in a RecyclerView and lets the user rename or delete one from a
 * context menu. onCreateView starts an AsyncTask that reads meters from the provider, while
 * onViewCreated binds an adapter to a list that starts empty. onPostExecute then fills the adapter
 * on the main thread. Rename and delete write to the provider first and then update the adapter
 * row at the position the adapter reports for the menu. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvirix.tmair.Model.MeterItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.adapters.BondedMeterAdapter;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.LogUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MeterManageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MeterManageFragment extends Fragment {
    @SuppressWarnings("unused")
    private static final String TAG = MeterManageFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The adapter owns the displayed meter list, and its positions are what the context-menu
     * actions act on.
     */
    private BondedMeterAdapter adapter;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recList;
    private View layout;
    private TextView text;
    private ArrayList<MeterItem> pairedDevices;


    public MeterManageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MeterManageFragment.
     */
    public static MeterManageFragment newInstance(String param1, String param2) {
        MeterManageFragment fragment = new MeterManageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The list starts empty so initAdapter can bind it before the background load finishes.
        pairedDevices = new ArrayList<>();
        // onPostExecute runs on the main thread. This lifecycle pass runs on that thread too and
        // reaches initAdapter first, so the adapter exists when the results arrive.
        new LoadPairedDevices().execute();

        View view = inflater.inflate(R.layout.fragment_meter_manage, container, false);
        recList = (RecyclerView) view.findViewById(R.id.meterRecycList);
        registerForContextMenu(recList);
        // Inflates the custom toast layout into the activity's toast root view, so that its text
        // view can be looked up below.
        layout = inflater.inflate(R.layout.fragment_custom_toast, (ViewGroup)getActivity().findViewById(R.id.toast_layout_root));

        text = (TextView) layout.findViewById(R.id.text);
        // Add the ActionBar (custom toolbar) to the fragment
        Toolbar mToolbar = (Toolbar) view.findViewById(R.id.tool_meter_bar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.meter_man_choose_meter);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
    }

    /**
     * Binds the adapter to the pairedDevices list created in onCreateView, then sets up a vertical
     * layout and default animations.
     */
    private void initAdapter() {
        adapter = new BondedMeterAdapter(pairedDevices, getActivity());
        recList.setHasFixedSize(true);
        recList.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setItemAnimator(new DefaultItemAnimator());
        recList.setLayoutManager(linearLayoutManager);
        recList.setLongClickable(true);
    }

    @Override
       public boolean onContextItemSelected(MenuItem item) {
       int position;
        try {
            // The adapter supplies the row the menu was opened on. If that lookup throws, the
            // event goes to the default handling.
            position = adapter.getPosition();
        } catch (Exception e) {
            LogUtils.logd(TAG, "caught excpetion in onContextItemSelected(); e=" + e.getMessage());
            return super.onContextItemSelected(item);
        }

        switch (item.getItemId()) {
            case Constants.ContextMenu.MENU_ITEM_RENAME:
                showRenameDialog(position);
                return true;
            case Constants.ContextMenu.MENU_ITEM_DELETE:
                showConfirmDeleteDialog(position);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void showConfirmDeleteDialog(final int position) {
        // The item is captured now, so the dialog acts on the meter that was selected when the
        // menu opened.
        final MeterItem mItem = adapter.getItem(position);
        String message = String.format(getActivity().getString(R.string.meter_manage_context_delete_confirm), mItem.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.dialog_confirm_title));
        builder.setMessage(message);

        builder.setPositiveButton(getActivity().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the meter's stored readings, then the meter row, then removes it from
                // the adapter at the same position.
                DataEntryItemProviderContract.purgeMeterRecords(getActivity(), mItem.getDbid());
                MetersProviderContract.removeMeter(getActivity(), mItem.getDbid());
                adapter.removeItem(position);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getActivity().getString(R.string.action_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showRenameDialog(final int position) {
        final MeterItem mItem = adapter.getItem(position);
        final EditText meterName = new EditText(getActivity());
        meterName.setText(mItem.getName());

        new AlertDialog.Builder(getActivity())
                .setMessage(getActivity().getString(R.string.meter_manage_context_rename_dialog))
                .setView(meterName)
                .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed before it is saved to the provider and shown in the
                        // adapter row. An empty entry is saved as an empty name.
                        mItem.setName(meterName.getText().toString().trim());
                        MetersProviderContract.updateExistingMeter(getActivity(), mItem);
                        adapter.setItemAtPosition(mItem, position);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Forwards the Uri to the host only while the fragment is attached.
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
            // Fails at attach time with a descriptive exception if the host activity does not
            // implement the interface.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Reads meters on a background thread and passes the resulting list to the adapter on the main
     * thread.
     */
    private class LoadPairedDevices extends AsyncTask<Void, Void, ArrayList<MeterItem>> {


        @Override
        protected ArrayList<MeterItem> doInBackground(Void... params) {

            ArrayList<MeterItem> items = new ArrayList<>();
            Cursor cursor = MetersProviderContract.getActivePairedMeters(getActivity());
            // A null or empty cursor yields an empty list; the cursor is closed whenever it is
            // non-null.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ArrayList lastKnown;
                    lastKnown = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        // One MeterItem is built per provider row, in cursor order.
                        items.add(MeterItem.fromCursor(cursor));
                    }
                }
                cursor.close();
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<MeterItem> pairedMeters) {
            // Replaces the adapter's items with the loaded list and redraws every row.
            adapter.setItems(pairedMeters);
            adapter.notifyDataSetChanged();
        }
    }
}
