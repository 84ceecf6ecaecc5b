/*
 * Stores user settings as key/value preferences through the base manager's read and save helpers.
 * Favourites, recents, payment and backend are written as JSON via the shared Gson, and read back
 * into fresh mutable lists or objects. Defaults for the user name and password come from the
 * stored backend's anonymous user. Filter reads hand the stored string to FilterPersister together
 * with the app's preferences and DAO.
 */
package com.tortedor.emobility.app;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import at.norvatix.utilities.A3BasePreferenceManager;

import com.tortedor.emobility.features.filter.FilterPersister;
import com.tortedor.emobility.features.filter.SiteFilter;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.branding.BrandingBackend;
import com.tortedor.emobility.model.branding.BrandingBackendUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class EnioPrefs extends A3BasePreferenceManager {

    /**
     * Caps the recent-sites list that setRecentSite keeps.
     */
    private static final int MAX_SIZE_RECENTS = 10;

    private Context mContext;
    private Gson mGson;

    public EnioPrefs(final Context context, final Gson gson) {
        mContext = context;
        mGson = gson;
    }

    /**
     * Without a stored name, the backend's anonymous user email is the default, or "" when no
     * backend is stored yet.
     */
    public String getUserName() {
        BrandingBackend backend = getBackend();
        // A missing backend is treated like a missing anonymous user, giving an empty default
        // name.
        BrandingBackendUser anonymousUser = backend == null ? null : backend.getAnonymousUser();
        String defaultUserName;
        if (anonymousUser == null) {
            Timber.e("getUserName: anonymousUser is null");
            defaultUserName = "";
        } else {
            defaultUserName = anonymousUser.getEmail();
        }
        return readString(mContext, USER_NAME_KEY, defaultUserName);
    }

    String getUserPw() {
        BrandingBackendUser anonymousUser = getBackend().getAnonymousUser();
        String defaultPw;
        if (anonymousUser == null) {
            Timber.e("getUserPw: anonymousUser is null");
            defaultPw = "";
        } else {
            defaultPw = anonymousUser.getPassword();
        }
        return readString(mContext, USER_PW_KEY, defaultPw);
    }

    /**
     * Example: the anonymous email is anon@x and nothing is stored, so getUserName returns anon@x
     * and this returns false. After setUsername("bob@x") it returns true.
     */
    boolean isUserLoggedIn() {
        String email = getUserName();
        String anonymousEmail = "";
        BrandingBackend backend = getBackend();
        if (backend != null && (getBackend().getAnonymousUser() != null && getBackend().getAnonymousUser().getEmail() != null)) {
            anonymousEmail = getBackend().getAnonymousUser().getEmail();
        } else {
            Timber.d("Unable to get the anonymous user email");
        }
        // An empty or null name counts as logged out even when no anonymous email could be found.
        return email != null && !email.isEmpty() && !email.equals(anonymousEmail);
    }

    public int getCurrentColor() {
        // Reads the branding each call and throws IllegalArgumentException if the primary colour
        // string does not parse.
        return Color.parseColor(((App)mContext.getApplicationContext()).getBranding().getColors().getPrimaryColor());
    }


    public boolean isFirstStart() {
        return readBoolean(mContext, FIRST_START, true);
    }

    public void setFirstStart() {
        saveBoolean(mContext, FIRST_START, false);
    }

    public void setUsername(final String userName) {
        saveString(mContext, USER_NAME_KEY, userName);
    }

    public void setUserPassword(String pw) {
        saveString(mContext, USER_PW_KEY, pw);
    }

    public boolean hasInitalData() {
        return readBoolean(mContext, INIT_DATA_KEY, false);
    }

    public void setInitialData() {
        saveBoolean(mContext, INIT_DATA_KEY, true);
    }

    public int getCurrentDarkColor() {
        return Color.parseColor(((App)mContext.getApplicationContext()).getBranding().getColors().getPrimaryColor());
    }

    public void setSiteFavorite(Site s, boolean setFav) {
        // Each call reads the list afresh from preferences, changes it, and writes the whole list
        // back as JSON.
        List<Integer> favList = getFavoriteSiteIDs();
        if (setFav && !isFavorite(s)) {
            favList.add(s.getId());
        } else if (!setFav) {
            favList.remove(s.getId());
        }
        saveString(mContext, FAVORITE_SITES, mGson.toJson(favList));
    }

    public boolean isFavorite(Site s) {
        List<Integer> favIDList = getFavoriteSiteIDs();
        return favIDList.contains(s.getId());
    }

    @NonNull
    public List<Integer> getFavoriteSiteIDs() {
        String favs = readString(mContext, FAVORITE_SITES);
        if (favs != null && !favs.isEmpty()) {
            // Gson builds an ArrayList here, so callers may add to or remove from the returned
            // list; changes persist only when saved again.
            List<Integer> favSitesList = mGson.fromJson(favs, new TypeToken<List<Integer>>() {
            }.getType());
            if (favSitesList == null) {
                return new ArrayList<>();
            }
            Timber.v("favorite sites: %s", favSitesList
            );
            return favSitesList;
        }
        return new ArrayList<>();
    }

    /**
     * conn is a boxed Integer, so favList.remove(conn) removes by value rather than by index.
     */
    public void setConnectorFavorite(Integer conn, boolean setFav) {
        Timber.d("set favorite connector: %d %b", conn, setFav);
        List<Integer> favList = getFavoriteConnectorIDs();
        // Adding checks for the id first, so the list holds no duplicates.
        if (setFav && !favList.contains(conn)) {
            favList.add(conn);
        } else if (!setFav) {
            favList.remove(conn);
        }
        Timber.d("save favorite connectors: %s", favList);

        saveString(mContext, FAVORITE_CONNECTORS, mGson.toJson(favList));
    }

    public boolean isFavoriteConnector(int c) {
        List<Integer> favList = getFavoriteConnectorIDs();
        return favList.contains(c);
    }

    @NonNull
    public List<Integer> getFavoriteConnectorIDs() {
        String favs = readString(mContext, FAVORITE_CONNECTORS);
        if (favs != null && !favs.isEmpty()) {

            List<Integer> favConnList = mGson.fromJson(favs, new TypeToken<List<Integer>>() {
            }.getType());
            if (favConnList == null) {
                return new ArrayList<>();
            }
            Timber.d("return favorite connectors: %s", favConnList);
            return favConnList;
        }
        Timber.d("no favorite connectors!");
        return new ArrayList<>();
    }

    @NonNull
    public List<Integer> getRecentSiteIDs() {
        String recents = readString(mContext, RECENT_SITES);
        if (recents != null && !recents.isEmpty()) {
            List<Integer> recentSitesList = mGson.fromJson(recents, new TypeToken<List<Integer>>() {
            }.getType());
            if (recentSitesList == null) {
                return new ArrayList<>();
            }
            Timber.d("return recent sites %s", recentSitesList);
            return recentSitesList;
        }
        Timber.d("no recent sites!");
        return new ArrayList<>();
    }

    public void setRecentSite(Site s) {
        setRecentSite(s.getId());
    }

    public void setRecentSite(int id) {
        List<Integer> siteList = getRecentSiteIDs();
        // An id already present stays at its old position; it is not moved to the newest end.
        if (!siteList.contains(id)) {
            siteList.add(id);
        }
        // Trims the oldest entries until at most MAX_SIZE_RECENTS remain, e.g. 11 entries become
        // 10.
        while (siteList.size() > MAX_SIZE_RECENTS) {
            siteList.remove(0);
        }
        saveString(mContext, RECENT_SITES, mGson.toJson(siteList));
    }

    public SiteFilter getFilter() {
        String filterString = readString(mContext, FILTERS);
        // The map arguments are null here, unlike the overload below that passes the caller's
        // charge boxes and points through.
        return new FilterPersister().deserialize(((App) mContext
                .getApplicationContext()).getPrefs(), (((App) mContext
                .getApplicationContext())).getDao(), filterString, null, null);
    }

    public SiteFilter getFilter(Int2ObjectMap<Collection<ChargeBox>> chargeBoxes,
                                Int2ObjectMap<Collection<ChargePoint>> chargePoints) {
        String filterString = readString(mContext, FILTERS);
        return new FilterPersister().deserialize(((App) mContext
                .getApplicationContext()).getPrefs(), (((App) mContext
                .getApplicationContext())).getDao(), filterString, chargeBoxes, chargePoints);
    }

    public void setFilter(int filters) {
        String serializedFilters = new FilterPersister().serialize(filters);
        saveString(mContext, FILTERS, serializedFilters);
    }

    public int getFilterState() {
        // Without a stored value this reads "1" and returns 1; a stored value that is not an
        // integer makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(readString(mContext, FILTERS, Integer.toString(1)));
    }

    public void setConnectorFavorites(List<Integer> connectorFavorites) {
        saveString(mContext, FAVORITE_CONNECTORS, mGson.toJson(connectorFavorites));
    }

    @Nullable
    public PaymentPollResponse getCurrentPayment() {
        String paymentString = readString(mContext, CURRENT_PAYMENT);
        if (paymentString == null || paymentString.isEmpty()) {
            Timber.v("no payment");
            return null;
        }
        Timber.v("get payment %s", paymentString);
        // Returns null when nothing is stored; otherwise the stored JSON is turned back into a
        // PaymentPollResponse.
        return mGson.fromJson(paymentString, PaymentPollResponse.class);
    }

    public void setCurrentPayment(PaymentPollResponse p) {
        Timber.v("save payment %s", p);
        saveString(mContext, CURRENT_PAYMENT, p == null ? null : mGson.toJson(p));
    }

    public BrandingBackend getBackend() {
        String backendString = readString(mContext, CURRENT_BACKEND);
        // Gson returns null for a null string, so this yields null when no backend has been
        // stored.
        return mGson.fromJson(backendString, BrandingBackend.class);
    }

    public void setBackend(BrandingBackend backend) {
        // A null backend is saved as null rather than as the JSON text "null".
        saveString(mContext, CURRENT_BACKEND, backend == null ? null : mGson.toJson(backend));
    }

    /**
     * Every preference key is listed here; changing a value orphans the data already stored under
     * the old key.
     */
    private static final String USER_NAME_KEY = "__username__";
    private static final String USER_PW_KEY = "__user_password__";
    private static final String FILTERS = "__filters__";
    private static final String FAVORITE_SITES = "__favorite_sites__";
    private static final String FAVORITE_CONNECTORS = "__fav_conn__";
    private static final String RECENT_SITES = "__recent__";
    private static final String CURRENT_PAYMENT = "__current_payment__";
    private static final String CURRENT_BACKEND = "__current_backend__";
    private static final String INIT_DATA_KEY = "__init__";
    private static final String CURRENT_DISTANCE_UNIT = "__current_unit__";
    private static final String FIRST_START = "__first_start__";
}
