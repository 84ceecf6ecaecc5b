/*
 * Defines the view and presenter pair for the support screen: the presenter loads sections and
 * HTML, and reports results or errors back through the view.
 */
package com.tortedor.emobility.features.support;

import com.tortedor.emobility.model.HtmlSection;

import java.util.List;

public interface SupportContract {
    interface View {

        void setSupportInfo(List<HtmlSection> sections);
        void onError(Throwable throwable);

        void showHtml(String body, String title);
    }

    interface Presenter {

        void requestSupportInfo(String languageCode);

        void onHtmlItemClicked(HtmlSection section);
    }
}
