/*
 * Hosts the start screen. newIntent packs two boolean flags into the launch intent. onCreate sets
 * up crash reporting, inflates the layout and, on first creation only, hands those flags to a new
 * StartScreenFragment placed in the container view. The fragment handles the login flow itself;
 * this activity only creates and places it.
 */
package com.tortedor.emobility.features.startscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.AndroidBug5497Workaround;
import com.tortedor.emobility.app.BaseActivity;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class StartScreenActivity extends BaseActivity {

    public static final String EXTRA_ONLY_ADD_CAR = "EXTRA_ONLY_ADD_CAR";
    public static final String EXTRA_USER_INITIATED_LOGIN = "EXTRA_USER_INITIATED_LOGIN";

    /**
     * Extras missing from the intent read back as false in onCreate, so a launch that skips this
     * factory gets the default flow with neither flag set.
     */
    public static Intent newIntent(Context context, boolean forceAddCar, boolean userInitiatedLogin) {
        Timber.d("newIntent %b %b", forceAddCar, userInitiatedLogin);
        Intent intent = new Intent(context, StartScreenActivity.class);
        intent.putExtra(EXTRA_ONLY_ADD_CAR, forceAddCar);
        intent.putExtra(EXTRA_USER_INITIATED_LOGIN, userInitiatedLogin);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCrashlytics();

        setContentView(R.layout.activity_start_screen);

        AndroidBug5497Workaround.assistActivity(this);

        // On recreation the fragment manager restores the existing fragment from the saved state,
        // so adding another one here would stack a second copy in vwContainer.
        if (savedInstanceState == null) {
            StartScreenFragment fragment =
                    StartScreenFragment.newInstance(getIntent().getBooleanExtra(EXTRA_ONLY_ADD_CAR, false),
                            getIntent().getBooleanExtra(EXTRA_USER_INITIATED_LOGIN, false));

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.vwContainer, fragment)
                    .commit();
        }
    }

    /**
     * Called at the start of every onCreate, before the layout is inflated, so reporting is active
     * for the rest of startup.
     */
    private void initCrashlytics() {
        Fabric.with(this, new Crashlytics(), new Answers());

        // tag crash reports with the app flavor
        Crashlytics.setString("FLAVOR", "com.tortedor.emobility");
    }

}
