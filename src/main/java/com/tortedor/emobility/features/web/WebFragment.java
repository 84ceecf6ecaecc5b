/*
 * Shows either a web address or an in-memory HTML string in a WebView. The newInstance factories
 * put the settings into the fragment's arguments Bundle, and onViewCreated reads them back to
 * configure and load the view. onViewCreated also installs a chrome client that turns JavaScript
 * alert and confirm calls into dialogs. It installs a view client too, which shows the WebView
 * once a page finishes, records the last "SID" query value seen in any request, and marks success
 * when a request matches successURL. goBackSuccessful lets the host spend back presses on WebView
 * history until success is flagged. onViewCreated reads getArguments() without a null check, so
 * the fragment has to be built through a factory.
 */
package com.tortedor.emobility.features.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.norvatix.a3utilities.A3Device;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseFragment;

import timber.log.Timber;

/**
 * BaseFragment supplies getApp(), whose backend base URL is used when HTML data is loaded without
 * the asset base.
 */
public class WebFragment extends BaseFragment {

    /**
     * Base URL used when ARG_WITH_BASE_URL_ASSET is present, so relative links in the HTML resolve
     * against the app's assets folder.
     */
    public static final String PATH_TO_ASSETS = "file:///android_asset/";

    /**
     * Set by the request callbacks when a requested URL equals successURL. Once true,
     * goBackSuccessful returns false, so back navigation is no longer consumed by WebView history.
     */
    public boolean hasPayedSuccessFully;
    /**
     * Last non-null SID query value from any requested URL. A later request without SID leaves it
     * unchanged.
     */
    String sessionID;
    /**
     * A new instance is created for every URL seen by the string-based shouldInterceptRequest, and
     * it is only read within that call.
     */
    private UrlQuerySanitizer sanitizer;

    private static final String ARG_DATA_ENCODING = "arg_data_encoding";
    private static final String ARG_DATA_MIME_TYPE = "arg_data_mime_type";
    public static final String DEFAULT_ENCODING = "utf-8";
    /**
     * The MIME type already names the charset. Both defaults are used only by the shorter
     * data-string factories.
     */
    public static final String DEFAULT_MIME_TYPE = "text/html; charset=utf-8";
    private static final String ARG_DATA_STRING = "arg_data_string";
    private static final String ARG_ENABLE_JAVASCRIPT = "arg_enable_javascript";
    private static final String ARG_SHOW_PROGRESS = "arg_show_progress";
    private static final String ARG_URL = "arg_url";
    private static final String ARG_OPEN_EXTERNALLY = "arg_open_externally";
    /**
     * Bundle keys shared by the factories and onViewCreated. Each key is read back by name, so
     * renaming one on only one side silently falls back to that key's default.
     */
    private static final String ARG_WITH_BASE_URL_ASSET = "arg_with_base_url_asset";

    /**
     * Progress view that stays visible until showWebView hides it.
     */
    private View mProgress;
    WebView mWebView;
    private boolean firstTimeBack = true;

    /**
     * Compared against every requested URL to detect success. While it is null, String.equals
     * never matches, so no request is flagged.
     */
    private String successURL;

    /**
     * Same as the four-argument URL factory, with openExternally false.
     */
    public static Fragment newInstance(String url, boolean showProgress, boolean enableJavascript) {
        return newInstance(url, showProgress, enableJavascript, false);
    }

    /**
     * Stores the URL, the progress and JavaScript flags, and openExternally. Because ARG_URL is
     * present, onViewCreated takes the URL branch and ignores any data keys.
     */
    public static Fragment newInstance(String url, boolean showProgress, boolean enableJavascript, boolean openExternally) {
        Fragment fragment = new WebFragment();

        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        arguments.putBoolean(ARG_SHOW_PROGRESS, showProgress);
        arguments.putBoolean(ARG_ENABLE_JAVASCRIPT, enableJavascript);
        arguments.putBoolean(ARG_OPEN_EXTERNALLY, openExternally);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * HTML-string factory that uses the default MIME type and encoding, no asset base URL and
     * openExternally false.
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString) {
        return newInstance(showProgress, enableJavascript, dataString, DEFAULT_MIME_TYPE, DEFAULT_ENCODING);
    }

