/*
 * Hosts the site detail fragment and passes it the site id and optional distance from the
 * launching intent, plus the branding's QR-scan flag. It postpones its enter transition until the
 * fragment's view exists. Both the back key and the toolbar home button go through a finish that
 * plays the return transition.
 */
package com.tortedor.emobility.features.sitedetail;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

import timber.log.Timber;

public class SiteDetailActivity extends BaseActivity {

    // --------------------------------------------------
    //
    // region Constants
    //
    // --------------------------------------------------
    public static final String EXTRA_SITE_ID = "EXTRA_SITE_ID";
    public static final String EXTRA_DISTANCE = "EXTRA_DISTANCE";

    // --------------------------------------------------
    // region Members
    // --------------------------------------------------

    private int mSiteID;

    // --------------------------------------------------
    //
    // region Activity
    //
    // --------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_detail);
        // The fragment's onViewCreated starts this postponed transition again, so shared elements
        // animate only once the fragment's views exist.
        ActivityCompat.postponeEnterTransition(this);

        // handle intent
        mSiteID = getIntent().getIntExtra(EXTRA_SITE_ID, -1);
        Timber.d("siteID %s", mSiteID);
        // NaN marks a missing distance because a float extra cannot be null; the value is boxed
        // into a Float so it can be passed on as null.
        Float distance = getIntent().getFloatExtra(EXTRA_DISTANCE, Float.NaN);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and adding another here would stack a second copy.
        if (savedInstanceState == null) {
            // the distance is only needed for the distance label, which is optional,
            // so null is passed if no distance was given
            SiteDetailFragment fragment = SiteDetailFragment.newInstance(mSiteID, Float.isNaN(distance) ? null : distance, getApp().getBranding().getFeatures().showQRScan());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // do standard back but clear shared element transitions properly
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves exactly like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
