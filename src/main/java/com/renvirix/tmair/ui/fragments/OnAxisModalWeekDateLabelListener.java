/*
 * Labels the weekly plots in the modal view with the short weekday name of each item's timestamp.
 */
package com.renvirix.tmair.ui.fragments;

import com.lorvotor.controls.Axis;
import com.lorvotor.controls.AxisFormatLabelEvent;
import com.lorvotor.controls.OnAxisFormatLabelListener;
import com.renvirix.tmair.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implementation of OnAxisFormatLabelListener for the modal view - day-of-week labels for
 * the weekly plots.
 */

public class OnAxisModalWeekDateLabelListener implements OnAxisFormatLabelListener {

    private static final String TAG = OnAxisModalWeekDateLabelListener.class.getSimpleName();


    @Override
    public void onFormatLabel(Axis axis, AxisFormatLabelEvent args) {
        LogUtils.logd(TAG, "DATE VALUE: " + args.getItem().toString());

        Calendar currentTime = GregorianCalendar.getInstance();
        // As with the modal day listener, the item must be a Double of epoch milliseconds, or the
        // cast throws. EEE gives the short weekday name in the default locale and time zone.
        currentTime.setTimeInMillis(((Double) args.getItem()).longValue());
        Date date = currentTime.getTime();
        SimpleDateFormat format = new SimpleDateFormat("EEE");
        args.setLabel(format.format(date));
    }
}
