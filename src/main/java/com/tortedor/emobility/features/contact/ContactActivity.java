/*
 * Hosts the contact screen. It reads the HtmlSection passed in the launching intent and hands it
 * to a ContactFragment placed in the container view, with the action bar showing an up arrow.
 */
package com.tortedor.emobility.features.contact;

import android.os.Bundle;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;
import com.tortedor.emobility.model.HtmlSection;

public class ContactActivity extends BaseActivity {

    /**
     * A html section.
     */
    public static final String EXTRA_CONTACT_SECTION = "EXTRA_CONTACT_SECTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        HtmlSection section = getIntent().getParcelableExtra(EXTRA_CONTACT_SECTION);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Only on first creation: after recreation the fragment manager restores the fragment it
        // already holds, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            ContactFragment contactFragment = ContactFragment.newInstance(section);
            getSupportFragmentManager().beginTransaction().add(R.id.vwContainer, contactFragment).commit();
        }
    }

}
