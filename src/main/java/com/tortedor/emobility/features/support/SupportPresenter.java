/*
 * Fetches support data from AppApi off the main thread and hands the results or errors to the view
 * on the main thread.
 */
package com.tortedor.emobility.features.support;

import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.model.HtmlSection;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SupportPresenter implements SupportContract.Presenter {

    private final SupportContract.View mView;
    private final AppApi mApi;
    private Subscription mHtmlSubscription;

    SupportPresenter(SupportContract.View view, AppApi api) {
        this.mView = view;
        this.mApi = api;
    }

    @Override
    public void requestSupportInfo(String languageCode) {
        // toSingle makes the stream fail through onError unless it emits exactly one response.
        mApi.getSupportInfo(languageCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toSingle()
                .subscribe(response -> mView.setSupportInfo(response.getSections()), mView::onError);
    }

    @Override
    public void onHtmlItemClicked(HtmlSection section) {
        // Cancels a still-running HTML load first, so when sections are tapped in quick succession
        // only the last one's HTML reaches showHtml.
        if (mHtmlSubscription != null && !mHtmlSubscription.isUnsubscribed()) mHtmlSubscription.unsubscribe();
        mHtmlSubscription = Observable.just(section)
                .observeOn(Schedulers.io())
                .flatMap(htmlSection -> mApi.getHtml(htmlSection.getHref()))
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(htmlString -> mView.showHtml(htmlString, section.getTitle()), mView::onError);
    }
}
