/*
 * Charging-related branding settings. canSelectChargePoint maps the configured text to a CanCharge
 * level, and the other members are plain flags plus a quick-charge kWh amount.
 */
package com.tortedor.emobility.model.branding;

import timber.log.Timber;

public class BrandingCharge {

    private String canSelectChargePoint;
    private float quickChargeKwh;
    private boolean showQuickCharge;
    private boolean showKwh;
    private boolean showChargingTime;
    private boolean showChargingCurrentCosts;

    /**
     * These are instance fields, so Gson also maps them, and JSON keys with these names would
     * replace the values.
     */
    private String CAN_CHARGE_NEVER = "no";
    private String CAN_CHARGE_LOGGED_IN = "loginRequired";
    private String CAN_CHARGE_ALWAYS = "yes";

    public enum CanCharge {
        NEVER,
        LOGGED_IN,
        ALWAYS
    }

    /**
     * Matches are exact and case-sensitive, so "Yes" counts as unknown; unknown values are logged
     * and treated as NEVER, and the field must be non-null because equals is called on it.
     */
    public CanCharge canSelectChargePoint() {
        if (canSelectChargePoint.equals(CAN_CHARGE_NEVER)) {
            return CanCharge.NEVER;
        } else if (canSelectChargePoint.equals(CAN_CHARGE_LOGGED_IN)) {
            return CanCharge.LOGGED_IN;
        } else if (canSelectChargePoint.equals(CAN_CHARGE_ALWAYS)) {
            return CanCharge.ALWAYS;
        } else {
            Timber.e("Unknown value");
            return CanCharge.NEVER;
        }
    }

    public float getQuickChargeKwh() {
        return quickChargeKwh;
    }

    public boolean showQuickCharge() {
        return showQuickCharge;
    }

    public boolean showKwh() {
        return showKwh;
    }

    public boolean showChargingTime() {
        return showChargingTime;
    }

    public boolean showChargingCurrentCosts() {
        return showChargingCurrentCosts;
    }
}
