package com.renvirix.tmair.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.fragments.BackupFragment;
import com.renvirix.tmair.ui.fragments.RestoreFragment;

/**
 * Pager adapter Class to manage fragments in BackUp and Restore screen.
 */

public class BackUpAndRestorePageViewAdapter extends FragmentPagerAdapter {

    private final Context _context;

    /**
     * Must match the cases in getItem and getPageTitle; any higher position gets a null fragment
     * and the title "Unknown".
     */
    private int NUM_ITEMS = 2;

    private BackupFragment mBackupFragment;
    private RestoreFragment mRestoreFragment;

    public BackUpAndRestorePageViewAdapter(Context context, FragmentManager fm) {
        super(fm);
        _context = context;
        // Both fragments are built once here, and getItem returns these same instances each time
        // instead of new ones. Their titles match getPageTitle.
        mBackupFragment = BackupFragment.newInstance("0", context.getResources().getString(R.string.backup_fragment_backup_tab_label));
        mRestoreFragment = RestoreFragment.newInstance("1", context.getResources().getString(R.string.backup_fragment_restore_tab_label));
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    // Returns the fragment to display for that page
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Fragment # 0 - This will show BackupFragment
                return mBackupFragment;
            case 1: // Fragment # 1 - This will show RestoreFragment
                return mRestoreFragment;
            default:
                // Only reached if getCount reports more pages than the cases above.
                return null;
        }
    }

    // Returns the page title for the top indicator
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: // Fragment # 0 - This will show BackupFragment
                return _context.getResources().getString(R.string.backup_fragment_backup_tab_label);
            case 1: // Fragment # 1 - This will show RestoreFragment
                return _context.getResources().getString(R.string.backup_fragment_restore_tab_label);
            default:
                return "Unknown";
        }
    }
}
