/*
 * Shows the invoices. Creating the view builds a presenter and requests the data, and the
 * presenter's callback installs a new InvoiceAdapter tinted with the color from the preferences.
 */
package com.tortedor.emobility.features.invoice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.invoice.vh.InvoicesFragmentViewHolder;
import com.tortedor.emobility.model.InvoiceItem;

import java.util.List;

import timber.log.Timber;

public class InvoicesFragment extends BaseFragment implements InvoicesContract.View {

    private InvoicesFragmentViewHolder mViews;

    public static InvoicesFragment newInstance() {
        return new InvoicesFragment();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.view.View layout = inflater.inflate(R.layout.fragment_invoices, container, false);
        mViews = new InvoicesFragmentViewHolder(layout);

        // The layout manager is in place before onInvoicesLoaded supplies the adapter.
        mViews.invoices_list.setLayoutManager(new LinearLayoutManager(getContext()));

        // The presenter is not kept; each new view starts a fresh request.
        new InvoicesPresenter(this, getApp().getDao()).requestInvoices();


        return layout;
    }

    @Override
    public void onInvoicesLoaded(List<InvoiceItem> invoices) {
        // An empty list still gets an adapter, so the list shows no rows alongside the toast.
        if (invoices.isEmpty()) {
            // show placeholder
            Toast.makeText(getContext(), R.string.placeholder_empty_title, Toast.LENGTH_SHORT).show();
        }
        Timber.i(invoices.toString());
        mViews.invoices_list.setAdapter(new InvoiceAdapter(invoices, getApp().getPrefs().getCurrentColor()));
    }

    @Override
    public void onDataLoadError(Throwable error) {
        // Errors are only logged, and the list gets no adapter.
        Timber.e(error);
    }
}
