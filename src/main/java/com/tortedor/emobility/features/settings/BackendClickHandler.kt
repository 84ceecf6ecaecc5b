/*
 * Receives the branding backend whose list row the user tapped.
 */
package com.tortedor.emobility.features.settings

import com.tortedor.emobility.model.branding.BrandingBackend

interface BackendClickHandler {

    fun handleBackendClick(backend: BrandingBackend)
}
