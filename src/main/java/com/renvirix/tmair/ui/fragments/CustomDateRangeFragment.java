/*
 * Shows a dialog where the user picks a start and end day, shows how many readings fall in that
 * span, and on OK saves the range to preferences and passes it to the host activity. Each label
 * opens a DatePickerFragment. That picker replies through one of two Handlers, which call
 * setDateStart or setDateEnd. Those rebuild the shared Date fields and run getReadings, which
 * queries the provider and fills the "found" label. The host must implement
 * OnCustomDateRangeCreatedListener or attaching fails.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.utils.PrefsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

public class CustomDateRangeFragment extends DialogFragment {
    @SuppressWarnings("unused")
    private static final String TAG = "PurgeFragment";
    private static final String ARG_PARAM2 = "param2";
    private OnCustomDateRangeCreatedListener mListener;
    private static final Integer START = 1;
    private static final Integer END = 2;
    /**
     * Selected bounds of the range. The start keeps the 00:00:00 time it gets in onCreate, and the
     * end keeps 23:59:59 from its first set, because later picks reuse the stored time of day.
     */
    private Date currentdateStart;
    private Date currentdateEnd;
    /**
     * Formats both labels and the saved range name as month/day/two-digit year with no leading
     * zeros.
     */
    private SimpleDateFormat df = new SimpleDateFormat("M/d/yy");
    private FloatingActionButton fab;
    /**
     * Counter raised before each picker is shown and passed to it as its "num" argument.
     */
    private int mDateStackLevel;
    private String _reportTag;
    private Activity _context;
    private TextView found, start_date, end_date;

    /**
     * Replaces only the calendar day of currentdateStart and keeps its time of day. The first call
     * seeds the time with today at midnight.
     */
    private void setDateStart(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
         if(currentdateStart == null) {
             currentdateStart = calendar.getTime();
         }
        int hour = currentdateStart.getHours();
        int min = currentdateStart.getMinutes();
        int sec = currentdateStart.getSeconds();
        // The deprecated Date constructor takes the year minus 1900 and a 0-based month, so
        // callers must pass values in that form. Milliseconds come out as zero.
        currentdateStart = new Date(year, month, day, hour, min, sec);

        // The label is still null when onCreate calls this before the dialog view exists, so that
        // first call only sets the field.
        if (start_date != null) {
            start_date.setText(df.format(currentdateStart));
            start_date.setTextColor(getResources().getColor(R.color.primaryAccentColor));
            // Counting readings needs both bounds, so the query runs only once the end label no
            // longer shows its placeholder text.
            if (!end_date.getText().toString().equalsIgnoreCase(Html.fromHtml(getString(R.string.end_date)).toString())) {
                getReadings();
            }
        }
    }

    /**
     * Same as setDateStart, but the first call seeds the time with 23:59:59 so the end day counts
     * in full. It always queries afterwards, because onCreate has already filled the start.
     */
    private void setDateEnd(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        if(currentdateEnd == null) {
            currentdateEnd = calendar.getTime();
        }
        int hour = currentdateEnd.getHours();
        int min = currentdateEnd.getMinutes();
        int sec = currentdateEnd.getSeconds();
        currentdateEnd = new Date(year, month, day, hour, min, sec);
        if (end_date != null) {
            end_date.setText(df.format(currentdateEnd));
            end_date.setTextColor(getResources().getColor(R.color.primaryAccentColor));
            getReadings();
        }
    }

    @SuppressWarnings("unused")
    public static CustomDateRangeFragment newInstance(int fromDate, String reportType) {
        CustomDateRangeFragment fragment = new CustomDateRangeFragment();
        Bundle args = new Bundle();
        args.putInt("num", fromDate);
        args.putString(ARG_PARAM2, reportType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CustomDateRangeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
        if (getArguments() != null) {
           _reportTag = getArguments().getString(ARG_PARAM2);
        }
        // Fills in currentdateStart with today, so later code can read its hour, minute and second.
        Date today = new Date();
        setDateStart(today.getYear(), today.getMonth(), today.getDate());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.custom_head)
                // Add action buttons
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // If either label still equals its placeholder string, nothing is saved.
                        // onButtonPressed with null dismisses without calling the listener.
                        if (end_date.getText().toString().equalsIgnoreCase(getString(R.string.end_date)) || start_date.getText().toString().equalsIgnoreCase(getString(R.string.start_date))) {
                            onButtonPressed(null, _reportTag);
                        }
                        else {
                            Gson gson = new Gson();
                            CustomDateRangeItem item = null;
                            if ((currentdateStart != null) && (currentdateEnd != null)) {
                                // The item holds both bounds as epoch milliseconds and a display
                                // name such as the two formatted days joined by the delimiter
                                // string. That name is also saved as the current date range.
                                item = new CustomDateRangeItem(currentdateStart.getTime(), currentdateEnd.getTime(),
                                        df.format(currentdateStart) + " " + getActivity().getString(R.string.custom_date_delimiter) + " " + df.format(currentdateEnd));
                                String json = gson.toJson(item);
                                PrefsUtils.setCustomDateRange(_context, json);
                                PrefsUtils.setDateRange(_context, item.getName());
                            }
                            // Passes the item to the host. Here item is null only if a bound was
                            // never set.
                            onButtonPressed(item, _reportTag);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_custom_date_range, null);
        found = (TextView) view.findViewById(R.id.found);
        start_date = (TextView) view.findViewById(R.id.start_date);
        // Placeholder text; setDateStart, setDateEnd and the OK button compare the labels against
        // it to tell whether a day was picked.
        start_date.setText(Html.fromHtml(getString(R.string.start_date)));
        end_date = (TextView) view.findViewById(R.id.end_date);
        end_date.setText(Html.fromHtml(getString(R.string.end_date)));
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(START);
            }
        });
        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(END);
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null)
            return;

        // Forces the dialog window to fixed pixel sizes from dimension resources. This runs in
        // onStart because the window exists only after the dialog is created.
        int dialogWidth = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int dialogHeight = getResources().getDimensionPixelSize(R.dimen.popup_height);

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getReadings() {
        // Runs the provider query on the calling thread using both bounds in milliseconds, then
        // hands the cursor to the UI thread. displayReadings closes it.
        final Cursor results = DataEntryItemProviderContract.getReadings(getActivity(), null, currentdateStart.getTime(), currentdateEnd.getTime(), false);
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // The cursor may have been closed in the meantime; only an open one is read.
                if (!results.isClosed()) {
                    results.moveToNext();
                    displayReadings(results);
                }
            }
        });
    }

    //*********************************************************************************************

    public void showDatePickerDialog(Integer target) {
        mDateStackLevel++;
        // Removes any picker already showing under the same tag, so only one is open at a time.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("DatePickerFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Each picker opens on the opposite bound, or on today if that bound is unset, and gets
        // the matching handler. Purge mode is off, so the picker's latest selectable day is today.
        DialogFragment newFragment = (Objects.equals(target, START)) ? DatePickerFragment.newInstance(mDateStackLevel, mDateHandlerStart, currentdateEnd, false) :
                DatePickerFragment.newInstance(mDateStackLevel, mDateHandlerEnd, currentdateStart, false);
        newFragment.show(ft, "DatePickerFragment");
    }

    Handler mDateHandlerStart = new Handler() {

        @Override
        public void handleMessage(Message m) {
            Bundle msgBundle = m.getData();
            int year = msgBundle.getInt("set_year");
            // Converts the picker's full year into the minus-1900 form the Date constructor in
            // setDateStart expects. The month is already 0-based in both.
            year -= 1900;
            int month = msgBundle.getInt("set_month");
            int day = msgBundle.getInt("set_day");
            setDateStart(year, month, day);
        }
    };

    Handler mDateHandlerEnd = new Handler() {

        @Override
        public void handleMessage(Message m) {
            Bundle msgBundle = m.getData();
            int year = msgBundle.getInt("set_year");
            year -= 1900;
            int month = msgBundle.getInt("set_month");
            int day = msgBundle.getInt("set_day");
            setDateEnd(year, month, day);
        }
    };

    //********************************************************************************************

    public void onButtonPressed(CustomDateRangeItem item, String reportTag) {
        // Dismisses only while attached to a listener, and notifies it only when an item was
        // built.
        if (mListener != null) {
            if (item != null) {
                mListener.onCustomDateRangeSelectedFragmentInteraction(item, reportTag);
            }
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a descriptive exception if the host activity does not
            // implement the callback interface.
            mListener = (OnCustomDateRangeCreatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Context overload takes the listener only from an Activity host; other contexts leave
        // mListener unchanged.
        if (context instanceof Activity){
            try {
                mListener = (OnCustomDateRangeCreatedListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void displayReadings(Cursor data) {
        if (data != null && !data.isClosed()) {
            // Fills the template with the cursor's row count, which is the number of readings
            // between the two bounds.
            found.setText(String.format(getResources().getString(R.string.custom_date_range_records_found), data.getCount()));
        }
        data.close();
    }

    public interface OnCustomDateRangeCreatedListener {
        void onCustomDateRangeSelectedFragmentInteraction(CustomDateRangeItem item, String reportTag);
    }
}
