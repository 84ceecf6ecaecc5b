/*
 * Implements the start screen's login view. onCreateView reads the two mode flags from the
 * arguments, builds the presenter, asks it for initial data and wires the button and text
 * listeners. Text watchers on the email and password fields keep two validity flags, and these
 * decide whether the login button is enabled. User actions go to the presenter. It calls back
 * through the View methods to show errors or a progress dialog, to open web pages for registration
 * or password reset, or to move on to the main screen.
 */
package com.tortedor.emobility.features.startscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import at.norvatix.activities.A3WebActivity;

import com.arlib.floatingsearchview.util.adapter.TextWatcherAdapter;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.startscreen.vh.StartScreenFragmentViewHolder;
import com.tortedor.emobility.model.VehicleData;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class StartScreenFragment extends BaseFragment implements StartScreenContract.View {

    /**
     * The password must be longer than this: with 3, "abcd" enables login and "abc" does not.
     */
    public static final int MIN_PASSWORD_LENGTH = 3;
    /**
     * Seconds that showLogin waits before showing or hiding the registration link.
     */
    public static final int START_DELAY = 2;
    private StartScreenContract.Presenter presenter;
    private StartScreenFragmentViewHolder mViews;

    /**
     * Both flags start false, so the login button stays disabled until each field has passed its
     * check in the watchers set up by enableLoginFieldValidation.
     */
    private boolean mValidPassword;
    private boolean mValidEmail;
    /**
     * Kept between showLoading calls so that a dialog already on screen is reused rather than
     * stacked.
     */
    private AlertDialog loadingDialog;

    private String mManufacturer;
    private VehicleData mySelectedVehicle;
    /**
     * These argument keys differ from the activity's extra names; newInstance and onCreateView
     * must use the same constants.
     */
    private static final String ARG_ONLY_ADD = "ARG_ADD";
    private static final String ARG_USER_INITIATED_LOGIN = "ARG_LOGIN";

    public static StartScreenFragment newInstance(boolean onlyAdd, boolean userInitiatedLogin) {
        Timber.d("new instance %b %b", onlyAdd, userInitiatedLogin);
        StartScreenFragment startScreenFragment = new StartScreenFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ONLY_ADD, onlyAdd);
        args.putBoolean(ARG_USER_INITIATED_LOGIN, userInitiatedLogin);
        startScreenFragment.setArguments(args);
        return startScreenFragment;
    }



    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // Passing 0 rather than HIDE_IMPLICIT_ONLY hides the keyboard even if the user opened it
        // explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View resultView = inflater.inflate(R.layout.fragment_start_screen, container, false);
        mViews = new StartScreenFragmentViewHolder(resultView);
        // The footer image follows the branding feature flag, and this is decided once per view
        // creation.
        mViews.ivLoginFooter.setVisibility(App.get().getBranding().getFeatures().getCommon().showCarImages() ? View.VISIBLE : View.GONE);

        boolean forceAddCar;
        boolean userInitiatedLogin;
        // Without arguments, e.g. when the fragment is built directly rather than through
        // newInstance, both modes fall back to false.
        if (getArguments() != null) {
            forceAddCar = getArguments().getBoolean(ARG_ONLY_ADD, false);
            userInitiatedLogin = getArguments().getBoolean(ARG_USER_INITIATED_LOGIN, false);
        } else {
            userInitiatedLogin = false;
            forceAddCar = false;
        }
        Timber.d("modes: %b %b", forceAddCar, userInitiatedLogin);
        // A fresh presenter is built each time the view is created and receives the two mode
        // flags. requestInitialData is called before any of the listeners below are attached.
        presenter = new StartScreenPresenter(this, getApp().getPrefs(), getApp().getDao(), getApp(), forceAddCar, userInitiatedLogin);
        presenter.requestInitialData();

        mViews.login_button.setOnClickListener(v -> startLogin());

        // The skip button shows only when the login was not started by the user and the branding
        // makes login optional; e.g. userInitiatedLogin true hides it whatever the branding says.
        mViews.later_login_button.setVisibility(userInitiatedLogin ? View.GONE : (getApp().getBranding().getFeatures().getLogin().isLoginModeOptional() ? View.VISIBLE : View.GONE));
        mViews.later_login_button.setOnClickListener(v -> presenter.noLogin());
        mViews.login_sheet_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                boolean handled = false;
                // Pressing Done in the password field logs in only if validation has already
                // enabled the button, so the keyboard cannot get past the email and password
                // checks.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mViews.login_button.isEnabled()) {
                        startLogin();
                    }
                    handled = false;
                }

                return handled;
            }
        });

        mViews.tvRegisterNowText.setOnClickListener(v -> presenter.onRegisterClicked());


        mViews.tvPasswordForgot.setVisibility(getApp().getBranding().getFeatures().getLogin().showForgotPasswordLink() ? View.VISIBLE : View.GONE);
        mViews.tvPasswordForgot.setOnClickListener(view -> {
            MainActivity.logAnalyticsEvent("account", "pw_forgot");
            presenter.onPasswordForgotClicked();
        });

        // Runs before the watchers are attached, while both flags are still false, so the button
        // starts out disabled.
        checkLoginButtonState();
        enableLoginFieldValidation();

        presenter.onActivityStart(getApp());
        return resultView;
    }

    private void enableLoginFieldValidation() {
        mViews.login_sheet_email.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Requires non-whitespace text on both sides of an @ and no spaces anywhere: "a@b"
                // passes, while "a b@c" and "ab" fail.
                mValidEmail = s.toString().matches("^\\S+@\\S+$");
                checkLoginButtonState();
            }
        });
        mViews.login_sheet_password.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                mValidPassword = s.toString().length() > MIN_PASSWORD_LENGTH;
                checkLoginButtonState();
            }
        });
    }

    @Override
    public void showLoginError(Throwable error) {
        Timber.e("show login error!");
        Timber.e(error);
        // The progress indicator shown by startLogin is hidden at once. The rest is posted so it
        // runs after the current event, and it is skipped if the fragment has lost its context by
        // then.
        mViews.progressIndicator.setVisibility(View.GONE);
        mViews.login_sheet_email.post(() -> {
            if (getContext() == null) {
                return;
            }
            Toast.makeText(getContext(), R.string.login_error, Toast.LENGTH_LONG).show();
            // Clearing the fields fires the watchers, which set both validity flags to false and
            // disable the login button again.
            mViews.login_sheet_password.setText("");
            mViews.login_sheet_email.setText("");
            mViews.login_sheet_email.requestFocus();
            mViews.later_login_button.setEnabled(true);
        });
    }

    @Override
    public void showMapsScreen() {
        Timber.i("Timing: Finish start screen and show main activity");
        mViews.progressIndicator.setVisibility(View.GONE);
        Intent intent = MainActivity.newIntent(getContext());
        startActivity(intent);
        // Finishing the host activity takes the start screen off the task, so pressing back in the
        // main screen does not return here.
        getActivity().finish();
    }

    @Override
    public void showCarSelection() {
        Timber.d("showCarSelection");
        // This is posted so that the keyboard is hidden and the presenter called only after the
        // current event finishes. It is skipped if the fragment has been detached by then.
        mViews.login_button.post(() -> {
            if (getActivity() == null) {
                return;
            }
            hideKeyboard(getActivity());
            presenter.fakeVehicle();
        });
    }

    @Override
    public void showLogin() {
        // Emits nothing and completes after START_DELAY seconds. The completion is handled on the
        // main thread, where the register view is shown or hidden according to the branding flag.
        Observable.empty()
                .delay(START_DELAY, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(() -> {
                    boolean showRegisterLink = getApp().getBranding().getFeatures().getLogin().showRegisterLink();
                    mViews.register_view.setVisibility(showRegisterLink ? View.VISIBLE : View.GONE);
                })
                .subscribe();
     }


    @Override
    public void showVendorLogoFromUrl(String imgUrl) {
        Timber.d("showVendorLogoFromUrl");
    }

    @Override
    public void showVendorLogoFromResource(int resId) {
        Timber.d("showVendorLogoFromResource");
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        Timber.w("todo");
    }

    @Override
    public void finish() {
        if (getActivity() == null) {
            // Returns quietly when the fragment is no longer attached to an activity.
            return;
        }
        getActivity().finish();
    }

    @Override
    public void showCancelButton() {
        Timber.d("showCancelButton");
    }


    @Override
    public void showLoading(boolean isLoading) {
        // A second true while the dialog is showing is ignored. False cancels the dialog if one
        // was ever created, and the next true then builds a new one.
        if (isLoading) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                return;
            }
            loadingDialog = new ProgressDialog(getContext(), R.style.ProgressDialogStyle);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.please_wait_data_loading));
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
        }
    }

    @Override
    public void showDownloadError() {
        // Skips the toast when the fragment has no context or is detached, e.g. when a download
        // fails after the screen was left.
        if (getContext() == null || isDetached()) {
            return;
        }
        Toast.makeText(getContext(), R.string.network_error_posting_failed_generic, Toast.LENGTH_LONG).show();
    }

    @Override
    public void enableAddCarButton() {
    }

    @Override
    public void startRegisterView() {
        // Both web views take their URL from the backend settings in the prefs and their title
        // from a localized string.
        String url = getApp().getPrefs().getBackend().getRegisterUrl();
        String title = getString(R.string.register_title);
        startWebView(url, title);
    }

    private void startWebView(String url, String title) {
        // The page opens with JavaScript, an up button and in-page back navigation enabled.
        Intent intent = new A3WebActivity.Builder(getContext())
                .with(url, null)
                .setTitle(title)
                .enableJavascript()
                .enableHomeAsUp()
                .enableGoBack()
                .build();
        startActivity(intent);
    }

    @Override
    public void startPasswordForgotView() {
        String url = getApp().getPrefs().getBackend().getForgotPasswordUrl();
        String title = getString(R.string.login_forgot_password);
        startWebView(url, title);
    }

    private void checkLoginButtonState() {
        // This is the only place that combines the two flags; e.g. a valid email with the password
        // "abc" leaves the button disabled.
        mViews.login_button.setEnabled(mValidPassword && mValidEmail);
    }


    public void showCarBrandDialog() {
        Timber.d("showCarBrandDialog");
    }

    public void showCarModelDialog() {
        Timber.d("showCarModelDialog");
    }

    @Override
    public void setLoginButtonsEnabled(boolean enable) {
        // Setting the button directly here bypasses the validity flags until the next text change
        // recomputes them through checkLoginButtonState.
        if (getContext() == null) {
            return;
        }
        mViews.login_button.setEnabled(enable);
        mViews.later_login_button.setEnabled(enable);
    }

    private void startLogin() {
        // The raw field text goes to the presenter unchanged. The progress indicator stays visible
        // until showLoginError or showMapsScreen hides it.
        mViews.progressIndicator.setVisibility(View.VISIBLE);
        presenter.login(mViews.login_sheet_email.getText().toString(),
                mViews.login_sheet_password.getText().toString());
    }

}
