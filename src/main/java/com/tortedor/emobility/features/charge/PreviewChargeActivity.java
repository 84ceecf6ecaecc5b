/*
 * Hosts the charge preview for one charge point, whose id arrives as an intent extra. onCreate
 * resolves the point to its site through the Dao, titles the toolbar with the site name and adds a
 * PreviewChargeFragment on first creation. If the site cannot be found, the activity finishes.
 * Back and the home button both finish the activity after the transition.
 */
package com.tortedor.emobility.features.charge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseActivity;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.Site;

import timber.log.Timber;

public class PreviewChargeActivity extends BaseActivity {
    public static final String EXTRA_CHARGE_POINT_ID = "EXTRA_CHARGE_POINT_ID";

    private int mChargePointID;

    public PreviewChargeActivity() {
    }

    /**
     * Builds the intent that starts this screen, storing the id under EXTRA_CHARGE_POINT_ID where
     * onCreate reads it.
     */
    public static Intent newIntent(Context context, int chargePointId) {
        Intent intent = new Intent(context, PreviewChargeActivity.class);
        intent.putExtra(EXTRA_CHARGE_POINT_ID, chargePointId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_charge);

        // Postponing holds the enter transition until ActivityCompat.startPostponedEnterTransition
        // is called for this activity.
        ActivityCompat.postponeEnterTransition(this);
        // A missing extra gives -1. The Dao lookup below is checked against -1 as its not-found
        // result.
        mChargePointID = getIntent().getIntExtra(EXTRA_CHARGE_POINT_ID, -1);
        Timber.v("mChargePointID: " + mChargePointID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        setColoredStatusBar();
        App app = getApp();
        // The action bar takes the colour stored in the app preferences.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(app.getPrefs().getCurrentColor()));


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Dao dao = app.getDao();

        int siteFromPoint = dao.getSiteFromPoint(mChargePointID);
        if (siteFromPoint == -1) {
            showSiteNotFoundMessage();
            return;
        }

        Site site = dao.getSite(siteFromPoint);
        if (site == null) {
            showSiteNotFoundMessage();
            return;
        }

        getSupportActionBar().setTitle(site.getName());

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            PreviewChargeFragment fragment = PreviewChargeFragment.newInstance(mChargePointID);
            getSupportFragmentManager().beginTransaction().add(R.id.vwContainer, fragment).commit();
        }
    }

    private void showSiteNotFoundMessage() {
        finish();
    }

    private boolean up() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // Builds a fresh back stack from the parent activity when the system says the task must be
        // recreated or this screen is the task's root. Otherwise it returns to the existing
        // parent.
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
            Timber.v("create up  task!");
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            Timber.v("navigate up!");
            NavUtils.navigateUpTo(this, upIntent);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Timber.v("onOptionsItemSelected: %d home: %d", item.getItemId(), android.R.id.home);
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button reuses back handling, so both finish after the transition
                // instead of navigating to the parent.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
