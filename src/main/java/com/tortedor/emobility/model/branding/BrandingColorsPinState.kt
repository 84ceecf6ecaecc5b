/*
 * Holds one inner and one outer colour as unparsed strings; no format is checked.
 */
package com.tortedor.emobility.model.branding

data class BrandingColorsPinState(
        val inner: String,
        val outer: String
)
