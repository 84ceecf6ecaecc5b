/*
 * Shows one charge point's price preview and drives a charge session through loading, payment,
 * ready-to-charge, charging, finished and error views. The presenter pushes charge point,
 * connector, price, credit and demand-config data into the view methods. Button clicks, the credit
 * switches and the savings tab call back into the presenter. A content observer on the stored user
 * charges re-runs checkChargingState on every data change, and that method picks the view state
 * from the latest stored charge and the payment poll. The state field selects both the visible
 * flipper child (through its ordinal) and what the two pay buttons do, so every state change must
 * go through the enter... methods.
 */
package com.tortedor.emobility.features.charge;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import at.norvatix.activities.A3WebActivity;

import com.bumptech.glide.Glide;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.BaseFragment;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.datafetch.UserChargePollService;
import com.tortedor.emobility.db.UserChargeDb;
import com.tortedor.emobility.features.charge.vh.PreviewChargeFragmentViewHolder;
import com.tortedor.emobility.features.main.MainActivity;
import com.tortedor.emobility.features.payment.PaymentHandler;
import com.tortedor.emobility.features.web.WebActivity;
import com.tortedor.emobility.model.Advert;
import com.tortedor.emobility.model.Balance;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.ChargeStatus;
import com.tortedor.emobility.model.ConnectorType;
import com.tortedor.emobility.model.DemandConfig;
import com.tortedor.emobility.model.LocalizedPriceResponse;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentType;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserData;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.model.branding.BrandingCharge;
import com.tortedor.emobility.uiutil.TintUtil;
import com.tortedor.emobility.util.ConnectorMapper;
import com.tortedor.emobility.util.ModelStringUtil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class PreviewChargeFragment extends BaseFragment implements PreviewChargeContract.View {
  /**
   * Static and shared by all instances. When true, the pay button stays visible in the
   * ready-to-charge state and demand-config results are padded with fixed placeholder texts.
   */
  @VisibleForTesting static boolean isDebugMode = false;
  private static final String ARG_CHARGE_POINT_ID = "ARG_CHARGE_POINT_ID";
  /**
   * Passed to startActivityForResult for the payment web page; onActivityResult itself only looks
   * at the result code.
   */
  private static final int REQUEST_CODE_WEB = 0xBEEF;
  private ConnectorType mConnector;
  private ChargePoint mChargePoint;
  private Site mSite;
  @NonNull private PreviewChargeContract.Presenter mPresenter;
  private PriceInfoAdapter mPriceInfoAdapter;
  private PricePreviewAdapter mPricePreviewAdapter;
  private int mChargePointID;
  private PreviewChargeFragmentViewHolder mViews;
  /**
   * Set once setLoadingState sees the CHARGING state and never cleared here, so every later end of
   * loading goes through checkChargingState instead of straight to the payment view.
   */
  private boolean mComeFromCharging;
  /**
   * Last value from either credit switch; the switch toggled most recently wins.
   */
  private boolean mPayPerCreditSelected;
  /**
   * Guards the start of the charge poll service so it starts at most once per fragment instance,
   * which outlives view rebuilds because the instance is retained.
   */
  private boolean hasStartedService = false;

  /**
   * Current view state; its ordinal is also the index of the child shown in charge_view_flipper.
   */
  private ViewState state = ViewState.LOADING;

  /**
   * Latest stored charge for this point, or the charge handed over by onStopCharge; the
   * finished-state click passes it to the invoice.
   */
  private UserCharge charge;
  /**
   * Most recent price response; read by setPayDescriptionText and selectCurrentPaymentType and
   * null until the first price info arrives.
   */
  private LocalizedPriceResponse mLastPriceResponse;
  /**
   * Active payment poll; checkChargingState treats a live subscription as "payment in progress"
   * and onActivityResult cancels it.
   */
  private Subscription mPollSubscription;
  /**
   * Departure time chosen for the savings-hint request; created on the first connector setup and
   * then replaced by each confirmed picker choice.
   */
  private Calendar selectedCalendarStationary;

  private Tab selectedTab = Tab.STANDARD;

  public PreviewChargeFragment() {}

  /**
   * The id travels in the arguments bundle so it is restored with the fragment; onCreate reads it
   * back, and without arguments mChargePointID stays 0.
   */
  public static PreviewChargeFragment newInstance(int chargePointID) {
    PreviewChargeFragment fragment = new PreviewChargeFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_CHARGE_POINT_ID, chargePointID);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Created with a Handler on the thread that builds the fragment, so onChange runs there and may
   * touch views; registered in onCreateView and unregistered in onDestroyView.
   */
  private ContentObserver mObserver =
      new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
          Timber.e("onChange contentObserver %b %s", selfChange, uri);
          checkChargingState();
        }
      };

  /**
   * Derives the view state from the newest stored charge for this point, fills the live charging
   * figures, and starts the poll service the first time a running charge is seen. It is called by
   * the content observer, at the end of onCreateView, after loading while coming from charging,
   * and after a cancelled payment.
   */
  private void checkChargingState() {
    // The observer can fire after the view is gone; without this guard the mViews writes below
    // would run on a detached fragment.
    if (getContext() == null || isDetached()) {
      return;
    }
    if (state == ViewState.CHARGING_OVER) {
      // the finished state is final, don't leave it on further data changes
      return;
    }
    Timber.v("checkchargingstate");
    charge = getApp().getDao().getLatestUserChargeForPoint(mChargePointID);

    // No stored charge: the payment view is shown, except while still loading so the loading view
    // is not replaced before price data has arrived.
    if (charge == null) {
      Timber.v("enterpayment state from check");
      if (state != ViewState.LOADING) {
        enterPaymentState();
      }
    } else {
      // A charge with neither car id nor car uuid is left alone and the current view is kept.
      if (charge.getUserCarID() == null && charge.getUserCarUuid() == null) {
        Timber.w("charge came from server without car information");
        return;
      }
      UserVehicle car = getApp().getDao().getActiveCar();
      Timber.v("enter charging state from check\n %s \n %s", charge, car);
      // The consumption value is divided by 1000 before formatting, so 12500 appears as 12.5 in
      // the charge_power_text string.
      mViews.charging_current_costs_text.setText(
          String.format("%s %s", charge.getCurrency(), charge.getCosts()));
      mViews.charging_amount_kwh_text.setText(
          Html.fromHtml(
              getString(
                  R.string.charge_power_text, charge.getUsageData().getConsumption() / 1000.0)));

      String passedString = ModelStringUtil.getMinutesDiffString(charge.getStartTime(), getContext());
      mViews.charging_time_text.setText(passedString);

      // enio
      mViews.enio_loading_info_text_charging_since.setText(passedString);
      mViews.enio_loading_info_text_amount_charged.setText(Html.fromHtml(getString(R.string.charge_power_text, charge.getUsageData().getConsumption() / 1000.0)));

      if (charge.getStatus() == ChargeStatus.RUNNING) {
        enterChargingState();
      } else if (charge.getStatus() == ChargeStatus.FINISHED && state == ViewState.CHARGING) {
        enterChargingOverState();
      } else {
        // While a payment poll is running, a charge that is neither running nor newly finished
        // must not reset the screen to the payment view.
        if (mPollSubscription == null || mPollSubscription.isUnsubscribed()) {
          // not charging anymore & not polling? -> enter payment state!
          enterPaymentState();
        }
      }

      // Only the first running charge starts the service, which receives that charge as JSON under
      // "__first__" and the loading-state polling interval from the branding data.
      if (charge != null && charge.getStatus() == ChargeStatus.RUNNING && !hasStartedService) {
        hasStartedService = true;
        Timber.i("start charge poll service!");

        Intent intent = new Intent(getApp(), UserChargePollService.class);

        // first time -> pass the latest charge data
        intent.putExtra("__first__", getApp().getGson().toJson(charge));

        // pass the polling interval for the loading state
        intent.putExtra("pollingInterval", getApp().getBranding()
            .getData()
            .getPollingInterval()
            .getIntervalLoadingSeconds());

        getApp().startService(intent);
      }
    }
  }

  /**
   * Shows the running-charge view with the stop action on both pay buttons and hides the credit
   * options.
   */
  private void enterChargingState() {
    Timber.v("enterchargingstate");
    // Called on every observer change while the charge runs; re-enabling only on the transition
    // keeps the buttons disabled after onStopChargeClicked while the stop request is pending.
    if (state != ViewState.CHARGING) {
      // enable button only when switching into this state
      setPayButtonEnabled(true);
    }
    state = ViewState.CHARGING;
    mViews.vgAdvert.setVisibility(View.VISIBLE);
    // Flipper children must be in the same order as ViewState, here index 4 for CHARGING.
    if (mViews.charge_view_flipper.getDisplayedChild() != state.ordinal()) {
      mViews.charge_view_flipper.setDisplayedChild(state.ordinal());
    }
    mViews.top_charge_info_flipper.setDisplayedChild(1);

    mViews.bottom_charge_flipper.setVisibility(View.VISIBLE);
    mViews.bottom_charge_flipper.setDisplayedChild(1);

    mViews.pay_button.setText(R.string.chargeinprogress_stop_title);

    mViews.enio_pay_button_text.setText(R.string.chargeinprogress_stop_title);

    setPayPerCreditVisible(false);

    mViews.enio_pay_button.setVisibility(View.VISIBLE);
    showEnioState(mViews.enio_stateroot_charge_in_progress, mViews.vgChargingBrandedBackground);
  }

  /**
   * Reuses the charging layout (the flipper stays on the CHARGING child) and only swaps labels,
   * icon and button text, then sets CHARGING_OVER, which checkChargingState never leaves.
   */
  private void enterChargingOverState() {
    enterChargingState();
    setPayButtonEnabled(true);
    // State is set after enterChargingState, which itself writes CHARGING, so the final value is
    // CHARGING_OVER.
    state = ViewState.CHARGING_OVER;
    mViews.vgAdvert.setVisibility(View.GONE);
    mViews.pay_button.setText(R.string.global_done);
    mViews.enio_pay_button_text.setText(R.string.global_done);
    mViews.avloadingIndicatorView.setVisibility(View.GONE);

    mViews.charging_payment_icon.setImageResource(R.drawable.ic_payment_done);

    mViews.charging_amount_kwh_label.setText(R.string.chargeinprogress_power_charging_finished);
    mViews.charging_time_text_label.setText(R.string.chargeinprogress_duration_finished_title);

    // add "finished at" name
    mViews.enio_chargeCompleteAtStation.setText(getString(R.string.loading_finished_at, getReadableSiteDescription()));
    showEnioState(mViews.enio_stateroot_charge_complete, mViews.ivChargeCompleteBrandedBackground);
  }

  /**
   * Shows the price preview with both pay buttons enabled and the button text chosen from the
   * credit switch and the last price response.
   */
  private void enterPaymentState() {

    Timber.v("enterpaymentstate");
    state = ViewState.PAYMENT;
    mViews.vgAdvert.setVisibility(View.GONE);

    mViews.pay_button.setEnabled(true);
    mViews.enio_pay_button.setEnabled(true);
    setPayDescriptionText(mPayPerCreditSelected);

    mViews.top_charge_info_flipper.setDisplayedChild(0);
    if (mViews.charge_view_flipper.getDisplayedChild() != state.ordinal()) {
      mViews.charge_view_flipper.setDisplayedChild(state.ordinal());
    }
    showEnioState(mViews.enio_stateroot_charge_price_preview, null);
  }

  /**
   * Shows the "connect car" view after a payment poll reports PROCEEDING; both pay buttons are
   * disabled and the branded one hidden, so no action is possible until the charge starts running.
   */
  private void enterChargingReadyState() {
    Timber.v("enterchargingreadystate");
    state = ViewState.READY_TO_CHARGE;
    mViews.vgAdvert.setVisibility(View.GONE);
    setPayPerCreditVisible(false);
    mViews.pay_button.setEnabled(false);
    mViews.enio_pay_button.setEnabled(false);
    mViews.pay_button.setText(R.string.chargeinprogress_stop_title);
    mViews.enio_pay_button_text.setText(R.string.chargeinprogress_stop_title);

    if (mViews.charge_view_flipper.getDisplayedChild() != state.ordinal()) {
      mViews.charge_view_flipper.setDisplayedChild(state.ordinal());
    }
    mViews.top_charge_info_flipper.setDisplayedChild(0);

    // handle smart loading
    mViews.enio_stationaryTimeHint.setVisibility(View.GONE);
    mViews.enio_savings_hint_charge_amount.setVisibility(View.GONE);
    mViews.enio_pay_button.setVisibility(View.GONE);

    // debug mode keeps the pay button visible
    if (isDebugMode) {
      mViews.enio_pay_button.setVisibility(View.VISIBLE);
    }
    showEnioState(mViews.enio_stateroot_charge_connect_car, mViews.ivConnectCarBrandedBackground);


  }

  /**
   * Hides all five branded state roots and shows only the requested one, keeping exactly one
   * visible. The background view, if given, follows the branding flag for car images; passing null
   * leaves backgrounds untouched.
   */
  private void showEnioState(View enio_state_to_show, View branded_background_to_show) {
    mViews.enio_stateroot_charge_price_preview.setVisibility(View.GONE);
    mViews.enio_stateroot_charge_error.setVisibility(View.GONE);
    mViews.enio_stateroot_charge_connect_car.setVisibility(View.GONE);
    mViews.enio_stateroot_charge_in_progress.setVisibility(View.GONE);
    mViews.enio_stateroot_charge_complete.setVisibility(View.GONE);
    enio_state_to_show.setVisibility(View.VISIBLE);
   if (branded_background_to_show != null) {
     branded_background_to_show.setVisibility(App.get().getBranding().getFeatures().getCommon().showCarImages() ? View.VISIBLE : View.GONE);
   }
  }

  public void showIsAlreadyCharging() {
    Toast.makeText(getContext(), R.string.alerts_charging_message, Toast.LENGTH_LONG).show();
  }

  /*package*/ void setPayDescriptionText(boolean payPerCreditSelected) {
    // Example: switch off and postpaid response gives "continue charge"; switch off and prepaid
    // response gives "continue payment".
    if (state == ViewState.CHARGING) {
      mViews.pay_button.setText(R.string.chargeinprogress_stop_title);
      mViews.enio_pay_button_text.setText(R.string.chargeinprogress_stop_title);
    } else if (payPerCreditSelected || mLastPriceResponse != null && mLastPriceResponse.isPostpaid()) {
      mViews.pay_button.setText(R.string.priceinfo_continue_charge);
      mViews.enio_pay_button_text.setText(R.string.priceinfo_continue_charge);
    } else {
      mViews.pay_button.setText(R.string.priceinfo_continue_payment);
      mViews.enio_pay_button_text.setText(R.string.priceinfo_continue_payment);
    }
  }

  /**
   * Colours switches, icons, texts, the loading indicator and the progress bar with the user's
   * current colour. It runs in onCreateView and again after the connector icon changes, because a
   * newly set drawable is not tinted.
   */
  private void applyTint() {
    int tintColor = getApp().getPrefs().getCurrentColor();
    TintUtil.tint(mViews.price_preview_credit_switch);
    TintUtil.tint(mViews.enio_price_preview_credit_switch);
    // The first matching state set wins, so the enabled entry has to come before the empty set,
    // which matches every state and supplies the grey disabled background.
    StateListDrawable selector = new StateListDrawable();
    selector.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(tintColor));
    selector.addState(
            new int[]{},
            new ColorDrawable(ContextCompat.getColor(getContext(), R.color.enio_grey_100))
    );
    mViews.pay_button.setBackground(
            selector);

    DrawableCompat.setTint(mViews.charge_ready_icon.getDrawable(), tintColor);

    // The connector icon has no drawable until setConnectorType sets one.
    if (mViews.site_detail_list_connector_icon.getDrawable() != null) {
      TintUtil.tintDrawable(mViews.site_detail_list_connector_icon, tintColor);
    }

    mViews.charging_time_text.setTextColor(tintColor);
    mViews.charging_amount_kwh_text.setTextColor(tintColor);

    DrawableCompat.setTint(mViews.charging_time_icon.getDrawable(), tintColor);
    DrawableCompat.setTint(mViews.charging_amount_kwh_icon.getDrawable(), tintColor);

    mViews.avloadingIndicatorView.setTintColor(tintColor);
    DrawableCompat.setTint(mViews.charging_payment_icon.getDrawable(), tintColor);
    mViews.car_brand.setTextColor(tintColor);
    mViews.car_model.setTextColor(tintColor);
    DrawableCompat.setTint(mViews.car_icon.getDrawable(), tintColor);

    mViews.progressbar.getIndeterminateDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Storing the point before the request matters: setConnectorType and the click handlers read
   * mChargePoint, and the presenter answers the request through setPriceInfo or onError.
   */
  @Override
  public void setChargePoint(ChargePoint chargePoint) {
    mChargePoint = chargePoint;
    mPresenter.requestPriceInfo(mChargePoint);
  }

  /**
   * Fills the connector name, power and number in both view sets and, when the point has a demand
   * config, prepares the savings-hint controls. It dereferences mChargePoint, so setChargePoint
   * must have run before.
   */
  @Override
  public void setConnectorType(ConnectorType connectorType) {
    mConnector = connectorType;
    int connectorIcon = ConnectorMapper.getIconForConnector(mConnector);
    mViews.site_detail_list_connector_icon.setImageResource(connectorIcon);

    String connectorString = ConnectorMapper.getStringForConnector(getContext(), mConnector);
    mViews.site_detail_list_connector_name.setText(connectorString);
    // enio
    mViews.enio_site_detail_list_connector_name.setText(connectorString);
    mViews.enio_connect_car_connector_name.setText(connectorString);
    mViews.enio_savings_hint_connector_name.setText(connectorString);
    // Without a max power value the power labels keep their previous text.
    if (mChargePoint.getMaxSocketPower() != null) {
      String maxPower = getString(R.string.max_loading_power, mChargePoint.getMaxSocketPower());
      mViews.site_detail_list_connector_max_power.setText(maxPower);
      mViews.enio_site_detail_list_connector_max_power.setText(maxPower);
      mViews.enio_connect_car_connector_max_power.setText(maxPower);
      mViews.enio_savings_hint_connector_max_power.setText(maxPower);
    }

    mViews.site_detail_list_connector_number.setText(mChargePoint.getName());
    //enio
    mViews.enio_site_detail_list_connector_number.setText(mChargePoint.getName());
    mViews.enio_savings_hint_connector_number.setText(mChargePoint.getName());

    DemandConfig demandConfig = mChargePoint.getDemandConfig();
    if (demandConfig != null) {
      // An existing selectedCalendarStationary is kept so a re-run does not drop a value the user
      // picked, and the label shows that value.
      if (selectedCalendarStationary == null) {
        selectedCalendarStationary = Calendar.getInstance();
      }
      mViews.enio_savings_hint_stationary_until_value.setText(formatSelectedDate(selectedCalendarStationary));
      mViews.enio_savings_hint_stationary_until_value.setOnClickListener(v -> showDateTimePicker());

      String topText = demandConfig.minimalkWh + " " + getString(R.string.savings_battery_unit);
      mViews.enio_savings_hint_charge_amount_value_min.setText(topText);

      String bottomText = demandConfig.maximalKWh + " " + getString(R.string.savings_battery_unit);
      mViews.enio_savings_hint_charge_amount_value_max.setText(bottomText);

      Dao dao = getApp().getDao();
      UserData userData = dao.getUserData(dao.getUserName());
      if (userData != null) {
        String capacity = userData.getBatteryCapacity() + " " + getString(R.string.savings_battery_unit);
        mViews.enio_savings_hint_battery_capacity_value.setText(capacity);
      }


      // Unlike the labels above, this one is filled even when the max power is null.
      String maxPower = getString(R.string.max_loading_power, mChargePoint.getMaxSocketPower());
      mViews.enio_savings_hint_charge_output_value.setText(maxPower);

      // set range of SeekBar
      mViews.enio_savings_hint_charge_amount.setMax(100);
      mViews.enio_savings_hint_charge_amount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          String sliderAmount = getSavingsHintDesiredKwhInternal() + " " + getString(R.string.savings_battery_unit);
          mViews.tv_savings_hint_charge_amount_value_current.setText(sliderAmount);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // A request is sent only when the user lets go, not for each intermediate progress value.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          sendDemandConfigRequest();
        }
      });
    }

    applyTint();
  }

  @Override
  public void showSavingsHint(boolean available) {
    mViews.vg_price_tabs.setVisibility(available ? View.VISIBLE : View.GONE);
  }

  /**
   * Applies a price response: adapters, titles, visibility of empty sections, button text and
   * enabled state, and the credit options. Sections hidden here are never shown again by this
   * method, so a later response with data does not bring them back.
   */
  @Override
  public void setPriceInfo(LocalizedPriceResponse priceInfoResponse) {
    mLastPriceResponse = priceInfoResponse;

    mViews.price_preview_credit_switch.setEnabled(priceInfoResponse.isCreditUsable());
    mViews.enio_price_preview_credit_switch.setEnabled(priceInfoResponse.isCreditUsable());
    // The branded switch is turned on whenever credit is usable, so credit is preselected there;
    // startPolling reads this switch to choose between CREDIT and PREPAID.
    mViews.enio_price_preview_credit_switch.setChecked(mViews.enio_price_preview_credit_switch.isEnabled());

    mPricePreviewAdapter.setPreviewInfo(priceInfoResponse.getPriceOverview());
    mPriceInfoAdapter.setPriceInfo(priceInfoResponse.getPriceInfo());

    mViews.tvPriceInfo.setText(priceInfoResponse.getPriceInfoTitle());
    mViews.enio_tvPriceInfo.setText(priceInfoResponse.getPriceInfoTitle());
    mViews.tvPricePreviewHeader.setText(priceInfoResponse.getPriceOverviewTitle());
    mViews.enio_tvPricePreviewHeader.setText(priceInfoResponse.getPriceOverviewTitle());

    if (priceInfoResponse.getPriceInfo() == null || priceInfoResponse.getPriceInfo().isEmpty()) {
      mViews.tvPriceInfo.setVisibility(View.GONE);
      mViews.enio_tvPriceInfo.setVisibility(View.GONE);
      mViews.rvPriceInfoList.setVisibility(View.GONE);
      mViews.enio_rvPriceInfoList.setVisibility(View.GONE);
      mViews.price_info_separator.setVisibility(View.GONE);
    }
    if (priceInfoResponse.getPriceOverview() == null || priceInfoResponse.getPriceOverview().isEmpty()) {
      mViews.tvPricePreviewHeader.setVisibility(View.GONE);
      mViews.enio_tvPricePreviewHeader.setVisibility(View.GONE);
      mViews.rvPricePreviewHorizontalList.setVisibility(View.GONE);
      mViews.enio_rvPricePreviewHorizontalList.setVisibility(View.GONE);
      mViews.price_preview_separator.setVisibility(View.GONE);
      mViews.enio_price_preview_separator.setVisibility(View.GONE);
    }

    mViews.price_preview_credit_switch.setEnabled(priceInfoResponse.isCreditUsable());
    mViews.enio_price_preview_credit_switch.setEnabled(priceInfoResponse.isCreditUsable());
    // While charging the buttons keep their stop text and state, so a late price response cannot
    // overwrite them.
    if (state != ViewState.CHARGING) {
      if (priceInfoResponse.isFree() || priceInfoResponse.isPostpaid()) {
        mViews.pay_button.setText(R.string.priceinfo_continue_charge);
        mViews.enio_pay_button_text.setText(R.string.priceinfo_continue_charge);
      }

      // With none of credit, prepaid or postpaid available there is no way to pay, so both buttons
      // are disabled and show the not-usable text.
      if (!priceInfoResponse.isCreditUsable()
          && !priceInfoResponse.isPrepaid()
          && !priceInfoResponse.isPostpaid()) {
        // if api user is not allowed to pay with credits and if credit is not used as fallback,
        // then don't allow the user to pre- or postpay!
        mViews.pay_button.setEnabled(false);
        mViews.enio_pay_button.setEnabled(false);

        mViews.pay_button.setText(R.string.site_not_usable_with_api);
        mViews.enio_pay_button_text.setText(R.string.site_not_usable_with_api);

        // hide the empty price preview
        if (priceInfoResponse.getPriceOverview() == null || priceInfoResponse.getPriceOverview().isEmpty()) {
          mViews.tvPricePreviewHeader.setVisibility(View.GONE);
          mViews.enio_tvPricePreviewHeader.setVisibility(View.GONE);
          mViews.rvPricePreviewHorizontalList.setVisibility(View.GONE);
          mViews.enio_rvPricePreviewHorizontalList.setVisibility(View.GONE);
          mViews.price_preview_separator.setVisibility(View.GONE);
          mViews.enio_price_preview_separator.setVisibility(View.GONE);
        }
      }
    }

    mViews.tvInfoText.setText(priceInfoResponse.getInfoText());

    // update also enio branded text
    mViews.enio_tvInfoText.setText(priceInfoResponse.getInfoText());
    boolean hide_hint = priceInfoResponse.getInfoText() == null || priceInfoResponse.getInfoText().isEmpty();
    mViews.enio_tvInfoText.setVisibility(hide_hint ? View.GONE : View.VISIBLE);
    mViews.enio_price_preview_separator.setVisibility(hide_hint ? View.GONE : View.VISIBLE);

    // The credit option is offered only to a logged-in user on a prepaid price that accepts
    // credit; otherwise the switches and balance views are hidden.
    boolean payPerCreditAllowed =
        getApp().getDao().isUserLoggedIn()
            && priceInfoResponse.isPrepaid()
            && priceInfoResponse.isCreditUsable();

    setPayPerCreditVisible(payPerCreditAllowed);
  }

  /**
   * Switches to the ERROR flipper child; both buttons stay enabled because in this state their
   * click retries the price request.
   */
  @Override
  public void onError(Throwable e) {
    Timber.e(e);
    if (getContext() == null) {
      return;
    }
    state = ViewState.ERROR;
    mViews.charge_view_flipper.setDisplayedChild(state.ordinal());
    mViews.pay_button.setText(R.string.global_retry);

    mViews.enio_pay_button_text.setText(R.string.global_ok);
    mViews.pay_button.setEnabled(true);
    mViews.enio_pay_button.setEnabled(true);

    showEnioState(mViews.enio_stateroot_charge_error, mViews.ivChargeErrorBrandedBackground);
  }

  /**
   * Loading disables both pay buttons and shows the LOADING child; at the end of loading the next
   * view comes from enterPaymentState or, once a charge was seen, from checkChargingState.
   */
  @Override
  public void setLoadingState(boolean isLoading) {
    Timber.v("loading %b", isLoading);
    // Checked before state is overwritten with LOADING, since afterwards the charging state could
    // no longer be recognised.
    if (state == ViewState.CHARGING) {
      mComeFromCharging = true;
    }
    if (isLoading) {
      state = ViewState.LOADING;
      mViews.pay_button.setEnabled(false);
      mViews.enio_pay_button.setEnabled(false);
      mViews.charge_view_flipper.setDisplayedChild(state.ordinal());

    } else {
      if (!mComeFromCharging) {
        // show regular priceinfo ui
        enterPaymentState();
      } else {
        checkChargingState();
      }
    }
  }

  /**
   * Writes the balance into both view sets, e.g. currency "EUR" and 12.349 become "EUR 12.34".
   */
  @Override
  public void setCurrentCredit(Balance balance) {
    mViews.price_preview_pay_with_credit_current_credit_user_credit.setText(
        String.format(
            "%s %s", balance.getCurrency(), formatBigDecimal(balance.getAmountInEuro())));

    mViews.enio_price_preview_pay_with_credit_current_credit_user_credit.setText(
        String.format(
            "%s %s", balance.getCurrency(), formatBigDecimal(balance.getAmountInEuro())));
  }

  /**
   * Opens the payment page in WebActivity with JavaScript and back navigation; its result returns
   * through onActivityResult.
   */
  @Override
  public void startWebView(String paymentPageHtml) {
    if (getContext() == null) {
      return;
    }
    Timber.d(
        "startwebview, html: %s...",
        paymentPageHtml.substring(0, 10));

    Intent intent =
        new WebActivity.Builder(getActivity())
            .enableJavascript()
            .enableGoBack()
            .showProgress(true)
            .withData(paymentPageHtml)
            .build();
    startActivityForResult(intent, REQUEST_CODE_WEB);
  }

  /**
   * Records a PROCEEDING payment in prefs, then follows the payment through PaymentHandler and
   * maps each status update onto the view. The subscription is kept so checkChargingState can see
   * polling is active and onActivityResult can cancel it.
   */
  @Override
  public void startPolling(String pollingURL) {
    final EnioPrefs prefs = getApp().getPrefs();
    final String userName = prefs.getUserName();
    PaymentPollResponse paymentPollResponse = new PaymentPollResponse();
    paymentPollResponse.setUsername(userName);
    paymentPollResponse.setHref(pollingURL);
    paymentPollResponse.setStatus(PaymentPollResponse.PaymentStatus.PROCEEDING);
    prefs.setCurrentPayment(paymentPollResponse);

    final Context appContext = getApp();
    PaymentType type;
    // The type follows the branded credit switch, not mPayPerCreditSelected.
    if (mViews.enio_price_preview_credit_switch.isChecked()) {
      type = PaymentType.CREDIT;
    } else {
      type = PaymentType.PREPAID;
    }
    mPollSubscription =
        new PaymentHandler()
            .handlePayment(
                pollingURL,
                userName,
                getApp().getApi(),
                prefs,
                getApp(),
                getApp().getGson(),
                getApp().getDao().getActiveCar(), type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Subscriber<PaymentPollResponse>() {
                  @Override
                  public void onCompleted() {}

                  @Override
                  public void onError(Throwable e) {
                    Timber.e(e);
                  }

                  @Override
                  public void onNext(PaymentPollResponse pollResponse) {
                    // Updates can arrive after the fragment lost its context; they are dropped
                    // then.
                    if (isDetached() || getContext() == null) {
                      Timber.w("ignore payment change event, detached!");
                      return;
                    }
                    // Any status other than AWAITINGPSP closes an open payment web page, since the
                    // page is no longer needed once the payment left that step.
                    if (pollResponse.getStatus() != PaymentPollResponse.PaymentStatus.AWAITINGPSP) {
                      // if not waiting for psp, stop payment web activity!!!
                      if (WebActivity.instance != null
                              && !WebActivity.instance.isDestroyed()) {
                        WebActivity.instance.finish();
                      }
                    }
                    switch (pollResponse.getStatus()) {
                      case CANCELLED:
                      case FAILURE:
                      case EXPIRED:
                        MainActivity.logAnalyticsEvent(
                            "charge", "start_error", mChargePoint.getName());
                        Timber.i("payment cancelled, do nothing!");
                        Toast.makeText(appContext, R.string.payment_error, Toast.LENGTH_LONG)
                            .show();
                        enterPaymentState();
                        break;
                      case PROCEEDING:
                        enterChargingReadyState();
                        break;
                      // No view change here: the charging view follows from checkChargingState
                      // when the stored charge changes.
                      case SUCCEEDED:
                        Timber.i("payment succeeded!");
                        break;
                    }
                  }
                });
  }

  /**
   * Guarded because it is also called from enterChargingState and the stop dialog, which may run
   * after detach.
   */
  @Override
  public void setPayButtonEnabled(boolean enabled) {
    if (getContext() == null) {
      return;
    }
    mViews.pay_button.setEnabled(enabled);
    mViews.enio_pay_button.setEnabled(enabled);
  }

  @Override
  public void showStopError(Throwable e) {
    if (getContext() == null || isDetached()) {
      return;
    }
    if (e != null) {
      Timber.e("stop error" + e);
    }
    // Posted to the view's message queue, so the toast is shown on the main thread even when this
    // is called from another thread.
    mViews.charging_time_text_label.post(
        () -> Toast.makeText(getContext(), R.string.could_not_stop_charge, Toast.LENGTH_LONG).show());
  }

  /**
   * Keeps the returned charge so the finished-state click hands it to showInvoice.
   */
  @Override
  public void onStopCharge(UserCharge charge) {
    Timber.i("onStopCharge");
    this.charge = charge;
    enterChargingOverState();
  }

  @Override
  public void startInvoiceActivity() {
    getActivity().finish();
  }

  /**
   * Truncates to two decimals rather than rounding and prints exactly two, without grouping:
   * 12.349 gives "12.34", 5 gives "5.00", 1234.5 gives "1234.50". The decimal separator follows
   * the default locale.
   */
  private String formatBigDecimal(BigDecimal bigDecimal) {
    BigDecimal bd = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
    DecimalFormat format = new DecimalFormat();
    format.setMaximumFractionDigits(2);
    format.setMinimumFractionDigits(2);
    format.setGroupingUsed(false);
    return format.format(bd);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Timber.d("onActivityResult %d %d", requestCode, resultCode);
    // 207: payment canceled by the user
    if (resultCode == WebActivity.BACK_PRESSED) {
      Timber.i("payment canceled by user, stop polling!");
      // Stopping the poll first lets checkChargingState see it as unsubscribed and fall back to
      // the payment view.
      if (mPollSubscription != null) {
        mPollSubscription.unsubscribe();
      }
      // update state
      checkChargingState();

      // reset payment state
      getApp().getPrefs().setCurrentPayment(null);
    }
  }

  /**
   * The retained instance keeps state, presenter, poll subscription and flags across configuration
   * changes, while views are rebuilt in onCreateView.
   */
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    if (getArguments() != null) {
      mChargePointID = getArguments().getInt(ARG_CHARGE_POINT_ID);
    }
    // Built once per retained instance, so it must not hold on to a view from one layout pass.
    mPresenter = new PreviewChargePresenter(this, getApp().getDao(), getApp().getApi(), getApp());
  }

  /**
   * Builds the view holder, adapters and tint first, because the presenter requests and
   * checkChargingState below write into those views. The observer registered here is removed in
   * onDestroyView.
   */
  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_preview_charge, container, false);
    mViews = new PreviewChargeFragmentViewHolder(view);

    setupPriceInfo();
    applyTint();

    BrandingCharge charge = getApp().getBranding().getFeatures().getCharge();
    mViews.charging_time_root.setVisibility(
        charge.showChargingTime() ? View.VISIBLE : View.GONE);
    mViews.charging_amount_kwh_root.setVisibility(
        charge.showKwh() ? View.VISIBLE : View.GONE);
    mViews.charging_current_costs_root.setVisibility(
        charge.showChargingCurrentCosts() ? View.VISIBLE : View.GONE);

    mPresenter.requestChargePointData(mChargePointID);
    mPresenter.requestCurrentCredit();
    // observe changes of the stored user charges
    getContext()
        .getContentResolver()
        .registerContentObserver(UserChargeDb.CONTENT_URI, true, mObserver);

    // Both pay buttons run the same switch on state; LOADING and READY_TO_CHARGE clicks do
    // nothing.
    mViews.pay_button.setOnClickListener(
        v -> {
          switch (state) {
            case PAYMENT:
              // A charge is not started while the active car is already charging elsewhere.
              if (getApp().getDao().isActiveCarCharging()) {
                showIsAlreadyCharging();
                return;
              }
              MainActivity.logAnalyticsEvent("charge", "start", mChargePoint.getName());
              PaymentType type = selectCurrentPaymentType();
              mPresenter.startCharge(mChargePoint, type);
              break;
            case CHARGING:
              MainActivity.logAnalyticsEvent("charge", "stop", mChargePoint.getName());
              onStopChargeClicked();
              break;
            case CHARGING_OVER:
              mPresenter.showInvoice(this.charge);
              break;
            case ERROR:
              // retry!
              mPresenter.requestPriceInfo(mChargePoint);
              break;
          }
        });

    mViews.enio_pay_button.setOnClickListener(
        v -> {
          switch (state) {
            case PAYMENT:
              if (getApp().getDao().isActiveCarCharging()) {
                showIsAlreadyCharging();
                return;
              }
              MainActivity.logAnalyticsEvent("charge", "start", mChargePoint.getName());
              PaymentType type = selectCurrentPaymentType();
              mPresenter.startCharge(mChargePoint, type);
              break;
            case CHARGING:
              MainActivity.logAnalyticsEvent("charge", "stop", mChargePoint.getName());
              onStopChargeClicked();
              break;
            case CHARGING_OVER:
              mPresenter.showInvoice(this.charge);
              break;
            case ERROR:
              // retry!
              mPresenter.requestPriceInfo(mChargePoint);
              break;
          }
        });

    // Both switches write the same field, so the last one toggled decides mPayPerCreditSelected.
    mViews.price_preview_credit_switch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPayPerCreditSelected = isChecked;
            setPayDescriptionText(mPayPerCreditSelected);
          }
        });

    mViews.enio_price_preview_credit_switch.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mPayPerCreditSelected = isChecked;
            setPayDescriptionText(mPayPerCreditSelected);
          }
        });

    // The car texts are filled but the car icon, model and brand stay invisible.
    VehicleData car =
        getApp().getDao().getVehicleFromUserVehicle(getApp().getDao().getActiveCar());

    mViews.car_model.setText(car.getModel());
    mViews.car_brand.setText(car.getManufacturer());

    mViews.car_icon.setVisibility(View.INVISIBLE);

    mViews.car_model.setVisibility(View.INVISIBLE);
    mViews.car_brand.setVisibility(View.INVISIBLE);

    final Dao siteDao = getApp().getDao();
    // mSite has to be loaded before checkChargingState, which may call enterChargingOverState and
    // read the site description.
    int siteId = siteDao.getSiteFromPoint(mChargePointID);
    mSite = siteDao.getSite(siteId);

    // build site info string
    String siteInfo = getReadableChargingAtSiteDescription();
    mViews.loading_info_text.setText(siteInfo);
    // enio
    mViews.enio_loading_info_text_station.setText(siteInfo);

    checkChargingState();

    selectTab(Tab.STANDARD);

    mViews.vg_price_tab_standard.setOnClickListener(v -> selectTab(Tab.STANDARD));
    mViews.vg_price_tab_savings_hint.setOnClickListener(v -> selectTab(Tab.SAVINGS_HINT));

    // With an advert picture the advert block is filled and the car image variant for adverts is
    // used.
    Advert advert = mSite.getAdvert();
    boolean isThereAnAdvertisement =
        advert != null && advert.getPictureURL() != null && !advert.getPictureURL().isEmpty();
    // enio show advertisement when not charging
    int advertisementDrawable;
    if (!isThereAnAdvertisement) {
      advertisementDrawable = R.drawable.im_car_loading_no_advertisement;
    } else {
      showAdvert(advert);
      advertisementDrawable = R.drawable.im_car_loading_advertisement;
    }
    mViews.enio_charging_background_car.setImageResource(advertisementDrawable);
    // The layout must give this view an AnimationDrawable background, or the cast fails.
    AnimationDrawable animation = (AnimationDrawable) mViews.enio_chargingBackgroundBatteryState.getBackground();
    animation.start();


    return view;
  }

  /**
   * Sets the shared-element name and resumes the host activity's enter transition, which must have
   * been postponed for this to have effect.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ViewCompat.setTransitionName(mViews.price_preview_connector_container, "point");
    ActivityCompat.startPostponedEnterTransition(getActivity());
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Asks for confirmation; on yes both buttons are disabled before the stop request so the stop
   * cannot be sent twice, and enterChargingState does not re-enable them while the charge still
   * runs.
   */
  private void onStopChargeClicked() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
    alertDialogBuilder
        .setMessage(R.string.alerts_stop_message)
        .setPositiveButton(
            R.string.global_yes,
            (dialog, which) -> {
              setPayButtonEnabled(false);
              mPresenter.stopCharge(mChargePoint, charge);
            })
        .setNegativeButton(R.string.global_no, null)
        .show();
  }

  /**
   * Free and postpaid prices always map to POSTPAID and override the credit switch. Example:
   * prepaid price with credit selected gives CREDIT; a postpaid price with credit selected still
   * gives POSTPAID; no price response yet and no credit gives PREPAID.
   */
  private PaymentType selectCurrentPaymentType() {
    PaymentType type;
    if (mLastPriceResponse != null && (mLastPriceResponse.isFree() || mLastPriceResponse.isPostpaid())) {
      type = PaymentType.POSTPAID;
    } else if (mPayPerCreditSelected) {
      type = PaymentType.CREDIT;
    } else {
      type = PaymentType.PREPAID;
    }
    return type;
  }

  /**
   * Shows or hides every credit-related view of both view sets together, including the branded
   * prepaid options group.
   */
  private void setPayPerCreditVisible(boolean visible) {
    int visibility = visible ? View.VISIBLE : View.GONE;
    mViews.price_preview_credit_switch.setVisibility(visibility);
    mViews.enio_price_preview_credit_switch.setVisibility(visibility);
    mViews.price_preview_pay_with_credit_current_credit.setVisibility(visibility);
    mViews.enio_price_preview_pay_with_credit_current_credit.setVisibility(visibility);
    mViews.price_preview_pay_with_credit_current_credit_user_credit.setVisibility(visibility);
    mViews.enio_price_preview_pay_with_credit_current_credit_user_credit.setVisibility(visibility);
    mViews.price_preview_pay_with_credit_label.setVisibility(visibility);
    mViews.enio_price_preview_pay_with_credit_label.setVisibility(visibility);
    mViews.enio_vgPrepaidOptions.setVisibility(visibility);
  }

  /**
   * The same adapter instances back both view sets, so one setPriceInfo call fills both lists.
   * Only the standard horizontal list gets the separator decoration; the branded one is a wrapper
   * that exposes its RecyclerView and scroll indicators.
   */
  private void setupPriceInfo() {
    mPriceInfoAdapter = new PriceInfoAdapter();
    mPricePreviewAdapter = new PricePreviewAdapter();
    LinearLayoutManager layoutManagerVertical =
        new LinearLayoutManager(getContext());
    mViews.rvPriceInfoList.setLayoutManager(layoutManagerVertical);
    mViews.enio_rvPriceInfoList.setLayoutManager(new LinearLayoutManager(getContext()));


    LinearLayoutManager layoutManagerHorizontal =
        new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

    mViews.rvPricePreviewHorizontalList.setLayoutManager(layoutManagerHorizontal);
    mViews.enio_rvPricePreviewHorizontalList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    mViews.rvPricePreviewHorizontalList.setAdapter(mPricePreviewAdapter);
    mViews.enio_rvPricePreviewHorizontalList.getRecyclerView().setAdapter(mPricePreviewAdapter);
    boolean showIndicators = App.get().getBranding().getFeatures().getSiteDetail().shouldShowScrollIndicator();
    mViews.enio_rvPricePreviewHorizontalList.setShowIndicators(showIndicators);
    mViews.rvPriceInfoList.setAdapter(mPriceInfoAdapter);
    mViews.enio_rvPriceInfoList.setAdapter(mPriceInfoAdapter);

    HorizontalSeparatorDecoration dividerItemDecoration = new HorizontalSeparatorDecoration(getContext());
    mViews.rvPricePreviewHorizontalList.addItemDecoration(dividerItemDecoration);
  }

  @Override
  public void onDestroy() {
    mPresenter.onViewDestroyed();
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    getContext().getContentResolver().unregisterContentObserver(mObserver);
    super.onDestroyView();
  }

  /**
   * Name plus a second line with street and house number when all address parts exist; otherwise
   * just the name, e.g. "Site\nMain St 4" or "Site".
   */
  private String getReadableSiteDescription() {
    if (mSite.getAddress() != null
        && mSite.getAddress().getStreet() != null
        && mSite.getAddress().getHouseNumber() != null) {
      return mSite.getName()
          + "\n"
          + mSite.getAddress().getStreet()
          + " "
          + mSite.getAddress().getHouseNumber();
    }
    return mSite.getName();
  }

  /**
   * Same rule as getReadableSiteDescription, but formatted through the charging-at string
   * resources.
   */
  private String getReadableChargingAtSiteDescription() {
    if (mSite.getAddress() != null
        && mSite.getAddress().getStreet() != null
        && mSite.getAddress().getHouseNumber() != null) {
      return getString(
          R.string.loading_at_address_site,
          mSite.getName(),
          mSite.getAddress().getStreet(),
          mSite.getAddress().getHouseNumber());
    }
    return getString(R.string.loading_at_site, mSite.getName());
  }

  /**
   * Switches between the standard and savings-hint tabs. The savings tab disables the branded pay
   * button and requests a demand config; onDemandConfigSuccess enables the button again only for
   * an intelligent result.
   */
  private void selectTab(Tab tab) {
    selectedTab = tab;
    boolean standardSelected = tab == Tab.STANDARD;
    selectTab(mViews.vg_price_tab_standard,
        mViews.tv_price_tab_standard,
        mViews.iv_price_tab_standard,
        mViews.vg_price_tab_savings_hint,
        mViews.tv_price_tab_savings_hint,
        mViews.iv_price_tab_savings_hint,
        standardSelected);

    mViews.enio_stateroot_charge_price_preview_standard.setVisibility(standardSelected ? View.VISIBLE : View.GONE);
    mViews.enio_stateroot_charge_price_preview_savings_hint.setVisibility(standardSelected ? View.GONE : View.VISIBLE);
    mViews.enio_stationaryTimeHint.setVisibility(View.GONE);
    mViews.enio_pay_button_subText.setVisibility(View.GONE);
    mViews.enio_pay_button.setEnabled(standardSelected);
    if (!standardSelected) {
      sendDemandConfigRequest();
    }

  }

  /**
   * The first group is styled as the left tab, the second as the right one, and exactly one of
   * them is selected.
   */
  private void selectTab(ViewGroup viewGroup1, TextView textView1, ImageView imageView1, ViewGroup viewGroup2, TextView textView2, ImageView imageView2, boolean firstSelected) {
    setTabSelectionState(viewGroup1, textView1, imageView1, true, firstSelected);
    setTabSelectionState(viewGroup2, textView2, imageView2, false, !firstSelected);
  }

  /**
   * Chooses the background by position and selection; a selected tab gets white text and icon, an
   * unselected one the primary colour.
   */
  private void setTabSelectionState(ViewGroup viewGroup, TextView textView, ImageView imageView, boolean left, boolean selected) {

    int colorPrimary = ContextCompat.getColor(viewGroup.getContext(), R.color.colorPrimary);
    int colorWhite = ContextCompat.getColor(viewGroup.getContext(), android.R.color.white);

    int backgroundResId;
    if (left) {
      if (selected) {
        backgroundResId = R.drawable.tab_border_left_selected;
      } else {
        backgroundResId = R.drawable.tab_border_left_deselected;
      }
    } else {
      if (selected) {
        backgroundResId = R.drawable.tab_border_right_selected;
      } else {
        backgroundResId = R.drawable.tab_border_right_deselected;
      }
    }
    viewGroup.setBackground(ContextCompat.getDrawable(viewGroup.getContext(), backgroundResId));

    imageView.setColorFilter(selected ? colorWhite : colorPrimary);
    textView.setTextColor(selected ? colorWhite : colorPrimary);
  }

  /**
   * Opens a date and time picker limited from today's midnight to the demand config's maximum and
   * starts it at the current selection. Assumes the point has a demand config and that
   * selectedCalendarStationary is set, both of which setConnectorType ensures before the label
   * becomes clickable.
   */
  private void showDateTimePicker() {
    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(requireActivity());
    View view = getLayoutInflater().inflate(R.layout.fragment_enio_charge_price_preview_time_picker, null);
    final DatePicker datePicker = (DatePicker) view.findViewById(R.id.tpDatePicker);

    // The date picker only limits days, so a time earlier today stays selectable and is caught by
    // the before-present check below.
    Calendar calendarMinTime = Calendar.getInstance();
    calendarMinTime.set(Calendar.HOUR_OF_DAY, 0);
    calendarMinTime.set(Calendar.MINUTE, 0);
    calendarMinTime.set(Calendar.SECOND, 0);
    calendarMinTime.set(Calendar.MILLISECOND, 0);
    datePicker.setMinDate(calendarMinTime.getTimeInMillis());

    DemandConfig demandConfig = mChargePoint.getDemandConfig();
    Calendar calendarMaxTime = getMaxTimeInFutureForCharge(demandConfig);
    datePicker.setMaxDate(calendarMaxTime.getTimeInMillis());

    datePicker.init(selectedCalendarStationary.get(Calendar.YEAR), selectedCalendarStationary.get(Calendar.MONTH), selectedCalendarStationary.get(Calendar.DAY_OF_MONTH), null);

    TimePicker tp = (TimePicker) view.findViewById(R.id.tpTimePicker);
    tp.setIs24HourView(true); // set 24h style
    tp.setCurrentHour(selectedCalendarStationary.get(Calendar.HOUR_OF_DAY));
    tp.setCurrentMinute(selectedCalendarStationary.get(Calendar.MINUTE));

    // Both dialog buttons use this listener, but only the positive one acts; cancel leaves the
    // selection unchanged.
    final DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
      if (which == DialogInterface.BUTTON_POSITIVE) {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        int hour = tp.getCurrentHour();
        int min = tp.getCurrentMinute();
        // set with five fields keeps the seconds and milliseconds of the current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, min);
        String departureTime = formatSelectedDate(calendar);
        mViews.enio_savings_hint_stationary_until_value.setText(departureTime);
        // The choice is kept even when out of range, so the picker reopens on it; only the
        // in-range branch sends a new request.
        selectedCalendarStationary = calendar;

        boolean isBeforePresent = calendar.before(Calendar.getInstance());
        boolean isAfterMax = calendar.after(calendarMaxTime);
        if (isBeforePresent) {
          mViews.enio_stationaryTimeHint.setVisibility(View.VISIBLE);
          mViews.enio_stationaryTimeHint.setText(R.string.charge_min_date_exceeded);
          mViews.enio_pay_button.setEnabled(false);
        } else if (isAfterMax) {
          mViews.enio_stationaryTimeHint.setVisibility(View.VISIBLE);
          mViews.enio_stationaryTimeHint.setText(R.string.charge_max_date_exceeded);
          mViews.enio_pay_button.setEnabled(false);
        } else {
          mViews.enio_stationaryTimeHint.setVisibility(View.GONE);
          sendDemandConfigRequest();
        }
      }
    };

    builder.setView(view)
        .setPositiveButton(android.R.string.ok, onClickListener)
        .setNegativeButton(android.R.string.cancel, onClickListener)
        .show();
  }

  /**
   * Joins the default-locale date, formatted in the calendar's time zone, with a 24-hour "HH:mm"
   * time.
   */
  @NonNull
  private String formatSelectedDate(Calendar calendar) {
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    DateFormat dateInstance = DateFormat.getDateInstance();
    TimeZone timeZone = calendar.getTimeZone();
    dateInstance.setTimeZone(timeZone);
    return dateInstance.format(calendar.getTime()) + " " + sdf.format(calendar.getTime());
  }

  /**
   * Adds the config's minutes to now, e.g. 1440 minutes adds 86,400,000 ms, one day ahead.
   */
  private Calendar getMaxTimeInFutureForCharge(DemandConfig demandConfig) {
    Calendar calendarMaxTime = Calendar.getInstance();
    calendarMaxTime.setTimeInMillis(calendarMaxTime.getTimeInMillis() + (demandConfig.maxTimeInFutureForCharge * 60 * 1000));
    return calendarMaxTime;
  }

  /**
   * Also called from the seek bar on the standard tab; the departure time is then null while the
   * kWh value is still sent.
   */
  private void sendDemandConfigRequest() {
    // send demand config request
    String desiredDepartureTime = getSavingsHintDesiredDepartureTime();
    int desiredKwh = getSavingsHintDesiredKwhInternal();

    mPresenter.sendDemandConfigRequest(mChargePointID, desiredDepartureTime, Math.round(desiredKwh));

  }

  @Override
  public void onDemandConfigError() {
    Timber.e("error");
  }

  /**
   * Combines success and hint texts for the branded hint line, shows the sub text under the
   * button, and enables the branded button only for an intelligent result.
   */
  @Override
  public void onDemandConfigSuccess(String subText, String successText, String hintText, boolean intelligent) {
    if (intelligent) {
      if (isDebugMode) {
        String savings = "Sie sparen 20%";
        successText = successText == null ? savings : successText;
        String hint = "Geplante Abstelldauer ist sehr lange";
        hintText = hintText == null ? hint : hintText;
      }

      // Example: "A" and "B" give "A\nB"; null and "B" give "B"; an empty success text and "B"
      // also give "B".
      if (hintText != null && !hintText.isEmpty()) {
        if (successText != null && !successText.isEmpty()) {
          successText += "\n";
        }
        successText = successText == null ? hintText : successText + hintText;
      }

      // show error text or saving information
      if (successText != null && !successText.isEmpty()) {
        mViews.enio_stationaryTimeHint.setVisibility(View.VISIBLE);
        mViews.enio_stationaryTimeHint.setText(successText);
      } else {
        mViews.enio_stationaryTimeHint.setVisibility(View.GONE);
      }

      // show subtext below button
      if (subText != null && !subText.isEmpty()) {
        mViews.enio_pay_button_subText.setVisibility(View.VISIBLE);
        mViews.enio_pay_button_subText.setText(subText);
      } else {
        mViews.enio_pay_button_subText.setVisibility(View.GONE);
      }
    }

    mViews.enio_pay_button.setEnabled(intelligent);
  }

  @Override
  public boolean isSavingsHintSelected() {
    return selectedTab == Tab.SAVINGS_HINT;
  }

  /**
   * Returns null unless the savings tab is selected, which lets the presenter tell a standard
   * charge from a savings request.
   */
  @Override
  public String getSavingsHintDesiredDepartureTime() {
    String departureTime = null;
    if (isSavingsHintSelected()) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
      // The selected instant is written in UTC, whatever offset the user's zone has at that time.
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      departureTime = simpleDateFormat.format(selectedCalendarStationary.getTime());
    }
    return departureTime;
  }

  /**
   * Null outside the savings tab; otherwise the seek bar value converted to kWh.
   */
  @Override
  public Integer getSavingsHintDesiredKwh() {
    Integer desiredKwh = null;
    if (isSavingsHintSelected()) {
      desiredKwh = getSavingsHintDesiredKwhInternal();
    }
    return desiredKwh;
  }

  /**
   * Maps progress 0 to 100 linearly between minimal and maximal kWh and rounds. Example: min 10,
   * max 50, progress 33 gives 10 + 40 * 0.33 = 23.2, so 23.
   */
  private int getSavingsHintDesiredKwhInternal() {
    float percentageOfRange = mViews.enio_savings_hint_charge_amount.getProgress() / 100.0f;
    DemandConfig demandConfig = mChargePoint.getDemandConfig();
    return Math.round(demandConfig.minimalkWh + (demandConfig.maximalKWh - demandConfig.minimalkWh) * percentageOfRange);
  }

  /**
   * Loads the picture only while a context exists; the title banner shows if either text is
   * present, and the block becomes clickable only when the advert has a link.
   */
  private void showAdvert(Advert advert) {
    mViews.vgAdvert.setVisibility(View.VISIBLE);

    if (getContext() != null) {
      Glide.with(getContext())
          .load(advert.getPictureURL())
          .into(mViews.ivAdvert);
    }

    String title = advert.getTitle();
    mViews.tvAdvertTitle.setText(title == null ? "" : title);
    String subTitle = advert.getSubtitle();
    mViews.tvAdvertSubtitle.setText(subTitle != null ? subTitle : "");

    mViews.vgAdvertBanner.setVisibility(title != null || subTitle != null ? View.VISIBLE : View.GONE);

    String url = advert.getUrl();
    if (url == null) {
      mViews.ivAdvertLink.setVisibility(View.GONE);
    } else {
      mViews.ivAdvertLink.setVisibility(View.VISIBLE);
      mViews.vgAdvert.setOnClickListener(v -> {
        Intent intent = new A3WebActivity.Builder(getContext()).with(url, null).build();
        startActivity(intent);
      });
    }

  }

  /**
   * Order is part of the layout contract: the ordinal of each value is the charge_view_flipper
   * child index, so reordering or adding values needs the same change in the layout.
   */
  private enum ViewState {
    LOADING,
    ERROR,
    PAYMENT,
    READY_TO_CHARGE,
    CHARGING,
    CHARGING_OVER
  }

  /**
   * The two price preview tabs.
   */
  enum Tab {
    STANDARD,
    SAVINGS_HINT
  }
}
