/*
 * Shows web content in a single screen: callers chain Builder methods to pack a URL or an HTML
 * string plus display options into intent extras, and onCreate reads those extras back to set up
 * the action bar and create one A3WebFragment under a fixed tag. When the intent carries a data
 * string, the fragment is built in data mode and the intent's URL is ignored; otherwise the
 * intent's data URI is loaded. The activity is also the fragment's listener: a failed load calls
 * showReloadMenuItem, which reveals the hidden reload item, and selecting that item asks the
 * fragment to load again. When enabled, back presses are first offered to the fragment's web
 * history.
 */
package at.norvatix.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import at.norvatix.fragments.A3WebFragment;

import com.tortedor.emobility.R;

/**
 * <p/>
 * A activity that hosts a A3WebFragment with the specified url.
 */
public class A3WebActivity extends AppCompatActivity implements A3WebFragment.A3WebInteractionListener {

    /**
     * Keys for the extras that Builder writes and that onCreate and onCreateOptionsMenu read, so
     * each key must match between writer and reader. Title and subtitle each have separate keys
     * for a resource id and for a literal string.
     */
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_SUBTITLE = "extra_subtitle";
    private static final String EXTRA_TITLE_STRING = "extra_title_string";
    private static final String EXTRA_SUBTITLE_STRING = "extra_subtitle_string";
    private static final String EXTRA_HOME_AS_UP = "extra_home_as_up";
    private static final String EXTRA_SHOW_PROGRESS = "extra_show_progress";
    private static final String EXTRA_SHOW_RELOAD_ON_ERROR = "extra_show_reload_on_error";
    private static final String EXTRA_RELOAD_LABEL_RES_ID = "extra_reload_label_res_id";
    private static final String EXTRA_RELOAD_ICON_RES_ID = "extra_reload_icon_res_id";
    private static final String EXTRA_ACCESS_TOKEN = "extra_access_token";
    private static final String EXTRA_DATA_STRING = "extra_data_string";
    private static final String EXTRA_DATA_MIME_TYPE = "extra_data_mime_type";
    private static final String EXTRA_DATA_ENCODING = "extra_data_encoding";
    private static final String EXTRA_ENABLE_JAVASCRIPT = "extra_enable_javascript";
    private static final String EXTRA_GO_BACK = "extra_go_back";
    private static final String EXTRA_OPEN_LINKS_EXTERNALLY = "extra_open_links_externally";
    private static final String EXTRA_WITH_BASE_URL_ASSET = "extra_with_base_url_asset";

    /**
     * Tag under which the fragment is added, so that onBackPressed can find it again, including
     * after recreation when the fragment manager has restored the fragment.
     */
    private static final String TAG_FRAGMENT = "tag_fragment";

    /**
     * Assigned only when onCreate builds a new fragment, and used to forward reload requests to
     * it.
     */
    private A3WebFragment mFragment;
    /**
     * Read from the intent on every onCreate, so the setting holds after recreation too.
     */
    private boolean mShouldGoBack;
    /**
     * Stays null unless a reload label was configured, which turns showReloadMenuItem and the
     * reload branch of onOptionsItemSelected into no-ops.
     */
    private MenuItem mReload;

    /**
     * Helper to create intents to start this activity.
     */
    public static class Builder {

        /**
         * Every setter writes into this one intent, and build returns the same instance, so calls
         * made after build still change it.
         */
        private Intent mIntent;

        public Builder(Context context) {
            this(context, A3WebActivity.class);
        }

        /**
         * This constructor can be used in combination with classes extending this A3WebActivity.
         */
        public Builder(Context context, Class activity) {
            mIntent = new Intent(context, activity);
        }

        /**
         * Sets the url to open.
         *
         * @param url         the url to open
         * @param accessToken an access token sent as Authorization header when loading
         * @return the A3WebActivity.Builder
         */
        public Builder with(String url, String accessToken) {
            // The parsed Uri is stored as the intent data, and onCreate turns it back into a
            // string for the fragment.
            return with(Uri.parse(url), accessToken);
        }

        /**
         * Sets the html data string to load.<br/>
         * Defaults for mimeType and encoding are used.
         *
         * @param dataString the html data string to load
         * @return the A3WebActivity.Builder
         */
        public Builder withData(String dataString) {
            // Only the string is stored here, and the fragment factory fills in its default mime
            // type and encoding for the absent extras. A data string takes precedence over any URL
            // set with with().
            mIntent.putExtra(EXTRA_DATA_STRING, dataString);
            return this;
        }

        /**
         * Sets the html data string to load.
         *
         * @param dataString the data string
         * @param mimeType   the mimetype
         * @param encoding   the encoding
         * @return the A3WebActivity.Builder
         */
        public Builder withData(String dataString, String mimeType, String encoding) {
            // Null mime type or encoding are also replaced by the fragment defaults. For example,
            // withData(html, null, null) loads as text/html in utf-8.
            mIntent.putExtra(EXTRA_DATA_STRING, dataString);
            mIntent.putExtra(EXTRA_DATA_MIME_TYPE, mimeType);
            mIntent.putExtra(EXTRA_DATA_ENCODING, encoding);
            return this;
        }

