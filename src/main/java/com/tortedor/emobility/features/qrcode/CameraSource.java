/*
 * Wraps the legacy android.hardware.Camera. The Builder fills in the request settings, and start
 * opens the camera with the matching facing, applies the nearest preview size and fps range, and
 * starts a worker thread. The preview callback stores only the latest frame and wakes the worker,
 * which wraps it with mPreviewSize as an NV21 Frame for the detector. mFrameLock guards the
 * camera, the pending frame and mActive, so flash, focus and zoom calls are serialized with start
 * and stop. stop clears mActive and waits for the worker to end.
 */
package com.tortedor.emobility.features.qrcode;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import timber.log.Timber;

/**
 * Runs the device camera's preview into a surface and hands each preview frame to the detector on
 * a background thread; frames that arrive while one is being detected are dropped.
 */
@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Caps each doZoom call to one zoom index up or down.
     */
    private static final float MAX_ZOOM_STEP = 1f;

    private final Detector<?> mDetector;
    private int mFacing = CAMERA_FACING_BACK;
    /**
     * Default requested preview size; the camera's supported size nearest to it by summed width
     * and height difference is used.
     */
    private int mRequestedWidth = 1024;
    private int mRequestedHeight = 768;
    /**
     * Frames per second; compared with the camera's fps ranges after scaling by 1000, the unit the
     * camera reports them in.
     */
    private float mRequestedFps = 30f;
    private String mFocusMode;
    private String mFallbackFocusMode;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    private Thread mProcessingThread;
    private final Object mFrameLock = new Object();
    /**
     * The latest undelivered preview buffer; a newer frame overwrites it, so at most one frame
     * waits.
     */
    private byte[] mPendingFrame;
    /**
     * True while the worker should keep running; cleared by stop under the lock.
     */
    private boolean mActive;

    private CameraSource(Detector<?> detector) {
        mDetector = detector;
    }

    /**
     * Opens the camera and starts its preview into the holder's surface.
     */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (mFrameLock) {
            // A second start while running does nothing and keeps the current camera and worker.
            if (mCamera != null) {
                return this;
            }
            mCamera = createCamera();
            // The holder's surface is attached before startPreview is called.
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback((data, camera) -> {
                // Runs on the camera's callback thread; taking the lock makes the handoff visible
                // to the worker and lets notifyAll wake it.
                synchronized (mFrameLock) {
                    mPendingFrame = data;
                    mFrameLock.notifyAll();
                }
            });
            mCamera.startPreview();
            // mActive is set before the worker starts, so its first wait loop does not exit at
            // once.
            mActive = true;
            mProcessingThread = new Thread(this::processFrames, "CameraSource");
            mProcessingThread.start();
        }
        return this;
    }

    /**
     * Stops the preview and frees the camera; start may be called again.
     */
    public void stop() {
        Thread thread;
        synchronized (mFrameLock) {
            // Clearing mActive and notifying wakes a waiting worker, which then returns instead of
            // processing.
            mActive = false;
            mPendingFrame = null;
            mFrameLock.notifyAll();
            thread = mProcessingThread;
            mProcessingThread = null;
            if (mCamera != null) {
                mCamera.stopPreview();
                // Removing the callback keeps further frames from reaching mPendingFrame before
                // the camera is released.
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
        // The join happens outside the lock because the worker must reacquire the lock to see
        // mActive false; joining inside it would deadlock.
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; stop then returns without waiting
                // further.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Stops the camera and releases the detector.
     */
    public void release() {
        stop();
        // The detector is released after stop, which waits for the worker, so a detection in
        // progress normally finishes first.
        mDetector.release();
    }

    public String getFlashMode() {
        synchronized (mFrameLock) {
            // Null when no camera is open.
            return mCamera == null ? null : mCamera.getParameters().getFlashMode();
        }
    }

    /**
     * False when there is no camera or it does not support the mode.
     */
    public boolean setFlashMode(String mode) {
        synchronized (mFrameLock) {
            if (mCamera == null) {
                return false;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A null list means the camera reports no flash modes at all.
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        }
    }

    public void autoFocus(AutoFocusCallback callback) {
        synchronized (mFrameLock) {
            if (mCamera != null) {
                // Adapts the camera's callback to the one-argument interface, dropping the Camera
                // reference.
                mCamera.autoFocus((success, camera) -> callback.onAutoFocus(success));
            }
        }
    }

    public void cancelAutoFocus() {
        synchronized (mFrameLock) {
            if (mCamera != null) {
                mCamera.cancelAutoFocus();
            }
        }
    }

    /**
     * Zooms in for a scale above 1 and out below it, by up to one zoom step per call.
     */
    public void doZoom(float scale) {
        synchronized (mFrameLock) {
            if (mCamera == null) {
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            if (!parameters.isZoomSupported()) {
                return;
            }
            // The step is the scale's offset from 1 times the maximum zoom, clamped to ±1 and
            // rounded. Scale 1.02 with max zoom 30 gives 0.6, rounding to +1, while scale 0.99
            // gives -0.3, rounding to 0, so tiny gestures do nothing.
            int step = Math.round(Math.max(-MAX_ZOOM_STEP, Math.min(MAX_ZOOM_STEP, (scale - 1f) * parameters.getMaxZoom())));
            // The new zoom index is kept between 0 and getMaxZoom.
            parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
            mCamera.setParameters(parameters);
        }
    }

    private Camera createCamera() throws IOException {
        // The first camera whose facing matches wins; -1 means none matched.
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("no camera facing " + mFacing);
        }
        Camera camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size previewSize = closestSize(parameters.getSupportedPreviewSizes());
        if (previewSize != null) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        }
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 is the format processFrames declares to the detector, so the two must agree.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // The preferred mode is tried first, then the fallback; if neither is supported, the
        // camera keeps its default focus mode.
        if (focusModes != null && mFocusMode != null && focusModes.contains(mFocusMode)) {
            parameters.setFocusMode(mFocusMode);
        } else if (focusModes != null && mFallbackFocusMode != null && focusModes.contains(mFallbackFocusMode)) {
            parameters.setFocusMode(mFallbackFocusMode);
        }
        camera.setParameters(parameters);
        // Read back after setParameters so the worker uses the size the camera actually applied.
        mPreviewSize = camera.getParameters().getPreviewSize();
        return camera;
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                // Strict less-than keeps the earliest size on ties. For a 1024x768 request,
                // 1280x720 scores 256+48=304 and 800x600 scores 224+168=392, so 1280x720 is
                // chosen.
                if (best == null || sizeDiff(size) < sizeDiff(best)) {
                    best = size;
                }
            }
        }
        return best;
    }

    private int sizeDiff(Camera.Size size) {
        return Math.abs(size.width - mRequestedWidth) + Math.abs(size.height - mRequestedHeight);
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        // Fps ranges are in thousandths of a frame per second, so 30 becomes 30000. A range
        // [15000,30000] then scores 15000, while [30000,30000] scores 0 and wins.
        int requested = (int) (mRequestedFps * 1000);
        int[] best = null;
        if (ranges != null) {
            for (int[] range : ranges) {
                int diff = Math.abs(requested - range[0]) + Math.abs(requested - range[1]);
                if (best == null || diff < Math.abs(requested - best[0]) + Math.abs(requested - best[1])) {
                    best = range;
                }
            }
        }
        return best;
    }

    private void processFrames() {
        while (true) {
            byte[] data;
            Camera.Size size;
            synchronized (mFrameLock) {
                // The loop guards against spurious wakeups, and an interrupt ends the worker.
                while (mActive && mPendingFrame == null) {
                    try {
                        mFrameLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Checked after the wait so that a wake from stop ends the worker.
                if (!mActive) {
                    return;
                }
                data = mPendingFrame;
                // Taking the frame clears the slot; frames arriving during detection refill it,
                // and only the newest one is processed next.
                mPendingFrame = null;
                size = mPreviewSize;
            }
            try {
                // Detection runs outside the lock so that it does not block the preview callback
                // or the camera calls.
                mDetector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                        .build());
            } catch (RuntimeException e) {
                // A failing frame is logged and the loop carries on with the next one.
                Timber.e(e, "frame detection failed");
            }
        }
    }

    /**
     * Told whether focusing succeeded.
     */
    public interface AutoFocusCallback {
        void onAutoFocus(boolean success);
    }

    /**
     * Each setter writes straight into the one CameraSource that build returns; build hands back
     * that same instance every time.
     */
    public static class Builder {
        private final CameraSource mCameraSource;

        public Builder(Context context, Detector<?> detector) {
            mCameraSource = new CameraSource(detector);
        }

        /**
         * Compared with CameraInfo.facing when the camera opens; a value no camera has makes start
         * throw IOException.
         */
        public Builder setFacing(int facing) {
            mCameraSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mCameraSource.mRequestedWidth = width;
            mCameraSource.mRequestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mCameraSource.mRequestedFps = fps;
            return this;
        }

        /**
         * The preferred focus mode and the one to use when the camera lacks it; either may be null.
         */
        public Builder setFocusMode(String focusMode, String fallbackFocusMode) {
            mCameraSource.mFocusMode = focusMode;
            mCameraSource.mFallbackFocusMode = fallbackFocusMode;
            return this;
        }

        public CameraSource build() {
            return mCameraSource;
        }
    }
}
