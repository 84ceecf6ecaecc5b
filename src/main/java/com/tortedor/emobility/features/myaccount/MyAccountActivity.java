package com.tortedor.emobility.features.myaccount;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

/**
 * Hosts MyAccountFragment under a home-as-up action bar. The result the fragment sets (logout)
 * goes back to the caller unchanged.
 */
public class MyAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            MyAccountFragment fragment = MyAccountFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }
}
