package com.tortedor.emobility.features.qrcode;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.BaseActivity;
import com.tortedor.emobility.app.Dao;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.sitedetail.SiteDetailActivity;
import com.tortedor.emobility.model.ChargePoint;
import com.tortedor.emobility.model.Site;
import com.tortedor.emobility.model.SiteState;
import com.tortedor.emobility.model.branding.BrandingQrScanner;
import com.tortedor.emobility.util.ColorUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import timber.log.Timber;

/**
 * Scans barcodes with the rear facing camera and hands the scanned values to the presenter.
 * Values can also be entered manually.
 */
public final class BarcodeCaptureActivity extends BaseActivity implements BarcodeGraphicTracker.BarcodeScannedListener,
        BarcodeContract.View {

    /**
     * Request code passed with the Play Services error dialog.
     */
    private static final int RC_HANDLE_GMS = 9001;
    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    // QR codes
    private static final int SUPPORTED_BARCODES = Barcode.QR_CODE;
    /**
     * Preview frame rate createCameraSource asks the camera for.
     */
    public static final float REQUESTED_FPS = 15.0f;
    /**
     * Intent extra that turns autofocus on or off; defaults to true when absent.
     */
    public static final String AUTO_FOCUS = "AUTO_FOCUS";
    /**
     * Shows the camera preview and is started, stopped and released in step with the activity
     * lifecycle.
     */
    private CameraSourcePreview mPreview;
    private CameraSource mCameraSource;

    private ProgressBar mProgressbar;
    private FloatingActionButton mToggleFlash;
    private BarcodeContract.Presenter presenter;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * True while the presenter resolves a scanned code; detector scans arriving meanwhile are
     * dropped.
     */
    private boolean loading = false;

    //==============================================================================================
    // Activity Methods
    //==============================================================================================

    /**
     * Initializes the UI and creates the detector pipeline.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.layout_barcode_capture);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        presenter = new BarcodePresenter(this, getApp().getDao());

        mPreview = findViewById(R.id.preview);
        mProgressbar = findViewById(R.id.barcode_scan_progess_bar);
        mToggleFlash = findViewById(R.id.btnToggleFlash);

        applyBranding();

        // read parameters from the intent used to launch the activity.
        boolean autoFocus = getIntent().getBooleanExtra(AUTO_FOCUS, true);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without the permission the source is built later in onRequestPermissionsResult. onResume
        // may run first and find mCameraSource null, which startCameraSource tolerates.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(autoFocus);
        } else {
            requestCameraPermission();
        }

        mToggleFlash.setOnClickListener(view -> toggleFlash());

        gestureDetector = new GestureDetector(this, new CaptureGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        Button button = findViewById(R.id.button_qr_manually);
        button.setOnClickListener(this::onManualInputClicked);
        button.setBackgroundColor(ColorUtil.Companion.getBrandedColorIntPrimary());

    }

    /**
     * Parses colours from branding. The frame colour must be present and parseable, or parseColor
     * throws; the two footer colours are optional.
     */
    private void applyBranding() {
        ImageView frame = findViewById(R.id.barcodeFrame);
        Button button = findViewById(R.id.button_qr_manually);

        BrandingQrScanner settings = getApp().getBranding().getFeatures().getQrScan();

        // These are applied before onCreate sets the button's background colour, which the
        // background tint still colours. The text is white unless a text colour is branded.
        frame.setImageTintList(ColorStateList.valueOf(Color.parseColor(settings.getFrameColor())));
        if (settings.getFooterButtonColor() != null) {
            button.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(settings.getFooterButtonColor())));
        }
        if (settings.getFooterButtonTint() != null) {
            button.setTextColor(ColorStateList.valueOf(Color.parseColor(settings.getFooterButtonTint())));
        } else {
            button.setTextColor(ColorUtil.Companion.getResourceColorInt(this, android.R.color.white));
        }
    }

    /**
     * Does nothing if there is no camera source or the flash mode can't be set. The icon shows the
     * action the next tap will take.
     */
    private void toggleFlash() {
        if (mCameraSource == null) {
            return;
        }
        // Any mode other than "off", including null, is treated as on, so the tap turns the light
        // off.
        boolean turnOn = "off".equals(mCameraSource.getFlashMode());
        String targetMode = turnOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;

        if (!mCameraSource.setFlashMode(targetMode)) {
            return;
        }
        mToggleFlash.setImageResource(turnOn ? R.drawable.ic_flash_off : R.drawable.ic_flash_on);
    }

    @Override
    protected void onDestroy() {
        // Releasing the preview here frees the camera, which onPause only stopped.
        super.onDestroy();
        presenter.onViewDestroyed();
        if (mPreview != null) {
            mPreview.release();
        }
    }

    //==============================================================================================
    // Camera Source Preview
    //==============================================================================================

    /**
     * Requests the camera permission.
     */
    private void requestCameraPermission() {
        Timber.w("Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The rationale result is ignored; the permission is always requested straight away.
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean scaleHandled = scaleGestureDetector.onTouchEvent(e);
        boolean gestureHandled = gestureDetector.onTouchEvent(e);
        // Both detectors must see every event, so each call is evaluated before they are combined
        // with ||.
        return scaleHandled || gestureHandled || super.onTouchEvent(e);
    }

    private class CaptureGestureListener extends GestureDetector.SimpleOnGestureListener {

        // A tap restarts the auto focus
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Cancelling first lets a tap restart focusing even while a focus pass is still
            // running.
            if (mCameraSource != null) {
                mCameraSource.cancelAutoFocus();
                mCameraSource.autoFocus(new CameraSource.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                    }
                });
            }
            return false;
        }
    }


    /**
     * Zoom is applied once per pinch, at its end, using the final scale factor.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Responds to scaling events for a gesture in progress.
         * Reported by pointer motion.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should consider this event
         * as handled. If an event was not handled, the detector
         * will continue to accumulate movement until an event is
         * handled. This can be useful if an application, for example,
         * only wants to update scaling factors if the change is
         * greater than 0.01.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        /**
         * Responds to the beginning of a scaling gesture. Reported by
         * new pointers going down.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         * @return Whether or not the detector should continue recognizing
         * this gesture. For example, if a gesture is beginning
         * with a focal point outside of a region where it makes
         * sense, onScaleBegin() may return false to ignore the
         * rest of the gesture.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Responds to the end of a scale gesture. Reported by existing
         * pointers going up.
         * <p>
         * Once a scale has ended, {@link ScaleGestureDetector#getFocusX()}
         * and {@link ScaleGestureDetector#getFocusY()} will return focal point
         * of the pointers remaining on the screen.
         *
         * @param detector The detector reporting the event - use this to
         *                 retrieve extended info about event state.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // mCameraSource may be null if the camera failed to start or permission was never
            // granted; the pinch then does nothing.
            if (mCameraSource != null) {
                mCameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    private boolean onTap(float rawX, float rawY) {

        return false;
    }

    //==============================================================================================
    // Utility Methods
    //==============================================================================================

    /**
     * Creates the barcode detector and the camera source, requesting a preview of the screen's size.
     */
    private void createCameraSource(boolean autoFocus) {
        // The application context keeps the detector and camera from holding a reference to this
        // activity.
        Context context = getApplicationContext();

        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(SUPPORTED_BARCODES)
                .build();

        // Each detected barcode gets a tracker that reports back to this activity.
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(this);
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        if (!barcodeDetector.isOperational()) {
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Timber.w("Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver just returns the sticky low-storage intent, which is
            // non-null while storage is low.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Timber.w(getString(R.string.low_storage_error));
            }
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        mCameraSource = new CameraSource.Builder(getApplicationContext(), barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(height, width)
                .setRequestedFps(REQUESTED_FPS)
                .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null,
                        autoFocus ? Camera.Parameters.FOCUS_MODE_AUTO : null)
                .build();
    }

    /**
     * Restarts the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        startCameraSource();
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.stop();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Toolbar
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                Timber.e("onOptionItemsSelected with unknown item!");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the camera source once the camera permission is granted, otherwise closes the
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass so that fragment and support-library requests
        // are still delivered.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Timber.d("Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array means the request was cancelled and is treated as a denial, which
        // finishes the activity.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.d("Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra(AUTO_FOCUS, true);

            createCameraSource(autoFocus);
            return;
        }

        Timber.e("Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // The screen can't work without the camera, so a denial closes it.
        finish();
    }

    /**
     * Starts or restarts the camera source, if it exists.  If the camera source doesn't exist yet
     * (e.g., because onResume was called before the camera source was created), this will be called
     * again when the camera source is created.
     */
    private void startCameraSource() throws SecurityException {
        // check that the device has play services available.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
                getApplicationContext());
        // The dialog is shown, but the camera is still started afterwards.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg =
                    GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }

        if (mCameraSource != null) {
            try {
                // mPreview.start may throw SecurityException, which isn't caught here; IOException
                // drops the source so later calls skip the start.
                mPreview.start(mCameraSource);
            } catch (IOException e) {
                Timber.e(e, "Unable to start camera source.");
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    @Override
    public void barcodeScanned(String barcodeValue) {
        Timber.i("barcode scanned: %s", barcodeValue);

        // Scans during loading are dropped, so one code is not resolved several times at once.
        // Manual entry skips this check.
        if (!loading) {
            presenter.onBarcodeScanned(barcodeValue, false);
        }
    }


    @Override
    public void showScanErrorMessage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alerts_generic_title)
                .setMessage(R.string.qrcode_no_results)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void setLoadingState(boolean loading) {
        Timber.i("loadingState: " + loading);
        this.loading = loading;

        // setLoadingState may be called off the UI thread, while the progress bar must be changed
        // on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressbar.setVisibility(BarcodeCaptureActivity.this.loading ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void onBarcodeScanned(ChargePoint point) {
        Dao dao = getApp().getDao();
        // Assumes the point maps to a known site; a null site throws.
        Site site = dao.getSite(dao.getSiteFromPoint(point.getId()));

        // Site can't be charged at right now: show its details instead
        if(!site.getStatus().equals("OPERATIVE") ||
                dao.getSiteState(site) == SiteState.CLOSED ||
                dao.getSiteState(site) == SiteState.LOADING_NOT_POSSIBLE) {
            Toast.makeText(this, R.string.cannot_load_right_now, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, SiteDetailActivity.class);
            intent.putExtra("EXTRA_SITE_ID", site.getId());
            startActivity(intent);
        } else {
            // Long ids are narrowed to int here; an id above Integer.MAX_VALUE would wrap around.
            startActivity(PreviewChargeActivity.newIntent(getApplicationContext(), point.getId().intValue()));
            finish();
        }

    }

    public void onManualInputClicked(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qrcode_manual_entry_title);

        final EditText input = new EditText(this);
        input.setSingleLine();
        input.setHint(R.string.qrcode_manual_entry_textfield);
        builder.setView(input);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String value = input.getText().toString();
            // The text goes to the presenter as entered, even if empty, flagged as manual.
            presenter.onBarcodeScanned(value, true);
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();

        int margin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        // Setting the view on the dialog again, after create(), applies the padding margin on all
        // sides.
        dialog.setView(input, margin, margin, margin, margin);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();

        input.requestFocus();
    }
}