    /**
     * Adds the asset-base choice to the default MIME type and encoding.
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString, boolean withBaseURLAsset) {
        return newInstance(showProgress, enableJavascript, dataString, DEFAULT_MIME_TYPE, DEFAULT_ENCODING, withBaseURLAsset);
    }

    /**
     * Same as the overload above, with openExternally also passed through.
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString, boolean withBaseURLAsset, boolean openExternally) {
        return newInstance(showProgress, enableJavascript, dataString, DEFAULT_MIME_TYPE, DEFAULT_ENCODING, withBaseURLAsset, openExternally);
    }

    /**
     * Explicit MIME type and encoding, without the asset base URL.
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString, String mimeType, String encoding) {
        return newInstance(showProgress, enableJavascript, dataString, mimeType, encoding, false);
    }

    /**
     * Explicit MIME type, encoding and asset-base choice, with openExternally false.
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString, String mimeType, String encoding, boolean withBaseURLAsset) {
        return newInstance(showProgress, enableJavascript, dataString, mimeType, encoding, withBaseURLAsset, false);
    }

    /**
     * Every data-string overload ends here. ARG_URL is never put, so onViewCreated loads the
     * string. A null mimeType or encoding is stored as null and later replaced by "text/html" or
     * "UTF-8".
     */
    public static Fragment newInstance(boolean showProgress, boolean enableJavascript, String dataString, String mimeType, String encoding, boolean withBaseURLAsset, boolean openExternally) {
        Fragment fragment = new WebFragment();

        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_SHOW_PROGRESS, showProgress);
        arguments.putBoolean(ARG_ENABLE_JAVASCRIPT, enableJavascript);
        arguments.putBoolean(ARG_OPEN_EXTERNALLY, openExternally);

        arguments.putString(ARG_DATA_STRING, dataString);
        arguments.putString(ARG_DATA_MIME_TYPE, mimeType);
        arguments.putString(ARG_DATA_ENCODING, encoding);

        // The key is stored only when true. onViewCreated checks containsKey, so the key's
        // presence alone selects the asset base URL.
        if (withBaseURLAsset) {
            arguments.putBoolean(ARG_WITH_BASE_URL_ASSET, withBaseURLAsset);
        }

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Builds an ACTION_VIEW intent that hands the URL to another app. Uri.parse does not validate
     * the string.
     */
    public static Intent newUrlIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Only inflates the layout, without attaching it to the container. View lookup and WebView
     * setup happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Timber.i("onCreateView");

        View view = inflater.inflate(R.layout.fragment_web, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The layout has to use the framework ids android.R.id.content for the WebView and
        // android.R.id.progress for the progress view.
        mWebView = (WebView) v.findViewById(android.R.id.content);
        mProgress = v.findViewById(android.R.id.progress);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // The dialog cannot be cancelled, so OK is the only way out. OK confirms the result,
            // which releases the waiting script, and then finishes the host activity.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // show Javascript alerts in a dialog and close the activity once confirmed
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.js_alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                            getActivity().finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

                // Returning true tells the WebView that the app handles the alert and will answer
                // the JsResult itself.
                return true;
            }

