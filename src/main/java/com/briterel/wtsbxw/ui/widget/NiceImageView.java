/*
 * Rounds the corners by clipping the view to a rounded-rectangle outline, not by drawing them. The
 * outline provider reads the radius field each time it runs, so setCornerRadius only needs to
 * store the value and ask for the outline again.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.DensityUtils;

/**
 * An image with rounded corners.
 */
public class NiceImageView extends AppCompatImageView {
    private float radius;

    public NiceImageView(Context context) {
        this(context, null);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 6 dp, converted to pixels for this display.
        radius = DensityUtils.dpToPxFloat(context, 6);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }

    /**
     * This value is in pixels, unlike the dp default; for example, 12 gives a 12 px radius
     * whatever the density.
     */
    public void setCornerRadius(int radius) {
        this.radius = radius;
        invalidateOutline();
    }
}
