/*
 * Holds the row's root and two text views, found once in bindView; the safe casts leave a field
 * null if the id is missing or the view has another type, which ChargePointModel.bind tolerates.
 */
package com.tortedor.emobility.features.map.bottomsheet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.airbnb.epoxy.EpoxyHolder
import com.tortedor.emobility.R

class ViewHolder : EpoxyHolder() {
	var vgRoot: ViewGroup? = null
	var tvType: TextView? = null
	var tvMaxPower: TextView? = null
	
	override fun bindView(itemView: View) {
		vgRoot = itemView.findViewById<View>(R.id.vgRoot) as? ViewGroup
		tvType = itemView.findViewById<View>(R.id.tvType) as? TextView
		tvMaxPower = itemView.findViewById<View>(R.id.tvMaxPower) as? TextView
	}
}
