/*
 * Immutable request pairing a connector id with a departure-time string and whole kilowatt-hours.
 */
package com.tortedor.emobility.model

data class CalcDemandRequest(
        val connectorId : Int,
        val desiredDepartureTime : String,
        val desiredKwh : Int
)
