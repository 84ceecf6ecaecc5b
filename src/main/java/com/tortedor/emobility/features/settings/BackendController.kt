/*
 * Builds one list row per branding backend, marks the row whose name equals the stored selected
 * name and the final row, and sends row taps to the click handler. setItems only stores the list
 * and name, so the rows change only when buildModels runs again.
 */
package com.tortedor.emobility.features.settings

import com.airbnb.epoxy.EpoxyController
import com.tortedor.emobility.model.branding.BrandingBackend

class BackendController(
    private val clickHandler: BackendClickHandler
) : EpoxyController() {

    var items: List<BrandingBackend> = emptyList()
        private set
    private var selectedBackendName = ""

    fun setItems(
        items: List<BrandingBackend>,
        selectedBackendName: String
    ) {
        this.items = items
        this.selectedBackendName = selectedBackendName
    }

    override fun buildModels() {
        items.forEach { backend ->
            backend {
                id(backend.name)
                backend(backend)
                selected(backend.name == selectedBackendName)
                // This compares by equality with the last element, and an empty list builds no
                // rows at all.
                lastEntry(backend == items.last())
                onClickedHandler { clickHandler.handleBackendClick(backend) }
            }
        }
    }
}
