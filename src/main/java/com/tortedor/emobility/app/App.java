/*
 * Acts as the process-wide holder of the app's shared services: preferences, database, Gson, data
 * access, API and branding. Each service is built lazily on first request and cached in a field.
 * Several depend on one another: preferences and the DAO need Gson, and the API needs the
 * preferences' backend and credentials, falling back to branding. Other code reaches this holder
 * through get(), which is filled in during onCreate.
 */
package com.tortedor.emobility.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.tortedor.emobility.api.ApiClient;
import com.tortedor.emobility.api.AppApi;
import com.tortedor.emobility.db.DBOpenHelper;
import com.tortedor.emobility.features.filter.SiteFilter;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.ResourceDeserializer;
import com.tortedor.emobility.model.branding.Branding;
import com.tortedor.emobility.model.branding.BrandingBackend;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import timber.log.Timber;

public class App extends MultiDexApplication {

	private static final String BRANDING_JSON = "branding.json";
	/**
	 * Holds null until onCreate runs, so get() before then returns null.
	 */
	private static App sInstance;
	private EnioPrefs mPrefs;
	private DBOpenHelper mDatabase;
	private Gson mGson;
	private Dao mDao;
	private AppApi mApi;
	private ApiClient mApiClient;
	private Branding mBranding;

	public static App get() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		Timber.d("onCreate");
		super.onCreate();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		sInstance = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// Runs here so the extra dex files are loaded before any other application code needs
		// their classes.
		MultiDex.install(this);

	}

	public DBOpenHelper getDatabase() {
		if (mDatabase == null) {
			mDatabase = new DBOpenHelper(this);
		}
		return mDatabase;
	}

	@NonNull
	public AppApi getApi() {
		if (mApi == null) {
			// The API is built once and reused; createNewApi can also be called directly to
			// rebuild it, for example after credentials or backend change.
			createNewApi();
		}
		return mApi;
	}

	public void createNewApi() {
		Timber.d("Crashlytics #17: create new API object");

		BrandingBackend backend = getPrefs().getBackend();
		if (backend != null && backend.getBaseUrl() != null) {
			Timber.d("Crashlytics #17: createNewApi: Using backend %s", backend.getBaseUrl());
		} else {
			Timber.d("Crashlytics #17: createNewApi: No backend, using default");
			// With no stored backend, the branding default is used and written back to
			// preferences, so later calls and getUserPw see a stored backend.
			backend = getBranding().getDefaultBackend();
			getPrefs().setBackend(backend);
		}

		mApiClient = new ApiClient(backend, getPrefs().getUserName(), getPrefs()
				.getUserPw(), getGson());
		// mApiClient is assigned here, so getApiClient returns null until getApi or createNewApi
		// has run.
		mApi = mApiClient.createService(AppApi.class);
	}

	@NonNull
	public Gson getGson() {
		if (mGson == null) {
			ResourceDeserializer deserializer = new ResourceDeserializer();

			mGson = new GsonBuilder()
					.registerTypeAdapter(ResourceContainer.class, deserializer)
					.serializeNulls()
					.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
					.create();
			// The deserializer receives the finished Gson afterwards, because it needs a Gson
			// instance that can only exist once the builder has registered the deserializer
			// itself.
			deserializer.setGson(mGson);
		}
		return mGson;
	}

	public EnioPrefs getPrefs() {
		if (mPrefs == null) {
			mPrefs = new EnioPrefs(this, getGson());
		}
		return mPrefs;
	}

	@Override
	public void onTerminate() {
		Timber.v("onTerminate");
		super.onTerminate();
	}

	public Dao getDao() {
		if (mDao == null) {
			mDao = new Dao(this, getGson(), getPrefs());
		}

		return mDao;
	}

	public ApiClient getApiClient() {
		return mApiClient;
	}

	public Branding getBranding() {
		if (mBranding == null) {
			// On an IOException the error is only logged and mBranding stays null, so this returns
			// null and the asset read is retried on the next call.
			try (InputStream in = getAssets().open(BRANDING_JSON)) {
				Timber.d("Crashlytics #17: Load branding");
				mBranding = getGson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Branding.class);
			} catch (IOException e) {
				Timber.e("Crashlytics #17: getBranding failed: " + e);
			}
		}

		return mBranding;
	}

	@NonNull
	public SiteFilter getSiteFilter() {
		return getPrefs().getFilter();
	}

	@NonNull
	public SiteFilter getSiteFilter(Int2ObjectMap<Collection<ChargeBox>> chargeBoxes,
	                                Int2ObjectMap<Collection<ChargePoint>> chargePoints) {
		return getPrefs().getFilter(chargeBoxes, chargePoints);
	}
}
