/*
 * Builds the settings screen: the version text, a backend list fed through an Epoxy controller,
 * and a clear-cache button. Picking a backend stores it in the preferences and calls createNewApi.
 * The list is then rebuilt so the selection mark moves to the new backend.
 */
package com.tortedor.emobility.features.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.tortedor.emobility.BuildConfig;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;
import com.tortedor.emobility.features.settings.vh.SettingsActivityViewHolder;
import com.tortedor.emobility.model.branding.BrandingBackend;

/**
 * Shows the app version, lets the user pick the backend from the branding's usable backends and
 * clears the cached master data.
 */
public class SettingsActivity extends BaseActivity implements BackendClickHandler {

    private SettingsActivityViewHolder mViews;
    private BackendController mBackendController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mViews = new SettingsActivityViewHolder(this);

        String customAppVersion = getApp().getBranding().getFeatures().getSettings().getCustomAppVersion();
        // A version text defined by the branding, when set, replaces the build's version name.
        mViews.mTextViewAppVersion.setText(customAppVersion != null ? customAppVersion : BuildConfig.VERSION_NAME);

        mBackendController = new BackendController(this);
        mViews.rvBackends.setLayoutManager(new LinearLayoutManager(this));
        mViews.rvBackends.setAdapter(mBackendController.getAdapter());
        showBackends();

        mViews.btnClearCache.setOnClickListener(v -> getApp().getDao().deleteMasterData());
    }

    private void showBackends() {
        // The stored backend's name tells the controller which row to mark as selected.
        mBackendController.setItems(getApp().getBranding().getUsableBackends(), getApp().getPrefs().getBackend().getName());
        mBackendController.requestModelBuild();
    }

    @Override
    public void handleBackendClick(BrandingBackend backend) {
        // Saved first so that showBackends, which reads the preferences, marks the new backend.
        getApp().getPrefs().setBackend(backend);
        getApp().createNewApi();
        showBackends();
    }
}
