/*
 * Shows a dialog where the user picks a start date and then confirms deleting meter records
 * relative to it. Tapping the date text opens a date picker. onDateSet checks the pick against the
 * current time and posts either the picked date or the picker's opening date to mHandler, which
 * stores it through setDateStart. onStart rewires OK so that it opens the AskOption confirmation,
 * but only once currentdateStart is set. Yes deletes through the provider contract and shows a
 * completion dialog that finishes the host activity when closed.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.renvirix.tmair.R;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.views.CustomDatePickerDialog;
import com.renvirix.tmair.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * PurgeFragment - dialog for purging meter records relative to a chosen start date.
 * Activities containing this fragment MUST implement the{@link OnFragmentInteractionListener}
 * interface.
 * <p/>
 */
public class PurgeFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = PurgeFragment.class.getSimpleName();
    /**
     * Set to the current time each time the picker opens. onDateSet reads it as the fallback date,
     * so showDatePickerDialog must run before onDateSet.
     */
    private Calendar mCalendar;
    /**
     * Built once in onCreateDialog and shown from the OK override installed in onStart.
     */
    private AlertDialog mConfirmDeleteDialog;
    /**
     * Null until the handler stores a picked date. While it is null, OK does nothing.
     * deleteDataEntryItems reads it.
     */
    private Date currentdateStart;
    private Date currentdateEnd;
    private SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd yyyy ");
    private int mDateStackLevel;
    /**
     * Hour and minute captured when the picker opens. onDateSet compares them with the time at
     * selection when the picked day is today.
     */
    private int mHour;
    private int mMinute;
    private TextView start_date;
    private static final Integer START = 1;
    private static final String ARG_PARAM1 = "param1";
    /**
     * Host activity, set in onCreate and in both onAttach overloads. It is used to build the
     * confirmation dialogs and is passed to the purge call.
     */
    private Activity _context;

    private OnFragmentInteractionListener mListener;

    public PurgeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores num in the arguments bundle, so the value survives the framework re-creating the
     * fragment.
     */
    public static PurgeFragment newInstance(int num) {
        PurgeFragment fragment = new PurgeFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mConfirmDeleteDialog = AskOption();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(getString(R.string.ok), null) //Set to null. We override the onclick
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        PurgeFragment.this.dismiss();
                    }
                });
        // Inflated without a parent because setView attaches it to the dialog. start_date is kept
        // in a field so setDateStart can update its text later.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_purge, null);
        start_date = (TextView) view.findViewById(R.id.start_date);
        // The resource string is parsed as HTML, so any markup in it is rendered.
        start_date.setText(Html.fromHtml(getString(R.string.start_date)));

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(START);
            }
        });

        builder.setTitle(R.string.purge_head);
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart() shows the dialog, so the positive button exists only now. Replacing its
        // listener stops OK from dismissing the dialog and sends it to the delete confirmation
        // instead, once a start date has been chosen.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            Button deleteButton = d.getButton(Dialog.BUTTON_POSITIVE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a chosen start date the tap is ignored and the dialog stays open.
                    if (currentdateStart != null) mConfirmDeleteDialog.show();
                }
            });
        }
    }

    /**
     * Builds the delete confirmation. Yes runs the purge on the click thread, then reports the
     * returned count in a completion dialog.
     */
    private AlertDialog AskOption() {
        AlertDialog alertDialog = new AlertDialog.Builder(this._context)
                .setTitle(getString(R.string.dialog_purge_head))
                .setMessage(getString(R.string.data_entry_purge_warning))
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int itemsDeleted = deleteDataEntryItems();
                        AlertDialog purgeComplete = showPurgeCompleteDialog(itemsDeleted);
                        purgeComplete.show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();
        return alertDialog;
    }

    private AlertDialog showPurgeCompleteDialog(int itemsDeleted) {

        // Inserts the deleted count into the data_entry_purge_complete format string. Both OK and
        // cancel finish the host activity, which ends the purge flow.
        String message = String.format(getString(R.string.data_entry_purge_complete), itemsDeleted);

        AlertDialog alertDialog = new AlertDialog.Builder(this._context)
                .setTitle(getString(R.string.dialog_purge_head))
                .setMessage(message)
                .setIcon(R.drawable.ic_action_delete)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .create();

        return alertDialog;
    }

    private int deleteDataEntryItems() {
        // The cutoff is the picked day's local midnight plus DAY_MSEC, i.e. the midnight that ends
        // that day. For a midnight at T ms the call receives T + 86,400,000. currentdateStart must
        // be non-null, which the OK guard in onStart ensures.
        return DataEntryItemProviderContract.purgeMeterRecordsFromDate(_context, currentdateStart.getTime() + DAY_MSEC); //+1 day
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Equals 86,400,000, which fits in an int. It is widened to long when added in
     * deleteDataEntryItems.
     */
    private static final int DAY_MSEC = 1000 * 60 * 60 * 24; // 1 day in ms

    /**
     * Resets mCalendar, mHour and mMinute to now before opening the picker, so onDateSet compares
     * against the moment the picker appeared. This fragment is the picker's date-set listener.
     */
    public void showDatePickerDialog(Integer dialogid) {
        mCalendar = Calendar.getInstance();
        mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMinute = mCalendar.get(Calendar.MINUTE);

        CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog(getActivity(), this, mCalendar);
        customDatePickerDialog.show();
    }


    /**
     * Forwards to the host's listener. After onDetach, mListener is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        LogUtils.logd(TAG, "onAttach(activity) fired");
        _context = context;
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.logd(TAG, "onAttach(context) fired");
        // A context that is not an Activity is skipped, leaving _context and mListener unchanged.
        if (context instanceof Activity) {
            LogUtils.logd(TAG, "onAttach(context) fired; context instanceof Activity");
            _context = (Activity) context;

            try {
                mListener = (OnFragmentInteractionListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logd(TAG, "onDetach() fired");
        // Cleared so that onButtonPressed stops calling into a detached activity.
        mListener = null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // bid holds the date in mCalendar, captured when the picker opened. It is sent instead of
        // the picked date when the pick is rejected.
        Bundle bid = new Bundle();// Set current Date
        bid.putInt("set_month", mCalendar.get(Calendar.MONTH));
        bid.putInt("set_day", mCalendar.get(Calendar.DAY_OF_MONTH));
        bid.putInt("set_year", mCalendar.get(Calendar.YEAR));
        bid.putString("set_date", "Set Date : "
                + Integer.toString(mCalendar.get(Calendar.MONTH)) + "/"
                + Integer.toString(mCalendar.get(Calendar.DAY_OF_MONTH)) + "/"
                + Integer.toString(mCalendar.get(Calendar.YEAR)));

        Bundle b = new Bundle();// Set selected Date
        b.putInt("set_month", monthOfYear);
        b.putInt("set_day", dayOfMonth);
        b.putInt("set_year", year);
        b.putString("set_date", "Set Date : "
                + Integer.toString(monthOfYear) + "/"
                + Integer.toString(dayOfMonth) + "/"
                + Integer.toString(year));

        Message msg = new Message();
        Calendar cal = Calendar.getInstance();
        // Every accepted branch sends the picked date in b. For example, if today is day 15 of the
        // current month, picking day 10 of that month passes the first branch. Any day of an
        // earlier month this year passes the second, and any earlier year passes the third.
        // Picking today passes the fourth when the stored hour and minute are not later than now.
        if (dayOfMonth < cal.get(Calendar.DAY_OF_MONTH) && monthOfYear <= cal.get(Calendar.MONTH) && year <= cal.get(Calendar.YEAR)) {
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else if (monthOfYear < cal.get(Calendar.MONTH) && year <= cal.get(Calendar.YEAR)) {
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else if (year < cal.get(Calendar.YEAR)) {
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else if (year == cal.get(Calendar.YEAR) && monthOfYear == cal.get(Calendar.MONTH) && dayOfMonth == cal.get(Calendar.DAY_OF_MONTH)
                && mHour * 60 + mMinute <= cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) {
            msg.setData(b);
            mHandler.sendMessage(msg);
        } else {
            // A rejected pick shows a toast and falls back to the opening date in bid, so the
            // start date is still set.
            Toast.makeText(getActivity(), Html.fromHtml(getActivity().getString(R.string.error_future_time_cannot_be_added)), Toast.LENGTH_LONG).show();
            msg.setData(bid);
            mHandler.sendMessage(msg);

        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that created the fragment. sendMessage queues the message, so setDateStart runs after
     * onDateSet returns.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            LogUtils.logd(TAG, "handleMessage(); m=" + m);

            Bundle b = m.getData();

            int yr = b.getInt("set_year");
            // new Date() YEAR is offset by 1900
            yr -= 1900;

            // DatePicker months are zero-based, as the Date constructor expects, so month passes
            // through unchanged.
            int month = b.getInt("set_month");
            int day = b.getInt("set_day");

            setDateStart(yr, month, day);
        }
    };

    /**
     * Receives yr already reduced by 1900 and a zero-based month. For example, a picked year Y
     * arrives as Y - 1900.
     */
    private void setDateStart(int yr, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (currentdateStart == null) {
            currentdateStart = cal.getTime();
        }
        // currentdateStart ends as the picked day at 00:00:00 local time, which
        // deleteDataEntryItems then moves forward by one day.
        currentdateStart = new Date(yr, month, day, 0, 0, 0);
        start_date.setText(df.format(currentdateStart));
        // The accent colour marks that a start date has been set.
        start_date.setTextColor(getResources().getColor(R.color.primaryAccentColor));
    }

    /************
     * CALLBACKS *
     ************/

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Invoked by onButtonPressed with the Uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Callback for the result of the purge confirmation.
     */
    public interface OnPurgeListener {
        void onPurgeListenerDialog(boolean yesToPurge);
    }

}
