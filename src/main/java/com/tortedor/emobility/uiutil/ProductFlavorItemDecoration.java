package com.tortedor.emobility.uiutil;

import android.content.Context;

/**
 * The row divider of the search results; this build has a single product flavour, which uses the
 * simple divider.
 */
public class ProductFlavorItemDecoration extends SimpleDividerDecoration {

    public ProductFlavorItemDecoration(Context context) {
        super(context);
    }
}
