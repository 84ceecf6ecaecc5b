/*
 * Keeps the view passed at construction and defines no further behaviour.
 */
package com.tortedor.emobility.features.mycontract;

public class MyContractPresenter implements MyContractContract.Presenter {
    private final MyContractContract.View mView;

    public MyContractPresenter(MyContractContract.View view) {
        this.mView = view;
    }
}
