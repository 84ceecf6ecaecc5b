package com.tortedor.emobility.uiutil;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;

/**
 * Tints widgets with a colour, by default the current brand colour.
 */
public class TintUtil {

    private static final int SWITCH_THUMB_OFF_COLOR = 0xFFECECEC;
    private static final int SWITCH_TRACK_OFF_COLOR = 0x4D000000;
    private static final int SWITCH_TRACK_ALPHA = 0x4D;

    private static final int[][] CHECKED_STATES = new int[][]{
            new int[]{android.R.attr.state_checked},
            new int[]{}
    };

    private TintUtil() {
    }

    /**
     * Colours the thumb and track of a checked switch with the current brand colour; an unchecked
     * switch stays grey.
     */
    public static void tint(SwitchCompat switchCompat) {
        int color = App.get().getPrefs().getCurrentColor();
        switchCompat.setThumbTintList(new ColorStateList(CHECKED_STATES,
                new int[]{color, SWITCH_THUMB_OFF_COLOR}));
        switchCompat.setTrackTintList(new ColorStateList(CHECKED_STATES,
                new int[]{ColorUtils.setAlphaComponent(color, SWITCH_TRACK_ALPHA), SWITCH_TRACK_OFF_COLOR}));
    }

    /**
     * Tints the image's current drawable; an image without one is left alone.
     */
    public static void tintDrawable(ImageView image, @ColorInt int color) {
        Drawable drawable = image.getDrawable();
        if (drawable == null) {
            return;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        image.setImageDrawable(tinted);
    }

    /**
     * Shows the action bar's up arrow in the given colour.
     */
    public static void tintUpArrow(Resources resources, @ColorInt int color, ActionBar actionBar) {
        Drawable upArrow = VectorDrawableCompat.create(resources, R.drawable.abc_ic_ab_back_material, null);
        upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(upArrow);
    }
}
