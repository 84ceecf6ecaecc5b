/*
 * Epoxy model for one charge point row: it resolves the connector type through the app DAO, picks
 * one text colour from the point state for both labels, fills the type and maximum-power text and
 * sends row clicks to onClickedHandler. All three attributes are lateinit, so each must be set
 * before bind runs.
 */
package com.tortedor.emobility.features.map.bottomsheet

import android.support.v4.content.ContextCompat

import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.tortedor.emobility.R
import com.tortedor.emobility.app.App
import com.tortedor.emobility.model.ChargePoint
import com.tortedor.emobility.model.ConnectorType
import com.tortedor.emobility.model.PointState
import com.tortedor.emobility.util.ConnectorMapper

@EpoxyModelClass(layout = R.layout.item_bottomsheet_chargepoint)
abstract class ChargePointModel : EpoxyModelWithHolder<ViewHolder>() {
	
	@EpoxyAttribute
	lateinit var chargePoint: ChargePoint
	
	@EpoxyAttribute
	lateinit var pointState: PointState
	
	@EpoxyAttribute
	lateinit var onClickedHandler: () -> Unit // TODO: Maybe deliver the chargepoint here?
	
	override fun bind(holder: ViewHolder) {
		super.bind(holder)
		// All binding is skipped when tvType is null, because its context is the only Context used
		// here; in that case the click listener is not set either.
		holder.tvType?.context?.let { context ->
			val connectorType: ConnectorType = App.get().dao.getConnectorType(chargePoint.connectorType)
			// Only LOADING_POSSIBLE is shown in green; every other state shares the grey.
			val textColorRes: Int = if (pointState == PointState.LOADING_POSSIBLE) R.color.ok_green
			else R.color.text_grey
			
			holder.vgRoot?.setOnClickListener { onClickedHandler.invoke() }
			holder.tvType?.text = ConnectorMapper.getStringForConnector(context, connectorType)
			holder.tvType?.setTextColor(ContextCompat.getColor(context, textColorRes))
			holder.tvMaxPower?.text = context.getString(R.string.max_loading_power, chargePoint.maxSocketPower)
			holder.tvMaxPower?.setTextColor(ContextCompat.getColor(context, textColorRes))
		}
	}
	
}
