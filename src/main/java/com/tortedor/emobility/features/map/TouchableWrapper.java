/*
 * Watches the touches sent to this layout without consuming them and tells a MoveMapListener when
 * the finger has moved horizontally away from where it went down. dispatchTouchEvent records the
 * press x position and the latest move x position, compares them, and then hands every event on to
 * the normal dispatch. setMoveMapListener supplies the listener that this check calls.
 */
package com.tortedor.emobility.features.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and reports horizontal drags to a {@link MoveMapListener}.
 */
public class TouchableWrapper extends FrameLayout {

    private MoveMapListener moveMapListener;
    private float x1;
    private float x2;
    private float x3;

    static final int MIN_DISTANCE = 1;


    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting both positions to the press point clears the distance left over from the
                // previous gesture, so a new press alone never triggers the listener.
                x1 = event.getX();
                x2 = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                x2 = event.getX();
                break;

            // Other actions, such as cancel or extra pointers, return here without the distance
            // check.
            default:
                return super.dispatchTouchEvent(event);
        }

        // For a press at x 100, a move to 101.5 gives 1.5, which is over 1, so the listener fires;
        // ACTION_UP repeats the check with the last move position, so it can fire again on
        // release.
        if (Math.abs(x2 - x1) > MIN_DISTANCE) {
            moveMapListener.onMoveMapListener();
        }

        return super.dispatchTouchEvent(event);
    }

    public interface MoveMapListener {
        public void onMoveMapListener();
    }

    public void setMoveMapListener(final MoveMapListener moveMapListener) {
        this.moveMapListener = moveMapListener;
    }
}
