/*
 * Shows the current user's contract. When the view is created, it reads the contract from the
 * app's Dao and fills in the tariff name, description and vendor logo. With no contract, it logs,
 * shows a generic error toast and closes the hosting activity. All data is read synchronously
 * during onCreateView.
 */
package com.tortedor.emobility.features.mycontract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.features.mycontract.vh.MyContractFragmentViewHolder;
import com.tortedor.emobility.model.UserContract;
import com.tortedor.emobility.model.Vendor;

import timber.log.Timber;

public class MyContractFragment extends BaseFragment implements MyContractContract.View {
    /**
     * Set in onCreateView; tryShowVendor relies on it being built before it runs.
     */
    private MyContractFragmentViewHolder mViews;

    public static MyContractFragment newInstance() {
        return new MyContractFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_contract, container, false);
        mViews = new MyContractFragmentViewHolder(rootView);

        Dao dao = getApp().getDao();
        UserContract contract = dao.getCurrentUserContract();

        if (contract == null) {
            showError();
        } else {
            tryShowVendor(dao, contract);
        }

        return rootView;
    }

    /**
     * The vendor logo is loaded only when branding enables the contract image. A missing vendor or
     * logo URL falls back to the bundled drawable. A null tariff leaves the header and text as the
     * layout defines them.
     */
    private void tryShowVendor(Dao dao, UserContract contract) {
        Vendor vendor = dao.getVendor(contract.getVendor());
        if (App.get().getBranding().getFeatures().getContract().showImage()) {
            if (vendor == null || vendor.getLogoURL() == null) {
                Glide.with(getApp()).load(R.drawable.ic_enio_contract).into(mViews.mycontract_icon);
            } else {
                Glide.with(getApp()).load(vendor.getLogoURL()).into(mViews.mycontract_icon);
            }
        }

        if (contract.getTariff() != null) {
            mViews.mycontract_header.setText(contract.getTariff().getName());
            mViews.mycontract_text.setText(contract.getTariff().getDescription());
        }
    }

    private void showError() {
        Timber.e("onError, no user contract");
        Toast.makeText(getContext(), R.string.network_error_posting_failed_generic, Toast.LENGTH_LONG).show();
        // The fragment may already be detached, in which case there is no activity to finish.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
