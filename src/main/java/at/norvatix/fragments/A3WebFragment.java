/*
 * Displays either a remote URL or an in-memory HTML string in a WebView, keeping all configuration
 * in the fragment's arguments bundle so it survives recreation. The static factories fill that
 * bundle, and onViewCreated configures the view and its client before calling loadContent, which
 * picks URL or data mode by which argument key is present. The WebViewClient hides the progress
 * view when a page finishes, reports load errors to the host through A3WebInteractionListener, and
 * sends PDF, tel and mailto links, and optionally http(s) links, to other apps. The host may call
 * loadContent again to reload, and goBackSuccessful to walk back through the history.
 */
package at.norvatix.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.norvatix.a3utilities.A3Intent;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.model.branding.BrandingBackend;

import java.util.HashMap;

/**
 * A fragment to display web content using a WebView.
 */
public class A3WebFragment extends Fragment {

    /**
     * Argument keys. The factories never write both ARG_URL and ARG_DATA_STRING, and which one is
     * present decides the mode in loadContent.
     */
    private static final String ARG_URL = "arg_url";
    private static final String ARG_ACCESS_TOKEN = "arg_access_token";
    private static final String ARG_SHOW_PROGRESS = "arg_show_progress";
    private static final String ARG_SHOW_RELOAD_ON_ERROR = "arg_show_reload_on_error";
    private static final String ARG_ENABLE_JAVASCRIPT = "arg_enable_javascript";
    private static final String ARG_DATA_STRING = "arg_data_string";
    private static final String ARG_DATA_MIME_TYPE = "arg_data_mime_type";
    private static final String ARG_DATA_ENCODING = "arg_data_encoding";
    private static final String ARG_OPEN_LINKS_EXTERNALLY = "arg_open_links_externally";
    private static final String ARG_WITH_BASE_URL_ASSET = "arg_with_base_url_asset";

    /**
     * Used whenever a data-string caller passes null for the mime type or the encoding.
     */
    public static final String DEFAULT_MIME_TYPE = "text/html; charset=utf-8";
    public static final String DEFAULT_ENCODING = "utf-8";
    /**
     * Base URL for loadDataWithBaseURL, so that relative paths inside the HTML resolve to files in
     * the app's assets.
     */
    public static final String PATH_TO_ASSETS = "file:///android_asset/";

    /**
     * Both views are looked up in onViewCreated and are null before that, so loadContent and
     * goBackSuccessful must not run earlier.
     */
    private WebView mWebView;
    private View mProgress;
    /**
     * Holds the host when it implements the listener, and is cleared on detach so that error
     * callbacks arriving after detach are ignored.
     */
    private A3WebInteractionListener mListener;

    /**
     * Creates a new A3WebFragment.
     *
     * @param url            the url to open
     * @param accessToken    an access token sent as Authorization header when loading
     * @param showProgress   if set to true a progress-bar will be shown
     * @param enableJS       if set to true JavaScript will be enabled
     * @return the fragment
     */
    public static A3WebFragment newInstance(String url, String accessToken, boolean showProgress, boolean enableJS) {
        // Delegates with reload-on-error and external links both turned off.
        return newInstance(url, accessToken, showProgress, false, enableJS, false);
    }

