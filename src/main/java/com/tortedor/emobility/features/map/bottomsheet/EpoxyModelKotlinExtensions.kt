/*
 * Creates a ChargePointModel_, runs the block on it to configure it, then adds it to the receiving
 * controller.
 */
package com.tortedor.emobility.features.map.bottomsheet

import com.airbnb.epoxy.EpoxyController

inline fun EpoxyController.chargePoint(crossinline modelInitializer: ChargePointModelBuilder.() -> Unit): Unit {
	ChargePointModel_()
			.apply {
				modelInitializer()
			}
			.addTo(this)
}
