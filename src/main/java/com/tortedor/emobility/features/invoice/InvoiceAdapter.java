/*
 * Turns a list of invoice items into the flat rows of a RecyclerView: a header per month, followed
 * by that month's invoices, newest month first. setupData groups the items and fills data, where
 * each row pairs a view type with its payload. getItemViewType reads that type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands the holder to handleMonthHeader or
 * handleInvoice, which cast the payload back. setData rebuilds the rows and tells the RecyclerView
 * to redraw everything.
 */
package com.tortedor.emobility.features.invoice;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.InvoiceItem;
import com.tortedor.emobility.util.CurrencyUtil;
import com.tortedor.emobility.util.ModelStringUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rx.Observable;

import timber.log.Timber;

/**
 * RecyclerView adapter for invoice items
 *
 */
public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_INVOICE = 1;
    private static final int VIEW_TYPE_MONTH_HEADER = 2;

    /**
     * A header row carries its Pair of date and month label; an invoice row carries the
     * InvoiceItem.
     */
    private List<Pair<Integer, ?>> data = new ArrayList<>();
    /**
     * Prints at most two decimals and no trailing zeros: 12.5 gives 12.5, and 3.456 gives 3.46.
     */
    private final DecimalFormat decimalFormatter = new DecimalFormat("#.##");
    private int tintColor;

    /**
     * Rows are built before the adapter is attached, so no change notification is sent here.
     */
    InvoiceAdapter(List<InvoiceItem> data, int tintColor) {
        setupData(data);
        this.tintColor = tintColor;
    }

    public void setData(List<InvoiceItem> data) {
        setupData(data);
        notifyDataSetChanged();
    }

    private void setupData(List<InvoiceItem> invoices) {
        // toBlocking().single() runs the grouping synchronously on the calling thread and returns
        // the finished map.
        Map<Pair<Date, String>, Collection<InvoiceItem>> monthlyInvoices = Observable.from(invoices)
                .toMultimap((InvoiceItem item) -> {
                    // key
                    Date monthDate = item.getDate();
                    if (monthDate == null) {
                        // If no date is set, just use the current date
                        monthDate = new Date();
                    }

                    // The key pairs the date with its month-and-year label. The TreeMap compares
                    // only the date, so items with the exact same Date share one key.
                    return Pair.create(monthDate, formatDate(App.get(), monthDate));
                }, (InvoiceItem item) -> item, () -> {
                    // sort by date descending
                    Comparator<Pair<Date, String>> c = (t1, t2) -> t2.first.compareTo(t1.first);

                    return new TreeMap<>(c);
                }).toBlocking().single();

        data.clear();
        // temporary set to save the processed months - works, as the map is ordered.
        Set<String> processed = new HashSet<>();
        // Keys of one month are adjacent in the date-descending order, so a header is added only
        // for the first key with a new label. Example: items of 20 Mar, 3 Mar and 5 Feb give
        // header March, 20 Mar, 3 Mar, header February, 5 Feb.
        for (Pair<Date, String> key : monthlyInvoices.keySet()) {
            if (!processed.contains(key.second)) {
                // add header item only if not processed.
                data.add(Pair.create(VIEW_TYPE_MONTH_HEADER, key));
                // also sort the items within the month
                List<InvoiceItem> items = (List<InvoiceItem>) monthlyInvoices.get(key);
                // Sorted by InvoiceItem's natural order; the cast relies on the multimap keeping
                // its values in a List.
                Collections.sort(items);
            }
            processed.add(key.second);
            for (InvoiceItem item : monthlyInvoices.get(key)) {
                data.add(Pair.create(VIEW_TYPE_INVOICE, item));
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case VIEW_TYPE_INVOICE:
                View invoice = inflater.inflate(R.layout.item_invoice, parent, false);
                holder = new InvoiceViewHolder(invoice);
                break;

            case VIEW_TYPE_MONTH_HEADER:
                View monthHeader = inflater.inflate(R.layout.item_invoice_header, parent, false);
                holder = new MonthHeaderHolder(monthHeader);
                break;

            // getItemViewType only returns the two types stored in data.
            default:
                throw new IllegalStateException("invalid viewtype!");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case VIEW_TYPE_INVOICE:
                handleInvoice((InvoiceViewHolder) holder, position);
                break;
            case VIEW_TYPE_MONTH_HEADER:
                handleMonthHeader((MonthHeaderHolder) holder, position);
                break;
            default:
                // Logs only; the holder stays unbound.
                Timber.e("invalid viewtype");

        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).first;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private void handleMonthHeader(MonthHeaderHolder holder, int position) {
        // The payload of a header row is the month key, whose second element is the label from
        // formatDate.
        String monthTitle = (String) ((Pair) data.get(position).second).second;

        holder.header_month.setText(monthTitle);
        holder.header_month.setTextColor(tintColor);
    }

    private void handleInvoice(InvoiceViewHolder holder, int position) {
        InvoiceItem item = (InvoiceItem) data.get(position).second;

        Context context = holder.invoice_list_address.getContext();
        holder.invoice_list_evse_id.setText(item.getName());
        holder.invoice_list_plug_type.setText(item.getConnectorType());
        holder.invoice_list_address.setText(ModelStringUtil.toUserReadableStringOneLine(item.getAddress()));
        holder.invoice_list_costs.setText(CurrencyUtil.getCurrencyValueString(item.getCurrency(), item.getCosts()));
        holder.invoice_list_energy.setText(decimalFormatter.format(item.getEnergyKWh()) + " " + context.getString(R.string.savings_battery_unit));
        // 24-hour time in the default locale, built anew on each bind.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        // An item without a date, which setupData groups under the current month, shows no date.
        Date date = item.getDate();
        String dateText = date == null ? "" : DateFormat.getDateInstance().format(date);
        String timeText = date == null ? "" : timeFormat.format(date);

        holder.invoice_list_date.setText(dateText);
        holder.invoice_list_time.setText(timeText);
    }

    /**
     * Formats only month and year, with no day, so every date of one month gives the same label.
     * That label is used both for grouping and as the header text.
     */
    private String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
    }
}
