/*
 * Loads the stored account data for the current user from the Dao and passes it to the account
 * view. requestAccountData reads the saved user name, looks up that user's data and calls
 * setAccountData only when data exists.
 */
package com.tortedor.emobility.features.myaccount;

import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.UserData;

import timber.log.Timber;

public class MyAccountPresenter implements MyAccountContract.Presenter {

    private final MyAccountContract.View mView;
    private final Dao mDao;

    MyAccountPresenter(MyAccountContract.View view, Dao dao) {
        mView = view;
        mDao = dao;
    }

    @Override
    public void requestAccountData() {
        final String username = mDao.getUserName();
        final UserData userData = mDao.getUserData(username);
        if (userData != null) {
            mView.setAccountData(userData);
        } else {
            // With no stored data the view is left unchanged; only an error is logged.
            Timber.e("no userdata");
        }
    }

    private void deleteMasterData() {
        mDao.deleteMasterData();
    }
}
