/*
 * Reduces charge points to one state per connector-type-and-power group: loading is possible if
 * any point in the group is AVAILABLE, otherwise the group counts as occupied.
 */
package com.tortedor.emobility.util

import com.tortedor.emobility.model.ChargePoint
import com.tortedor.emobility.model.PointState

import java.util.HashMap

val List<ChargePoint>.statusMap: HashMap<String, PointState>
    get() {
        val statusMap = HashMap<String, PointState>()
        // Keys read "<connectorType> / <maxSocketPower>"; points with equal pairs share one entry.
        groupBy { "${it.connectorType} / ${it.maxSocketPower}" }.forEach {

            statusMap[it.key] = it.value.getPointState()
        }
        return statusMap
    }

private fun List<ChargePoint>.getPointState(): PointState {
    var loadingPossible = false

    for (meta in this) {
        if (meta.status == "AVAILABLE") {
            loadingPossible = true
            break
        }
    }

    return if (loadingPossible) PointState.LOADING_POSSIBLE else PointState.OCCUPIED
}
