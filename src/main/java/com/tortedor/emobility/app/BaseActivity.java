/*
 * Supplies the shared behaviour for the app's activities. It tints the up arrow and status bar
 * from branding or preference colours. While the activity is started, it listens for the
 * data-update broadcast and forwards it to each attached BaseFragment. It gives those fragments
 * the first chance to handle back presses, including the toolbar home button, before the default
 * behaviour runs.
 */
package com.tortedor.emobility.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import at.norvatix.a3utilities.A3Device;

import com.tortedor.emobility.datafetch.UpdateReceiver;
import com.tortedor.emobility.uiutil.TintUtil;

import timber.log.Timber;

public abstract class BaseActivity extends AppCompatActivity {

    public static final double DARKER_COLOR_FACTOR = 0.85;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException if the branding's primary colour
            // string is not a valid colour.
            int color = Color.parseColor(getApp().getBranding().getColors().getPrimaryColor());
            TintUtil.tintUpArrow(getResources(), color, getSupportActionBar());
        }
    }

    protected void onDataUpdated() {
        Timber.v("onDataUpdated");
        // Fragments that are not BaseFragment get no update call, only a warning log.
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).onDataUpdated();
                } else {
                    Timber.w("no base fragment");
                }
            }
        } else {
            Timber.v("no fragments");
        }
    }

    public App getApp() {
        return App.get();
    }

    public void setColoredStatusBar() {
        int color = getApp().getPrefs().getCurrentDarkColor();
        setColoredStatusBar(color);
    }

    public void setColoredStatusBar(int color) {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (A3Device.isApiLevelSupported(Build.VERSION_CODES.LOLLIPOP)) {
            int b = Color.blue(color);
            int r = Color.red(color);
            int g = Color.green(color);
            // Each channel is scaled by 0.85 and truncated, e.g. red 200 becomes 170 and blue 15
            // becomes 12.
            int darkerColor = Color.rgb((int) (r * DARKER_COLOR_FACTOR), (int) (g * DARKER_COLOR_FACTOR), (int) (b * DARKER_COLOR_FACTOR));
            getWindow().setStatusBarColor(darkerColor);
        }
    }

    @Override
    public void onBackPressed() {
        Timber.i("onBackPressed");
        if (getSupportFragmentManager().getFragments() == null) {
            super.onBackPressed();
            return;
        }
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                // Fragments are asked in manager order, and the first one returning true stops the
                // loop, so later fragments never see that press.
                if (((BaseFragment) f).goBackIfPossible()) {
                    Timber.i("fragment consumed back press!");
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.i("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.i("onStart");
        // The receiver is created and registered on every start and unregistered in onStop, so
        // updates arrive only while the activity is visible.
        IntentFilter filter = new IntentFilter(UpdateReceiver.DATA_UPDATE);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Timber.i("broadcast received");
                onDataUpdated();
            }
        };
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onStop() {
        Timber.i("onStop");
        // This relies on onStart having registered mReceiver; the pairing must stay intact or
        // unregisterReceiver will throw.
        unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The home button goes through onBackPressed so fragments can consume it exactly like
            // the hardware back key.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onColorSchemaChanged() {
        //NOP
    }
}
