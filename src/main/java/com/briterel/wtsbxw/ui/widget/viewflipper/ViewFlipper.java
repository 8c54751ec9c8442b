/*
 * Wraps the platform ViewFlipper: flipNext shows the next child, startFlip goes back to the first
 * child and can start timed flipping, and stopFlip stops that timer.
 */
package com.briterel.wtsbxw.ui.widget.viewflipper;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flips through its news lines, one at a time, when its owner says so.
 */
public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context) {
        super(context);
    }

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void flipNext() {
        showNext();
    }

    /** Starts over at the first line; it flips by itself only when autoFlip is set. */
    public void startFlip(boolean autoFlip) {
        // The reset happens even without autoFlip, so manual flipping also starts at child 0.
        setDisplayedChild(0);
        if (autoFlip) {
            startFlipping();
        }
    }

    public void stopFlip() {
        stopFlipping();
    }
}