    /**
     * Creates a new A3WebFragment.
     *
     * @param url            the url to open
     * @param accessToken    an access token sent as Authorization header when loading
     * @param showProgress   if set to true a progress-bar will be shown
     * @param reloadOnError  if set to true the activity will be notified to show a reload
     *                       menu item if the request failed. Implement A3WebInteractionListener to handle this.
     * @param enableJS       if set to true JavaScript will be enabled
     * @param externalLinks  if set to true http and https links are opened in a browser
     * @return the fragment
     */
    public static A3WebFragment newInstance(String url, String accessToken, boolean showProgress, boolean reloadOnError, boolean enableJS, boolean externalLinks) {
        A3WebFragment fragment = new A3WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        // A null token is left out of the bundle, so loadContent sends no Authorization header.
        if (accessToken != null) {
            args.putString(ARG_ACCESS_TOKEN, accessToken);
        }
        args.putBoolean(ARG_SHOW_PROGRESS, showProgress);
        args.putBoolean(ARG_SHOW_RELOAD_ON_ERROR, reloadOnError);
        args.putBoolean(ARG_ENABLE_JAVASCRIPT, enableJS);
        args.putBoolean(ARG_OPEN_LINKS_EXTERNALLY, externalLinks);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new A3WebFragment for the specified html data string.
     * The fragment uses the default mime-type and encoding.
     *
     * @param showProgress if set to true a progress-bar will be shown
     * @param enableJS     if set to true JavaScript will be enabled
     * @param dataString   the data string
     * @return the fragment
     */
    public static A3WebFragment newInstance(boolean showProgress, boolean enableJS, String dataString) {
        // Uses the default mime type and encoding, with relative asset loading and external links
        // turned off.
        return newInstance(showProgress, enableJS, dataString, DEFAULT_MIME_TYPE, DEFAULT_ENCODING, false, false);
    }

    /**
     * Creates a new A3WebFragment for the specified html data string.
     *
     * @param showProgress          if set to true a progress-bar will be shown
     * @param enableJS              if set to true JavaScript will be enabled
     * @param dataString            the data string
     * @param mimeType              the mimetype
     * @param encoding              the encoding
     * @param dataAssetsRelative    set to true if resources are relative to android_asset/* otherwise set to false
     * @param externalLinks         if set to true http and https links are opened in a browser
     * @return the fragment
     */
    public static A3WebFragment newInstance(boolean showProgress, boolean enableJS, String dataString, String mimeType, String encoding, boolean dataAssetsRelative, boolean externalLinks) {
        A3WebFragment fragment = new A3WebFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_PROGRESS, showProgress);
        args.putBoolean(ARG_ENABLE_JAVASCRIPT, enableJS);
        args.putString(ARG_DATA_STRING, dataString);
        // Nulls are replaced here so that loadContent can pass the stored values straight to the
        // WebView.
        args.putString(ARG_DATA_MIME_TYPE, mimeType == null ? DEFAULT_MIME_TYPE : mimeType);
        args.putString(ARG_DATA_ENCODING, encoding == null ? DEFAULT_ENCODING : encoding);
        args.putBoolean(ARG_WITH_BASE_URL_ASSET, dataAssetsRelative);
        args.putBoolean(ARG_OPEN_LINKS_EXTERNALLY, externalLinks);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a WebView with id android.R.id.content and a view with id
        // android.R.id.progress, because onViewCreated looks them up by those ids.
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener is rejected only when reload-on-error was
        // requested. Otherwise, load errors are simply not reported.
        if (context instanceof A3WebInteractionListener) {
            mListener = (A3WebInteractionListener) context;
        } else if (getArguments().getBoolean(ARG_SHOW_RELOAD_ON_ERROR, false)) {
            throw new RuntimeException(context.toString() + " must implement A3WebInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(android.R.id.content);
        mProgress = view.findViewById(android.R.id.progress);
        // Without progress, the web view is shown at once. Otherwise, the switch waits until
        // onPageFinished calls showWebView.
        if (!getArguments().getBoolean(ARG_SHOW_PROGRESS, true)) {
            showWebView();
        }

        WebSettings settings = mWebView.getSettings();
        // JavaScript stays off unless the argument enables it, while DOM storage is always on.
        settings.setJavaScriptEnabled(getArguments().getBoolean(ARG_ENABLE_JAVASCRIPT, false));

        // Enable Local Storage
        settings.setDomStorageEnabled(true);

        // Zoom settings
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        mWebView.setWebChromeClient(new WebChromeClient());

        // Read once here and captured by the client below for every link it handles.
        final boolean externalLinks = getArguments().getBoolean(ARG_OPEN_LINKS_EXTERNALLY, false);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // PDFs are opened in an external viewer, with Google Docs as fallback
                if (url.toLowerCase().contains("pdf")) {
                    // Any URL whose lowercase form contains "pdf" anywhere, not only as an
                    // extension, is handed to a PDF viewer app instead of loading in the WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    try {
                        // If no app handles application/pdf, the catch block loads a viewer page
                        // in this WebView with the URL appended as its encoded url parameter.
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        //Google Docs fallback
                        view.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(url));
                        return true;
                    }
                }

                // http and https links stay in the WebView (the method returns false) unless
                // externalLinks is set. In that case a chooser opens them elsewhere and the
                // WebView does not navigate.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (!externalLinks) return false;

                    Intent intent = newUrlIntent(url);

                    startActivity(Intent.createChooser(intent, ""));
                    return true;

                } else if (url.startsWith("tel:")) {

                    // tel: links open the dialer with the number filled in, without placing the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                    startActivity(Intent.createChooser(intent, ""));
                    return true;

                } else if (url.startsWith("mailto:")) {

                    // The mailto URI is split into recipient, subject, body and cc, which are
                    // passed to A3Intent's email intent factory.
                    MailTo mailTo = MailTo.parse(url);

                    Intent intent = A3Intent.newEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());