            // Exactly one of confirm() or cancel() runs per dialog, which releases the blocked
            // script. Back or outside taps cancel the dialog and so answer cancel().
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Timber.i("onJsConfirm");
                new AlertDialog.Builder(getContext())
                    .setTitle(R.string.js_alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(dialog -> result.cancel())
                    .create()
                    .show();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // Logs every console message at error level, whatever the message's own level, then
            // keeps the default return value.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // show console messages in the log
                Timber.e(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // The progress flag defaults to true. When it is false, the WebView is shown at once
        // instead of waiting for onPageFinished.
        if (!getArguments().getBoolean(ARG_SHOW_PROGRESS, true)) {
            showWebView();
        }


        WebSettings webSettings = mWebView.getSettings();
        // DOM storage is always enabled. Only JavaScript depends on the arguments, and it also
        // defaults to true when the key is absent.
        webSettings.setDomStorageEnabled(true);

        webSettings.setJavaScriptEnabled(getArguments().getBoolean(ARG_ENABLE_JAVASCRIPT, true));

        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden by
        // setDisplayZoomControls(false).
        mWebView.getSettings().setBuiltInZoomControls(true);

        mWebView.getSettings().setSupportZoom(true);

        mWebView.getSettings().setDisplayZoomControls(false);


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.i("onPageFinished %s", url);
                super.onPageFinished(view, url);

                // Runs on every finished page, including redirects. Calling showWebView again only
                // repeats the same visibility settings.
                showWebView();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
                Timber.v("shouldInterCeptRequest %s", url);
                // On a match, RESULT_OK is set on the activity so that it reports success when it
                // finishes. getActivity() can be null once the fragment is detached, hence the
                // check.
                if (url.equals(successURL)) {
                    Timber.i("success!");
                    hasPayedSuccessFully = true;
                    if (getActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                }

                sanitizer = new UrlQuerySanitizer(url);
                String sid = sanitizer.getValue("SID");
                if (sid != null) {
                    sessionID = sid;
                }

                // This method never builds a response of its own; the default decides how the
                // request is loaded.
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest webResourceRequest) {
                // Inspects the request only on Lollipop or later. The success check and SID
                // capture mirror the string overload, but here Uri.getQueryParameter parses the
                // query.
                if (A3Device.isApiLevelSupported(Build.VERSION_CODES.LOLLIPOP)) {
                    try {
                        Timber.v("shouldInterceptRequest %s", webResourceRequest.getUrl());

                        if (webResourceRequest.getUrl().toString().equals(successURL)) {
                            Timber.i("success!");
                            hasPayedSuccessFully = true;
                            if (getActivity() != null) {
                                getActivity().setResult(Activity.RESULT_OK);
                            }
                        }

                        String sessionId = webResourceRequest.getUrl().getQueryParameter("SID");

                        if (sessionId != null) {
                            sessionID = sessionId;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                }
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                // Load errors are only logged; the default handling follows unchanged.
                Timber.e("onReceivedError " + error.toString());

                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Logs the certificate error before calling the default, which cancels the load.
                Timber.e("ssl error: " + error.toString());

                super.onReceivedSslError(view, handler, error);
            }
        });

        // Takes focus so that fields in the page can receive keyboard input.
        mWebView.requestFocusFromTouch();

        // A URL argument wins over a data string. When neither key exists, nothing is loaded.
        if (getArguments().containsKey(ARG_URL)) {
            mWebView.loadUrl(getArguments().getString(ARG_URL));

        } else if (getArguments().containsKey(ARG_DATA_STRING)) {
            String mimeType = getArguments().getString(ARG_DATA_MIME_TYPE);
            String encoding = getArguments().getString(ARG_DATA_ENCODING);

            // A mimeType or encoding stored as null falls back to "text/html" and "UTF-8". The
            // history URL is passed as null.
            if (getArguments().containsKey(ARG_WITH_BASE_URL_ASSET)) {
                mWebView.loadDataWithBaseURL(PATH_TO_ASSETS, getArguments().getString(ARG_DATA_STRING), mimeType != null ? mimeType : "text/html", encoding != null ? encoding : "UTF-8", null);
            } else {
                String htmlDataString = getArguments().getString(ARG_DATA_STRING);

                // Logs at most the first 10 characters. Math.min keeps substring in range, so
                // "<p>x</p>" (8 characters) is logged whole.
                Timber.i("webview load html data %s...", htmlDataString.substring(0, Math.min(10, htmlDataString.length())));

                // The backend base URL from the app preferences makes relative links in the HTML
                // resolve against the backend server.
                mWebView.loadDataWithBaseURL(getApp().getPrefs().getBackend().getBaseUrl(), htmlDataString, mimeType != null ? mimeType : "text/html", encoding != null ? encoding : "UTF-8", null);
            }
        }
    }

    /**
     * Returns true when it used the back press to step back in WebView history. It returns false
     * when there is no history or success was flagged, and the caller then handles back itself.
     * Example: after two pages and no success, the first call goes back and returns true, and the
     * next returns false.
     */
    public boolean goBackSuccessful() {
        if (mWebView.canGoBack() && !hasPayedSuccessFully) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called from onViewCreated and from onPageFinished, and both run on the UI thread that view
     * changes need.
     */
    private void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }
}
