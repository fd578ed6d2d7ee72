/*
 * Hosts the meter manager screen: on a fresh start it reads the "fragment" extra and, if that
 * extra names the meter manager, adds MeterManageFragment and extends the window title. Its
 * toolbar help and contact actions start HomeActivity with a "fragment" extra, which
 * HomeActivity's onCreate maps to its HELP or CONTACT_US position.
 */
package com.renvirix.tmair.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvirix.tmair.R;
import com.renvirix.tmair.ui.fragments.HelpFragment;
import com.renvirix.tmair.ui.fragments.MeterManageFragment;

public class MeterManagerActivity extends AppCompatActivity
        implements MeterManageFragment.OnFragmentInteractionListener ,
        HelpFragment.OnFragmentInteractionListener
         {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_manager);
        String fragmentName;
        // Saved state is checked again below, so after recreation the name is read but no fragment
        // is added, and the restored fragments are left as they are.
        if (savedInstanceState == null){
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                fragmentName= null;
            } else {
                fragmentName= extras.getString("fragment");
            }
        } else {
            fragmentName= (String) savedInstanceState.getSerializable("fragment");
        }
        if (savedInstanceState == null){
            CharSequence title = getTitle();
            // Matching ignores case; any other or null name leaves the container empty and the
            // title unchanged. On a match, the title becomes the current title, a hyphen, then the
            // meter manager string.
            if ("meterManagerFragment".equalsIgnoreCase(fragmentName)) {
                setTitle(title+"-"+getString(R.string.meter_manager_manager));
                getFragmentManager().beginTransaction()
                        .add(R.id.container, new MeterManageFragment())
                        .commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
             @Override
             public boolean onOptionsItemSelected(MenuItem item) {
                 int id = item.getItemId();
                 // The superclass call happens before the switch and its result is ignored; the
                 // default branch calls it again.
                 super.onOptionsItemSelected(item);
                 fragmentManager = getSupportFragmentManager();
                 fragmentTransaction = fragmentManager.beginTransaction();
                 Intent intent;
                 switch (id) {
                     case android.R.id.home:
                         onBackPressed();
                         return true;

                     case R.id.action_contact:
                         // HomeActivity maps "ContactFragment" to CONTACT_US, which shows the
                         // contact dialog, and maps "HelpFragment" to HELP, which shows
                         // HelpFragment.
                         intent = new Intent(this,HomeActivity.class);
                         intent.putExtra("fragment","ContactFragment");
                         startActivity(intent);
                         // Returns false after starting the activity, while home returns true.
                         return false;
                     case R.id.action_help:
                         intent = new Intent(this,HomeActivity.class);
                         intent.putExtra("fragment","HelpFragment");
                         startActivity(intent);
                         return false;
                     default:
                         return super.onOptionsItemSelected(item);
                 }
             }

}
