/*
 * Creates the invoices screen, shows the up arrow, and adds the invoices fragment into its
 * container the first time.
 */
package com.tortedor.emobility.features.invoice;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

/**
 * Hosts InvoicesFragment under a home-as-up action bar.
 */
public class InvoicesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoices);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            InvoicesFragment fragment = InvoicesFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }
}
