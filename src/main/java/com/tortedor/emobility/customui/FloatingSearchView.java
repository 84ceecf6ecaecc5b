package com.tortedor.emobility.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's floating search bar, with the query also readable as getSearchText().
 */
public class FloatingSearchView extends com.arlib.floatingsearchview.FloatingSearchView {

    public FloatingSearchView(Context context) {
        super(context);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getSearchText() {
        return getQuery();
    }
}
