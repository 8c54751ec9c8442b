// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView is not served by any registry): no pinch-zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that keeps the zoomable flag but does not zoom. */
public class PhotoView extends AppCompatImageView {
    private boolean zoomable = true;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * The flag is stored only. No pinch-zoom exists here for it to switch, unlike PhotoView.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
