/*
 * Turns Android color resources and the app branding's primary color string into color ints.
 */
package com.tortedor.emobility.util

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat

import com.tortedor.emobility.app.App

class ColorUtil {
    companion object {
        fun getResourceColorInt(context: Context, colorRes: Int): Int {
            return ContextCompat.getColor(context, colorRes)
        }

        /**
         * Read fresh from the branding on every access; parseColor throws IllegalArgumentException
         * for a string it cannot parse.
         */
        val brandedColorIntPrimary: Int
            get() {
                val primaryColor = App.get().branding.colors.primaryColor
                return getColorInt(primaryColor)
            }


        private fun getColorInt(rgbString: String): Int {
            return Color.parseColor(rgbString)
        }
    }
}
