/*
 * Gathers the app's local data access in one object. It reads master data (sites, charge boxes,
 * charge points, vendors, vehicles, connector types, countries, time profiles) and user data
 * (vehicles, charges, contracts, user data) from content provider tables or from the raw readable
 * SQLite database, and most rows keep one JSON column that Gson turns back into model objects. The
 * user name, password, login flag, filter value and connector favourites live in EnioPrefs, so
 * user-scoped queries select by the stored user name. Site and point states come from time
 * profiles, site and charge point filters, point status strings and running user charges of the
 * active car. Quick-charge answers use an in-memory set of site ids that rebuildQuickChargeCache
 * fills; while that set is empty, hasQuickCharge checks the given site directly.
 */
package com.tortedor.emobility.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.crashlytics.android.Crashlytics;
import com.tortedor.emobility.db.ChargeBoxDb;
import com.tortedor.emobility.db.ChargePointDb;
import com.tortedor.emobility.db.ConnectorTypeDb;
import com.tortedor.emobility.db.CountryDb;
import com.tortedor.emobility.db.ETagDb;
import com.tortedor.emobility.db.SiteDb;
import com.tortedor.emobility.db.SiteFullTextDb;
import com.tortedor.emobility.db.TimeProfileDb;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.db.UserContractDb;
import com.tortedor.emobility.db.UserDataDb;
import com.tortedor.emobility.db.UserVehicleDb;
import com.tortedor.emobility.db.VehicleDb;
import com.tortedor.emobility.db.VendorDb;
import com.tortedor.emobility.features.filter.ChargePointStateFilter;
import com.tortedor.emobility.features.filter.ChargePointStateFilterFactory;
import com.tortedor.emobility.features.filter.LocationNotNullFilter;
import com.tortedor.emobility.features.filter.SiteFilter;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.Country;
import com.tortedor.emobility.model.Elements;
import com.tortedor.emobility.model.PointState;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.ResourceType;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.TimeProfile;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserContract;
import com.tortedor.emobility.model.UserData;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.model.Vendor;
import com.tortedor.emobility.model.branding.BrandingCharge;
import com.tortedor.emobility.util.TimeUtil;
import com.google.gson.Gson;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

import timber.log.Timber;

public class Dao {

    /**
     * Parses every JSON column read here back into model objects, and builds the JSON stored with
     * the active vehicle row.
     */
    private final Gson mGson;

    /**
     * Holds the user name, password, login flag, the current filter value and the connector
     * favourites used by the user-scoped queries below.
     */
    private final EnioPrefs mPrefs;

    private final App mContext;

    /**
     * Most reads and writes go through this resolver; the join queries use the app's readable
     * database directly instead.
     */
    private final ContentResolver mContentResolver;

    /**
     * A point reaches its site only through its box, so the join keeps points whose parent box has
     * the bound site id as its parent.
     */
    private static final String CHARGEPOINT_JOIN_STATEMENT = "SELECT points.JSON FROM chargepoint points " +
            " JOIN chargebox box ON box.sID = points.parent AND box.parent = ?";

    /**
     * Lists each connector type that at least one charge point references, so types with no point
     * are left out.
     */
    private static final String OCCURRING_CONNECTOR_TYPES = "SELECT DISTINCT connectortype.sID, NAME FROM connectortype" +
            " JOIN chargepoint ON chargepoint.connector = connectortype.sID";

    /**
     * Maps a point id to its site by going from point to box to box.parent; an unknown point
     * yields no row.
     */
    private static final String SITE_FROM_POINT = "SELECT DISTINCT box.parent FROM chargebox box JOIN chargepoint point ON point.parent = box.sID and point.sID = ?";

    /**
     * These three selections match only RUNNING user charges, bound either to the logged-in car
     * id, the logged-out car uuid or a charge point id.
     */
    private static final String SELECTION_CAR_STATE_LOGGED_IN = "status = '" + ChargeStatus.RUNNING.name() + "' AND usercar= ? ";

    private static final String SELECTION_CAR_STATE_LOGGED_OUT = "status = '" + ChargeStatus.RUNNING.name() + "' AND usercar_uuid= ? ";

    private static final String SELECTION_CHARGE_POINT = "status = '" + ChargeStatus.RUNNING.name() + "' AND chargepoint_id= ? ";

    /**
     * Binding value for "ACTIVE = ?", picking rows marked as the active car.
     */
    private static final String[] ACTIVE_CAR_SELECTION = {"1"};

    /**
     * Projection for tables that store each resource as a single JSON text column.
     */
    private static final String[] JSON_PROJECTION = {"JSON"};

    /**
     * Site ids with at least one point at or above the branding quick-charge power; only
     * rebuildQuickChargeCache fills it, and while it is empty hasQuickCharge computes each site on
     * demand.
     */
    private Set<Integer> quickChargeSiteCache = new HashSet<>();


    /**
     * Takes the content resolver from the app once; the other collaborators are passed in.
     */
    public Dao(App context, Gson gson, EnioPrefs prefs) {
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mGson = gson;
        mPrefs = prefs;
    }


