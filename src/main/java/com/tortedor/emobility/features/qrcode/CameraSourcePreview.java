/*
 * Puts a SurfaceView inside this view group and starts the given CameraSource into its holder once
 * both the source is set and the surface exists, whichever comes last. stop and release forward to
 * the source. release also drops the source, so a later surface creation does not restart it.
 */
package com.tortedor.emobility.features.qrcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import timber.log.Timber;

/**
 * Shows a CameraSource's preview on a SurfaceView filling this view. The camera starts once both
 * the source is given and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private final SurfaceView mSurfaceView;
    private CameraSource mCameraSource;
    private boolean mSurfaceAvailable;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before startIfReady so that a source given earlier starts now; errors are
                // logged because the callback cannot throw.
                mSurfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException e) {
                    Timber.e(e, "Could not start camera source.");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag is cleared; the camera source keeps running until stop or release
                // is called.
                mSurfaceAvailable = false;
            }
        });
        addView(mSurfaceView);
    }

    public void start(CameraSource cameraSource) throws IOException {
        mCameraSource = cameraSource;
        // If the surface does not exist yet, nothing happens now, and surfaceCreated starts the
        // source later.
        startIfReady();
    }

    public void stop() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    public void release() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        if (mCameraSource != null && mSurfaceAvailable) {
            mCameraSource.start(mSurfaceView.getHolder());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The surface fills this view's whole area in local coordinates, hence a width and height
        // taken from the given edges.
        mSurfaceView.layout(0, 0, right - left, bottom - top);
    }
}
