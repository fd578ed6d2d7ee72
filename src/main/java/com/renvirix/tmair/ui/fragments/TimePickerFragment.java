/*
 * Shows a time picker preset to a given time, or to the current time, and reports the chosen time
 * to a caller through a Handler message. newInstance stores the date, time and handler in static
 * fields shared by every instance, so it must run before the dialog is created, and a later call
 * replaces them for any picker already open. onTimeSet checks the chosen time against the moment
 * the dialog was created. When it passes, it sends the picked hour and minute; otherwise it shows
 * a future-time error and sends back the time first given.
 */
package com.renvirix.tmair.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateFormat;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renvirix.tmair.R;
import com.renvirix.tmair.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener{

	private static final String TAG = TimePickerFragment.class.getSimpleName();
    private int hourOfDay;
    private int minute;
    private Calendar c;
    /**
     * Static and shared: the most recent newInstance call decides which handler receives every
     * picker's result.
     */
    static Handler mHandler;
    private SimpleDateFormat mHourFormat = new SimpleDateFormat("HH");
    private SimpleDateFormat mMinuteFormat = new SimpleDateFormat("mm");
    private static Date cdate;
    private static Date ctime;
    private Activity mActivity;
    private TimePickerDialog.OnTimeSetListener mListener;

    /**
     * Accepts a listener but does nothing with it; results go only through mHandler.
     */
    public void onTimeSet(TimePickerDialog.OnTimeSetListener listener) {
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }
    
    public static TimePickerFragment newInstance(int num, Handler mHandler, Date cdate, Date ctime) {

        TimePickerFragment f = new TimePickerFragment();
        TimePickerFragment.cdate = cdate;
        TimePickerFragment.ctime = ctime;
        TimePickerFragment.mHandler = mHandler;

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // num is stored only in the arguments under "num".
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        if(ctime != null){
            hour = dateToCalendar(ctime).get(Calendar.HOUR_OF_DAY);
            minute = dateToCalendar(ctime).get(Calendar.MINUTE);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        LogUtils.logd(TAG, "hourOfDay=" + hourOfDay + "; minute=" + minute);
        this.hourOfDay = hourOfDay;
        this.minute = minute;

        LogUtils.logd(TAG, "cdate=" + cdate);
        LogUtils.logd(TAG, "ctime=" + ctime);

        // A null cdate or ctime stands for the current time, as in onCreateDialog.
        Calendar cDate = dateToCalendar(cdate);
        Calendar cTime = dateToCalendar(ctime);

        // Sent back when the picked time lies in the future
        Bundle errorBundle = new Bundle();
        // The time text has no zero padding: a given time of 9:05 becomes "Set Time : 9 : 5".
        errorBundle.putInt("set_hour", cTime.get(Calendar.HOUR_OF_DAY));
        errorBundle.putInt("set_minute", cTime.get(Calendar.MINUTE));
        errorBundle.putString("set_time", "Set Time : "
                + Integer.toString(cTime.get(Calendar.HOUR_OF_DAY)) + " : "
                + Integer.toString(cTime.get(Calendar.MINUTE)));

        Bundle bundle = new Bundle();
        bundle.putInt("set_hour", hourOfDay);
        bundle.putInt("set_minute", minute);
        bundle.putString("set_time", "Set Time : "
                + Integer.toString(hourOfDay) + " : "
                + Integer.toString(minute));

        Message m = new Message();

        int mday = cDate.get(Calendar.DATE);
        int mmonth = cDate.get(Calendar.MONTH);
        int myear = cDate.get(Calendar.YEAR);
        int minuteNew = cTime.get(Calendar.MINUTE);
        // The checks run in order: an earlier day with the month and year not later, then an
        // earlier month, then an earlier year. Only after those does it compare the picked hour
        // and minute with c. For example, with c at 14:30, picking 14:30 sends the picked time,
        // and 14:31 falls to the error branch.
        if (mday < c.get(Calendar.DATE) && mmonth <= c.get(Calendar.MONTH) && myear <= c.get(Calendar.YEAR)){
            LogUtils.logd(TAG, myear + "-" + (mmonth + 1) + "-" + mday + " " + hourOfDay + ":" + minuteNew);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }else if (mmonth < c.get(Calendar.MONTH) && myear <= c.get(Calendar.YEAR)){
            LogUtils.logd(TAG, myear + "-" + (mmonth + 1) + "-" + mday + " " + hourOfDay + ":" + minuteNew);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }else if (myear < c.get(Calendar.YEAR)){
            m.setData(bundle);
            mHandler.sendMessage(m);
        }else if (hourOfDay < c.get(Calendar.HOUR_OF_DAY)){
            LogUtils.logd(TAG, myear + "-" + (mmonth + 1) + "-" + mday + " " + hourOfDay + ":" + minuteNew);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }else if(minute <= c.get(Calendar.MINUTE) && hourOfDay == c.get(Calendar.HOUR_OF_DAY)){
            LogUtils.logd(TAG, myear + "-" + (mmonth + 1) + "-" + mday + " " + hourOfDay + ":" + minuteNew);
            m.setData(bundle);
            mHandler.sendMessage(m);
        }else {
            // Shows the error first, then still sends a message, carrying the original ctime
            // values so the caller can restore them.
            Toast.makeText(
                    getActivity(),
                    Html.fromHtml(getActivity().getString(
                            R.string.error_future_time_cannot_be_added)), Toast.LENGTH_LONG)
                    .show();

            m.setData(errorBundle);
            mHandler.sendMessage(m);
        }
    } 
    
    /**
     * Uses the default time zone and locale. A null date gives the current time.
     */
    private Calendar dateToCalendar(Date d){
    	Calendar cal = Calendar.getInstance();
    	if (d != null) cal.setTime(d);
    	return cal;
    }

}
