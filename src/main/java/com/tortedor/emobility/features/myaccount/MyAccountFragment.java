/*
 * Shows the signed-in user's account screen and routes its menu items to the invoices, contract,
 * credit and logout actions. onCreateView inflates the layout, builds the view holder and
 * presenter, wires the click listeners, applies branding switches and then asks the presenter for
 * account data. The presenter calls back through the View methods to fill in the name and mail,
 * show or hide the loading dialog, and report errors.
 */
package com.tortedor.emobility.features.myaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import at.norvatix.activities.A3WebActivity;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.features.invoice.InvoicesActivity;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.myaccount.vh.MyAccountFragmentViewHolder;
import com.tortedor.emobility.features.mycontract.MyContractActivity;
import com.tortedor.emobility.features.startscreen.StartScreenActivity;
import com.tortedor.emobility.model.UserData;

import timber.log.Timber;

public class MyAccountFragment extends BaseFragment implements MyAccountContract.View {

    private MyAccountFragmentViewHolder mViews;

    /**
     * Created in onCreateView, so it is null until the view exists.
     */
    MyAccountContract.Presenter mPresenter;

    public static MyAccountFragment newInstance() {
        return new MyAccountFragment();
    }

    /**
     * Holds the dialog currently shown by setLoading, or null when none is shown.
     */
    private ProgressDialog loadingDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_my_account, container, false);
        mViews = new MyAccountFragmentViewHolder(v);
        // Must follow the view holder setup, because the presenter can call setAccountData, which
        // writes into mViews.
        mPresenter = new MyAccountPresenter(this, getApp().getDao());

        // A branding flag decides whether the header image is shown at all.
        if (!App.get().getBranding().getFeatures().getCommon().showCarImages()) {
            mViews.iv_my_account_receipt_header.setVisibility(View.GONE);
        } else {
            mViews.iv_my_account_receipt_header.setVisibility(View.VISIBLE);
        }

        mViews.my_account_receipts_item.setOnClickListener(view -> {
            MainActivity.logAnalyticsEvent("screenview", "history");
            startActivity(new Intent(getContext(), InvoicesActivity.class));
        });
        // Logout does not sign out here; it sets a result with the logout extra set to true for
        // the starting activity and closes this one.
        mViews.my_account_logout_button.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("logout", true);
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        });
        mViews.my_account_contract_item.setOnClickListener(view -> {
            MainActivity.logAnalyticsEvent("screenview", "contract_details");
            startActivity(new Intent(getContext(), MyContractActivity.class));
        });
        mViews.my_account_credit_item.setOnClickListener(view -> {
            MainActivity.logAnalyticsEvent("screenview", "credit");
            // Skipped when the fragment is no longer attached, since the builder needs a context.
            if (getContext() != null) {
                // The current access token is handed to the web activity together with the balance
                // page URL.
                final String token = getApp().getApiClient().getAccessToken();
                final String url = "https://www.charging-provider.example/etsweb3/api/rest/v2.0/loadBalanceUI";
                startActivity(new A3WebActivity.Builder(getContext())
                        .enableHomeAsUp()
                        .enableJavascript()
                        .with(url, token)
                        .build());
            }
        });

        applyTint();

        // Runs after the listeners and tint are set, so data written by the presenter lands in
        // fully set up views.
        mPresenter.requestAccountData();

        setupVoucherMenu();

        return v;
    }

    private void setupVoucherMenu() {
        // When vouchers are turned off by branding, the divider, icon and credit item are all
        // hidden together so no empty row is left.
        if (!App.get().getBranding().getFeatures().getMenu().showVoucher()) {
            mViews.my_account_contract_divider.setVisibility(View.GONE);
            mViews.my_account_credit_icon.setVisibility(View.GONE);
            mViews.my_account_credit_item.setVisibility(View.GONE);
        }
    }

    private void applyTint() {
    }

    @Override
    public void setAccountData(UserData userData) {
        mViews.my_account_lastname.setText(userData.getSurname());
        mViews.my_account_name.setText(userData.getName());
        mViews.my_account_mail.setText(userData.getUserName());
    }

    @Override
    public void finish() {
        Timber.d("finish");
        // Guards against finishing an activity that is detached or already destroyed.
        if (getActivity() != null && !getActivity().isDestroyed()) {
            getActivity().finish();
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        Timber.d("setLoading %b", isLoading);
        if (isLoading) {
            // A new dialog is made only if none is showing, so repeated calls with true do not
            // stack dialogs.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(getContext(), R.style.ProgressDialogStyle);
                loadingDialog.setCancelable(false);
                loadingDialog.setMessage(getString(R.string.please_wait_data_loading));
                loadingDialog.show();
                Timber.d("show dialog");
            }
        } else if (loadingDialog != null) {
            // Cancelling and then clearing the field lets the next call with true build a fresh
            // dialog; a call with false when none exists does nothing.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    public void showCannotLogoutError() {
        Toast.makeText(getContext(), R.string.cannot_logout_while_charging, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAddNewCar() {
        Intent intent = new Intent(getContext(), StartScreenActivity.class);
        intent.putExtra("EXTRA_ONLY_ADD_CAR", true);
        startActivity(intent);
        // Closes this screen after starting the add-car flow, with the flag that limits that
        // screen to adding a car.
        finish();
    }

    @Override
    public void showMasterDataLoadError() {
        Timber.i("showMasterDataLoadError");
        // Returns early when detached, because the toast needs a context.
        if (getContext() == null) {
            return;
        }
        // Posting through a view runs the toast on the UI thread, so this method can be called
        // from a background thread.
        mViews.my_account_contract_item.post(() -> {
            Toast.makeText(getContext(), R.string.network_error_posting_failed_generic, Toast.LENGTH_LONG).show();
        });
    }
}
