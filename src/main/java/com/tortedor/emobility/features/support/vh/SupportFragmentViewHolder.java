/*
 * Looks up the support screen's RecyclerView once from the inflated root and exposes it as list.
 */
package com.tortedor.emobility.features.support.vh;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortedor.emobility.R;

public class SupportFragmentViewHolder {
    public final RecyclerView list;

    public SupportFragmentViewHolder(View view) {
        this.list = view.findViewById(R.id.list);
    }
}
