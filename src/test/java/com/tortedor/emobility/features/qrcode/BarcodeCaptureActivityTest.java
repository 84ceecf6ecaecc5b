/*
 * Robolectric tests of the QR scanner reached from a site's charge action. setUp registers a back
 * camera that supports off and torch flash. openScanner starts BarcodeCaptureActivity from
 * SiteDetailActivity, and createSurface fires the preview surface callbacks so the activity opens
 * that camera. show feeds the camera one generated QR frame, and awaitStarted polls for the screen
 * the scan leads to. The tests cover granting and denying the camera permission, a gesture before
 * any camera exists, codes for open, closed and unknown sites, the torch button and a typed code.
 */
package com.tortedor.emobility.features.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.datafetch.MasterDataLoader;
import com.tortedor.emobility.features.charge.PreviewChargeActivity;
import com.tortedor.emobility.features.sitedetail.SiteDetailActivity;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCaptureActivityTest {

    /**
     * Every scanned text is this prefix followed by an encoded code, e.g. "Garage%201".
     */
    private static final String URL = "https://charging-provider.example/qr/";

    private App app;
    private StandInBackend backend;
    /** The back camera's parameters; every open of camera 0 shares them. */
    private Camera.Parameters parameters;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
        new MasterDataLoader(app, app.getApi()).load().toBlocking().subscribe();

        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 must be registered before Camera.open(0) can succeed. It faces back, which is
        // the camera the activity is expected to open.
        ShadowCamera.addCameraInfo(0, back);
        Camera camera = Camera.open(0);
        parameters = camera.getParameters();
        // Only the modes listed here are supported, so the torch button has exactly off and torch
        // to switch between.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        // Released so the activity can open camera 0 itself. The parameters field stays as the
        // handle the flash test reads.
        camera.release();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Opens site detail of City Garage and presses its charge action, which starts the scanner. */
    private ActivityController<BarcodeCaptureActivity> openScanner() {
        SiteDetailActivity detail = Robolectric.buildActivity(SiteDetailActivity.class,
                new Intent(app, SiteDetailActivity.class).putExtra(SiteDetailActivity.EXTRA_SITE_ID, 1)).setup().get();
        // Runs tasks queued on the main looper during setup before the menu click, so work the
        // site screen posted is done when its charge action is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(detail).clickMenuItem(R.id.action_charge));
        Intent scan = shadowOf(detail).getNextStartedActivity();
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // setup() runs the scanner through to resumed, and the tests find the camera permission
        // already requested at that point.
        return Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup();
    }

    /** Creates the preview's surface, as the window does once it is shown; returns the opened camera. */
    private Camera createSurface(BarcodeCaptureActivity activity) {
        // The first child of the preview container is taken as the SurfaceView. Robolectric never
        // creates surfaces, so each registered callback is called by hand.
        SurfaceView surface = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads private fields by reflection. The result is null when there is no camera source,
        // or when the source has no camera yet, as before the permission is granted.
        Object source = ReflectionHelpers.getField(activity, "mCameraSource");
        return source == null ? null : ReflectionHelpers.getField(source, "mCamera");
    }

    /** Shows the camera a QR code holding the text: one NV21 preview frame of the camera's size. */
    private static void show(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The matrix is as large as the preview, so each matrix cell maps to one frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // 1.5 bytes per pixel. A 640x480 preview needs 307200 + 153600 = 460800 bytes. Filling
        // with 128 leaves the chroma neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark cells become luma 0 and light ones 255, written row by row at y * width +
                // x, so the code appears as black on white.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the bytes to the preview callback that the camera source registered, as one real
        // camera frame would be.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static Intent awaitStarted(BarcodeCaptureActivity activity) {
        // peek leaves the intent queued so the poll can repeat. Only the following get consumes
        // it.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void scanAsksForTheCameraAndOpensTheChargeScreenOfAnOpenSite() throws Exception {
        ActivityController<BarcodeCaptureActivity> controller = openScanner();
        BarcodeCaptureActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric records the system permission screen as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Without the permission no camera is opened, even once the surface exists.
        assertNull(createSurface(activity));

        // the user allows the camera in the system dialog, which paused the screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Pausing before the result and resuming after it follows the order the system dialog
        // causes, so the grant arrives in the same lifecycle state as on a device.
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        Camera camera = createSurface(activity);
        assertTrue(shadowOf(camera).isPreviewing());

        // The test expects "Garage%201" to lead to the charge preview for charge point 1001, and
        // the scanner to finish once that screen is started.
        show(camera, URL + "Garage%201");
        Intent charge = awaitStarted(activity);
        assertEquals(PreviewChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(1001, charge.getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, -1));
        assertTrue(activity.isFinishing());

        // Taking the lifecycle down to destroyed must release the camera.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void deniedCameraClosesTheScanner() {
        ActivityController<BarcodeCaptureActivity> controller = openScanner();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The pause mirrors the system dialog covering the screen. A denial must then finish the
        // scanner.
        controller.pause();
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void pinchWhileTheCameraIsStillAskedForKeepsTheScannerOpen() {
        BarcodeCaptureActivity activity = openScanner().get();
        // two fingers spread apart, then both are lifted
        long t = SystemClock.uptimeMillis();
        // Encodes pointer index 1 in the action's index bits: with a shift of 8 this is 256, so
        // ACTION_POINTER_DOWN | second means the second finger went down.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 60));
        // The fingers start at 60 and 260, 200 apart, and move to 10 and 310, 300 apart, so they
        // spread. The permission was never granted, so no camera is open during the gesture.
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | second, 60, 260));
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 10, 310));
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | second, 10, 310));
        activity.dispatchTouchEvent(touch(t, MotionEvent.ACTION_UP, 10));
        assertFalse(activity.isFinishing());
    }

    /** A touch event with one finger per x value, all at the same height. */
    private static MotionEvent touch(long downTime, int action, float... xs) {
        // Pointer ids follow the array index, so the second x belongs to pointer 1, the pointer
        // the action's index bits name.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // downTime is shared by the whole gesture while the event time is now. The remaining
        // arguments are meta state, button state, x and y precision, device id, edge flags, source
        // and flags.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void pointOfAClosedOrInoperativeSiteShowsItsSiteDetail() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity activity = openScanner().get();
        Camera camera = createSurface(activity);
        String cannotLoad = app.getString(R.string.cannot_load_right_now);

        // Lakeside Hotel is always closed; Market Square is inoperative
        String[][] cases = {{"Hotel%201", "3"}, {"market%201", "4"}};
        // Both cases reuse one scanner and camera, so the activity must keep accepting frames
        // after it has opened a site detail.
        for (String[] c : cases) {
            // Clears earlier toasts so the assertion below sees only the message from this scan.
            ShadowToast.reset();
            show(camera, URL + c[0]);
            Intent detail = awaitStarted(activity);
            assertEquals(SiteDetailActivity.class.getName(), detail.getComponent().getClassName());
            // Each code must open the detail of its own site, e.g. "Hotel%201" opens site 3,
            // together with the cannot-load toast, while the scanner stays open.
            assertEquals(Integer.parseInt(c[1]), detail.getIntExtra(SiteDetailActivity.EXTRA_SITE_ID, -1));
            assertEquals(cannotLoad, ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void unknownCodeShowsNoResultsAndOkClosesTheScanner() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity activity = openScanner().get();
        // The test expects "Garage%209" to match nothing, so no screen should follow the scan.
        show(createSurface(activity), URL + "Garage%209");

        // The dialog appears only after the frame is processed, so its arrival is polled.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.qrcode_no_results), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click before checking that the scanner finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashButtonTogglesTheTorch() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity activity = openScanner().get();
        createSurface(activity);

        ImageView flash = activity.findViewById(R.id.btnToggleFlash);
        // The first click turns the torch on and switches the icon to ic_flash_off. The second
        // click restores both.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void enteredCodeOpensTheChargeScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity activity = openScanner().get();

        activity.findViewById(R.id.button_qr_manually).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" hpc 1 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent charge = awaitStarted(activity);
        assertEquals(PreviewChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(2001, charge.getIntExtra(PreviewChargeActivity.EXTRA_CHARGE_POINT_ID, -1));
    }
}
