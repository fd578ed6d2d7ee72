/*
 * Formats a chart axis label as the item's date using the pattern MMM d, yyyy, which gives a short
 * month name, the day and a four-digit year.
 */
package com.renvirix.tmair.ui.fragments;

import com.lorvotor.controls.Axis;
import com.lorvotor.controls.AxisFormatLabelEvent;
import com.lorvotor.controls.OnAxisFormatLabelListener;
import com.renvirix.tmair.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implementation of OnAxisFormatLabelListener - formats axis items as full dates.
 */
public class OnAxisDateLabelListener implements OnAxisFormatLabelListener {

    private static final String TAG = OnAxisDateLabelListener.class.getSimpleName();

    @Override
    public void onFormatLabel(Axis axis, AxisFormatLabelEvent args) {
        LogUtils.logd(TAG, "DATE VALUE: " + args.getItem().toString());
        // The item must be a GregorianCalendar, or the cast throws ClassCastException. The
        // formatter uses the default locale and time zone.
        Date date = ((GregorianCalendar) args.getItem()).getTime();
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
        args.setLabel(format.format(date));
    }
}
