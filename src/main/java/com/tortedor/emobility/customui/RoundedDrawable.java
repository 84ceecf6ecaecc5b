/*
 * Paints a bitmap through a BitmapShader onto a rounded rectangle that tracks the drawable's
 * bounds. The shader matrix is rebuilt on every bounds change so the bitmap fills those bounds
 * exactly. Alpha and colour filter both act on the one Paint used for drawing.
 */
package com.tortedor.emobility.customui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched to the bounds and clipped to a rectangle with rounded corners.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final int mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BitmapShader mShader;
    private final RectF mRect = new RectF();

    public RoundedDrawable(Bitmap bitmap, int radiusPx) {
        mBitmap = bitmap;
        mRadius = radiusPx;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        Matrix matrix = new Matrix();
        // Each axis is scaled independently, so aspect ratio is not kept: a 200x100 bitmap in
        // 100x100 bounds gets an x scale of 0.5 and a y scale of 1.
        matrix.setScale(bounds.width() / (float) mBitmap.getWidth(), bounds.height() / (float) mBitmap.getHeight());
        // The translation comes after scaling so the scaled bitmap's origin sits at the bounds'
        // top-left corner rather than at the canvas origin.
        matrix.postTranslate(bounds.left, bounds.top);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mRect, mRadius, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the rounded corners leave transparent pixels whatever the
        // bitmap holds.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The intrinsic size is the bitmap's pixel size, which layouts use when no other size is
     * imposed.
     */
    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }
}
