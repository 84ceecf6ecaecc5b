/*
 * Activity hosting the filter screen: it inflates the layout, adds a FilterFragment to the
 * container and shows an up button on a flat action bar.
 */
package com.tortedor.emobility.features.filter;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

public class FilterActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);


        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second one.
        if (savedInstanceState == null)
        {
            FilterFragment fragment = FilterFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
    }
}
