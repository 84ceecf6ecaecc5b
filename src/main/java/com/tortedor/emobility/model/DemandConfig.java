/*
 * Charging-demand limits held as public int fields without accessors.
 */
package com.tortedor.emobility.model;

public class DemandConfig {

    public int minimalkWh;
    public int maxTimeInFutureForCharge;
    public int maximalKWh;

}
