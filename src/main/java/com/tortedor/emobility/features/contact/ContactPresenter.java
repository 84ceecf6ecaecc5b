/*
 * Builds and sends a contact request. The constructor pushes initial state to the view, showing
 * the email field only to logged-out users. onSubmitClicked posts the form on an IO thread and
 * reports success or failure back to the view on the main thread.
 */
package com.tortedor.emobility.features.contact;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ContactResponse;
import com.tortedor.emobility.model.branding.BrandingCompany;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements contact presenter.
 */
public class ContactPresenter implements ContactContract.Presenter {
    private final Dao mDao;
    private final AppApi mApi;
    private final ContactContract.View mView;

    ContactPresenter(ContactContract.View view, App app, Dao dao, AppApi api) {

        this.mView = view;
        this.mDao = dao;
        this.mApi = api;

        BrandingCompany company = app.getBranding().getCompany();
        mView.setEmailVisible(!mDao.isUserLoggedIn());

        mView.setPhoneNumber(company.getGlobalServicePhoneNumber());

        mView.setContactTitle(company.getContactTitle(app.getApplicationContext()));
    }

    @Override
    public void onSubmitClicked(int reasonId, final boolean sendCopy, String email, String message) {

        ContactResponse body = new ContactResponse();
        body.setSenderCopy(sendCopy);
        body.setContactReasonId(reasonId);
        body.setMessage(message);

        // A logged-in user's name becomes the sender address and any typed email is ignored; the
        // field is hidden in that case anyway.
        if (mDao.isUserLoggedIn()) {
            body.setSenderAddress(mDao.getUserName());
        } else {
            body.setSenderAddress(email);
        }

        // toSingle fails unless exactly one response is emitted, and that error reaches showError.
        mApi.sendContactResponse(body)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .toSingle()
                .subscribe(response ->  mView.showCompletedState() , mView::showError);
    }
}
