/*
 * Labels a time axis on the modal chart with the time of day, using 24-hour or 12-hour formatting
 * depending on Config.IS_24_HOUR_TIME.
 */
package com.renvirix.tmair.ui.fragments;

import com.lorvotor.controls.Axis;
import com.lorvotor.controls.AxisFormatLabelEvent;
import com.lorvotor.controls.OnAxisFormatLabelListener;
import com.renvirix.tmair.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Implementation of OnAxisFormatLabelListener for the modal view - formats time labels based on 12 or 24hr modes.
 */

public class OnAxisModalDayLabelListener implements OnAxisFormatLabelListener {

    private static final String TAG = OnAxisModalDayLabelListener.class.getSimpleName();


    @Override
    public void onFormatLabel(Axis axis, AxisFormatLabelEvent evt) {

        Calendar currentTime = GregorianCalendar.getInstance();
        // The item arrives as a Double holding epoch milliseconds. longValue drops any fraction,
        // and the Calendar places the instant in the default time zone.
        currentTime.setTimeInMillis(((Double) evt.getItem()).longValue());
        Date date = currentTime.getTime();

        SimpleDateFormat f;
        String pattern;

        if (Config.IS_24_HOUR_TIME) {
            // HH prints hours 00 to 23, so a point at quarter to three in the afternoon reads
            // 14:45.
            pattern = "HH:mm";
            f = new SimpleDateFormat(pattern);
        } else {
            pattern = "h:mm aa"; //12-hr am/pm => 2:45 pm
            f = new SimpleDateFormat(pattern);
        }

        evt.setLabel(f.format(date));
    }
}
