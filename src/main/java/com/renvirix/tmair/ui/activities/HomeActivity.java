/*
 * Acts as the app's home screen and navigation hub: on creation it may restore backed-up
 * preferences, seeds default glucose target ranges, aligns the unit-of-measure preference with the
 * value stored in the database, and picks a starting screen from the "fragment" extra or saved
 * state. That screen is then shown by onNavigationDrawerItemSelected, which maps each navigation
 * position to a fragment swap, a new activity or a dialog. onPostCreate runs after onCreate,
 * starts a meter sync, finds the drawer, and wires the drawer menu to the same dispatcher. The
 * toolbar's home button opens the drawer, and a chosen custom date range is saved and then leads
 * back to the home view.
 */
package com.renvirix.tmair.ui.activities;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.renvirix.tmair.Config;
import com.renvirix.tmair.Model.CustomDateRangeItem;
import com.renvirix.tmair.R;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.ui.fragments.BackUpAndRestoreFragment;
import com.renvirix.tmair.ui.fragments.CircleFragment;
import com.renvirix.tmair.ui.fragments.ContactUsFragment;
import com.renvirix.tmair.ui.fragments.CustomDateRangeFragment;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.ui.fragments.PrivacyPolicyFragment;
import com.renvirix.tmair.utils.Constants;
import com.renvirix.tmair.utils.DialogUtils;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PermissionUtils;
import com.renvirix.tmair.utils.PrefsUtils;
import com.renvirix.tmair.utils.Utils;

/**
 * Callbacks from the hosted fragments arrive here; the custom date range callback drives
 * navigation, while the plain fragment interaction callback has an empty body.
 */
