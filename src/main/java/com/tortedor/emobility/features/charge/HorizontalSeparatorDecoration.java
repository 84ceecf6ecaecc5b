/*
 * Draws the theme's list divider between the items of a RecyclerView laid out by a
 * LinearLayoutManager. getItemOffsets reads the layout's orientation into a field and reserves
 * divider space before each item except the first. onDraw then uses that stored orientation to
 * paint a divider after each visible child except the last, spanning the list's padded height or
 * width. The layout manager must be a LinearLayoutManager, because the cast fails otherwise.
 */
package com.tortedor.emobility.features.charge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSeparatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read once from the theme's android.R.attr.listDivider. Its intrinsic width or height sets
     * both the reserved gap and the painted size.
     */
    private Drawable mDivider;
    /**
     * Starts at 0, which equals LinearLayoutManager.HORIZONTAL, and is updated from the layout
     * manager on each offset call.
     */
    private int mOrientation;

    public HorizontalSeparatorDecoration(Context context) {

        TypedArray attributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable drawable = attributes.getDrawable(0);
        // The TypedArray must be recycled after the drawable is read; the drawable itself stays
        // usable afterwards.
        attributes.recycle();
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            drawHorizontalDividers(c, parent);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDividers(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Hide first divider
        if (parent.getChildAdapterPosition(view) == 0) return;

        // The orientation is read here, during layout, because this is where the decoration is
        // handed the RecyclerView.
        mOrientation = ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = mDivider.getIntrinsicWidth();
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.top = mDivider.getIntrinsicHeight();
        }
    }


    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        int childCount = parent.getChildCount();
        // Stops at childCount - 1 so no divider follows the last visible child. With one child or
        // none, nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just past the child's right margin. For example, a child ending
            // at 200 px with a 4 px margin and a 2 px divider gets bounds from 204 to 206.
            int left = child.getRight() + params.rightMargin;
            int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
