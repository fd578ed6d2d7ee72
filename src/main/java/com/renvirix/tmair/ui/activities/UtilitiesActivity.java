/*
 * Shows the utilities preference screen, built from an XML resource, inside a toolbar activity
 * whose menu offers help and contact. Help pages replace what content_mainframe shows and go on
 * the back stack, so onBackPressed, which both Back and Up reach, pops them before finishing the
 * activity. Contact opens HomeActivity on top with an extra naming its contact fragment.
 */
package com.renvirix.tmair.ui.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.fragments.HelpFragment;

import java.util.Locale;

public class UtilitiesActivity extends AppCompatActivity implements HelpFragment.OnFragmentInteractionListener{

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_utility);
        Toolbar toolbar= (Toolbar) findViewById(R.id.tool_bar);

           setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // replace swaps whatever content_frame holds, including a fragment restored after
        // recreation, for a new UtilitiesFragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new UtilitiesFragment())
                .commit();

        inflater = getLayoutInflater();

    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_settings_utility, menu);
		return true;
	}

    /**
     * A public static nested class, so the framework can re-create it through its no-argument
     * constructor; its whole screen comes from pref_utilities.
     */
    public static class UtilitiesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_utilities);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        fragmentManager = getFragmentManager();
        transaction = fragmentManager.beginTransaction();
        super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_help:
			{
				Locale locale = getResources().getConfiguration().locale;
				Log.e("Loca cuuu", locale.getDisplayLanguage() + " " + locale.getDisplayName());
				// The Spanish page is used only when the display language reads exactly "español";
				// any other language gets the English utilities page.
				HelpFragment fragment = locale.getDisplayLanguage().equals("español") ? HelpFragment.newInstance(
						"HelpFragment", "Utilidades.htm") : HelpFragment.newInstance("HelpFragment", "utilities.htm");
				// replace, unlike the add in SliderActivity, takes over what content_mainframe
				// shows; the back-stack entry brings it back when Back pops help.
				transaction = transaction.replace(R.id.content_mainframe, fragment);
				transaction.addToBackStack("HelpFragment");
				transaction.commit();
			}
                break;
            case R.id.action_contact:
			{
				Intent intent = new Intent(UtilitiesActivity.this, HomeActivity.class);
				// Passes "ContactFragment" under the "fragment" key to HomeActivity; this activity
				// is not finished and stays beneath it.
				intent.putExtra("fragment", "ContactFragment");
				startActivity(intent);
			}
                break;

            case android.R.id.home:
                // Up goes through onBackPressed, so it also closes an open help page before
                // leaving.
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Back closes an open help page first; otherwise it finishes this activity.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) finish();
    }
	
	/**
	 * Required by the help page's listener interface; nothing from it needs handling here.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
	}
}
