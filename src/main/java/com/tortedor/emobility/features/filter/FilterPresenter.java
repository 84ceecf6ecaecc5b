/*
 * Holds the map filter settings as a bit set loaded from preferences, and keeps the filter view in
 * step with it. View events (connector switches, active car, favorites and API toggles) set or
 * clear bits, may rewrite the favorite connectors in preferences, and then call applyState to push
 * the flags back to the toggles. The bit set itself goes back to preferences only through
 * saveFilter.
 */
package com.tortedor.emobility.features.filter;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.UserVehicle;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collections;
import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class FilterPresenter implements FilterContract.Presenter {
	/**
	 * Each constant is a distinct bit of currentFilterState, so several can be on at once; e.g.
	 * active car plus API is 2 | 16 = 18.
	 */
	public static final int NO_FILTER = 1;
	public static final int ACTIVE_CAR_FILTER = 2;
	public static final int CUSTOM_CONNECTOR_FILTER = 4;
	static final int FAVORITES_FILTER = 8;
	static final int USABLE_VIA_API_FILTER = 16;

	private static final String TAG = FilterPresenter.class.getSimpleName();
	private final App mApp;
	private final FilterContract.View mView;
	private final Dao dao;
	private final EnioPrefs prefs;

	/**
	 * Read from preferences in the constructor and changed afterwards only through the enable and
	 * disable helpers below.
	 */
	private int currentFilterState;
	/**
	 * Set while onActiveCarEnabled runs, so that a nested call to it returns at once.
	 */
	private boolean mIsCurrentlyApplying;

	FilterPresenter(
			App app,
			FilterContract.View view,
			EnioPrefs prefs,
			Dao dao) {

		mApp = app;
		mView = view;
		this.dao = dao;
		this.prefs = prefs;

		currentFilterState = prefs.getFilterState();
		// The favorites toggle is shown if any favorite site is stored or the stored state already
		// has the favorites bit; the API switch follows the branding feature flag.
		mView.setToggleVisible(
				(!prefs.getFavoriteSiteIDs().isEmpty() || isFavoriteFilterEnabled()),
				mApp.getBranding().getFeatures().getFilter().showUsableViaAPISwitch());
		// Connector checks start from the active car's types when the active car bit is set.
		if (isActiveCarStateEnabled()) {
			mView.setConnectors(dao.getOccurringConnectorTypes(), dao.getActiveCar()
					.getConnectorTypes());
		}
		else {
			//otherwise the user's favorite connectors are displayed
			mView.setConnectors(dao.getOccurringConnectorTypes(), prefs.getFavoriteConnectorIDs());
		}

		// Pushes the loaded flags to the toggles before any user event arrives.
		applyState();
	}

	/**
	 * Order-insensitive comparison: sizes must match, and adding the second list to a set of the
	 * first must not grow it; e.g. [1,2] vs [2,1] gives {1,2}, size 2, true, while [1,3] vs [1,2]
	 * gives {1,2,3}, size 3, false.
	 */
	private static boolean checkIDListEquals(List<Integer> first, List<Integer> second) {
		final int size1 = first.size();
		int size2 = second.size();
		if (size1 != size2) {
			return false;
		}

		IntSet firstSet = new IntOpenHashSet(first);
		firstSet.addAll(second);

		return firstSet.size() == first.size();
	}

	@Override
	public void connectorStateChanged(int connectorID, boolean selected, boolean isInitialSetup) {
		/**Ignore connector button states from view array at creation time. will handle them from app preferences*/
		if (isInitialSetup) {
			return;
		}
		// The preference is written first so the favorite list read below already holds this
		// change.
		prefs.setConnectorFavorite(connectorID, selected);

		// Without an active car there is nothing to match, so a change by hand is the custom state.
		final UserVehicle activeCar = dao.getActiveCar();
		final List<Integer> activeCarConnectorTypes = activeCar == null
				? Collections.<Integer>emptyList() : activeCar.getConnectorTypes();
		final List<Integer> favoriteConnectorIDs = prefs.getFavoriteConnectorIDs();
		// If the hand-picked connectors now match the active car exactly, the active car state is
		// restored instead of the custom one.
		final boolean areConnectorsEqual = checkIDListEquals(activeCarConnectorTypes,
				favoriteConnectorIDs);

		Timber.d("compare %s %s: equal: %b", activeCarConnectorTypes, favoriteConnectorIDs,
				areConnectorsEqual);
		mView.setCheckedConnectors(favoriteConnectorIDs);
		if (areConnectorsEqual) {
			enableActiveCarFilterState();
			disableCustomConnectorFilterState();
		}
		else {
			//since connectors have been manually switched, its the custom filter state
			enableCustomConnectorFilterState();
			disableActiveCarFilterState();
		}
		applyState();
	}

	@Override
	public void favoriteSitesEnabled(boolean enabled) {
		if (enabled) {
			//if the custom connector states are currently selected, exit them and overwrite the custom state with the favorite flag
			disableCustomConnectorFilterState();
			enableFavoriteFilter();
		}
		else {
			disableFavoriteFilter();
			//leaving the favorite state returns to the custom connector filter
			enableCustomConnectorFilterState();
		}
		applyState();
	}

	@Override
	public void onUsableViaApiEnabled(boolean enabled) {
		if(enabled) {
			enableAPIfilter();
		} else {
			disableAPIfilter();
		}
		applyState();
	}

	/**
	 * Until this is called, flag changes exist only in currentFilterState.
	 */
	@Override
	public void saveFilter() {
		//overwrites the stored filter with the current state
		prefs.setFilter(currentFilterState);
	}

	@Override
	public void onActiveCarEnabled(boolean isEnabled) {
		// Returns while a call is already in progress; the flag is cleared only after applyState,
		// so view updates made during this call cannot re-enter it.
		if (mIsCurrentlyApplying) {
			return;
		}
		mIsCurrentlyApplying = true;
		if (isEnabled) {
			//check exactly the connectors of the active car
			enableActiveCarFilterState();
			disableCustomConnectorFilterState();
			mView.setCheckedConnectors(dao.getActiveCar().getConnectorTypes());
			prefs.setConnectorFavorites(dao.getActiveCar().getConnectorTypes());
			mView.notifyConnectorListChange();
		}
		else {
			disableActiveCarFilterState();
			// With favorites on, the connector selection is left unchanged and only the active car
			// bit is cleared.
			if (!isFavoriteFilterEnabled()) {
				checkAllConnectors();
				//with all connectors checked, the custom connector filter applies
				enableCustomConnectorFilterState();
			}
		}
		applyState();
		mIsCurrentlyApplying = false;
	}

	private void checkAllConnectors() {
		// Maps every known connector type to its ID and collects them synchronously into one list.
		final List<Integer> allConnectors = Observable.from(dao.getConnectorTypes())
				.map(Resource::getId)
				.toList()
				.toBlocking()
				.single();
		prefs.setConnectorFavorites(allConnectors);
		mView.setCheckedConnectors(allConnectors);
		mView.notifyConnectorListChange();
	}

	private void applyState() {
		Timber.i("apply state activeCarEnabled = %b, favoriteEnabled = %b usableViaApi = %b",
				isActiveCarStateEnabled(),
				isFavoriteFilterEnabled(),
				isUsableViaApiStateEnabled());
		mView.setActiveCarToggleChecked(isActiveCarStateEnabled());
		mView.setFavoriteButtonChecked(isFavoriteFilterEnabled());
		mView.setConnectorsListEnabled(!isFavoriteFilterEnabled());
		mView.setUsableViaApiToggleChecked(isUsableViaApiStateEnabled());

		// When exactly one connector is checked and the favorites bit is clear, its ID goes to
		// enableAllConnectorsExcept; with favorites on this step is skipped.
		List<Integer> checkedConnectors = mView.getCheckedConnectors();
		if (checkedConnectors.size() == 1 && !isFavoriteFilterEnabled()) {
			mView.enableAllConnectorsExcept(checkedConnectors.get(0));
		}
	}

	private boolean isUsableViaApiStateEnabled() {
		return (currentFilterState & USABLE_VIA_API_FILTER) != 0;
	}

	private boolean isFavoriteFilterEnabled() {
		return (currentFilterState & FAVORITES_FILTER) != 0;
	}

	private boolean isActiveCarStateEnabled() {
		return isActiveCarStateEnabled(currentFilterState);
	}

	/**
	 * Each helper sets one bit with OR or clears it with AND NOT, leaving the others; e.g. state 6
	 * (active car and custom) after disableCustomConnectorFilterState is 6 & ~4 = 2.
	 */
	private void disableAPIfilter() {
		currentFilterState = currentFilterState & (~USABLE_VIA_API_FILTER);
	}

	private void enableAPIfilter() {
		currentFilterState = currentFilterState | USABLE_VIA_API_FILTER;
	}

	private void enableActiveCarFilterState() {
		currentFilterState = currentFilterState | ACTIVE_CAR_FILTER;
	}

	private void disableActiveCarFilterState() {
		currentFilterState = currentFilterState & (~ACTIVE_CAR_FILTER);
	}

	private void enableCustomConnectorFilterState() {
		currentFilterState = currentFilterState | CUSTOM_CONNECTOR_FILTER;
	}

	private void disableCustomConnectorFilterState() {
		currentFilterState = currentFilterState & (~CUSTOM_CONNECTOR_FILTER);
	}

	private void enableFavoriteFilter() {
		currentFilterState = currentFilterState | FAVORITES_FILTER;
	}

	private void disableFavoriteFilter() {
		currentFilterState = currentFilterState & (~FAVORITES_FILTER);
	}

	/**
	 * Tests the active car bit of any given state value; the instance overload passes
	 * currentFilterState.
	 */
	private static boolean isActiveCarStateEnabled(int filterState) {
		return (filterState & ACTIVE_CAR_FILTER) != 0;
	}
}
