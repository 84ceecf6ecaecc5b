/*
 * Hosts the contract screen: it sets the layout, shows the up arrow and adds the contract fragment
 * to the container.
 */
package com.tortedor.emobility.features.mycontract;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

public class MyContractActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contract);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            MyContractFragment fragment = MyContractFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }
}