    /**
     * Builds countries from the sID and NAME columns rather than from JSON; an empty table gives
     * an empty list.
     */
    public List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        try (Cursor query = mContentResolver.query(CountryDb.CONTENT_URI, new String[]{"sID", "NAME"}, null, null, null)) {
            while (query.moveToNext()) {
                Country country = new Country();
                country.setName(query.getString(1));
                country.setId(query.getInt(0));
                countries.add(country);
            }
        }
        return countries;
    }


    /**
     * Reads the JSON column of every row at the URI and parses each with Gson into clazz, keeping
     * the order the provider returns; logs the query time alone and the time for query plus
     * parsing.
     */
    private <T> List<T> getJsonResource(Uri uri, Class<T> clazz) {
        long start = System.currentTimeMillis();
        List<T> retVal = new ArrayList<>();
        try (Cursor query = mContentResolver.query(uri, JSON_PROJECTION, null, null, null)) {
            long dbTime = System.currentTimeMillis() - start;
            while (query.moveToNext()) {
                String json = query.getString(0);
                T resource = mGson.fromJson(json, clazz);
                retVal.add(resource);

            }

            long total = System.currentTimeMillis() - start;
            Timber.d("getJsonResource: class %s, db time %d ms, db+json %s ms", clazz.getSimpleName(), dbTime, total);

        }
        return retVal;
    }

    /**
     * Looks up one row by sID and parses its JSON; returns null when no row matches, and reads
     * only the first row if several do.
     */
    @Nullable
    private <T extends Resource> T getJsonResource(Uri uri, int id, Class<T> clazz) {
        try (Cursor query = mContentResolver.query(uri, JSON_PROJECTION, "sID=?", new String[]{Integer.toString(id)}, null)) {
            if (query.moveToFirst()) {
                String json = query.getString(0);
                return mGson.fromJson(json, clazz);
            }
        }
        return null;
    }

    /**
     * All stored sites with no filter applied; filterSites narrows them.
     */
    public List<Site> getSites() {
        return getJsonResource(SiteDb.CONTENT_URI, Site.class);
    }

    public List<Vendor> getVendors() {
        return getJsonResource(VendorDb.CONTENT_URI, Vendor.class);
    }

    public List<ChargeBox> getChargingBoxes() {
        return getJsonResource(ChargeBoxDb.CONTENT_URI, ChargeBox.class);
    }

    public List<ChargePoint> getChargePoints() {
        return getJsonResource(ChargePointDb.CONTENT_URI, ChargePoint.class);
    }

    /**
     * Same column mapping as getCountries, giving every stored connector type whether or not a
     * point uses it.
     */
    public List<ConnectorType> getConnectorTypes() {
        List<ConnectorType> connectorTypes = new ArrayList<>();

        try (Cursor query = mContentResolver.query(ConnectorTypeDb.CONTENT_URI, new String[]{"sID", "NAME"}, null, null, null)) {
            while (query.moveToNext()) {
                ConnectorType connectorType = new ConnectorType();
                connectorType.setConnectorType(query.getString(1));
                connectorType.setId(query.getInt(0));
                connectorTypes.add(connectorType);
            }
        }
        return connectorTypes;
    }

    /**
     * Runs a raw join on the readable database instead of the resolver, so only types attached to
     * some charge point come back, each once because of DISTINCT.
     */
    public List<ConnectorType> getOccurringConnectorTypes() {

        List<ConnectorType> connectorTypes = new ArrayList<>();

        try (Cursor query = mContext.getDatabase().getReadableDatabase().rawQuery(OCCURRING_CONNECTOR_TYPES, null)) {
            while (query.moveToNext()) {
                ConnectorType connectorType = new ConnectorType();
                connectorType.setId(query.getInt(0));
                connectorType.setConnectorType(query.getString(1));
                connectorTypes.add(connectorType);
            }
        }
        return connectorTypes;
    }


    /**
     * Returns the stored ETag for a URI, or null when there is no row or the resolver returns no
     * cursor; with several rows the first one wins and the duplicate is logged as an error.
     */
    public String getEtag(String uri) {

        String result = null;
        try (Cursor query = mContentResolver.query(ETagDb.CONTENT_URI, new String[]{"ETAG"}, "URI = ?", new String[]{uri}, null)) {
            if (query != null) {
                if (query.moveToFirst()) {
                    result = query.getString(0);
                    if (query.moveToNext()) {
                        Timber.e("multiple entries for uri %s !", uri);
                    }

                } else {
                    // no etag DB entry
                    result = null;
                }
            }
        }
        return result;
    }

    /**
     * Inserts the URI and ETag pair through the provider, with the column values built by ETagDb.
     */
    public void setEtag(String uri, String etag) {
        mContentResolver.insert(ETagDb.CONTENT_URI, ETagDb.contentValues(uri, etag));


    }

    /**
     * The master data ETag is an ordinary ETag row kept under a fixed key from Elements.
     */
    public String getMasterEtag() {
        return getEtag(Elements.MASTER_DATA_ETAG_URI);

    }

    public void setMasterEtag(String etag) {

        Timber.e("set master etag %s", etag);
        setEtag(Elements.MASTER_DATA_ETAG_URI, etag);
    }


    public String getUserName() {
        return mPrefs.getUserName();
    }

    public boolean isUserLoggedIn() {
        return mPrefs.isUserLoggedIn();
    }

    public String getUserPw() {
        return mPrefs.getUserPw();
    }

    /**
     * Returns the vehicle whose ACTIVE column is 1, parsed from JSON, or null when none is marked;
     * if several are marked, the first row wins.
     */
    public UserVehicle getActiveCar() {
        try (Cursor query = mContentResolver.query(UserVehicleDb.CONTENT_URI, JSON_PROJECTION, "ACTIVE = ?", ACTIVE_CAR_SELECTION, null)) {
            if (query != null && query.moveToFirst()) {
                String json = query.getString(0);
                UserVehicle car = mGson.fromJson(json, UserVehicle.class);
                Timber.v("has active car %s", car);

                return car;
            } else {
                Timber.v("no active car %s", query);
            }
        }
        return null;
    }

    /**
     * Clears ACTIVE on every stored vehicle before marking the given one, so passing null leaves
     * no car active and skips the prefs updates below.
     */
    public void setActiveCar(UserVehicle userVehicle) {
        Timber.i("set active car %s", userVehicle);
        ContentValues resetValues = new ContentValues();
        resetValues.put("ACTIVE", 0);
        int updateResult = mContentResolver.update(UserVehicleDb.CONTENT_URI, resetValues, "1 = 1", null);

        if (userVehicle == null) {
            Timber.w("set active vehicle to null!");
            return;
        }
        Timber.v("update result %d", updateResult);

        // The user name is read through the application's Dao and passed into the row values built
        // for this vehicle.
        String activeUser = ((App)mContext.getApplicationContext()).getDao().getUserName();

        // A vehicle without a logged-out uuid is matched by sID, otherwise by its uuid column; the
        // true flag is handed to UserVehicleDb.contentValues together with Gson.
        int setResult = userVehicle.getLoggedOutUuid() == null ? mContentResolver.update(UserVehicleDb.CONTENT_URI, UserVehicleDb.contentValues(userVehicle, activeUser, mGson, true), "sID = ?", new String[]{Integer.toString(userVehicle.getId())}) :
                mContentResolver.update(UserVehicleDb.CONTENT_URI, UserVehicleDb.contentValues(userVehicle, activeUser, mGson, true), "uuid = ?", new String[]{userVehicle.getLoggedOutUuid()});

        Timber.v("active car update count %d", setResult);
        Timber.v("set active car, so reset filter to active car filter");
        // Choosing a car also stores filter value 4 and replaces the connector favourites with the
        // car's connector types.
        mPrefs.setFilter(4);
        mPrefs.setConnectorFavorites(userVehicle.getConnectorTypes());
    }


    /**
     * Besides storing the name, sets it as the Crashlytics user identifier.
     */
    public void setUsername(String mail) {
        mPrefs.setUsername(mail);
        Crashlytics.setUserIdentifier(mail);
    }

    public void setUserpassword(String pw) {
        mPrefs.setUserPassword(pw);
    }

    public Vendor getVendor(int vendorId) {
        return getJsonResource(VendorDb.CONTENT_URI, vendorId, Vendor.class);
    }

    public List<VehicleData> getVehicles() {
        return getJsonResource(VehicleDb.CONTENT_URI, VehicleData.class);
    }

    /**
     * All vehicles stored under the current user name, in provider order; none gives an empty
     * list.
     */
    public List<UserVehicle> getUserVehicles() {
        List<UserVehicle> userVehicles = new ArrayList<>();
        try (Cursor query = mContentResolver.query(UserVehicleDb.CONTENT_URI, JSON_PROJECTION, "USERNAME =?", new String[]{getUserName()}, null)) {
            while (query.moveToNext()) {
                String json = query.getString(0);
                UserVehicle car = mGson.fromJson(json, UserVehicle.class);
                userVehicles.add(car);
            }

        }
        return userVehicles;
    }


    /**
     * Resolves the catalogue vehicle that the user's car points to through its vehicle model id;
     * null when that id is not stored.
     */
    public VehicleData getVehicleFromUserVehicle(UserVehicle userCar) {
        return getVehicle(userCar.getVehicleModel());
    }

    public VehicleData getVehicle(int id) {
        return getJsonResource(VehicleDb.CONTENT_URI, id, VehicleData.class);
    }

    /**
     * Returns the connector type with this id, or null; the loop returns on its first row.
     */
    public ConnectorType getConnectorType(int id) {
        try (Cursor query = mContentResolver.query(ConnectorTypeDb.CONTENT_URI, new String[]{"sID", "NAME"}, "sID= ?",
                new String[]{Integer.toString(id)}, null)) {
            while (query.moveToNext()) {
                ConnectorType connectorType = new ConnectorType();
                connectorType.setConnectorType(query.getString(1));
                connectorType.setId(query.getInt(0));
                return connectorType;
            }

        }
        return null;
    }

    /**
     * Uses the same id-or-uuid row choice as setActiveCar, but takes its column values from the
     * vehicle itself. Exactly one row must change: zero or several updated rows are logged and
     * throw IllegalStateException, and only on success is the stored filter value set to 2.
     */
    public void updateUserVehicle(UserVehicle vehicle) {
        int result = vehicle.getLoggedOutUuid() == null ? mContentResolver.update(UserVehicleDb.CONTENT_URI, vehicle.getContentValues(mContext), vehicle.getIDSelection(), new String[]{Integer.toString(vehicle.getId())}) :
                mContentResolver.update(UserVehicleDb.CONTENT_URI, vehicle.getContentValues(mContext), "uuid= ?", new String[]{vehicle.getLoggedOutUuid()});

        if (result != 1) {
            Timber.e("could not update vehicle %s! %d", vehicle.toString(), result);
            throw new IllegalStateException();
        } else {
            // hmm, if the user had a favorite set, this would reset it
            // not sure if thats desired or not.
            Timber.i("update user vehicle, so reset filer to active car");
            mPrefs.setFilter(2);
        }
    }

    /**
     * Inserts the vehicle as a new row and throws IllegalStateException when the provider returns
     * no URI; the active car is logged before and after the insert.
     */
    public void saveUserVehicle(UserVehicle vehicle) {
        Timber.e("active car %s", getActiveCar());

        Uri result = mContentResolver.insert(UserVehicleDb.CONTENT_URI, vehicle.getContentValues(mContext));
        Timber.e("saved user vehicle %s", vehicle);
        if (result == null) {
            Timber.e("could not insert vehicle %s! %d", vehicle.toString(), result);
            throw new IllegalStateException();
        }

        Timber.e("active car %s", getActiveCar());
    }

    /**
     * Looks the vehicle up by its sID only; logged-out vehicles are found through
     * getUserVehicleByUUID.
     */
    public UserVehicle getUserVehicle(int userVehicleID) {
        return getJsonResource(UserVehicleDb.CONTENT_URI, userVehicleID, UserVehicle.class);

    }

    /**
     * Finds a vehicle by its uuid column; null when none matches, the first row when several do.
     */
    public UserVehicle getUserVehicleByUUID(String uuid) {
        try (Cursor query = mContentResolver.query(UserVehicleDb.CONTENT_URI, JSON_PROJECTION, "uuid=?", new String[]{uuid}, null)) {
            if (query.moveToFirst()) {
                String json = query.getString(0);
                return mGson.fromJson(json, UserVehicle.class);

            }

        }

        return null;


    }

    /**
     * Vehicles of the current user whose ACTIVE is 0 or NULL; the log line runs a second query
     * through getUserVehicles to print the total count.
     */
    public List<UserVehicle> getInActiveCars() {
        List<UserVehicle> retVal = new ArrayList<>();

        try (Cursor query = mContentResolver.query(UserVehicleDb.CONTENT_URI, JSON_PROJECTION, "(ACTIVE = 0 or ACTIVE IS NULL ) AND USERNAME=?", new String[]{getUserName()}, null)) {
            while (query.moveToNext()) {
                String json = query.getString(0);
                UserVehicle userVehicle = mGson.fromJson(json, UserVehicle.class);
                retVal.add(userVehicle);
            }
            Timber.i("inactive cars: %d/%d", retVal.size(), getUserVehicles().size());
        }


        return retVal;
    }

    /**
     * Site by id, or null when not stored.
     */
    public Site getSite(int siteId) {
        return getJsonResource(SiteDb.CONTENT_URI, siteId, Site.class);

    }

    /**
     * Deletes by the vehicle's id selection when it has no logged-out uuid and by uuid otherwise,
     * as updateUserVehicle does; the deleted row count is only logged.
     */
    public void deleteUserVehicle(UserVehicle vehicle) {
        int deleteResult = vehicle.getLoggedOutUuid() == null ? mContentResolver.delete(UserVehicleDb.CONTENT_URI, vehicle.getIDSelection(), new String[]{Integer.toString(vehicle.getId())}) :
                mContentResolver.delete(UserVehicleDb.CONTENT_URI, "uuid= ?", new String[]{vehicle.getLoggedOutUuid()});
        Timber.v("delete result: %d ", deleteResult);


    }

    /**
     * Binds the site id into the join and reads every row before closing the cursor by hand; a
     * site without boxes or points gives an empty list.
     */
    public List<ChargePoint> getChargePointsForSite(Site site) {
        Cursor cursor = mContext.getDatabase().getReadableDatabase().rawQuery(CHARGEPOINT_JOIN_STATEMENT, new String[]{Integer.toString(site.getId())});
        List<ChargePoint> chargePoints = new ArrayList<>();
        while (cursor.moveToNext()) {
            String json = cursor.getString(0);
            ChargePoint chargePoint = mGson.fromJson(json, ChargePoint.class);
            chargePoints.add(chargePoint);
        }
        cursor.close();
        return chargePoints;
    }


    /**
     * All stored sites passed through filterSites with the app's current filter.
     */
    private List<Site> getSitesFiltered() {

        return filterSites(getSites());


    }


    /**
     * Starts from the app's current site filter, or a LocationNotNullFilter when the app has none,
     * and always composes another LocationNotNullFilter on top, so every returned site passes the
     * location check as well as the user filter.
     */
    public List<Site> filterSites(List<Site> rawSites) {
        SiteFilter siteFilter = mContext.getSiteFilter();
        if (siteFilter == null) {
            siteFilter = new LocationNotNullFilter();
        }
        siteFilter = siteFilter.compose(new LocationNotNullFilter());
        Timber.i("markers" + siteFilter.toString());
        return siteFilter.filter(rawSites);
    }


    /**
     * The app builds its filter from prefetched boxes and points keyed by site id; here the
     * location filter is composed only when the app supplies a filter, and is used alone
     * otherwise.
     */
    public List<Site> filterSites(List<Site> rawSites, Int2ObjectMap<Collection<ChargeBox>> chargingBoxes, Int2ObjectMap<Collection<ChargePoint>> pointsForSites) {
        SiteFilter siteFilter = mContext.getSiteFilter(chargingBoxes, pointsForSites);
        if (siteFilter == null) {
            siteFilter = new LocationNotNullFilter();
        } else {
            siteFilter = siteFilter.compose(new LocationNotNullFilter());
        }
        Timber.i("markers" + siteFilter.toString());
        return siteFilter.filter(rawSites);
    }





    /**
     * Looks up the site's time profile by the id the site carries; null when that profile is not
     * stored.
     */
    private TimeProfile getTimeProfileForSite(Site site) {
        return getJsonResource(TimeProfileDb.CONTENT_URI, site.getTimeProfile(), TimeProfile.class);
    }

    /**
     * Evaluates the site at the current moment and weekday, with its stored time profile and the
     * charge point filter that ChargePointStateFilterFactory builds from the current prefs.
     */
    public SiteState getSiteState(Site site) {
        Date date = new Date();
        int weekDay = TimeUtil.getWeekDay(date);
        return getSiteState(site, getTimeProfileForSite(site), ChargePointStateFilterFactory.getFilter(mPrefs, this), date, weekDay);
    }


    /**
     * While the cache is empty the answer is computed for this site alone: with quick charge
     * enabled by branding it is true as soon as one point's max socket power reaches the
     * threshold, so with a threshold of 50 a point of 50.0 counts and one of 22.0 does not, and
     * points with null power are skipped. Once the cache holds ids, only membership is checked.
     */
    public boolean hasQuickCharge(Site site) {
        if (quickChargeSiteCache.isEmpty()) {
            // this was not the nicest way since there can be more than one
            // power option per site. but lets only prepare the cache
            // if we need it -> when someone opens the filter drawer
            BrandingCharge brandingCharge = App.get().getBranding().getFeatures().getCharge();
            if(brandingCharge.showQuickCharge()){

                List<ChargePoint> chargePoints = getChargePointsForSite(site);
                float quickChargeKwh = brandingCharge.getQuickChargeKwh();
                for (ChargePoint chargePoint : chargePoints) {
                    Double maxSocketPower = chargePoint.getMaxSocketPower();
                    if (maxSocketPower != null && maxSocketPower >= quickChargeKwh) {
                        return true;
                    }

                }

            }
            return false;



        } else {
            return quickChargeSiteCache.contains(site.getId());
        }
    }


    /**
     * Checks run in order: a missing time profile or closed hours give CLOSED; otherwise
     * LOADING_POSSIBLE needs both the filter to accept the site and its status to be exactly
     * "OPERATIVE"; anything else is LOADING_NOT_POSSIBLE.
     */
    public SiteState getSiteState(Site site, TimeProfile timeProfile, SiteFilter filter, Date date, int weekDay) {
        if (timeProfile == null) {
            return SiteState.CLOSED;
        }

        if (!timeProfile.isOpen(date, weekDay)) {
            return SiteState.CLOSED;
        }

        if (filter.test(site)) {
            if ("OPERATIVE".equals(site.getStatus())) {
                return SiteState.LOADING_POSSIBLE;
            }
        }

        return SiteState.LOADING_NOT_POSSIBLE;
    }

    /**
     * Only the first running charge row for the point is examined: if its car id equals the active
     * car's id, or its logged-out uuid equals the active car's uuid, the point is
     * CURRENTLY_LOADING. Otherwise an OCCUPIED or RESERVED status gives OCCUPIED, and the charge
     * point filter decides between LOADING_POSSIBLE and LOADING_NOT_POSSIBLE.
     */
    @NonNull
    public PointState getPointState(ChargePoint chargePoint) {

        try (Cursor usageCursor = mContentResolver.query(UserChargeDb.CONTENT_URI, new String[]{"usercar_uuid", "usercar"}, SELECTION_CHARGE_POINT, new String[]{chargePoint.getId().toString()}, null)) {

            if (usageCursor.moveToNext()) {
                String loggedOutUuid = usageCursor.getString(0);
                Integer loggedInId = usageCursor.getInt(1);

                UserVehicle activeCar = getActiveCar();
                if (activeCar != null) {
                    // The id match is tried first; the uuid match is reached only when the active
                    // car has no id or a different one.
                    if (activeCar.getId() != null && activeCar.getId().equals(loggedInId)) {
                        return PointState.CURRENTLY_LOADING;
                    } else {
                        if (activeCar.getLoggedOutUuid() != null && activeCar.getLoggedOutUuid().equals(loggedOutUuid)) {
                            return PointState.CURRENTLY_LOADING;
                        }
                    }
                }

            }
        }

        if (isOccupied(chargePoint)) {

            return PointState.OCCUPIED;
        }

        ChargePointStateFilter filter = ChargePointStateFilterFactory.getFilter(mPrefs, this);

        if (filter.testChargePoint(chargePoint)) {

            return PointState.LOADING_POSSIBLE;
        } else {

            return PointState.LOADING_NOT_POSSIBLE;
        }
    }

    /**
     * Counts both OCCUPIED and RESERVED point status as taken; any other status, null included, is
     * free here.
     */
    private boolean isOccupied(ChargePoint chargePoint) {

        return "OCCUPIED".equals(chargePoint.getStatus()) || "RESERVED".equals(chargePoint.getStatus());


    }


    /**
     * A null or empty term returns every site passing filterSites instead of searching. Otherwise
     * the full-text query runs; rows whose JSON parses to null are logged and sent to Crashlytics,
     * rows lacking a location, latitude or longitude are skipped, and the remaining search hits
     * are not passed through the site filter.
     */
    public List<Site> listSearch(String searchString) {
        Timber.i("start full text search %s", searchString);
        if (searchString == null || searchString.isEmpty()) {
            return getSitesFiltered();

        }
            // For example the term   ac  "type2   is trimmed, its quote removed and the space run
            // between the words replaced, so the bound argument becomes "ac" "type2*".
            String query = SiteFullTextDb.SELECT_JSON_MATCH_BY_SEARCH_QUERY;
            long start = System.currentTimeMillis();
        // Each word of the trimmed term is quoted, so FTS query syntax in the user text is matched
        // as plain words; the last word gets a trailing "*" for a prefix match in the FTS table.
        try (Cursor cursor = mContext.getDatabase().getReadableDatabase().rawQuery(query, new String[]{"\"" + searchString.trim().replace("\"", "").replaceAll("\\s+", "\" \"") + "*\""})) {

            List<Site> retVal = new ArrayList<>();
            while (cursor.moveToNext()) {
                Site site = mGson.fromJson(cursor.getString(0), Site.class);
                if (site == null) {
                    String message = String.format("error: site was null after parsing! json: %s", cursor.getString(0));
                    Timber.e(message);
                    Crashlytics.log(message);
                } else if (site.getLocation() == null || site.getLocation().getLatitude() == null || site.getLocation().getLongitude() == null) {
                    continue;
                } else {
                    // The row's JSON is parsed a second time for the object that is added.
                    retVal.add(mGson.fromJson(cursor.getString(0), Site.class));
                }
            }

            // Elapsed time since the query started, including parsing of all rows.
            long end = System.currentTimeMillis() - start;
            Timber.i("got %d search results in %d ms: %s", retVal.size(), end, retVal.toString());
            return retVal;
        }
    }


    /**
     * Charge point by id, or null when not stored.
     */
    public ChargePoint getChargePoint(int id) {
        return getJsonResource(ChargePointDb.CONTENT_URI, id, ChargePoint.class);
    }

    /**
     * Returns the first contract stored for the current user name, or null when there is none.
     */
    public UserContract getCurrentUserContract() {
        try (Cursor cursor = mContentResolver.query(UserContractDb.CONTENT_URI, JSON_PROJECTION, "user = ? ", new String[]{mPrefs.getUserName()}, null)) {
            if (cursor.moveToNext()) {
                String json = cursor.getString(0);
                return mGson.fromJson(json, UserContract.class);
            }
        }
        return null;
    }

    /**
     * Charge by id, or null when not stored.
     */
    public UserCharge getUserCharge(Integer userChargeId) {
        return getJsonResource(UserChargeDb.CONTENT_URI, userChargeId, UserCharge.class);
    }

    /**
     * Running charges are selected by the car's id when it has one, and by its logged-out uuid
     * otherwise; after sorting with userChargeDateComparator the last element is returned, or null
     * when no running charge exists. The car must not be null because its id is read first.
     */
    public UserCharge getChargingState(UserVehicle car) {

        String selection;
        String[] selectionArgs = new String[1];

        if (car.getId() != null) {
            selection = SELECTION_CAR_STATE_LOGGED_IN;
            selectionArgs[0] = car.getId().toString();

        } else {
            selection = SELECTION_CAR_STATE_LOGGED_OUT;
            selectionArgs[0] = car.getLoggedOutUuid();
        }

        Cursor query = mContentResolver.query(UserChargeDb.CONTENT_URI, JSON_PROJECTION, selection, selectionArgs, null);
        List<UserCharge> userCharges = new ArrayList<>();
        try {
            while (query.moveToNext()) {
                String json = query.getString(0);
                UserCharge charge = mGson.fromJson(json, UserCharge.class);
                userCharges.add(charge);


            }
        } finally {
            query.close();
        }

        if (userCharges.isEmpty()) {
            return null;
        } else {
            Collections.sort(userCharges, userChargeDateComparator);
            return userCharges.get(userCharges.size() - 1);
        }
    }

    /**
     * All charges stored under the current user name, of any status; a null cursor gives an empty
     * list.
     */
    private List<UserCharge> getUserCharges() {
        Timber.d("getUserCharges");
        List<UserCharge> retVal = new ArrayList<>();
        try (Cursor c = mContentResolver.query(UserChargeDb.CONTENT_URI, JSON_PROJECTION, "username =?", new String[]{getUserName()}, null)) {
            if (c != null) {
                while (c.moveToNext()) {
                    UserCharge userChargeForSite = mGson.fromJson(c.getString(0), UserCharge.class);
                    retVal.add(userChargeForSite);
                }
            }


        }
        return retVal;
    }

    /**
     * Returns the id of the site owning the point, or -1 when the point or its box is unknown;
     * moveToFirst runs before the count check so that getInt reads the first row.
     */
    public int getSiteFromPoint(int pointId) {
        Timber.i("getSiteFromPoint chargepointid: " + pointId);

        SQLiteDatabase readableDatabase = mContext.getDatabase().getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery(SITE_FROM_POINT, new String[]{Integer.toString(pointId)});
        cursor.moveToFirst();

        int res = -1;

        if (cursor.getCount() != 0) {
            res = cursor.getInt(0);
        }
        cursor.close();

        return res;
    }

    /**
     * Pairs each running charge of the active car with the site of its charge box. An active car
     * is expected here, because the result of getActiveCar is used without a null check.
     */
    public List<Pair<UserCharge, Integer>> getChargingSiteIds() {

        List<ChargeBox> chargingBoxes = getChargingBoxes();
        // Indexes all charge boxes by id once, so each charge needs a map lookup rather than its
        // own query.
        Map<Integer, ChargeBox> boxesById = Observable.from(chargingBoxes).toMap(Resource::getId).toBlocking().single();

        String activeCarLoggedOutUuid = getActiveCar().getLoggedOutUuid();
        Integer activeCarId = getActiveCar().getId();

        return Observable.from(getUserCharges()).filter(userCharge -> {
            // A car without an id is matched by uuid, otherwise by id; for example an active car
            // with id 7 matches charges whose car id is 7, whatever their uuid.
            boolean carMatches = activeCarId == null ? activeCarLoggedOutUuid.equals(userCharge.getUserCarUuid()) : activeCarId.equals(userCharge.getUserCarID());
            if (carMatches)
                Timber.i("carMatches %s", userCharge.getUserCarUuid());


            return carMatches && userCharge.getStatus() == ChargeStatus.RUNNING;
        }).map(userCharge -> {
            Integer chargeBox = userCharge.getChargeBox();
            ChargeBox box = boxesById.get(chargeBox);
            // A box's parent is its site, so this id is the site the charge runs at.
            Integer parentSite = box.getParentSite();
            return Pair.create(userCharge, parentSite);
        }).toList().toBlocking().single();
    }

    /**
     * Sites listed in loadingSiteIds, such as those from getChargingSiteIds, are CURRENTLY_LOADING
     * ahead of the usual time profile and filter checks.
     */
    public SiteState getSiteState(Site site, List<Integer> loadingSiteIds) {

        if (loadingSiteIds.contains(site.getId())) {
            return SiteState.CURRENTLY_LOADING;
        } else {
            return getSiteState(site);
        }
    }

    /**
     * Charge box by id, or null when not stored.
     */
    public ChargeBox getChargeBox(int boxId) {
        return getJsonResource(ChargeBoxDb.CONTENT_URI, boxId, ChargeBox.class);
    }

    /**
     * Collects every charge recorded for the point, whatever its status, sorts them with
     * userChargeDateComparator and returns the last element; null when the point has no charges.
     * The charges are logged before and after sorting.
     */
    public UserCharge getLatestUserChargeForPoint(int chargePointId) {
        List<UserCharge> usages = new ArrayList<>();
        try (Cursor query = mContentResolver.query(UserChargeDb.CONTENT_URI, JSON_PROJECTION, "chargepoint_id = ? ", new String[]{Integer.toString(chargePointId)}, null)) {
            while (query.moveToNext()) {
                String json = query.getString(0);
                UserCharge charge = mGson.fromJson(json, UserCharge.class);
                usages.add(charge);
            }
        }
        if (usages.isEmpty()) {
            Timber.v("no running charges!");
            return null;
        } else {
            for (UserCharge usage : usages) {
                Timber.v(usage.toString());

            }
            Collections.sort(usages, userChargeDateComparator);
            Timber.v("return latest charge from \n %s", usages);
            for (UserCharge usage : usages) {
                Timber.v(usage.toString());

            }
            return usages.get(usages.size() - 1);
        }
    }


    /**
     * Walks the site's points in order and returns the latest charge of the first point whose
     * latest charge is RUNNING and names a car by id or uuid; null when no point qualifies.
     */
    public UserCharge getLatestRunningUserChargeForSite(Site site) {

        List<ChargePoint> relevantPoints = getChargePointsForSite(site);
        for (ChargePoint relevantPoint : relevantPoints) {
            UserCharge latestUserChargeForPoint = getLatestUserChargeForPoint(relevantPoint.getId());
            if (latestUserChargeForPoint != null && latestUserChargeForPoint.getStatus() == ChargeStatus.RUNNING &&
                    (latestUserChargeForPoint.getUserCarID() != null || latestUserChargeForPoint.getUserCarUuid() != null)) {
                return latestUserChargeForPoint;
            }

        }

        return null;
    }

    /**
     * Places a RUNNING first argument after the other one, and otherwise orders by ascending start
     * time, so callers take the last element after sorting; for example finished charges started
     * at 10:00 and 11:00 sort in that order, and a running one started at 09:00 sorts after both.
     * Start times of non-running charges must be non-null since compareTo is called on them.
     */
    private Comparator<UserCharge> userChargeDateComparator = (userCharge, userCharge2) -> {
        if (userCharge.getStatus() == ChargeStatus.RUNNING) {
            return 1;
        }
        if (userCharge2.getStatus() == ChargeStatus.RUNNING) {

            return -1;
        }

        return userCharge.getStartTime().compareTo(userCharge2.getStartTime());
    };

    /**
     * Current user's charges that ended FINISHED or ERROR, in provider order.
     */
    public List<UserCharge> getStoppedCharges() {
        return Observable.from(getUserCharges()).filter(userCharge -> userCharge.getStatus() == ChargeStatus.FINISHED || userCharge.getStatus() == ChargeStatus.ERROR).toList().toBlocking().single();
    }





    /**
     * Case-insensitive match on the user name over all stored user data, returning the first match
     * or null; email must not be null since equalsIgnoreCase is called on it.
     */
    public UserData getUserData(String email) {
        return Observable.from(getUserData()).filter(userData -> email.equalsIgnoreCase(userData.getUserName())).take(1).toBlocking().singleOrDefault(null);

    }

    private List<UserData> getUserData() {
        return getJsonResource(UserDataDb.CONTENT_URI, UserData.class);
    }

    /**
     * Reads every stored charge, not only the current user's, and keeps the FINISHED ones whose
     * user name is missing or equals the current user; ERROR charges are left out, unlike in
     * getStoppedCharges.
     */
    public List<UserCharge> getStoppedChargesLoggedIn() {
        List<UserCharge> userCharges = getJsonResource(UserChargeDb.CONTENT_URI, UserCharge.class);
        return Observable.from(userCharges).filter(userCharge -> userCharge.getStatus() == ChargeStatus.FINISHED && (userCharge.getUsername() == null || userCharge.getUsername().equals(getUserName()))).toList().toBlocking().single();

    }

    /**
     * Empties the table of every ResourceType except user charges, user vehicles and vehicles,
     * then removes all ETag rows including the master one.
     */
    public void deleteMasterData() {
        for (ResourceType resourceType : ResourceType.values()) {
            if (resourceType != ResourceType.USER_CHARGE && resourceType != ResourceType.USER_VEHICLE && resourceType != ResourceType.VEHICLE) {
                mContentResolver.delete(Uri.parse(resourceType.contentUri), "1 = 1", null);
            }
        }

        mContentResolver.delete(ETagDb.CONTENT_URI, "1=1", null);

    }

    /**
     * True only when the latest charge found by getChargingState is RUNNING; an active car must be
     * set, because getChargingState reads its id.
     */
    public boolean isActiveCarCharging() {
        UserVehicle activeCar = getActiveCar();
        UserCharge chargingState = getChargingState(activeCar);
        if (chargingState != null && chargingState.getStatus() == ChargeStatus.RUNNING) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * All stored time profiles parsed from JSON.
     */
    public List<TimeProfile> getTimeProfiles() {
        return getJsonResource(TimeProfileDb.CONTENT_URI, TimeProfile.class);
    }

    public EnioPrefs getPrefs() {
        return mPrefs;
    }

    /**
     * Clears the cache and, when branding enables quick charge, fills it with the site id of every
     * point whose max_power reaches the threshold, which is concatenated into the SQL as a number;
     * several points of one site give a single entry in the set. Any exception is logged and
     * discarded, keeping whatever ids were added before it. With quick charge disabled the cache
     * stays empty, so hasQuickCharge uses its per-site path.
     */
    public void rebuildQuickChargeCache() {
        quickChargeSiteCache.clear();
        // this does not take in any user parameters, so i'd say its safe to do quick raw queries on the db here ;)
        BrandingCharge brandingCharge = App.get().getBranding().getFeatures().getCharge();
        if(brandingCharge.showQuickCharge()){
            String chargePointJoinSites = "SELECT site.sID FROM chargepoint point JOIN chargeBox box JOIN site site ON site.sID = box.parent AND box.sID = point.parent AND point.max_power >= "+brandingCharge.getQuickChargeKwh();

            SQLiteDatabase readableDatabase = mContext.getDatabase().getReadableDatabase();
            try (Cursor cursor = readableDatabase.rawQuery(chargePointJoinSites, null)) {
                if(cursor != null){
                    while (cursor.moveToNext()) {

                        int siteId = cursor.getInt(0);
                        quickChargeSiteCache.add(siteId);

                    }
                }
            } catch (Throwable e){
                Timber.e("rebuildQuickChargeCache: Caught an exception");

            }
        }

    }
}
