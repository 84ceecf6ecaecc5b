/*
 * Pairs the account screen's View callbacks with a Presenter whose one request,
 * requestAccountData, answers by calling setAccountData on the View.
 */
package com.tortedor.emobility.features.myaccount;

import com.tortedor.emobility.model.UserData;

public interface MyAccountContract {
    interface View {
        void setAccountData(UserData userData);

        void finish();

        void setLoading(boolean isLoading);

        void showCannotLogoutError();

        void showAddNewCar();

        void showMasterDataLoadError();
    }

    interface Presenter {
        void requestAccountData();
    }
}
