/*
 * Shows the map search results as one list in a fixed order: favorites, recents, an optional
 * "more" row, matching sites, then geocoded addresses. Collapsed, it shows only the first favorite
 * and the first recent. The more row expands both lists, and the shown code never collapses them
 * again. getItemViewType and getItem walk the same offsets, so they must change together. Site
 * rows are colored by the state that StateInfoProvider reports, and taps go to
 * OnSearchClickListener. The whole list is emptied through clear.
 */
package com.tortedor.emobility.features.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.norvatix.a3utilities.A3Device;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.uiutil.TintUtil;
import com.tortedor.emobility.util.ModelStringUtil;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class SearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int FAVORITE_VIEWTYPE = 1;
    private static final int RECENT_VIEWTYPE = 2;
    private static final int PIN_VIEWTYPE = 3;
    private static final int ADDRESS_VIEWTYPE = 4;
    private static final int MORE_VIEWTYPE = 6;
    private final App mApp;
    private final Context mContext;
    /**
     * Full lists as given; currentFavorites and currentRecentSites hold what is shown, either the
     * first entry or everything.
     */
    private List<Site> favoriteSites = Collections.emptyList();
    private List<Site> recentSites = Collections.emptyList();

    private List<Site> searchSites = Collections.emptyList();
    private List<Address> addressesResults = Collections.emptyList();

    private List<Site> currentFavorites = favoriteSites;
    private List<Site> currentRecentSites = recentSites;
    private OnSearchClickListener listener;
    /**
     * Used only for the more row's text, so setTintColor rebinds every row.
     */
    private int tintColor;
    private final StateInfoProvider stateInfoProvider;
    private SearchIconsProvider searchIconsProvider;
    private boolean isShowingAllItems;


    SearchItemAdapter(App context, @ColorInt int tintColor, OnSearchClickListener listener,
                      @NonNull StateInfoProvider stateInfoProvider) {
        super();
        mApp = context;
        mContext = mApp;
        this.tintColor = tintColor;
        searchIconsProvider = new SearchIconsProvider();
        this.listener = listener;
        this.stateInfoProvider = stateInfoProvider;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type except the more row shares the item_search layout and SearchItemHolder.
        if (viewType == MORE_VIEWTYPE) {
            return new MoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more, parent, false), this);
        } else {
            return new SearchItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false), this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        int itemViewType = getItemViewType(position);
        if (itemViewType == ADDRESS_VIEWTYPE || itemViewType == MORE_VIEWTYPE) {
            if (itemViewType == ADDRESS_VIEWTYPE) {
                final SearchItemHolder searchItemHolder = (SearchItemHolder) holder;
                Address address = (Address) item;
                // A row recycled from a site row drops its header, padding, state and texts, so an
                // address with no lines, left unbound below, shows an empty row.
                searchItemHolder.search_recently_visited.setVisibility(View.GONE);
                searchItemHolder.search_item_row.setPadding(0, 0, 0, 0);
                searchItemHolder.search_item_state_icon.setImageDrawable(null);
                searchItemHolder.search_item_distance_state.setText("");
                searchItemHolder.search_item_heading.setText("");
                searchItemHolder.search_item_address.setText("");
                if (address.getMaxAddressLineIndex() < 0) {
                    return;
                }
                // Heading shows the first line; the body joins every line, each followed by a
                // newline, so lines "Main St 1" and "Vienna" become "Main St 1\nVienna\n".
                searchItemHolder.search_item_heading.setText(address.getAddressLine(0));
                StringBuilder addresses = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addresses.append(address.getAddressLine(i)).append('\n');
                }
                searchItemHolder.search_item_address.setText(addresses.toString());
                searchItemHolder.search_item_heading.setTextColor(ContextCompat.getColor(mContext,
                        R.color.colorPrimary));
            } else if (itemViewType == MORE_VIEWTYPE) {
                final MoreHolder moreHolder = (MoreHolder) holder;
                moreHolder.moreText.setTextColor(this.tintColor);
            }
        } else {
            Site site = (Site) item;
            SearchItemHolder searchItemHolder = (SearchItemHolder) holder;
            SiteState currentState = stateInfoProvider.getState(site);

            searchItemHolder.search_item_address.setText(ModelStringUtil.toUserReadableString(site.getAddress()));
            searchItemHolder.search_item_heading.setText(site.getName());

            final boolean isChargingPossible;
            final int textColor;
            final String statusText;

            // LOADING_POSSIBLE and CURRENTLY_LOADING show green with the charge icon. Every other
            // state shows grey with the no-charge icon, and its text is "closed" for CLOSED and
            // "not possible" otherwise.
            if (currentState == SiteState.LOADING_POSSIBLE) {
                isChargingPossible = true;
                textColor = R.color.ok_green;
                statusText = mContext.getString(R.string.site_charging_possible);
            } else if (currentState == SiteState.CURRENTLY_LOADING) {
                isChargingPossible = true;
                textColor = R.color.ok_green;
                statusText = mContext.getString(R.string.site_charging);
            } else {
                isChargingPossible = false;
                textColor = R.color.text_grey;
                statusText = currentState == SiteState.CLOSED  ? mContext.getString(R.string.site_closed) : mContext.getString(R.string.site_charging_not_possible);
            }

            final int textColorInt = ContextCompat.getColor(mContext, textColor);

            searchItemHolder.search_item_heading.setTextColor(textColorInt);
            searchItemHolder.search_item_distance_state.setTextColor(textColorInt);

            searchItemHolder.search_item_state_icon.setColorFilter(textColorInt);

            @DrawableRes final int stateIconRes = isChargingPossible ? R.drawable.ic_enio_charge : R.drawable.ic_enio_no_charge;

            searchItemHolder.search_item_state_icon.setImageDrawable(ContextCompat.getDrawable(searchItemHolder.search_item_state_icon.getContext(), stateIconRes));
            // The no-charge icon is wrapped, tinted grey and set back, so the grey tint lands on
            // the drawable the view shows.
            if (!isChargingPossible) {
                final Drawable statusDrawable = searchItemHolder.search_item_state_icon.getDrawable();
                final Drawable tdr = DrawableCompat.wrap(statusDrawable);

                DrawableCompat.setTint(tdr, ContextCompat.getColor(searchItemHolder.search_item_state_icon.getContext(), R.color.text_grey));
                searchItemHolder.search_item_state_icon.setImageDrawable(tdr);

            }

            searchItemHolder.search_item_distance_state.setText(statusText);

            // The "recently visited" header shows only on the first recent row, where the row
            // before is not recent.
            final boolean showRecentlyLayout =
                    (getItemViewType(position) == RECENT_VIEWTYPE &&
                            (position == 0 || getItemViewType(position - 1) != RECENT_VIEWTYPE));
            searchItemHolder.search_recently_visited.setVisibility(showRecentlyLayout ? View.VISIBLE : View.GONE);
            if (position < getItemCount()) {

                // Past the last row getItemViewType still returns ADDRESS_VIEWTYPE instead of
                // failing, so a recent row at the end counts as followed by a non-recent row.
                final int nextViewType = getItemViewType(position + 1);

                if (itemViewType == RECENT_VIEWTYPE && nextViewType != RECENT_VIEWTYPE) {
                    // The last recent row gets 32 dp of bottom space to separate the recents from
                    // the results below; every other site row gets 8, a raw pixel value.
                    searchItemHolder.search_item_row.setPadding(0, 0, 0, A3Device.getPixelForDp(mContext, 32));
                } else {
                    searchItemHolder.search_item_row.setPadding(0, 0, 0, 8);
                }
            }
        }
    }

    private void loadDrawableToImage(ImageView image, @DrawableRes int drawableId, @ColorInt int tint) {
        TintUtil.tintDrawable(image, tint);
        image.setImageDrawable(ContextCompat.getDrawable(mContext, drawableId));
        TintUtil.tintDrawable(image, tint);
    }


    /**
     * Example: 3 favorites and 2 recents while collapsed, 2 sites and 1 address: row 0 is a
     * favorite, 1 a recent, 2 the more row, 3 to 4 sites and 5 an address.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < currentFavorites.size()) {
            return FAVORITE_VIEWTYPE;
        }

        position -= currentFavorites.size();

        if (position < currentRecentSites.size()) {
            return RECENT_VIEWTYPE;
        }
        position -= currentRecentSites.size();

        if (hasMoreButtonShowed()) {
            if (position == 0) {
                return MORE_VIEWTYPE;
            } else {
                position -= 1;
            }
        }

        if (position < searchSites.size()) {
            return PIN_VIEWTYPE;
        }
        return ADDRESS_VIEWTYPE;
    }

    @Override
    public int getItemCount() {
        // Counts only the rows shown, plus one for the more row while it is visible.
        int itemCount = currentFavorites.size() + currentRecentSites.size() + searchSites.size() +
                addressesResults.size() + (hasMoreButtonShowed() ? 1 : 0);
        if (itemCount == 0) {
            return 0;
        } else {
            return itemCount;
        }
    }

    /**
     * With no favorite rows shown before, only the new rows are inserted at 0: e.g. going from
     * none to 3 favorites while collapsed, with at most one recent, inserts 2 rows (one favorite
     * and the new more row). Any other change refreshes everything.
     */
    void setFavoriteSites(List<Site> favoriteSites) {

        final boolean showedMoreButton = hasMoreButtonShowed();
        final int prevSize = this.currentFavorites.size();

        this.favoriteSites = favoriteSites;

        if (isShowingAllItems) {
            this.currentFavorites = favoriteSites;
        } else if (!favoriteSites.isEmpty()) {
            this.currentFavorites = Collections.singletonList(favoriteSites.get(0));
        } else {
            this.currentFavorites = favoriteSites;
        }

        if (prevSize == 0) {
            int currentSize = currentFavorites.size();
            // add more button
            if (!showedMoreButton && hasMoreButtonShowed()) {
                currentSize += 1;
            }
            // Insert starts at position 0, where favorites go, and counts the more row if it just
            // appeared.
            notifyItemRangeInserted(0, currentSize);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Applies the same collapse rule as setFavoriteSites, but always refreshes the whole list.
     */
    void setRecentSites(List<Site> recentSites) {
        // nothing to update if both the old and the new list are empty
        if (recentSites.isEmpty() && this.recentSites.isEmpty()) {
            return;
        }
        this.recentSites = recentSites;

        if (isShowingAllItems) {
            currentRecentSites = recentSites;
        } else if (!recentSites.isEmpty()) {
            currentRecentSites = Collections.singletonList(recentSites.get(0));
        } else {
            currentRecentSites = recentSites;
        }

        notifyDataSetChanged();

    }

    /**
     * Always refreshes, even when both the old and the new list are empty.
     */
    void setSearchSites(List<Site> searchSites) {
        this.searchSites = searchSites;

        notifyDataSetChanged();

    }

    /**
     * Skips the refresh when both the old and the new list are empty.
     */
    void setAddressesResults(List<Address> addressesResults) {
        if (addressesResults.isEmpty() && this.addressesResults.isEmpty()) {
            return;
        }
        this.addressesResults = addressesResults;

        notifyDataSetChanged();
    }

    /**
     * getItem returns null for the more row, so neither listener call fires; taps on the more row
     * are handled through MoreHolder.
     */
    private void onPositionClicked(int position) {

        Object object = getItem(position);
        if (object instanceof Site) {
            listener.onSiteClicked((Site) object);
        } else if (object instanceof Address) {
            listener.onAddressClicked((Address) object);
        }
    }

    /**
     * The more row appears only while collapsed and when favorites or recents hold at least two
     * sites, so expanding shows something hidden.
     */
    private boolean hasMoreButtonShowed() {
        return !isShowingAllItems && (favoriteSites.size() > 1 || recentSites.size() > 1);
    }

    /**
     * Mirrors getItemViewType; the more row yields null, and positions past the sites index into
     * the addresses, which throws beyond their end.
     */
    private Object getItem(int position) {
        if (position < currentFavorites.size()) {
            return currentFavorites.get(position);
        }
        position -= currentFavorites.size();

        if (position < currentRecentSites.size()) {
            return currentRecentSites.get(position);
        }
        position -= currentRecentSites.size();
        if (hasMoreButtonShowed()) {
            if (position != 0) {
                position -= 1;
            } else {
                return null;
            }
        }
        if (position < searchSites.size()) {
            return searchSites.get(position);
        }
        position -= searchSites.size();
        return addressesResults.get(position);
    }

    public void clear() {
        // The count is taken before the lists are emptied, so the removal covers every old row,
        // the more row included; isShowingAllItems is left as it was.
        int itemCount = getItemCount();
        Timber.i("clear search list");
        recentSites = Collections.emptyList();
        favoriteSites = Collections.emptyList();

        addressesResults = Collections.emptyList();
        searchSites = Collections.emptyList();
        currentRecentSites = Collections.emptyList();
        currentFavorites = Collections.emptyList();
        notifyItemRangeRemoved(0, itemCount);
    }

    public interface OnSearchClickListener {

        void onSiteClicked(Site s);

        void onAddressClicked(Address a);

        void onMyLocationClicked();
    }

    /**
     * Example: 3 favorites and 2 recents. Before: favorite 0, recent 1, more 2. Insert 2 favorites
     * at 1 and 1 recent at 4, then remove the more row at 5, and mark row 3, the first recent,
     * changed, as its bottom gap moves to the last recent.
     */
    private void onMoreClicked() {


        // The full lists are shown from here on, since nothing shown sets isShowingAllItems back
        // to false.
        currentRecentSites = recentSites;
        currentFavorites = favoriteSites;
        isShowingAllItems = true;

        notifyItemRangeInserted(1, Math.max(0, currentFavorites.size() - 1));
        notifyItemRangeInserted(currentFavorites.size() + 1, Math.max(0, currentRecentSites.size() - 1));
        notifyItemRemoved(currentFavorites.size() + currentRecentSites.size());
        notifyItemChanged(currentFavorites.size());

    }

    private boolean shouldAddPaddingBelow(int viewType, int nextViewType) {
        return (viewType == FAVORITE_VIEWTYPE || viewType == RECENT_VIEWTYPE) && nextViewType == PIN_VIEWTYPE
                || viewType == PIN_VIEWTYPE && nextViewType != PIN_VIEWTYPE;
    }

    /**
     * One holder serves favorite, recent, site and address rows; the whole row is clickable.
     */
    static class SearchItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final SearchItemAdapter mListener;

        final View search_recently_visited;

        final TextView search_item_heading;
        final TextView search_item_address;
        final ImageView search_item_state_icon;
        final TextView search_item_distance_state;

        final ConstraintLayout search_item_row;


        SearchItemHolder(View itemView, SearchItemAdapter listener) {
            super(itemView);


            search_item_row = (ConstraintLayout) itemView.findViewById(R.id.search_item_row);

            search_recently_visited = itemView.findViewById(R.id.gr_search_recently_visited);
            search_item_heading = (TextView) itemView.findViewById(R.id.search_item_heading);
            search_item_address = (TextView) itemView.findViewById(R.id.search_item_address);
            search_item_state_icon = (ImageView) itemView.findViewById(R.id.iv_site_state);
            search_item_distance_state = (TextView) itemView.findViewById(R.id.search_item_distance_state);


            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be NO_POSITION while a layout change is pending; such a tap is
            // ignored, as the row's item is not known then.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.onPositionClicked(getAdapterPosition());
            }

        }
    }

    /**
     * Only the more text view takes clicks, not the whole row.
     */
    static class MoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SearchItemAdapter mListener;
        final TextView moreText;

        MoreHolder(View itemView, SearchItemAdapter listener) {
            super(itemView);
            mListener = listener;
            moreText = (TextView) itemView.findViewById(R.id.more_button);
            moreText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mListener.onMoreClicked();
        }
    }


}
