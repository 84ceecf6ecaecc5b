/*
 * Defines the default hooks the activity calls on its fragments: no-op data updates and back
 * presses that are never consumed. It also gives access to the app and its hosting BaseActivity.
 */
package com.tortedor.emobility.app;

import android.support.v4.app.Fragment;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

	public App getApp() {
        return App.get();
    }

	public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is not a BaseActivity, and returns null while
        // detached.
        return (BaseActivity) getActivity();
    }

	public void onDataUpdated() {
	    Timber.v("onDataUpdated!");
    }

	public boolean goBackIfPossible() {
	    return false;
    }

    public void notifyColorChanged() {
        //NOP
    }
}
