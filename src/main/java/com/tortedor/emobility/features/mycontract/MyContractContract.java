/*
 * Empty view and presenter roles for the contract screen.
 */
package com.tortedor.emobility.features.mycontract;

public interface MyContractContract {
    interface View {}
    interface Presenter {}
}
