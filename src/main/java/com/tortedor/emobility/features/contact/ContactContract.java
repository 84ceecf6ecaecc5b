/*
 * Pairs the contact screen's presenter, which takes the submitted form, with the view it drives to
 * show the email field, errors and the completed state.
 */
package com.tortedor.emobility.features.contact;

public interface ContactContract {
    interface Presenter {
        void onSubmitClicked(int reasonId, final boolean sendCopy, String email, String message);
    }

    interface View {
        void setEmailVisible(boolean visible);
        void setPhoneNumber(String phone);
        void showError(Throwable throwable);

        void showCompletedState();

        /**
         * Set the title for this screen.
         * @param title the title to show
         */
        void setContactTitle(String title);
    }
}
