/*
 * Holds an ID tag's uuid, printed number, costs and currency.
 */
package com.tortedor.emobility.model;

import java.math.BigDecimal;

public class IDTag {
    private String uuid;
    private String printedNumber;
    private BigDecimal costs;
    private String currency;
}
