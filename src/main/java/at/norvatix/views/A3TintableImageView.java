/*
 * An ImageView that tints its image with a ColorStateList, taken from a styled attribute or set in
 * code. Whenever the drawable state changes (for example pressed or selected), it picks the color
 * for the new state and applies it as an SRC_ATOP color filter.
 */
package at.norvatix.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tortedor.emobility.R;

public class A3TintableImageView extends ImageView {

    private ColorStateList tint;

    /**
     * This constructor skips init(), so tint stays null until one of the setters is called.
     */
    public A3TintableImageView(Context context) {
        super(context);
    }

    public A3TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public A3TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.A3TintableImageView, defStyle, 0);

        // first attribute of the styleable holds the tint
        tint = a.getColorStateList(R.styleable.A3TintableImageView_tint);

        // The TypedArray must be recycled after use so it can be reused.
        a.recycle();
    }

    public void setTintStateList(ColorStateList tint) {
        this.tint = tint;
        updateTintColor();
    }

    public void setTintColor(int tintColor) {
        // One empty state set makes the single color the default for every state, so
        // updateTintColor() always uses it.
        tint = new ColorStateList(new int[][]{new int[]{}}, new int[]{tintColor});
        updateTintColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // tint is null when the attribute is absent or no setter has run yet; then no filter is
        // applied.
        if (tint != null) {
            updateTintColor();
        }
    }

    private void updateTintColor() {
        int color = tint.isStateful()
                ? tint.getColorForState(getDrawableState(), tint.getDefaultColor())
                : tint.getDefaultColor();
        // SRC_ATOP paints the color only over the image's opaque pixels and keeps its alpha.
        setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

}