                    startActivity(Intent.createChooser(intent, ""));
                    return true;
                }

                // Any other scheme returns false, so the WebView loads it itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This override and the next three only defer to WebViewClient; only the
                // four-argument onReceivedError below reports to the listener.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Asks the host to reveal its reload item. This is a no-op when no listener is
                // attached.
                showReload();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Swaps the progress view for the web view once a page has finished.
                showWebView();
            }
        });

        // The first load happens only after the client is set, so its link handling and callbacks
        // already apply to it.
        loadContent();
    }

    /**
     * Loads the specified content again like url or html string.
     * <p>Can be used to reload after the A3WebInteractionListener was asked
     * to show the reload menu item.</p>
     */
    public void loadContent() {
        // Takes focus so that the page can receive touch and key input.
        this.mWebView.requestFocusFromTouch();
        // URL mode is checked first. The header map is rebuilt on every call, so the token and the
        // branding value are read fresh on each reload.
        if (getArguments().containsKey(ARG_URL)) {
            HashMap<String, String> headers = new HashMap<>();
            if (getArguments().containsKey(ARG_ACCESS_TOKEN)) {
                headers.put("Authorization", getArguments().getString(ARG_ACCESS_TOKEN));
            }
            // Send the branding of the current backend with the request
            headers.put("Branding", getBackend().getBrandingString());
            mWebView.loadUrl(getArguments().getString(ARG_URL), headers);
        } else if (getArguments().containsKey(ARG_DATA_STRING)) {
            // In this case relative references in the HTML resolve under PATH_TO_ASSETS, and the
            // history URL is left null.
            if (getArguments().getBoolean(ARG_WITH_BASE_URL_ASSET, false)) {
                mWebView.loadDataWithBaseURL(
                        PATH_TO_ASSETS,
                        getArguments().getString(ARG_DATA_STRING),
                        getArguments().getString(ARG_DATA_MIME_TYPE),
                        getArguments().getString(ARG_DATA_ENCODING),
                        null);
            } else {
                // No base URL is supplied for relative references; unlike plain loadData, this
                // takes the data as it is, so "%" and "#" in the HTML are kept.
                mWebView.loadDataWithBaseURL(
                        null,
                        getArguments().getString(ARG_DATA_STRING),
                        getArguments().getString(ARG_DATA_MIME_TYPE),
                        getArguments().getString(ARG_DATA_ENCODING),
                        null);
            }
        }
    }

    /**
     * Returns the backend stored in preferences. If none is stored, or it has no base URL, the
     * branding's default backend is taken and saved back, so later calls read it directly.
     */
    private BrandingBackend getBackend() {
        BrandingBackend backend = App.get().getPrefs().getBackend();
        if (backend == null || backend.getBaseUrl() == null) {
            backend = App.get().getBranding().getDefaultBackend();
            App.get().getPrefs().setBackend(backend);
        }
        return backend;
    }

    /**
     * Navigates back in the web view history if possible.
     *
     * @return <code>true</code> if going back in the web view history is succeed.
     */
    public boolean goBackSuccessful() {
        // Returns false when the history has no earlier entry, which leaves the back press to the
        // caller.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void showReload() {
        if (mListener != null) {
            mListener.showReloadMenuItem();
        }
    }

    private void showWebView() {
        // Both views are always switched together, so only one of them is visible afterwards.
        mWebView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Creates an implicit view-intent.
     *
     * @param linkUrl the url to open
     * @return an intent
     */
    public static Intent newUrlIntent(String linkUrl) {
        // No type is set, so the system picks a handler from the URI scheme alone.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkUrl));
        return intent;
    }

    /**
     * Hosts implement this to be told that a load error occurred. It is required when
     * reload-on-error is requested.
     */
    public interface A3WebInteractionListener {
        void showReloadMenuItem();
    }
}