public class HomeActivity extends MeterEnabledActivity
        implements HelpFragment.OnFragmentInteractionListener ,
        ContactUsFragment.OnFragmentInteractionListener ,
        BackUpAndRestoreFragment.OnFragmentInteractionListener,
        PrivacyPolicyFragment.OnFragmentInteractionListener,CustomDateRangeFragment.OnCustomDateRangeCreatedListener
{
    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Reassigned on every navigation or options selection, so each call works on a fresh framework
     * transaction, not one left over from an earlier call.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Screen name taken from the launching intent or saved state; it chooses the first navigation
     * position and is also handed to each new CircleFragment.
     */
    protected String fragmentName;
    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    /**
     * String form of the last position passed to onNavigationDrawerItemSelected, for example "0"
     * if that constant is 0.
     */
    private String position;
    private boolean showRestoreDialog = false;
    private Uri restoreUri = null;
    /**
     * Writes the default ranges as Gson JSON only when none are stored, so ranges the user has
     * already set are never overwritten.
     */
    private void InitializeRanges(){
        if(PrefsUtils.getGlucoseTargetRanges(this) == null) {
            Gson gson = new Gson();
            PrefsUtils.setGlucoseTargetRanges(this, gson.toJson(Utils.getDefaultRanges(this)));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The write-storage check runs only below Android 13. checkPermissionsRequired shows an
        // explanation dialog and requests the permission after OK, and a denial later reaches
        // permissionDenied.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            checkPermissionsRequired(Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK,
                    R.string.permission_storage_dialog_title, R.string.permission_storage_dialog_message);
        }
        // Only the presence of the "restore_prefs" key matters, not its value. The first onResume
        // repeats the same restore and then removes the key.
        if (null != getIntent() && null != getIntent().getExtras()) {
            if (getIntent().getExtras().containsKey("restore_prefs")) {
                LogUtils.logd(TAG, "getIntent(), getStringExtra() found");
                PrefsUtils.restorePreferences(this);
            }
        }
        // Caches the device's 12/24-hour setting in a static flag on every creation, so a change
        // in system settings is picked up the next time the activity is created.
        Config.IS_24_HOUR_TIME = DateFormat.is24HourFormat(this);
        mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Resets the splash preference to false each time this screen is created.
        PrefsUtils.setSplash(this, false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Get a reference to the ActionBar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        // Seeding happens here in onCreate, before any fragment is shown.
        if(PrefsUtils.getGlucoseTargetRanges(this) == null){
            InitializeRanges();
        }
        // A value of -1 is skipped and the preference stays as it is; any other stored value that
        // differs overrides the preference. For example, a database value of 1 with a preference
        // of 0 sets the preference to 1.
        int dbUom = DataEntryItemProviderContract.getStoredUom(this);
        if(dbUom != -1){
            if(dbUom != PrefsUtils.getUOM(this)){
                PrefsUtils.setUOM(this, dbUom);
            }
        }
        String action = getIntent().getAction();
        // On a fresh launch the requested screen comes from the "fragment" extra; after recreation
        // it comes from saved state under the same key. fragmentName is also passed on to
        // CircleFragment.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                fragmentName = null;
            } else {
                fragmentName = extras.getString("fragment");
            }
        } else {
            fragmentName = (String) savedInstanceState.getSerializable("fragment");
        }
        // Defaults to HOME; names are matched ignoring case, so "helpfragment" gives HELP, and a
        // null or unknown name such as "TrendFragment" stays HOME.
        int position = Constants.NavigationAction.HOME;
        if (fragmentName != null) {
            if(fragmentName.equalsIgnoreCase("HelpFragment")) {
                position = Constants.NavigationAction.HELP;
            }
            else if(fragmentName.equalsIgnoreCase("ContactFragment")){
                position = Constants.NavigationAction.CONTACT_US;
            }
            else if(fragmentName.equalsIgnoreCase("logbookFragment")){
                position = Constants.NavigationAction.LOG_BOOK;
            }
            else if(fragmentName.equalsIgnoreCase("splash")){
                position = Constants.NavigationAction.SPLASH;
            }
            else if(fragmentName.equalsIgnoreCase("backupandrestore")){
                position = Constants.NavigationAction.BACKUP_AND_RESTORE;
            }
        }
        // update the main content by replacing fragments
        onNavigationDrawerItemSelected(position);
        if (showRestoreDialog) {
            showRestoreDialog(restoreUri);
        }
    }
    @Override
    public void onResume(){
        // Runs on the first resume only: the key is then removed, so a later resume does not
        // restore a newer backup row over settings changed since. onNewIntent does not call
        // setIntent, so a later intent does not replace the one checked here.
        if (null != getIntent() && null != getIntent().getExtras()) {
            if (getIntent().getExtras().containsKey("restore_prefs")) {
                PrefsUtils.restorePreferences(this);
                getIntent().removeExtra("restore_prefs");
            }
        }
        super.onResume();
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Begins a framework fragment transaction on every call, but only the HOME, HELP,
     * PRIVACY_POLICY and default branches commit it. Branches that start an activity or show a
     * dialog leave the current content in place and start or show on top of it.
     */
    public void onNavigationDrawerItemSelected(int position) {
        LogUtils.logd(TAG, "onNavigationDrawerItemSelected; position=" + position);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        CircleFragment fragment = null;
        Intent intent;
        this.position = String.valueOf(position);
        switch (position) {
            case Constants.NavigationAction.HOME:
                // The "circleFragment" tag identifies the home fragment, and with no back stack
                // entry it simply replaces whatever is in the container.
                fragment = CircleFragment.newInstance("circleFragment",fragmentName);
                fragmentTransaction.replace(R.id.container, fragment,"circleFragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                break;
            case Constants.NavigationAction.LOG_BOOK:
                // Every report, log book, utilities and settings screen is opened through an
                // intent whose "fragment" extra tells the target activity which screen to show.
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","logbookFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.UTILITIES:
                intent = new Intent(this,UtilitiesActivity.class);
                intent.putExtra("fragment","UtilitiesFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.DATA_ENTRY:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","dataEntryFragment");
                fragmentTransaction.addToBackStack("dataEntryFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.SETTINGS:
                intent = new Intent(this,SettingsActivity.class);
                intent.putExtra("fragment","SettingsUtilityFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.SUMMARY_REPORT:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","SummaryFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.TREND_REPORT:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","TrendFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.AVERAGE_REPORT:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","AverageFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.CONFORMANCE_REPORT:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","ConformanceFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.MODAL_REPORT:
                intent = new Intent(this,ReportsActivity.class);
                intent.putExtra("fragment","ModalFragment");
                startActivity(intent);
                break;
            case Constants.NavigationAction.HELP:
                // Help is added to the back stack, so Back returns to the previous content;
                // commitAllowingStateLoss still commits if state has already been saved.
                fragmentTransaction.replace(R.id.container,HelpFragment.newInstance("HelpFragment",""+position));
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack("HelpFragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case Constants.NavigationAction.CONTACT_US:
                // Contact Us opens a dialog rather than the ContactUsFragment used by the options
                // menu.
                DialogUtils.showContactDialog(this);
                break;
            case Constants.NavigationAction.ABOUT:
                DialogUtils.showAboutDialog(this);
              break;
            case Constants.NavigationAction.SPLASH:
                intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                break;
            case Constants.NavigationAction.BACKUP_AND_RESTORE:
                // An AndroidX fragment, so it goes through the support manager.
                getSupportFragmentManager().beginTransaction().replace(R.id.container,
                        BackUpAndRestoreFragment.newInstance("backupandrestore", ""+position), "backupandrestore").commit();
                break;
            case Constants.NavigationAction.PRIVACY_POLICY:
                // Privacy policy is placed in container_frame, not the container used by the other
                // fragments.
                fragmentTransaction.replace(R.id.container_frame,PrivacyPolicyFragment.newInstance("PrivacyPolicyFragment",""+position,""));
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack("PrivacyPolicyFragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            // Any position without a case, including one from an unrecognized drawer item, falls
            // back to the same home circle as HOME.
            default:
                fragment = CircleFragment.newInstance("circleFragment",fragmentName);
                fragmentTransaction.replace(R.id.container, fragment,"circleFragment");
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.commit();
                break;

        }

    }

    /**
     * Runs from onCreateOptionsMenu and turns title display back on, reversing the
     * setDisplayShowTitleEnabled(false) made in onCreate once the menu is built.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The transaction is started before the switch, but only the action_contact branch commits
        // it.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (id) {
            case R.id.action_sync:
                // Manual sync from the toolbar passes true, while the automatic sync started in
                // onPostCreate passes false.
                startMeterSync(HomeActivity.this, true);
                return true;
            case android.R.id.home:
                // drawerLayout is assigned in onPostCreate, so this relies on onPostCreate having
                // run before any toolbar item is handled.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_contact:
               // Unlike the drawer's Contact Us item, this shows ContactUsFragment in the
               // container and adds it to the back stack, committed with a plain commit.
               fragmentTransaction.replace(R.id.container,ContactUsFragment.newInstance("ContactFragment","Main"));
               fragmentTransaction.addToBackStack("ContactFragment");
                fragmentTransaction.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Calls setSupportActionBar again with the same toolbar and enables the home display;
     * getSupportActionBar is used here without a null check.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An automatic meter sync starts each time the activity is created.
        startMeterSync(HomeActivity.this, false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Each drawer item id is turned into a navigation position and passed to
        // onNavigationDrawerItemSelected; an id with no case still reaches the code after the
        // switch.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
            switch(menuItem.getItemId()) {
                    case R.id.drawer_home:
                        // Navigates home when the item's title, ignoring case, is "Home".
                        if (menuItem.getTitle().toString().toLowerCase().equals("Home".toLowerCase())) {
                            onNavigationDrawerItemSelected(Constants.NavigationAction.HOME);

                        }
                        break;
                    case R.id.drawer_logbook:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.LOG_BOOK);

                        break;
                    case R.id.drawer_modal:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.MODAL_REPORT);

                        break;
                    case R.id.drawer_trend:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.TREND_REPORT);

                        break;
                    case R.id.drawer_average:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.AVERAGE_REPORT);

                        break;
                    case R.id.drawer_comformance:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.CONFORMANCE_REPORT);

                        break;
                    case R.id.drawer_summary:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.SUMMARY_REPORT);

                        break;
                    case R.id.drawer_utilities:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.UTILITIES);

                        break;
                    case R.id.drawer_settings:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.SETTINGS);

                        break;
                    case R.id.drawer_contactus:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.CONTACT_US);

                        break;
                    case R.id.drawer_privacy_policy:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.PRIVACY_POLICY);

                        break;
                    case R.id.drawer_about:
                        onNavigationDrawerItemSelected(Constants.NavigationAction.ABOUT);
                      break;
                }
                // Every selection marks the item checked and closes the drawer.
                menuItem.setChecked(true);
                drawerLayout.closeDrawers();
                return true;
            }
        });
        Menu menu = navigationView.getMenu();

        // Tint every drawer item title white
        int size = menu.size();

        for (int i = 0; i < size; i++) {
            SpannableStringBuilder title = new SpannableStringBuilder();
            title.append(menu.getItem(i).getTitle());
            // The span covers the whole title, from 0 to its length, and is exclusive at both
            // ends, so text appended later would not take the white color.
            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(i).setTitle(title);
        }

    }
      /**
       * Saves only the selected range's name as the preference and ignores the name argument, then
       * re-runs HOME so a new CircleFragment replaces the current one.
       */
      @Override
    public void onCustomDateRangeSelectedFragmentInteraction(CustomDateRangeItem selectedItem, String name) {
        String customRangeName = selectedItem.getName();
        PrefsUtils.setDateRange(this, customRangeName);
        onNavigationDrawerItemSelected(Constants.NavigationAction.HOME);
    }
    /**
     * Only two request-code and permission pairs lead to a dialog: write storage and fine
     * location. Any other denial is only logged.
     */
    @Override
    public void permissionDenied(int requestCode, String permission) {
        Log.d(TAG, "permissionDenied(); requestCode=" + requestCode + "; permission=" + permission);
        if(requestCode == PERMISSION_CHECK_WRITE_EXTERNAL_STORAGE_CHECK
                && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.showFilePermissionDeclinedDialog(this);
        }
        if(requestCode == PERMISSION_REQUEST_FINE_LOCATION
                && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionUtils.showLocationPermissionDeclinedDialog(this);
        }
    }
}
