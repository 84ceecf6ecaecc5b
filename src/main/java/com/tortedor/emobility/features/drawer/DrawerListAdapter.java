/*
 * Feeds the navigation drawer from one of two prebuilt item lists, logged-out or logged-in;
 * setLoggedInState and setLoggedOutState switch between them and refresh the whole list. Each row
 * binds a text, an optional icon, an optional subtext and a separator shown only on the first row.
 * A row click comes back as an adapter position, is mapped to the item's ITEMS value and is
 * forwarded to the OnDrawerClickedListener, so click handling does not depend on where an item
 * sits.
 */
package com.tortedor.emobility.features.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.norvatix.a3utilities.A3Device;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import timber.log.Timber;

public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.DrawerItemViewHolder> {

    private final OnDrawerClickedListener listener;
    /**
     * currentList always points at one of the other two lists, and they are never copied, so a
     * subtext set on a logged-in item stays on it.
     */
    private List<NavigationItem> currentList, loggedInList, loggedOutList;
    private Context context;

    public DrawerListAdapter(App app, Context context, OnDrawerClickedListener listener) {
        this.context = context;
        this.loggedOutList = new ArrayList<>();
        loggedOutList.add(new NavigationItem(R.string.filter_title, R.drawable.ic_enio_filter, 0, ITEMS.FILTER));

        // In anonymous login mode the logged-out drawer has no account entry, giving three rows
        // instead of four; positions then differ, which is why clicks go by item type.
        if (!app.getBranding().getFeatures().getLogin().isLoginModeAnonymous()) {
            loggedOutList.add(new NavigationItem(R.string.login_login_button_title, R.drawable.ic_enio_profile, 0, ITEMS.ACCOUNT));
        }

        loggedOutList.add(new NavigationItem(R.string.map_show_more, R.drawable.ic_enio_more, 0, ITEMS.MORE));
        loggedOutList.add(new NavigationItem(R.string.menuitem_settings, R.drawable.ic_enio_settings, 0, ITEMS.SETTINGS));

        this.loggedInList = new ArrayList<>();
        loggedInList.add(new NavigationItem(R.string.filter_title, R.drawable.ic_enio_filter, 0, ITEMS.FILTER));
        loggedInList.add(new NavigationItem(R.string.menuitem_account_title, R.drawable.ic_enio_profile, 0, ITEMS.ACCOUNT));
        loggedInList.add(new NavigationItem(R.string.map_show_more, R.drawable.ic_enio_more, 0, ITEMS.MORE));
        loggedInList.add(new NavigationItem(R.string.menuitem_settings, R.drawable.ic_enio_settings, 0, ITEMS.SETTINGS));


        // Starts logged out until setLoggedInState is called.
        this.currentList = loggedOutList;
        this.listener = listener;
    }

    @Override
    public DrawerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Clicks are routed back through onPositionClicked with the holder's adapter position.
        return new DrawerItemViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_drawer, parent, false), DrawerListAdapter.this::onPositionClicked);
    }

    @Override
    public void onBindViewHolder(DrawerItemViewHolder holder, int position) {
        NavigationItem item = currentList.get(position);
        holder.drawer_list_text.setText(item.textId);
        // An icon id of 0 means no icon. A placeholder is set but kept INVISIBLE, so the row keeps
        // the icon's space and the text stays aligned.
        if (item.iconId == 0) {
            holder.drawer_list_icon.setImageResource(R.drawable.ic_enio_more);
            holder.drawer_list_icon.setVisibility(View.INVISIBLE);
        } else {

            // From API 22 up the icon is loaded as a VectorDrawableCompat and mutated, so changes
            // to this drawable don't spread to others sharing its state; older versions load the
            // resource directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), item.iconId, null);
                if (vectorDrawableCompat == null) {
                    holder.drawer_list_icon.setImageDrawable(null);
                } else {
                    Drawable compatWrapped = DrawableCompat.wrap(vectorDrawableCompat);
                    compatWrapped.mutate();
                    holder.drawer_list_icon.setImageDrawable(compatWrapped);
                }
            } else {
                holder.drawer_list_icon.setImageResource(item.iconId);
            }
            holder.drawer_list_icon.setVisibility(View.VISIBLE);
        }

        // marginBottom goes through A3Device.getPixelForDp before becoming the parent layout's
        // bottom margin. The else branch still sets fresh zero-margin params, because recycled
        // rows may keep a previous row's params.
        if (item.marginBottom != 0) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            param.setMargins(0, 0, 0, A3Device.getPixelForDp(context, item.marginBottom));

            ((LinearLayout) holder.drawer_list_icon.getParent()).setLayoutParams(param);
        } else {

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            param.setMargins(0, 0, 0, 0);

            ((LinearLayout) holder.drawer_list_icon.getParent()).setLayoutParams(param);
        }

        // only items with a subtext show it
        if (item.getSubtext() != null) {
            holder.drawer_list_subtext.setVisibility(View.VISIBLE);
            holder.drawer_list_subtext.setText(item.getSubtext());
        } else {
            holder.drawer_list_subtext.setVisibility(View.GONE);
        }

        holder.drawer_list_separator.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return currentList.size();
    }

    static final class DrawerItemViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView drawer_list_icon;
        public final TextView drawer_list_text, drawer_list_subtext;
        public final View drawer_list_separator;

        /**
         * The position is read at click time rather than bind time, so it matches currentList even
         * after the list is swapped.
         */
        DrawerItemViewHolder(View itemView, Action1<Integer> listener) {
            super(itemView);
            itemView.setOnClickListener(v -> listener.call(getAdapterPosition()));

            drawer_list_icon = (AppCompatImageView) itemView.findViewById(R.id.drawer_list_icon);
            drawer_list_text = (TextView) itemView.findViewById(R.id.drawer_list_text);
            drawer_list_subtext = (TextView) itemView.findViewById(R.id.drawer_list_subtext);
            drawer_list_separator = itemView.findViewById(R.id.drawer_list_separator);
        }
    }

    /**
     * Swaps in the logged-in list and writes the display name as the subtext of its account item,
     * which onBindViewHolder then shows below the title.
     */
    public void setLoggedInState(String displayName) {
        Timber.i("set logged in");
        currentList = loggedInList;
        for (NavigationItem item : currentList) {
            if (item.item == ITEMS.ACCOUNT) {
               item.setSubtext(displayName);
            }
        }
        notifyDataSetChanged();
    }

    public void setLoggedOutState() {
        Timber.i("set logged out");
        currentList = loggedOutList;
        notifyDataSetChanged();
    }

    /**
     * Looks up the clicked position in currentList and dispatches by the item's type, not its
     * position. A tap while the position is unknown, before a relayout, is ignored.
     */
    private void onPositionClicked(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        NavigationItem item = currentList.get(position);
        switch (item.item) {
            case FILTER:
                listener.onFilterClicked();
                break;
            case MORE:
                listener.onSupportClicked();
                break;
            case ACCOUNT:
                listener.onAccountClicked();
                break;
            case SETTINGS:
                listener.onSettingsClicked();
                break;
            default:
                Timber.e("TODO: implement other click events");
        }

    }

    /**
     * One drawer row: string and drawable resource ids, a bottom margin, an optional subtext and
     * the ITEMS type used for click dispatch. Only the subtext can change.
     */
    private static final class NavigationItem {
        final int textId, iconId, marginBottom;
        String subtext;
        public final ITEMS item;

        NavigationItem(@StringRes int textId, @DrawableRes int iconId, int marginBottom, ITEMS item) {
            this(textId, iconId, marginBottom, null, item);
        }

        NavigationItem(@StringRes int textId, @DrawableRes int iconId, int marginBottom, String subtext, ITEMS item) {
            this.textId = textId;
            this.iconId = iconId;
            this.marginBottom = marginBottom;
            this.subtext = subtext;
            this.item = item;
        }

        String getSubtext() {
            return subtext;
        }

        void setSubtext(String t) {
            this.subtext = t;
        }
    }
}
