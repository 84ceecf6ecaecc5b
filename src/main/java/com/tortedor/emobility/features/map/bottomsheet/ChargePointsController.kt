/*
 * Epoxy controller that turns its stored charge point and state pairs into ChargePointModel rows
 * keyed by charge point id, each sending clicks to the shared DetailsClickHandler; pairs with a
 * null first or second element are skipped.
 */
package com.tortedor.emobility.features.map.bottomsheet

import android.support.v4.util.Pair

import com.airbnb.epoxy.EpoxyController
import com.tortedor.emobility.features.map.DetailsClickHandler
import com.tortedor.emobility.model.ChargePoint
import com.tortedor.emobility.model.PointState

import timber.log.Timber

class ChargePointsController(private val clickHandler: DetailsClickHandler) : EpoxyController() {
	
	private var items: List<Pair<ChargePoint, PointState>> = emptyList()
	
	override fun buildModels() {
		items.forEach { item ->
			item.first?.let { chargepoint ->
				item.second?.let { state ->
					Timber.d("BottomsheetChargepointsController: Building model for charge point %s", chargepoint.name)
					chargePoint {
						id(chargepoint.id)
						chargePoint(chargepoint)
						pointState(state)
						onClickedHandler { clickHandler.handleClick() }
					}
				}
				
			}
		}
	}
	
	fun setItems(items: List<Pair<ChargePoint, PointState>>) {
		// Sorts by the natural order of PointState; nothing here requests a model build, so the
		// caller has to trigger a rebuild.
		this.items = items.sortedBy { it.second }
	}
}
