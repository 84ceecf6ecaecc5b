/*
 * Splits the start screen's login flow into two halves. The Presenter receives user actions such
 * as login, skipping login, registration, password reset and vehicle choice. It drives the screen
 * only through the View callbacks, which switch screens, toggle buttons and loading indicators,
 * and report errors. StartScreenFragment implements View and creates a StartScreenPresenter as its
 * Presenter.
 */
package com.tortedor.emobility.features.startscreen;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.VehicleData;

import java.util.List;

public interface StartScreenContract {

    interface View {

        void setLoginButtonsEnabled(boolean enable);

        void showLoginError(Throwable e);

        void showMapsScreen();

        void showCarSelection();

        void showLogin();

        void showVendorLogoFromUrl(String imgUrl);

        void showVendorLogoFromResource(int resId);

        void setLoadingState(boolean isLoading);

        void finish();

        void showCancelButton();

        void showLoading(boolean isLoading);

        void showDownloadError();

        void enableAddCarButton();

        void startRegisterView();

        void startPasswordForgotView();
    }

    interface Presenter {

        void requestInitialData();

        void login(String email, String password);

        void noLogin();

        List<String> getBrandNames();

        List<VehicleData> getVehiclesForBrand(String name);

        void onCarSelected(VehicleData selectedVehicleData);

        void fakeVehicle();

        /**
         * The fragment calls this last in onCreateView, after requestInitialData and after every
         * listener is attached, passing the application object.
         */
        void onActivityStart(App application);

        void onRegisterClicked();

        void onPasswordForgotClicked();
    }
}
