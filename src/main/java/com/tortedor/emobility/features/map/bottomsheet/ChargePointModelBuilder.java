/*
 * Declares a chained builder for ChargePointModel_, in which each setter returns the builder so
 * calls can be strung together. It covers bind and unbind listeners, several id overloads, layout,
 * span size, and the charge point data with its state and click handler.
 */
package com.tortedor.emobility.features.map.bottomsheet;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.PointState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChargePointModelBuilder {
    ChargePointModelBuilder onBind(OnModelBoundListener<ChargePointModel_, ViewHolder> arg0);

    ChargePointModelBuilder onUnbind(OnModelUnboundListener<ChargePointModel_, ViewHolder> arg0);

    /**
     * The id overloads give Epoxy a key to tell this model apart from others when the list is
     * updated.
     */
    ChargePointModelBuilder id(long arg0);

    ChargePointModelBuilder id(CharSequence arg0);

    ChargePointModelBuilder id(CharSequence arg0, long arg1);

    ChargePointModelBuilder id(long arg0, long arg1);

    ChargePointModelBuilder id(CharSequence arg0, CharSequence... arg1);

    ChargePointModelBuilder id(Number... arg0);

    ChargePointModelBuilder layout(int layoutRes);

    ChargePointModelBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback arg0);

    ChargePointModelBuilder pointState(PointState pointState);

    ChargePointModelBuilder chargePoint(ChargePoint chargePoint);

    /**
     * Takes a Kotlin no-argument function returning Unit, so Kotlin lambdas can be passed
     * directly.
     */
    ChargePointModelBuilder onClickedHandler(Function0<Unit> onClickedHandler);
}
