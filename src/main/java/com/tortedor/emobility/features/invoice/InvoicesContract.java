/*
 * Links the invoice screen to its presenter: the view calls requestInvoices and gets back either
 * the loaded invoices or the error.
 */
package com.tortedor.emobility.features.invoice;

import com.tortedor.emobility.model.InvoiceItem;

import java.util.List;

/**
 * MVP pattern contract
 *
 */
public interface InvoicesContract {
    interface View {
        void onInvoicesLoaded(List<InvoiceItem> invoices);
        void onDataLoadError(Throwable error);
    }

    interface Presenter {
        void requestInvoices();
    }
}
