/*
 * Shows the support sections as a list and reacts to taps on them. On view creation it builds a
 * SupportPresenter over the app API and asks it for sections in the device language. The presenter
 * later calls back setSupportInfo, showHtml or onError. Taps arrive from SupportListAdapter:
 * sections without contact reasons go to the presenter to fetch HTML, and the others open
 * ContactActivity.
 */
package com.tortedor.emobility.features.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import at.norvatix.activities.A3WebActivity;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.contact.ContactActivity;
import com.tortedor.emobility.features.support.vh.SupportFragmentViewHolder;
import com.tortedor.emobility.model.HtmlSection;
import com.tortedor.emobility.uiutil.SimpleDividerDecoration;

import java.util.List;

import timber.log.Timber;

public class SupportFragment extends BaseFragment implements SupportContract.View, SupportListAdapter.OnSectionClickListener {

    private SupportFragmentViewHolder mViews;
    private SupportContract.Presenter mPresenter;

    public static SupportFragment newInstance() {
        return new SupportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_support, container, false);
        mViews = new SupportFragmentViewHolder(root);

        // A new presenter is made each time the view is created, so it always reports to this
        // fragment and its current views; the language code is the locale's, e.g. "de" for German.
        mPresenter = new SupportPresenter(this, getApp().getApi());
        mPresenter.requestSupportInfo(getResources().getConfiguration().locale.getLanguage());

        return root;
    }

    @Override
    public void setSupportInfo(List<HtmlSection> sections) {
        Timber.d("set support info %s", sections);
        mViews.list.setLayoutManager(new LinearLayoutManager(getContext()));
        mViews.list.setAdapter(new SupportListAdapter(sections, this));
        mViews.list.addItemDecoration(new SimpleDividerDecoration(getContext()));
    }

    @Override
    public void onError(Throwable throwable) {
        Timber.e(throwable);
        // The callback may arrive after the fragment has detached; without a context no toast can
        // be shown, so only the log entry remains.
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), R.string.network_error_generic, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showHtml(String body, String title) {
        // Skipped when detached, since both the intent builder and startActivity need a context.
        if (getContext() == null) return;

        // use a3 webactivity to show generic html
        Intent intent = new A3WebActivity.Builder(getContext())
                .withData(body)
                .showProgress(true)
                .enableGoBack()
                .setTitle(title)
                .enableHomeAsUp()
                .enableJavascript()
                .build();
        startActivity(intent);
    }

    @Override
    public void onSectionClicked(HtmlSection section) {
        // A null contact-reason list marks a plain HTML section; any non-null list, even an empty
        // one, opens the contact form with the whole section passed as an extra.
        if (section.getContactReasons() == null) {
            mPresenter.onHtmlItemClicked(section);
        } else {
            Timber.i("on contact clicked");
            Intent intent = new Intent(getContext(), ContactActivity.class);
            intent.putExtra("EXTRA_CONTACT_SECTION", section);
            startActivity(intent);
        }
    }

}
