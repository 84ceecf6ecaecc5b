package com.tortedor.emobility.features.charge;

import com.tortedor.emobility.model.Balance;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.LocalizedPriceResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.UserCharge;

/**
 * Contract between the charge preview screen and its presenter.
 */
public interface PreviewChargeContract {
    interface View {

        void setChargePoint(ChargePoint chargePoint);

        void setPriceInfo(LocalizedPriceResponse price);

        void setConnectorType(ConnectorType connectorType);

        void onError(Throwable e);

        void setCurrentCredit(Balance currentCredit);

        void startPolling(String location);

        void startWebView(String paymentPageHtml);

        void onDemandConfigError();

        void onDemandConfigSuccess(String finalPrice, String hint, String hintText, boolean isValid);


        void setLoadingState(boolean visible);

        /**
         * Show or hide the panel that allows the user to set certain preferences for charging, e.g. desired departure time, desired kW.
         *
         * @param visible true to show, false to hide.
         */
        void showSavingsHint(boolean visible);

        /**
         * Returns the departure time passed with a charge start. It may be null when the hint is
         * not used.
         */
        String getSavingsHintDesiredDepartureTime();

        /**
         * Returns the desired kWh passed with a charge start. It may be null.
         */
        Integer getSavingsHintDesiredKwh();

        /**
         * @return true if savings hint was activated.
         */
        boolean isSavingsHintSelected();

        void onStopCharge(UserCharge userCharge);

        void showStopError(Throwable throwable);

        void startInvoiceActivity();

        void setPayButtonEnabled(boolean enabled);

    }

    /**
     * The ChargePoint arguments are expected to have been loaded through requestChargePointData.
     */
    interface Presenter {

        void requestChargePointData(int chargePointID);

        void requestPriceInfo(ChargePoint chargePointById);

        void requestCurrentCredit();


        void startCharge(ChargePoint chargePointById, PaymentType paymentType);

        void stopCharge(ChargePoint chargePoint, UserCharge userCharge);

        void showInvoice(UserCharge userCharge);


        /**
         * chargeLength is passed as given into CalcDemandRequest.
         */
        void sendDemandConfigRequest(int chargePointID, String desiredDepartureTime, int chargeLength);

        /**
         * Ends the stop polling when the screen is destroyed.
         */
        void onViewDestroyed();

    }
}
