/*
 * Mutable result carrying price and text fields as strings, plus a validity flag.
 */
package com.tortedor.emobility.model

data class CalcDemandResponse(
        var totalPrice : String,
        var priceSavingText : String,
        var tipText : String,
        var settingValid : Boolean
)