        /**
         * Sets the url to open.
         *
         * @param pageUri     the url to open
         * @param accessToken an access token sent as Authorization header when loading
         * @return the A3WebActivity.Builder
         */
        public Builder with(Uri pageUri, String accessToken) {
            mIntent.setData(pageUri);
            // A null token adds no extra, so no Authorization header is sent when the page loads.
            if (accessToken != null) {
                mIntent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
            }
            return this;
        }

        /**
         * Sets the title with a string resource id.
         *
         * @param title the string resource id
         * @return the A3WebActivity.Builder
         */
        public Builder setTitle(int title) {
            // getTitleString checks for an id greater than zero first, so a resource id wins over
            // a string title when both are set.
            mIntent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        /**
         * Sets the title with a sting.
         *
         * @param title the title string
         * @return the A3WebActivity.Builder
         */
        public Builder setTitle(String title) {
            mIntent.putExtra(EXTRA_TITLE_STRING, title);
            return this;
        }

        /**
         * Sets the subtitle with a string resource id.
         *
         * @param subtitle the string resource id
         * @return the A3WebActivity.Builder
         */
        public Builder setSubtitle(int subtitle) {
            // As with the title, a positive resource id takes precedence over a subtitle string.
            mIntent.putExtra(EXTRA_SUBTITLE, subtitle);
            return this;
        }

        /**
         * Sets the subtitle with a string.
         *
         * @param subtitle the subtitle string
         * @return the A3WebActivity.Builder
         */
        public Builder setSubtitle(String subtitle) {
            mIntent.putExtra(EXTRA_SUBTITLE_STRING, subtitle);
            return this;
        }

        /**
         * Set if the activity should show a progress-bar when loading the url.<br/>
         * Default is true.
         *
         * @param showProgress if set to true a progress-bar will be shown
         * @return the A3WebActivity.Builder
         */
        public Builder showProgress(boolean showProgress) {
            // When false, the fragment makes the web view visible at once instead of waiting for
            // the page to finish.
            mIntent.putExtra(EXTRA_SHOW_PROGRESS, showProgress);
            return this;
        }


        /**
         * Set a label and icon resource for a menu item that will be shown when loading the url fails.
         *
         * @param reloadLabelResId the label resource id
         * @param reloadIconResId  (optional) the icon resource id pass 0 if no icon is needed
         * @return the A3WebActivity.Builder
         */
        public Builder showReloadOnError(int reloadLabelResId, int reloadIconResId) {
            // The label id must be greater than zero, or onCreateOptionsMenu adds no item; an icon
            // id of 0 just skips the icon. The flag only reaches the fragment in URL mode, because
            // the data-string factory takes no reload argument.
            mIntent.putExtra(EXTRA_SHOW_RELOAD_ON_ERROR, true);
            mIntent.putExtra(EXTRA_RELOAD_LABEL_RES_ID, reloadLabelResId);
            mIntent.putExtra(EXTRA_RELOAD_ICON_RES_ID, reloadIconResId);
            return this;
        }

        /**
         * Enable the home button as up to navigate back to the previous activity.
         *
         * @return the A3WebActivity.Builder
         */
        public Builder enableHomeAsUp() {
            mIntent.putExtra(EXTRA_HOME_AS_UP, true);
            return this;
        }

        /**
         * Enables JavaScript in the WebView.<br/>
         * Default = disabled.
         *
         * @return the A3WebActivity.Builder
         */
        public Builder enableJavascript() {
            mIntent.putExtra(EXTRA_ENABLE_JAVASCRIPT, true);
            return this;
        }


        /**
         * Enables back navigation with the back key if the web view has a history entry.
         * Otherwise back press is delegated to the super implementation
         *
         * @return the A3WebActivity.Builder
         */
        public Builder enableGoBack() {
            // Read into mShouldGoBack in onCreate.
            mIntent.putExtra(EXTRA_GO_BACK, true);
            return this;
        }

        /**
         * Enable opening the http(s) links in the browser (default app)
         *
         * <p>If it is not activated, the processing of the http(s) links
         * is left over to the webview itself.<br /><br />
         * <b>Caution!</b><br />
         * Navigating does not work between <code>http(s)</code> urls
         * within one webview once this option is set to <code>true</code>.
         * </p>
         *
         * @return the A3WebActivity.Builder
         */
        public Builder openHttpInBrowser() {
            // Passed to the fragment in both URL and data mode.
            mIntent.putExtra(EXTRA_OPEN_LINKS_EXTERNALLY, true);
            return this;
        }

        /**
         * Enables to load data where relative data (e.g. within the html page) can be found in the asset folder
         *
         * @return the A3WebActivity.Builder
         */
        public Builder enableBaseUrlAsset() {
            // Used only in data mode, where relative references in the HTML then resolve against
            // the fragment's asset path.
            mIntent.putExtra(EXTRA_WITH_BASE_URL_ASSET, true);
            return this;
        }

        /**
         * Builds the intent.
         *
         * @return the intent
         */
        public Intent build() {
            // Returns the shared intent itself, not a copy.
            return mIntent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Title, subtitle and the up button are applied only when the theme provides a support
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            // Null means neither extra was set, so the default title is left in place.
            String title = getTitleString(EXTRA_TITLE, EXTRA_TITLE_STRING);
            if (title != null) actionBar.setTitle(title);

            String subtitle = getTitleString(EXTRA_SUBTITLE, EXTRA_SUBTITLE_STRING);
            if (subtitle != null) actionBar.setSubtitle(subtitle);

            if (getIntent().getBooleanExtra(EXTRA_HOME_AS_UP, false)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        mShouldGoBack = getIntent().getBooleanExtra(EXTRA_GO_BACK, false);

        // The fragment is created only on a first launch. After recreation, the fragment manager
        // restores the existing fragment with its arguments, so it is not built again but looked
        // up, so that the reload item reaches it.
        if (savedInstanceState == null) {

            // A data string selects data mode. Mime type and encoding may be null here, because
            // the factory replaces them with defaults.
            if (getIntent().getStringExtra(EXTRA_DATA_STRING) != null) {

                mFragment = A3WebFragment.newInstance(
                        getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true),
                        getIntent().getBooleanExtra(EXTRA_ENABLE_JAVASCRIPT, false),
                        getIntent().getStringExtra(EXTRA_DATA_STRING),
                        getIntent().getStringExtra(EXTRA_DATA_MIME_TYPE),
                        getIntent().getStringExtra(EXTRA_DATA_ENCODING),
                        getIntent().getBooleanExtra(EXTRA_WITH_BASE_URL_ASSET, false),
                        getIntent().getBooleanExtra(EXTRA_OPEN_LINKS_EXTERNALLY, false));

            } else {

                // getData() must be non-null on this path, so the intent needs a URL from
                // Builder.with whenever no data string was given. Show progress defaults to true
                // and every other flag defaults to false.
                mFragment = A3WebFragment.newInstance(
                        getIntent().getData().toString(),
                        getIntent().getStringExtra(EXTRA_ACCESS_TOKEN),
                        getIntent().getBooleanExtra(EXTRA_SHOW_PROGRESS, true),
                        getIntent().getBooleanExtra(EXTRA_SHOW_RELOAD_ON_ERROR, false),
                        getIntent().getBooleanExtra(EXTRA_ENABLE_JAVASCRIPT, false),
                        getIntent().getBooleanExtra(EXTRA_OPEN_LINKS_EXTERNALLY, false));

            }

            // Adds the fragment to the window's root content container under TAG_FRAGMENT.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, mFragment, TAG_FRAGMENT).commit();
        } else {
            mFragment = (A3WebFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is created hidden and is only shown after the fragment reports a load error.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_RELOAD_ON_ERROR, false)) {

            int labelResId = getIntent().getIntExtra(EXTRA_RELOAD_LABEL_RES_ID, 0);
            int iconResId = getIntent().getIntExtra(EXTRA_RELOAD_ICON_RES_ID, 0);

            // A label id of 0 is the default for a missing extra, so in that case no item is
            // added.
            if (labelResId > 0) {
                // Item id 0 is the value that onOptionsItemSelected compares against.
                mReload = menu.add(Menu.NONE, 0, Menu.NONE, labelResId);
                mReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (iconResId > 0) mReload.setIcon(iconResId);
                mReload.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button finishes the activity rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (mReload != null && mReload.getItemId() == item.getItemId()) {
            // Reloading runs the fragment's loadContent, which loads the same URL or data again.
            // The item stays visible afterwards.
            if (mFragment != null) {
                mFragment.loadContent();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a title from a pair of extras. A positive resource id is looked up with getString;
     * otherwise the literal string is returned, or null when neither is set. For example, with an
     * id of 0 and the string "Help", it returns "Help".
     */
    public String getTitleString(String titleIdExtra, String titleStringExtra) {
        int titleId = getIntent().getIntExtra(titleIdExtra, 0);
        if (titleId > 0) {
            return getString(titleId);
        } else if (getIntent().getStringExtra(titleStringExtra) != null) {
            return getIntent().getStringExtra(titleStringExtra);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // With go-back enabled, the back key first steps back in the web view's history. The
        // activity handles back normally only when the history has no earlier entry.
        if (mShouldGoBack) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            if (fragment != null && fragment instanceof A3WebFragment) {
                if (((A3WebFragment) fragment).goBackSuccessful()) return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void showReloadMenuItem() {
        if (mReload != null) {
            mReload.setVisible(true);
        }
    }
}
