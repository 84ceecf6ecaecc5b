package com.tortedor.emobility.features.qrcode;

import android.net.Uri;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargePoint;

/**
 * Finds the charge point a code names. A scanned code is a URL whose last path segment is the
 * point's printed code (the point's name); a typed code is that printed code itself. Case and
 * surrounding blanks do not matter.
 */
public class UrlValueBarcodeExtractor implements BarcodeValueExtractor<ChargePoint> {

    private final Dao mDao;

    public UrlValueBarcodeExtractor(Dao dao) {
        mDao = dao;
    }

    @Override
    public ChargePoint getValueFromBarcode(String text, boolean isCodeTyped) {
        String code = isCodeTyped ? text : Uri.parse(text.trim()).getLastPathSegment();
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (ChargePoint chargePoint : mDao.getChargePoints()) {
            if (code.trim().equalsIgnoreCase(chargePoint.getName())) {
                return chargePoint;
            }
        }
        return null;
    }
}
