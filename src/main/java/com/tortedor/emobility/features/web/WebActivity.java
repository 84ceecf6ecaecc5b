/*
 * Displays web content in a WebFragment configured entirely by intent extras, which the nested
 * Builder writes and onCreate reads back. onCreate sets the action bar title, subtitle and up
 * arrow from those extras. On first creation it then picks a WebFragment factory depending on
 * whether a data string and a MIME type were supplied. The fragment is added under a fixed tag, so
 * onBackPressed can find it again. When going back is enabled, the fragment can then consume the
 * back press before the activity finishes with the BACK_PRESSED result.
 */
package com.tortedor.emobility.features.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;

import timber.log.Timber;

/**
 * Activity which can be used to display web content.
 * <p>
 * To facilitate the Intent creation you can use the {@link WebActivity.Builder} helper class.
 */
public class WebActivity extends BaseActivity {

    /**
     * Points at the live activity from onCreate until onDestroy clears it, and is null otherwise.
     */
    public static WebActivity instance;

    /**
     * The title and subtitle each have two keys, one for a string resource id and one for a
     * literal string; getTitleString prefers the resource.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_TITLE_STRING = "extra_title_string";
    private static final String EXTRA_SUBTITLE = "extra_subtitle";
    private static final String EXTRA_SUBTITLE_STRING = "extra_subtitle_string";
    private static final String EXTRA_SHOW_PROGRESS = "extra_show_progress";
    private static final String EXTRA_ENABLE_JAVASCRIPT = "extra_enable_javascript";
    private static final String EXTRA_HOME_AS_UP = "extra_home_as_up";
    private static final String EXTRA_GO_BACK = "extra_go_back";
    /**
     * The presence of this extra selects the data-string factories in onCreate; the MIME type and
     * encoding are only read when it is set.
     */
    private static final String EXTRA_DATA_STRING = "extra_data_string";
    private static final String EXTRA_OPEN_EXTERNALLY = "extra_open_externally";
    private static final String EXTRA_DATA_MIME_TYPE = "extra_data_mime_type";
    private static final String EXTRA_DATA_ENCODING = "extra_data_encoding";
    private static final String EXTRA_WITH_BASE_URL_ASSET = "extra_with_base_url_asset";

    /**
     * Used both when adding the fragment and when looking it up in onBackPressed, so the two must
     * match.
     */
    private static final String TAG_FRAGMENT = "tag_fragment";

    /**
     * Return this code when the user has clicked back and the Activity has finished.
     */
    public static final int BACK_PRESSED = 207;

