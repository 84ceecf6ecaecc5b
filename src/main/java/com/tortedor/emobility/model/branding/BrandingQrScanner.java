/*
 * QR scanner branding: whether the scanner is shown, which BrandingFeatures.showQRScan reads, and
 * the frame color and footer button color and tint as strings.
 */
package com.tortedor.emobility.model.branding;

public class BrandingQrScanner {

    private boolean show;
    private String  frameColor;
    private String  footerButtonColor;
    private String  footerButtonTint;

    public boolean isShow() {
        return show;
    }

    public String getFrameColor() {
        return frameColor;
    }

    public String getFooterButtonColor() {
        return footerButtonColor;
    }

    public String getFooterButtonTint() {
        return footerButtonTint;
    }
}
