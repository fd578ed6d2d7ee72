package com.renvirix.tmair.ui.fragments;

import android.app.Activity;

import com.renvirix.tmair.utils.FileUtils;

import java.text.SimpleDateFormat;

/**
 * Base of the report and home fragments. It keeps the host activity in context, which is set in
 * onAttach and so is ready before onCreate, and shares the date format of the file names.
 */
public abstract class BaseFragment extends PermissionEnabledFragment {

    /**
     * The same object as FileUtils.sBackupDateFormat, so report and backup file names carry the
     * same date text. Not thread-safe; use it on the main thread only.
     */
    protected static SimpleDateFormat sBackupDateFormat = FileUtils.sBackupDateFormat;

    /**
     * The host activity. It is kept after onDetach, because SelectionFragment.onDetach still reads
     * it after calling super.
     */
    protected Activity context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
}
