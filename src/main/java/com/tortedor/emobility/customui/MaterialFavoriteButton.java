package com.tortedor.emobility.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tortedor.emobility.R;

/**
 * A star that toggles between favorite and not favorite on each click and tells its listener.
 */
public class MaterialFavoriteButton extends AppCompatImageView {

    private static final long BOUNCE_DURATION_MS = 200;
    private static final float BOUNCE_START_SCALE = 0.6f;

    private boolean mFavorite;
    private OnFavoriteChangeListener mOnFavoriteChangeListener;

    public MaterialFavoriteButton(Context context) {
        super(context);
        init();
    }

    public MaterialFavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialFavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        updateImage();
        // A click listener rather than performClick, so that callOnClick() toggles too.
        setOnClickListener(view -> setFavorite(!mFavorite, true));
    }

    /**
     * Sets the state; a change is shown (with a short bounce when animate is true) and reported to
     * the listener.
     */
    public void setFavorite(boolean favorite, boolean animate) {
        if (favorite == mFavorite) {
            return;
        }
        mFavorite = favorite;
        updateImage();
        if (animate) {
            animate().cancel();
            setScaleX(BOUNCE_START_SCALE);
            setScaleY(BOUNCE_START_SCALE);
            animate().scaleX(1f).scaleY(1f).setDuration(BOUNCE_DURATION_MS).start();
        }
        if (mOnFavoriteChangeListener != null) {
            mOnFavoriteChangeListener.onFavoriteChanged(this, favorite);
        }
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        mOnFavoriteChangeListener = listener;
    }

    private void updateImage() {
        setImageResource(mFavorite ? R.drawable.favorite_button_on : R.drawable.favorite_button_off);
    }

    /**
     * Told when the favorite state changes.
     */
    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(MaterialFavoriteButton buttonView, boolean favorite);
    }
}
