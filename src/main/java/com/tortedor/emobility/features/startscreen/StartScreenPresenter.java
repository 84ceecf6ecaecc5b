/*
 * Drives the start screen: choosing between login, car selection and the map, logging in, and
 * registering a chosen vehicle. onActivityStart picks the first screen from the add-only flag, the
 * first-start preference, the branding login mode and the stored active car; login, noLogin and
 * onCarSelected then move the user on. Vehicle models and user vehicles are fetched from the API
 * on io threads and written through one shared ResourceSaver, and view calls are moved back to the
 * Android main thread. Opening the map and finishing after an explicit login both go through
 * ensureMasterDataAndDo, which downloads master data first when no master etag is stored.
 */
package com.tortedor.emobility.features.startscreen;

import com.tortedor.emobility.app.App;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.app.EnioPrefs;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.datafetch.ResourceSaver;
import com.tortedor.emobility.model.CreateVehicle;
import com.tortedor.emobility.model.Elements;
import com.tortedor.emobility.model.Resource;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.ResourceType;
import com.tortedor.emobility.model.UserContract;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleCreatedResponse;
import com.tortedor.emobility.model.VehicleData;
import com.tortedor.emobility.model.Vendor;
import com.tortedor.emobility.model.branding.BrandingFeatureLogin;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class StartScreenPresenter implements StartScreenContract.Presenter {
  private final StartScreenContract.View mView;
  private final EnioPrefs mPrefs;
  private final Dao mDataHelper;
  private final App mApp;
  /**
   * Shared writer for every fetched resource, called directly in loops and passed as the doOnNext
   * action in the load chains.
   */
  private final ResourceSaver<Resource> saveResources;
  /**
   * When true the screen only adds another car: start skips the login decision, and after a car is
   * chosen the view finishes instead of opening the map.
   */
  private final boolean onlyAddMode;
  /**
   * Set when the user explicitly asked to log in; it forces the login view and, after a successful
   * login with a car, finishes instead of showing the map.
   */
  private final boolean mUserInitiatedLogin;

  public StartScreenPresenter(StartScreenContract.View view, EnioPrefs prefs, Dao dataHelper, App app, boolean onlyAddMode,
                              boolean isUserInitiatedLogin) {
    this.mView = view;
    this.mPrefs = prefs;
    this.mDataHelper = dataHelper;
    this.mApp = app;
    saveResources = new ResourceSaver<>(mApp.getContentResolver(), mApp);
    this.onlyAddMode = onlyAddMode;
    mUserInitiatedLogin = isUserInitiatedLogin;
  }

  @Override
  public void onActivityStart(App app) {

    Timber.i("onActivityStart onlyadd: %b  mUserInitiatedLogin: %b", onlyAddMode, mUserInitiatedLogin);
    boolean showLogin;

    if (onlyAddMode) {
      mView.showCancelButton();
      mView.showCarSelection();
    } else {

      // Read before setFirstStart so this run still counts as the first start for the optional and
      // mandatory modes below.
      boolean firstStart = mPrefs.isFirstStart();


      if (firstStart) {
        Timber.i("first Start, show login");
        mPrefs.setFirstStart();
      }

      BrandingFeatureLogin loginSettings = app.getBranding().getFeatures().getLogin();

      // Explicit login always wins; otherwise, for example, optional mode on a second start gives
      // false, while mandatory mode gives true on any start with no logged-in user.
      if (mUserInitiatedLogin) {
        showLogin = true;
      } else if (loginSettings.isLoginModeAnonymous()) {
        showLogin = false;
      } else if (loginSettings.isLoginModeOptional()) {
        showLogin = firstStart;
      } else if (loginSettings.isLoginModeMandatory()) {
        showLogin = firstStart || !mApp.getDao().isUserLoggedIn();
      } else {
        showLogin = false;
        Timber.e("Unknown login mode");
      }

      if (showLogin) {
        mView.showLogin();
      } else if (mDataHelper.getActiveCar() == null) {
        Timber.i("no active car, show car select");

        // The model list is downloaded only when none is stored; car selection opens on
        // completion, and a failed download is shown as a login error.
        if (mDataHelper.getVehicles().isEmpty()) {
          loadVehicleData().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<VehicleData>() {
            @Override
            public void onCompleted() {
              mView.showCarSelection();
            }

            @Override
            public void onError(Throwable e) {
              mView.showLoginError(e);
            }

            @Override
            public void onNext(VehicleData vehicleData) {

            }
          });

        } else {
          mView.showCarSelection();
        }
      } else {
        showMapsScreen();
      }
    }
  }

  @Override
  public void login(String username, String password) {
    Timber.i("login %s", username);
    // Credentials are stored before the API is rebuilt and login runs; onError clears both and
    // rebuilds the API again.
    mDataHelper.setUsername(username);
    mDataHelper.setUserpassword(password);

    mView.setLoginButtonsEnabled(false);
    mApp.createNewApi();
    // Both doOnSuccess steps run on an io thread before the main thread sees the result, so an
    // exception thrown there, such as the IllegalArgumentException from saveLoginData, arrives in
    // onError instead of onSuccess.
    mApp.getApi().login().observeOn(Schedulers.io()).subscribeOn(Schedulers.io())

        .doOnSuccess(elements -> {
          // clear stored master data so it will be loaded again
          mDataHelper.deleteMasterData();
          saveLoginData(elements);
          tryShowVendorBranding(elements);
        })
        .doOnSuccess(elements -> {
          // Blocking here makes sure vehicle models and user vehicles are stored before onSuccess
          // reads getUserVehicles from the Dao.
          loadVehicleData().toBlocking().subscribe();
          loadUserVehicleData().toBlocking().subscribe();
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleSubscriber<Elements>() {

          @Override
          public void onError(Throwable e) {
            Timber.e("onError from login called! " + e.getMessage());
            mDataHelper.setUserpassword(null);
            mDataHelper.setUsername(null);
            mApp.createNewApi();
            mView.showLoginError(e);
          }

          @Override
          public void onSuccess(Elements elements) {

            // The first stored user vehicle becomes the active car; with none stored the active
            // car is cleared, which leads to car selection.
            if (!mDataHelper.getUserVehicles().isEmpty()) {
              // has already a registered car
              UserVehicle userVehicle = mDataHelper.getUserVehicles().get(0);

              mDataHelper.setActiveCar(userVehicle);

            } else {
              mDataHelper.setActiveCar(null);
            }

            if (mDataHelper.getActiveCar() == null) {
              mView.showCarSelection();
            } else {
              // After an explicit login the screen closes once master data is present; otherwise
              // the map is opened.
              if (mUserInitiatedLogin) {
                finish();
              } else {
                showMapsScreen();
              }
            }

          }
        });
  }

  @Override
  public void noLogin() {
    // The view is asked to finish, but the active-car check below still runs in either case.
    if (mUserInitiatedLogin) {
      // finish this activity
      mView.finish();
    }

    if (mDataHelper.getActiveCar() == null) {
      loadVehicleData().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<VehicleData>() {
        @Override
        public void onCompleted() {
          mView.showCarSelection();
        }

        @Override
        public void onError(Throwable e) {
          mView.showLoginError(e);
        }

        @Override
        public void onNext(VehicleData vehicleData) {

        }
      });
    } else {
      showMapsScreen();
    }


  }

  @Override
  public void requestInitialData() {
    // The preference is set only after onNext has saved the elements, so a failed request leaves
    // it unset and a later call asks again.
    if (!mPrefs.hasInitalData()) {
      Timber.i("requestInitialData");

      mApp.getApi().initalData()
        .observeOn(Schedulers.io())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<Elements>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            Timber.e("could not fetch initial data");
            Timber.e(e);

          }

          @Override
          public void onNext(Elements elements) {
            saveElements(elements);
            mPrefs.setInitialData();
          }
        });
    } else {
      Timber.d("already have inital data");
    }
  }

  @Override
  public List<String> getBrandNames() {
    // Manufacturers come out in the order of the stored vehicles, with duplicates removed; the
    // call blocks on the caller's thread.
    return Observable.from(mDataHelper.getVehicles())
      .map(VehicleData::getManufacturer)
      .distinct()
      .toList()
      .toBlocking().single();
  }

  @Override
  public List<VehicleData> getVehiclesForBrand(String brand) {
    // Matching is an exact equals against the given brand, which is dereferenced, so it must not
    // be null.
    return Observable.from(mDataHelper.getVehicles())
      .filter(vehicleData -> brand.equals(vehicleData.getManufacturer()))
      .toList()
      .toBlocking().single();
  }

  @Override
  public void onCarSelected(VehicleData item) {

    // A logged-in user registers the vehicle on the server; an anonymous user gets a vehicle
    // stored only locally.
    if (mDataHelper.isUserLoggedIn()) {

      mView.setLoadingState(true);

      CreateVehicle cv = new CreateVehicle();
      cv.setId(item.getId());
      // doOnNext runs on the io thread and reloads the whole user vehicle list with a blocking
      // call, saving each one so onCompleted can read them from the Dao.
      mApp.getApi().createVehicle(cv)
        .subscribeOn(Schedulers.io())
        .doOnNext(r -> {

          // reload car data
          ResourceContainer<UserVehicle> result = mApp.getApi().userVehicle().toBlocking().single();
          // save car data

          for (UserVehicle userVehicle : result.getResources()) {
            saveResources.call(userVehicle);
          }

        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<VehicleCreatedResponse>() {
          @Override
          public void onCompleted() {
            mView.setLoadingState(false);
            // check we have an active car
            if (mDataHelper.getActiveCar() == null) {
              // take first
              UserVehicle activeCar = mDataHelper.getUserVehicles().get(0);

              // When the server sent no connector types, they are copied from the matching vehicle
              // model before the car is updated and activated.
              if (activeCar.getConnectorTypes() == null || activeCar.getConnectorTypes().isEmpty()) {
                // no connectors set from server, take them from the vehicle model

                VehicleData vehicleFromUserVehicle = mDataHelper.getVehicleFromUserVehicle(activeCar);

                activeCar.setConnectorTypes(vehicleFromUserVehicle.getConnectorTypes());


              }
              mDataHelper.updateUserVehicle(activeCar);

              mDataHelper.setActiveCar(activeCar);

              // Connector favorites are seeded only when a car first becomes active; adding a
              // further car leaves the active car and favorites unchanged.
              mPrefs.setConnectorFavorites(activeCar.getConnectorTypes());
            }


            if (!onlyAddMode) {
              showMapsScreen();
            } else {
              // only finish
              mView.finish();
            }
          }

          @Override
          public void onError(Throwable e) {
            mView.setLoadingState(false);
            mView.showLoginError(e);
            // The add button is re-enabled so the user can try the same selection again.
            mView.enableAddCarButton();
          }

          @Override
          public void onNext(VehicleCreatedResponse vehicleCreatedResponse) {

          }
        });
    } else {
      Timber.i("anonymous user, story created vehicle locally");

      UserVehicle userVehicle = new UserVehicle();
      // A random UUID identifies this locally created vehicle while the user is logged out.
      userVehicle.setLoggedOutUuid(UUID.randomUUID().toString());
      userVehicle.setVehicleModel(item.getId());
      userVehicle.setConnectorTypes(item.getConnectorTypes());

      mApp.getDao().saveUserVehicle(userVehicle);

      // As in the logged-in path, the new vehicle becomes active only when no active car exists
      // yet.
      if (mDataHelper.getActiveCar() == null) {
        Timber.i("set active car %s", userVehicle.toString());
        mDataHelper.setActiveCar(userVehicle);

        mPrefs.setConnectorFavorites(userVehicle.getConnectorTypes());
      }

      if (!onlyAddMode) {
        showMapsScreen();
      } else {
        mView.finish();
      }

    }

  }

  @Override
  public void onRegisterClicked() {
    mView.startRegisterView();
  }

  @Override
  public void onPasswordForgotClicked() {
    mView.startPasswordForgotView();
  }

  private void showMapsScreen() {
    // The map opens only after master data is known to be present.
    ensureMasterDataAndDo(mView::showMapsScreen);
  }

  private void ensureMasterDataAndDo(Action0 doneAction) {

    // A missing master etag is taken to mean master data has never been downloaded.
    if (mDataHelper.getMasterEtag() == null) {
      // no master data yet, download
      Timber.i("load masterdata before showing maps screen");
      mView.showLoading(true);
      // Emitted containers are ignored; only completion runs doneAction, and on error the action
      // is never run and a download error is shown instead.
      new MasterDataLoader(mApp, mApp.getApi())
        .load()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ResourceContainer<? extends Resource>>() {
          @Override
          public void onCompleted() {
            mView.showLoading(false);
            doneAction.call();
          }

          @Override
          public void onError(Throwable e) {
            mView.showLoading(false);

            mView.showDownloadError();

            Timber.e(e);
          }

          @Override
          public void onNext(ResourceContainer<? extends Resource> resourceContainer) {
          }
        });
    } else {
      Timber.i("directly showing maps screen");
      // we can directly open map screen
      doneAction.call();
    }
  }

  private void finish() {
    // Finishing after an explicit login also waits for master data, like the map screen.
    ensureMasterDataAndDo(mView::finish);
  }

  /**
   * Emits each user vehicle from the response and saves it as a side effect; the login chain
   * subscribes to it blocking.
   */
  private Observable<UserVehicle> loadUserVehicleData() {
    return mApp.getApi().userVehicle()
      .flatMapIterable(new Func1<ResourceContainer<UserVehicle>, Iterable<UserVehicle>>() {
        @Override
        public Iterable<UserVehicle> call(ResourceContainer<UserVehicle> containerCars) {
          return containerCars.getResources();
        }
      })
      .doOnNext(saveResources);
  }

  /**
   * Only the first resource of each USER_CONTRACT container is examined; a contract with a null
   * vendor id, an unknown vendor or no logo URL is skipped and the next container is tried.
   */
  private void tryShowVendorBranding(Elements elements) {
    if (elements != null && elements.getElements() != null) {
      for (ResourceContainer c : elements.getElements()) {
        if (c != null && c.getType() == ResourceType.USER_CONTRACT
          && c.getResources() != null
          && !c.getResources().isEmpty()) {

          // first try to find vendor an see if we got a logo
          Integer vendorId = ((UserContract) c.getResources().get(0)).getVendor();

          if (vendorId == null) {
            Timber.e("vendor id should not be null!");
            continue;
          }

          Vendor vendor = mDataHelper.getVendor(vendorId);

          Timber.d(vendor == null ? null : vendor.toString());

          // if vendor has logo use it


          if (vendor != null && vendor.getLogoURL() != null) {
            Timber.i("show logo from vendor %s", vendor.toString());
            loadLogoFromUrl(vendor.getLogoURL());
            // vendor for first contract wins.. so return here
            return;
          } else {
            Timber.e("vendor is null or logo is null!");
          }
        }
      }
    }
  }

  private void loadLogoFromUrl(String url) {
    // ask the view to load the image, on the main thread, as the login calls this on the io thread.
    AndroidSchedulers.mainThread().createWorker().schedule(() -> mView.showVendorLogoFromUrl(url));
  }

  /**
   * Saves only the first resource of each container; a null or empty element list, a null
   * container or any type other than USER_CONTRACT or USER_DATA throws, which sends the login into
   * onError.
   */
  private void saveLoginData(Elements e) {
    // only user contract and user data in login!

    if (e == null || e.getElements() == null || e.getElements().isEmpty()) {
      Timber.e("no resources!");
      throw new IllegalArgumentException("no resources from login!");
    }

    for (ResourceContainer container : e.getElements()) {
      if (container == null ||
        (container.getType() != ResourceType.USER_CONTRACT && container.getType() != ResourceType.USER_DATA)) {
        Timber.e("unexpected type %s", container == null ? "null" : container.getType());
        throw new IllegalArgumentException("invalid container in this context " + " " + container);
      }

      Timber.d("save %s", container.getResources().get(0).toString());
      //noinspection unchecked
      saveResources.call((Resource) container.getResources().get(0));
    }
  }

  /**
   * Unlike saveLoginData, any container type is accepted and every resource in it is saved; only a
   * null or empty element list or a null container throws.
   */
  private void saveElements(Elements elements) {
    if (elements == null || elements.getElements() == null || elements.getElements().isEmpty()) {
      Timber.e("no resources!");
      throw new IllegalArgumentException("no resources from login!");
    }

    for (ResourceContainer container : elements.getElements()) {
      if (container == null) {
        Timber.e("unexpected type %s", container == null ? "null" : container.getType());
        throw new IllegalArgumentException("invalid container in this context " + " " + container);
      }

      for (Resource r : (List<Resource>) container.getResources()) {
        //noinspection unchecked
        saveResources.call(r);
      }
    }
  }

  /**
   * fetches list of vehicles from API and stores it in DB
   */
  private Observable<VehicleData> loadVehicleData() {
    // observeOn with delayError true delivers an error only after items already queued, and both
    // operators use io so the database writes in doOnNext stay off the main thread.
    return mApp.getApi().vehicleData()
      .observeOn(Schedulers.io(), true)
      .subscribeOn(Schedulers.io())
      .flatMapIterable(new Func1<ResourceContainer<VehicleData>, Iterable<VehicleData>>() {
        @Override
        public Iterable<VehicleData> call(ResourceContainer<VehicleData> vehicleDataResourceContainer) {
          return vehicleDataResourceContainer.getResources();
        }
      })
      .doOnNext(saveResources);
  }

  @Override
  public void fakeVehicle() {
    // Runs the normal selection flow with the stored vehicle model looked up by a fixed id.
    onCarSelected(mDataHelper.getVehicle(58));
  }


}
