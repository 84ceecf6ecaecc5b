/*
 * Groups four inner/outer colour pairs for a pin: selected, unselected with charge yes or no, and
 * cluster.
 */
package com.tortedor.emobility.model.branding

data class BrandingColorsPin(
        val selected : BrandingColorsPinState,
        val unselectedChargeYes : BrandingColorsPinState,
        val unselectedChargeNo : BrandingColorsPinState,
        val cluster : BrandingColorsPinState
)
