/*
 * Looks up four views of the settings screen from the given activity once and keeps them in final
 * fields, so callers reuse typed references instead of repeating lookups.
 */
package com.tortedor.emobility.features.settings.vh;

import android.app.Activity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedor.emobility.R;

public class SettingsActivityViewHolder {

    public final ViewGroup vgAdminFeatures;
    public final RecyclerView rvBackends;
    public final AppCompatButton btnClearCache;
    public final TextView mTextViewAppVersion;

    /**
     * Must run after the activity has set its content view; any id missing from that layout yields
     * null, which is stored as is.
     */
    public SettingsActivityViewHolder(Activity ac) {
        vgAdminFeatures = ac.findViewById(R.id.vgAdminFeatures);
        rvBackends = ac.findViewById(R.id.rvBackends);
        btnClearCache = ac.findViewById(R.id.btnClearCache);
        mTextViewAppVersion = ac.findViewById(R.id.tvAppVersion);
    }
}
