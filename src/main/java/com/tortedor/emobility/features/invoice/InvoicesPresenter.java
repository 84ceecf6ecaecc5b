package com.tortedor.emobility.features.invoice;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.model.ChargeBox;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.InvoiceItem;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.util.ConnectorMapper;
import com.fernandocejas.arrow.optional.Optional;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * MVP Pattern presenter
 *
 */
public class InvoicesPresenter implements InvoicesContract.Presenter {
    private final InvoicesContract.View mView;
    private final Dao mDao;

    InvoicesPresenter(InvoicesContract.View view, Dao dao) {
        mView = view;
        mDao = dao;
    }


    /**
     * The dao work runs on the io scheduler and the callback on the main thread. Nothing keeps the
     * subscription, so the result is delivered even if the view is gone.
     */
    @Override
    public void requestInvoices() {
        // read from the dao
        Observable.just(mDao)
                // do on the io thread
                .observeOn(Schedulers.io())

                // get all the charges - still do the async stuff here, not in the view
                .flatMapIterable(dao -> {
                    if (dao.isUserLoggedIn()) {
                        return dao.getStoppedChargesLoggedIn();
                    } else {
                        return dao.getStoppedCharges();
                    }
                })
                // convert the item to an Invoice
                .map(this::chargeToInvoice)

                // bundle the items in a list
                .toList()
                // convert list to single
                .toSingle()
                // now switch to main thread
                .observeOn(AndroidSchedulers.mainThread())
                // call the view with the result
                .subscribe(mView::onInvoicesLoaded, mView::onDataLoadError);
    }

    /**
     * Copies whatever related data exists; missing charge point, charge box, site or vehicle simply
     * leave the fields unset.
     */
    private InvoiceItem chargeToInvoice(UserCharge charge) {

        Timber.v(charge.toString());
        InvoiceItem item = new InvoiceItem();

        // get cp
        final ChargePoint chargePoint = mDao.getChargePoint(charge.getChargePoint());
        if (chargePoint != null) {
            item.setName(chargePoint.getName());

            // get cb
            final ChargeBox chargeBox = mDao.getChargeBox(chargePoint.getParentId());
            // get site
            if (chargeBox != null) {
                // A site missing from the local store leaves the address unset.
                final Site site = mDao.getSite(chargeBox.getParentSite());
                if (site != null) {
                    item.setAddress(site.getAddress());
                }
            }


            final ConnectorType connectorType = mDao.getConnectorType(chargePoint.getConnectorType());
            item.setConnectorType(
                    ConnectorMapper.getStringForConnector(App.get(), connectorType));
        }

        // Prefers start time, then stop time, and falls back to the epoch so the date is never
        // null.
        item.setDate(Optional.fromNullable(charge.getStartTime())
                .or(Optional.fromNullable(charge.getStopTime()))
                .or(new Date(0)));

        if (charge.getCosts() != null) {
            item.setCosts(charge.getCosts());
        }

        item.setCurrency(charge.getCurrency());

        UserVehicle vehicle;
        // The UUID lookup takes precedence over the numeric id when both are set.
        if (charge.getUserCarUuid() != null) {
            vehicle = mDao.getUserVehicleByUUID(charge.getUserCarUuid());
        } else if (charge.getUserCarID() != null) {
            vehicle = mDao.getUserVehicle(charge.getUserCarID());
        } else {
            vehicle = null;
        }

        VehicleData data = null;
        if (vehicle != null) {
            data = mDao.getVehicleFromUserVehicle(vehicle);
        }

        item.setVehicle(vehicle);
        item.setVehicleData(data);

        if (charge.getUsageData() != null) {
            // from Wh to kWh
            item.setEnergyKWh(charge.getUsageData().getConsumption() / 1000.0);
        }

        return item;
    }
}
