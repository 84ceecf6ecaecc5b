/*
 * Hosts the support screen by placing a SupportFragment into vwContainer, with the up arrow shown
 * when an action bar exists.
 */
package com.tortedor.emobility.features.support;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Skipped on recreation, when the fragment manager restores the existing fragment; adding
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            SupportFragment fragment = SupportFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.vwContainer, fragment).commit();
        }
    }

}
