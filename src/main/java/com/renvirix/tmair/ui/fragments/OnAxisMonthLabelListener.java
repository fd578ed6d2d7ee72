/*
 * Labels a chart axis with the short month name of each item, which must be a GregorianCalendar.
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
 * Implementation of OnAxisFormatLabelListener - formats axis items as month names.
 */
public class OnAxisMonthLabelListener implements OnAxisFormatLabelListener {

    private static final String TAG = OnAxisMonthLabelListener.class.getSimpleName();

    @Override
    public void onFormatLabel(Axis axis, AxisFormatLabelEvent args) {
        LogUtils.logd(TAG, "DATE VALUE: " + args.getItem().toString());
        // Any other item type throws ClassCastException. MMM yields the abbreviated month name in
        // the default locale and time zone.
        Date date = ((GregorianCalendar) args.getItem()).getTime();

        SimpleDateFormat format = new SimpleDateFormat("MMM");
        args.setLabel(format.format(date));
    }
}
