/*
 * Shows a platform date picker and reports the chosen day to a caller-supplied Handler as a
 * Message. The Bundle holds "set_year", "set_month" (0-based), "set_day" and a text form.
 * newInstance stores the handler, the starting date and the purge flags in static fields, so the
 * last call configures any picker created afterwards. onCreateDialog opens on that date and sets
 * the allowed range. onDateSet either forwards the picked day or rejects a day it treats as in the
 * future, shows a toast and sends back the earlier date.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.DatePicker;
import android.widget.Toast;

import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {
    private static final String TAG = DatePickerFragment.class.getSimpleName();
    /**
     * Static fields are shared by all instances and overwritten by each newInstance call.
     */
    static Handler mHandler;
    private Calendar c;
    private static boolean purged;
    private static Date cdate;
    private static boolean this_is_the_purge_feature;
    private int from_form_minute, from_form_hour;

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance (int num, Handler h, Date startDate, boolean thisOnePurged) {

        DatePickerFragment f = new DatePickerFragment();
        // Both purge flags receive the same argument here.
        purged = thisOnePurged;

        this_is_the_purge_feature = thisOnePurged;
        cdate = startDate;
        mHandler = h;
        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
       c = Calendar.getInstance();
        // Opens on the supplied date, including its time of day, and falls back to the current
        // moment.
        if (cdate != null){
            c = dateToCalendar(cdate);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // The time of day of the starting date, used later in onDateSet to decide whether a pick
        // for today or later is accepted.
        from_form_hour = c.get(Calendar.HOUR_OF_DAY);
        from_form_minute = c.get(Calendar.MINUTE);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);

        // End of today, built from each field's maximum (23:59:59.999), used as the latest
        // selectable day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));
        // Outside purge mode the limit is always today. In purge mode with purged true and cdate
        // null, no limits are set.
        if (!this_is_the_purge_feature) {
            dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else {
            if (!purged && cdate == null) {  // Exception is when max date (today) has not yet been set
                dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            } else if (purged) {
                if (cdate != null) {
                    dpd.getDatePicker().setMinDate(cdate.getTime());
                    dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                }
            } else {
                // After a purge has happened, users should not be able to select to purge future records again
                if (!purged && cdate != null) {
                    dpd.getDatePicker().setMaxDate(cdate.getTime());
                }
            }
        }
        return dpd;
    }

    public void onDateSet(DatePicker view, int yearFromPicker, int monthFromPicker,
                          int dayFromPicker) {

        LogUtils.logd(TAG, "onDateSet(); year=" + yearFromPicker + "; month=" + monthFromPicker + "; day=" + dayFromPicker);
        LogUtils.logd(TAG, "old date=" + Integer.toString(c.get(Calendar.MONTH)) + "/" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + "/" + Integer.toString(c.get(Calendar.YEAR)));

        // Previous date, sent back when the picked date is rejected
        Bundle backup = new Bundle();
        // The backup holds the date the picker opened on, in the same keys and 0-based month.
        backup.putInt("set_month", c.get(Calendar.MONTH));
        backup.putInt("set_day", c.get(Calendar.DAY_OF_MONTH));
        backup.putInt("set_year", c.get(Calendar.YEAR));
        backup.putString("set_date", "Set Date : " + Integer.toString(c.get(Calendar.MONTH)) +
                "/" + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) +
                "/" + Integer.toString(c.get(Calendar.YEAR)));

        // To set with what DatePickerDialog already did
        Bundle changed_date = new Bundle();
        changed_date.putInt("set_month", monthFromPicker);
        changed_date.putInt("set_day", dayFromPicker);
        changed_date.putInt("set_year", yearFromPicker);
        changed_date.putString("set_date", "Set Date : " + Integer.toString(monthFromPicker) +
                "/" + Integer.toString(dayFromPicker) +
                "/" + Integer.toString(yearFromPicker));

        // Send to the parent

        Message cp_msg = new Message();
        Calendar today = Calendar.getInstance();
            // Checked in order. With today as day 15 of month 5, picking day 10 of month 5 passes
            // here. Picking day 20 of month 3 fails here but passes the month test below.
            if (dayFromPicker < today.get(Calendar.DAY_OF_MONTH) && monthFromPicker <= today.get(Calendar.MONTH) && yearFromPicker <= today.get(Calendar.YEAR)) {
                cp_msg.setData(changed_date);
                mHandler.sendMessage(cp_msg);
            } else if (monthFromPicker < today.get(Calendar.MONTH) && yearFromPicker <= today.get(Calendar.YEAR) ) {
                cp_msg.setData(changed_date);
                mHandler.sendMessage(cp_msg);
            }
                else if (yearFromPicker < today.get(Calendar.YEAR) ) {
                cp_msg.setData(changed_date);
                mHandler.sendMessage(cp_msg);
            }
                else if (from_form_hour * 60 + from_form_minute <= today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE)) {
                    cp_msg.setData(changed_date);
                    mHandler.sendMessage(cp_msg);
            } else {
                // The rejected pick is not returned; the caller receives the backup, so its date
                // stays as it was.
                Toast.makeText(getActivity(), Html.fromHtml(getActivity().getString(R.string.error_future_time_cannot_be_added)), Toast.LENGTH_LONG).show();
                cp_msg.setData(backup);
                mHandler.sendMessage(cp_msg);
            }
    }

    private Calendar dateToCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
