/*
 * Adds nothing to FrameLayout. It only gives the marquee line's frame a type of its own, with the
 * constructors used from code and from XML.
 */
package com.briterel.wtsbxw.ui.widget.viewflipper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a news line that scrolls as a marquee; a tap on it opens the news.
 */
public class MarqueeFrameLayout extends FrameLayout {

    public MarqueeFrameLayout(Context context) {
        super(context);
    }

    public MarqueeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
