/*
 * A date picker dialog that opens on the day held in the given Calendar and blocks any day after
 * today, passing the chosen date to the caller's OnDateSetListener.
 */
package com.renvirix.tmair.ui.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;

import com.renvirix.tmair.utils.LogUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * This class redefines the DatePickerDialog class
 */
public class CustomDatePickerDialog extends DatePickerDialog {
    private static final String TAG = CustomDatePickerDialog.class.getSimpleName();

    private Context mContext;
    private Handler mHandler;
    private Calendar mCalendar;

    public CustomDatePickerDialog(Context context, OnDateSetListener callBack, Calendar calendar) {
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so the value
        // passes through unchanged.
        super(context, callBack,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        mContext = context;
        this.mCalendar = calendar;

        LogUtils.logd(TAG, String.format("calendar=%s, %s, %s",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)));

        Date date = calendar.getTime();

        // The latest selectable date is the end of today
        Calendar maxDate = Calendar.getInstance();
        // For the Gregorian calendar, the maximums are 23, 59, 59 and 999. Setting them moves the
        // cap to the last millisecond of today in the default time zone, so today itself can still
        // be picked.
        maxDate.set(Calendar.HOUR_OF_DAY, maxDate.getMaximum(Calendar.HOUR_OF_DAY));
        maxDate.set(Calendar.MINUTE, maxDate.getMaximum(Calendar.MINUTE));
        maxDate.set(Calendar.SECOND, maxDate.getMaximum(Calendar.SECOND));
        maxDate.set(Calendar.MILLISECOND, maxDate.getMaximum(Calendar.MILLISECOND));

        LogUtils.logd(TAG, "setting min date=" + date.getTime());
        LogUtils.logd(TAG, "setting max date=" + maxDate.getTimeInMillis());

        // The cap is applied to the underlying DatePicker. The min date that is logged above is
        // never applied.
        this.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

}
