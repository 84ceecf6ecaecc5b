/*
 * Menu feature switch for the voucher entry, false when absent.
 */
package com.tortedor.emobility.model.branding;

public class BrandingFeatureMenu {

    private boolean showVoucher;

    public boolean showVoucher() {
        return showVoucher;
    }

}
