package com.renvirix.tmair.ui.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvirix.tmair.R;
import com.renvirix.tmair.providers.DataEntryItemProviderContract;
import com.renvirix.tmair.providers.MetersProviderContract;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.utils.LogUtils;
import com.renvirix.tmair.utils.PrefsUtils;

import java.util.Locale;

/**
 * Settings screen holding a PreferenceFragment in content_frame. Help pages open in
 * content_mainframe on top of it.
 */
public class SettingsActivity extends AppCompatActivity implements HelpFragment.OnFragmentInteractionListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Refreshed from prefUOM whenever the user leaves via Home or Back, so it holds the last
     * confirmed unit only after this screen has been exited.
     */
    public static String uom;
    /**
     * Application context kept statically because handleUomChange is static and has no activity
     * reference. Its refusal dialog is built on the preference's context, the activity, since a
     * dialog needs an activity window.
     */
    private static Context ctx;
    private LayoutInflater inflater;
    public SettingsFragment settingsFragment;
    private static final String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ctx = super.getApplicationContext();
        setContentView(R.layout.activity_settings_utility);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A new fragment is created on every onCreate, and replace swaps out any instance the
        // framework restored, so settingsFragment always points at the one shown.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, settingsFragment)
                .commit();

    }

    /**
     * The fragment adds its preferences in its own onCreate, which runs once the transaction
     * committed in onCreate executes during start. onPostCreate follows onStart, so findPreference
     * can find prefUOM here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        settingsFragment.setupSimplePreferencesScreen();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings_utility, menu);

        return true;
    }

	public static class SettingsFragment extends PreferenceFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.pref_application_settings);

			addPreferencesFromResource(R.xml.pref_glucose);


		}

		/**
		 * prefUOM is a ListPreference and shows its entry label. The profile name falls back to
		 * the raw string.
		 */
		private void setupSimplePreferencesScreen() {

			bindPreferenceSummaryToValue(findPreference("prefUOM"));

            bindPreferenceSummaryToValue(findPreference("pref_user_profile_name"));

		}

	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent intent;
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Read before leaving so uom reflects the value accepted by the change listener.
                uom = ((ListPreference) settingsFragment.findPreference("prefUOM")).getValue();
                onBackPressed();
                return true;
            case R.id.action_help:
                Configuration config = getResources().getConfiguration();
                Locale locale = config.locale;
                String language= locale.getDisplayLanguage();
                Log.e("Loca cuuu", language+" "+locale.getDisplayName());
                HelpFragment help;
                // Compared against the display name of the current locale's language, so only a
                // Spanish locale gets Ajustes.htm. Every other locale gets settings.htm.
                if (language.equals("español")) {
                    help = HelpFragment.newInstance("HelpFragment", "Ajustes.htm");
                } else {
                    help = HelpFragment.newInstance("HelpFragment", "settings.htm");
                }

                // Added to the back stack so Back closes help and returns to the settings list.
                fragmentTransaction = fragmentTransaction.replace(R.id.content_mainframe, help);
                fragmentTransaction.addToBackStack("HelpFragment");
                fragmentTransaction.commit();

                return true;
            case R.id.action_contact:
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("fragment", "ContactFragment");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary
     * (line of text below the preference title) is updated to reflect the value. The summary is also immediately
     * updated upon calling this method. The exact display format is dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));

    }

    /**
     * A preference value change listener that updates the preference's summary to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener
            = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(final Preference preference, final Object value) {
            LogUtils.logd(TAG, "onPreferenceChanged(); preference=" + preference + "; value=" + value);
            final String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                final ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Returning false from this listener makes the preference keep its old value. A
                // refused unit change therefore leaves both the stored value and the summary
                // untouched.
                if(listPreference.getKey().equals("prefUOM")){
                    /*
                        handle uom change
                     */
                    if(!handleUomChange(value, preference.getContext())) {
                        return false;
                    }
                }

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);


            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }

    };


    @Override
    public void onFragmentInteraction(Uri uri) {
        //you can leave it empty
    }

    @Override
    public void onBackPressed() {
        uom = ((ListPreference) settingsFragment.findPreference("prefUOM")).getValue();
        super.onBackPressed();
    }


    /**
     * Allows a unit change only when there are no readings and no paired meters; only then are the
     * target ranges reset to defaults for the new unit. The current unit is accepted as it is,
     * with nothing reset. A non-String value is refused.
     */
    private static boolean handleUomChange(final Object value, final Context context) {

        if(value instanceof String){
            String newUomString = (String) value;
            int currentUom = PrefsUtils.getUOM(ctx);
            LogUtils.logd(TAG, "currentUom=" + currentUom);

            int newUom = Integer.parseInt(newUomString);

            if(currentUom == newUom){
                LogUtils.logd(TAG, "current uom = mvalue");
                return true;
            }

            Cursor cursor = DataEntryItemProviderContract.getReadings(ctx, null, 0, 0, false);
            // Each cursor is closed right after its count is read; only the boolean is used
            // afterwards.
            boolean hasReadings = (cursor != null && (cursor.getCount() > 0));
            if (cursor != null) {
                cursor.close();
            }

            if(hasReadings) {
                // The dialog explains the refusal. Returning false keeps the previous unit.
                AlertOption(context).show();
                return false;
            }
            else {
                // No readings, check for paired meters.

                Cursor meterCursor = MetersProviderContract.getPairedMeters(ctx);

                boolean meterExists = (meterCursor != null && (meterCursor.getCount() > 0));

                if (meterCursor != null) {
                    meterCursor.close();
                }

                if (meterExists) {
                    AlertOption(context).show();
                    return false;
                }
            }
        /*
        else both our meter table and readings table is empty, set
        default target ranges based on new unit of measure
        */


            PrefsUtils.setDefaultTargetRanges(ctx);
            return true;
        }
        else{
            return false;
        }
    }
    /**
     * Builds a one-button error dialog for a refused unit change. The caller decides when to show
     * it.
     */
    private static AlertDialog AlertOption( Context context) {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
        alertDlg.setTitle(R.string.error_dialog_title);
        alertDlg.setMessage(context.getString(R.string.uom_change_failed_meter_data_exists));

        // Defines a button click listener for the OK button
        DialogInterface.OnClickListener OKButtonListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes the dialog.
                        dialogInterface.dismiss();
                    }
                };
        alertDlg.setPositiveButton("OK", OKButtonListener);

        return alertDlg.create();

    }

}
