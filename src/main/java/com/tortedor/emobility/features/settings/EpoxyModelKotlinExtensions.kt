/*
 * Creates a backend row, applies the caller's settings block, and then adds it to this controller.
 */
package com.tortedor.emobility.features.settings

import com.airbnb.epoxy.EpoxyController

fun EpoxyController.backend(modelInitializer: BackendModelBuilder.() -> Unit) {
    BackendModel_().also(modelInitializer).addTo(this)
}
