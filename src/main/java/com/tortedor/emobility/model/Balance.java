/*
 * Holds an account balance read from JSON by Gson. The key "amount" fills amountInEuro, and
 * currency is kept as a separate string.
 */
package com.tortedor.emobility.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Balance {

    @SerializedName("amount")
    private BigDecimal amountInEuro;
    private String currency;

    public BigDecimal getAmountInEuro()
    {
        return amountInEuro;
    }
    public void setAmountInEuro(BigDecimal amountInEuro)
    {
        this.amountInEuro = amountInEuro;
    }
    public String getCurrency()
    {
        return currency;
    }
    public void setCurrency(String currency)
    {
        this.currency = currency;
    }
}
