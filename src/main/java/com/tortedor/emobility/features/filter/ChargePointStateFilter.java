/*
 * Connector-list filter that, on top of the inherited charge-point test, also requires a charge
 * point's status to equal "AVAILABLE".
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargePoint;

import java.util.List;

import timber.log.Timber;

public class ChargePointStateFilter extends SimpleConnectorListFilter {
    public ChargePointStateFilter(Dao dao, List<Integer> connectorIds) {
        super(dao, connectorIds);
    }

    @Override
    public boolean testChargePoint(ChargePoint chargePoint) {
        Timber.v(chargePoint.getStatus() + super.testChargePoint(chargePoint));
        // The comparison is exact and tolerates a null status, since the literal is the receiver.
        return super.testChargePoint(chargePoint) && "AVAILABLE".equals(chargePoint.getStatus());
    }
}
