/*
 * Draws row dividers for a RecyclerView. getItemOffsets reserves mHeight pixels above each row
 * after adapter position 0, and onDraw paints a rectangle of that height into the reserved strip,
 * so both methods must agree on which rows get a divider.
 */
package com.tortedor.emobility.uiutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line between the rows of a vertical list, with none above the first row.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int DIVIDER_COLOR = 0x1F000000;

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public SimpleDividerDecoration(Context context) {
        // One density-independent pixel rounded to whole pixels, at least 1: density 0.75 gives 1,
        // density 3 gives 3.
        mHeight = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        mPaint.setColor(DIVIDER_COLOR);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.set(0, mHeight, 0, 0);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Skips the first row and views at NO_POSITION (-1), the rows that getItemOffsets
            // gives no gap.
            if (parent.getChildAdapterPosition(child) <= 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Taking off the top margin and adding translationY puts the line at the row's visible
            // top edge, so the line follows rows while they animate.
            int bottom = child.getTop() - params.topMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, bottom - mHeight, right, bottom, mPaint);
        }
    }
}
