package com.tortedor.emobility.features.map;

import android.content.Context;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.tortedor.emobility.features.map.vh.MapFragmentViewHolder;

/**
 * This class applies tint on {@link MapFragmentViewHolder}
 */
public class BottomSheetTint {

    /**
     * Tint the view holder elements color
     *
     * @param context      The application context
     * @param viewHolder   The view holder that will be updated
     * @param pinTintColor The color to be applied
     */
    public void applyTint(Context context, MapFragmentViewHolder viewHolder, int pinTintColor) {
        // mutate() gives this image its own drawable state, so the tint does not spread to other
        // users of the same drawable resource.
        DrawableCompat.setTint(viewHolder.ivCar.getDrawable().mutate(), pinTintColor);

        viewHolder.tvCarBrand.setTextColor(pinTintColor);
        viewHolder.tvCarModel.setTextColor(pinTintColor);
        // Brand, model and loading indicator all take the same pin color as the car image.
        viewHolder.ivLoadingIndicator.setTintColor(pinTintColor);
    }
}
