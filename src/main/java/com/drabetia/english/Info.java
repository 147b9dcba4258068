/*
 * Hosts InfoFragment in the main layout, passing the launching intent's "target" extra on as its
 * argument, then enables the toolbar's up button. Any exception during setup is logged and not
 * rethrown.
 */
package com.drabetia.english;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class Info extends DialogActivityClass {

    boolean reload = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
 	        super.onCreate(savedInstanceState);

            reload = false;

            if (savedInstanceState == null) {
                SharedClass.appendLog("From Setting: NULL State");
            }
            else {
                // reload is true only when the activity is rebuilt from saved state.
                reload = true;
                SharedClass.appendLog("From Setting: load Bundle");
            }

            setContentView(R.layout.main);

            Fragment fr = new InfoFragment();

            Bundle bundles = new Bundle();
            bundles.putString("target", getIntent().getStringExtra("target"));
            fr.setArguments(bundles);

            // replace runs on every onCreate, restores included, so a fresh fragment always takes
            // over main_fragment.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment, fr);
            fragmentTransaction.commit();

            setActionBar();
            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
        } catch (Exception e) {
            SharedClass.appendLog(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


}
