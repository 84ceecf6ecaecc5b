package com.tortedor.emobility.util;

import java.util.Currency;

/**
 * Money formatting.
 */
public class CurrencyUtil {

    private CurrencyUtil() {
    }

    /**
     * The amount behind the currency's symbol, e.g. "€ 12.50"; an unknown or missing currency
     * leaves the amount alone, a missing amount gives "".
     */
    public static String getCurrencyValueString(String currencyCode, String amount) {
        if (amount == null) {
            return "";
        }
        try {
            return Currency.getInstance(currencyCode).getSymbol() + " " + amount;
        } catch (IllegalArgumentException | NullPointerException e) {
            return amount;
        }
    }
}