    /**
     * Copied from EXTRA_GO_BACK in every onCreate, including after recreation, so back handling
     * keeps working after a configuration change.
     */
    private boolean shouldGoBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_web);

        Timber.i("onCreate");

        // check if title, subtitle and home as up were set (CF Builder)
        ActionBar actionBar = getSupportActionBar();
        // Without an action bar, the title, subtitle and up arrow extras are ignored.
        if (actionBar != null) {

            // title
            String titleString = getTitleString(EXTRA_TITLE, EXTRA_TITLE_STRING);
            if (titleString != null) {
                actionBar.setTitle(titleString);
            }

            // subtitle
            String subtitleString = getTitleString(EXTRA_SUBTITLE, EXTRA_SUBTITLE_STRING);
            if (subtitleString != null) {
                actionBar.setSubtitle(subtitleString);
            }

            // home as up
            if (getIntent().getBooleanExtra(EXTRA_HOME_AS_UP, false)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        shouldGoBack = getIntent().getBooleanExtra(EXTRA_GO_BACK, false);

        // Only on first creation; after recreation the fragment manager restores the tagged
        // fragment, and creating another would replace it.
        if (savedInstanceState == null) {

            Fragment fragment;

            if (getIntent().getStringExtra(EXTRA_DATA_STRING) != null) {

                // A MIME type selects the overload that also takes the encoding, so
                // EXTRA_DATA_ENCODING is only read here; withData(String) sets no MIME type and
                // takes the other branch.
                if (getIntent().getStringExtra(EXTRA_DATA_MIME_TYPE) != null) {

                    // Progress defaults to shown and JavaScript to off when those extras are
                    // missing; the asset base URL and external opening default to off.
                    fragment = WebFragment.newInstance(
                            getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true),
                            getIntent().getBooleanExtra(EXTRA_ENABLE_JAVASCRIPT, false),
                            getIntent().getStringExtra(EXTRA_DATA_STRING),
                            getIntent().getStringExtra(EXTRA_DATA_MIME_TYPE),
                            getIntent().getStringExtra(EXTRA_DATA_ENCODING),
                            (getIntent().getBooleanExtra(EXTRA_WITH_BASE_URL_ASSET, false)),
                            (getIntent().getBooleanExtra(EXTRA_OPEN_EXTERNALLY, false)));
                } else {
                    fragment = WebFragment.newInstance(getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true),
                            getIntent().getBooleanExtra(EXTRA_ENABLE_JAVASCRIPT, false),
                            getIntent().getStringExtra(EXTRA_DATA_STRING),
                            (getIntent().getBooleanExtra(EXTRA_WITH_BASE_URL_ASSET, false)),
                            (getIntent().getBooleanExtra(EXTRA_OPEN_EXTERNALLY, false)));
                }

            } else {
                // a URI is required when no data string was supplied
                String url = getIntent().getData().toString();
                fragment = WebFragment.newInstance(url,
                        getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true),
                        getIntent().getBooleanExtra(EXTRA_ENABLE_JAVASCRIPT, false),
                        getIntent().getBooleanExtra(EXTRA_OPEN_EXTERNALLY, false));
            }



            // Placed into android.R.id.content under TAG_FRAGMENT so that onBackPressed can find
            // it by tag.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, TAG_FRAGMENT).commit();

        }
    }

    @Override
    protected void onDestroy() {
        // Releases the static reference before the activity is torn down.
        instance = null;
        super.onDestroy();
    }

    /**
     * Resolves a title-like extra. A positive resource id under titleIdExtra wins and is looked up
     * with getString; otherwise the literal string under titleStringExtra is returned, or null
     * when neither is set. For example, if both a resource id and the string "Help" were put, the
     * resource text is used; with only "Help", "Help" is returned. An id of 0 counts as unset
     * because 0 is the default read back.
     */
    public String getTitleString(String titleIdExtra, String titleStringExtra) {
        int titleInt = getIntent().getIntExtra(titleIdExtra, 0);
        if (titleInt > 0) {
            return getString(titleInt);
        }

        if (getIntent().getStringExtra(titleStringExtra) != null) {
            return getIntent().getStringExtra(titleStringExtra);
        }

        return null;
    }

    @Override
    public void onBackPressed() {

        // Without go-back enabled, every back press finishes the activity directly.
        if (shouldGoBack) {

            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);

            // When the fragment reports true, the press is consumed and the activity stays open;
            // otherwise control falls through to finishing.
            if (fragment != null && fragment instanceof WebFragment) {
                boolean goBackSuccessful = ((WebFragment) fragment).goBackSuccessful();

                if (goBackSuccessful) {
                    return;
                }
            }
        }

        // Every exit through back, including the fall-through after the fragment declines, reports
        // BACK_PRESSED to a caller that started this activity for a result.
        setResult(BACK_PRESSED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without setting a result, unlike back, and the item is still
        // passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a WebFragment for the given url.
     *
     * @param url            = the url
     * @param showProgress   = if a progress bar should be displayed
     * @param enableFeatures = if javascript should be enabled
     * @return a WebFragment
     */
    public Fragment getFragment(String url, boolean showProgress, boolean enableFeatures) {
        return WebFragment.newInstance(url, showProgress, enableFeatures);
    }

    /**
     * Creates a WebFragment for the given data.
     *
     * @param showProgress   = if a progress bar should be displayed
     * @param enableFeatures = if javascript should be enabled
     * @param data           = the data to be loaded
     * @return a WebFragment
     */
    public Fragment getFragment(boolean showProgress, boolean enableFeatures, String data) {
        return WebFragment.newInstance(showProgress, enableFeatures, data);
    }

    /**
     * Same as the data overload, plus the flag that opens http content externally.
     */
    public Fragment getFragment(boolean showProgress, boolean enableJavascript, String data, boolean openExternally) {
        return WebFragment.newInstance(showProgress, enableJavascript, data, openExternally);
    }

    /**
     * Creates a WebFragment for the given data.
     *
     * @param data             = the data to be loaded
     * @param mime_type        = the mime type of the data
     * @param encoding         = the encoding of the data
     * @param showProgress     = if a progress bar should be displayed
     * @param enableJavaScript = if javascript should be enabled
     * @return a WebFragment
     */
    public Fragment getFragment(boolean showProgress, boolean enableJavaScript, String data, String mime_type, String encoding) {
        return WebFragment.newInstance(showProgress, enableJavaScript, data, mime_type, encoding);
    }

    /**
     * Creates a WebFragment for the given data.
     *
     * @param data             = the data to be loaded
     * @param mime_type        = the mime type of the data
     * @param encoding         = the encoding of the data
     * @param showProgress     = if a progress bar should be displayed
     * @param enableJavaScript = if javascript should be enabled
     * @param baseUrlWithAsset = if the data string uses assets, e.g. <img src="YourImage.png"/>
     * @return a WebFragment
     */
    public Fragment getFragment(boolean showProgress, boolean enableJavaScript, String data, String mime_type, String encoding, boolean baseUrlWithAsset) {
        return WebFragment.newInstance(showProgress, enableJavaScript, data, mime_type, encoding, baseUrlWithAsset);
    }


    /**
     * Helper class to build the correct {@link Intent} to start the {@link WebActivity}.
     */
    public static class Builder {

        /**
         * Accumulates every setting as an extra or as the data URI on one intent; build returns
         * that same instance, so calls made after build still change it.
         */
        private Intent mIntent;

        public Builder(Context context) {
            this(context, WebActivity.class);
        }

        /**
         * Lets another activity class, such as a subclass, receive the same extras.
         */
        public Builder(Context context, Class webActivityClass) {
            mIntent = new Intent(context, webActivityClass);
        }

        /**
         * Parses the string into a Uri and stores it as the intent's data, not as an extra.
         */
        public Builder with(String url) {
            return with(Uri.parse(url));
        }
        public Builder withData(String htmlData) {
            mIntent.putExtra(EXTRA_DATA_STRING, htmlData);
            return this;
        }
        /**
         * Setting the MIME type along with the data makes onCreate choose the fragment factory
         * that also passes the encoding.
         */
        public Builder withData(String htmlData, String mime_type, String encoding) {
            mIntent.putExtra(EXTRA_DATA_STRING, htmlData);
            mIntent.putExtra(EXTRA_DATA_MIME_TYPE, mime_type);
            mIntent.putExtra(EXTRA_DATA_ENCODING, encoding);
            return this;
        }

        public Builder with(Uri uri) {
            mIntent.setData(uri);
            return this;
        }

        /**
         * The resource id goes under a different key than the string title, and if both are set
         * the resource wins in getTitleString. Passing 0 behaves as no title.
         */
        public Builder setTitle(@StringRes int titleRes) {
            mIntent.putExtra(EXTRA_TITLE, titleRes);
            return this;
        }

        public Builder setTitle(String title) {
            mIntent.putExtra(EXTRA_TITLE_STRING, title);
            return this;
        }

        /**
         * Same precedence as setTitle: a positive resource id beats a subtitle string.
         */
        public Builder setSubtitle(@StringRes int subtitleRes) {
            mIntent.putExtra(EXTRA_SUBTITLE, subtitleRes);
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            mIntent.putExtra(EXTRA_SUBTITLE_STRING, subtitle);
            return this;
        }

        /**
         * Only needed to hide progress, since onCreate defaults it to shown.
         */
        public Builder showProgress(boolean show) {
            mIntent.putExtra(EXTRA_SHOW_PROGRESS, show);
            return this;
        }

        public Builder enableHomeAsUp() {
            mIntent.putExtra(EXTRA_HOME_AS_UP, true);
            return this;
        }

        public Builder enableJavascript() {
            mIntent.putExtra(EXTRA_ENABLE_JAVASCRIPT, true);
            return this;
        }

        /**
         * Lets back presses go to the WebFragment first; see onBackPressed.
         */
        public Builder enableGoBack() {
            mIntent.putExtra(EXTRA_GO_BACK, true);
            return this;
        }

        /**
         * Opens http content in the external browser.
         */
        public Builder openHttpInBrowser() {
            mIntent.putExtra(EXTRA_OPEN_EXTERNALLY, true);
            return this;
        }

        /**
         * Renamed to {@link Builder#openHttpInBrowser()}.
         */
        @Deprecated
        public Builder openExternally() {
            return openHttpInBrowser();
        }

        /**
         * Enables loading assets referenced by the data string.
         */
        public Builder enableBaseUrlAsset() {
            mIntent.putExtra(EXTRA_WITH_BASE_URL_ASSET, true);
            return this;
        }

        /**
         * Returns the builder's own intent, not a copy.
         */
        public Intent build() {
            return mIntent;
        }
    }
}
