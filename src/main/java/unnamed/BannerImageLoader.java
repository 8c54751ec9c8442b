/*
 * Loads a banner picture into its view, center-cropped and, when a radius in pixels is given,
 * clipped to a rounded rectangle.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * Shows a banner's picture from its url, with rounded corners when a radius is given.
 */
public class BannerImageLoader extends ImageLoader {
    private final int radius;

    public BannerImageLoader() {
        // No radius: the outline step is skipped and the corners stay square.
        this(0);
    }

    public BannerImageLoader(int radius) {
        this.radius = radius;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (radius > 0) {
            imageView.setClipToOutline(true);
            imageView.setOutlineProvider(new android.view.ViewOutlineProvider() {
                @Override
                public void getOutline(android.view.View view, android.graphics.Outline outline) {
                    // The view's size is read each time the outline is requested, so the rounding
                    // follows later size changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
        }
        // String.valueOf turns a null path into the text "null".
        unnamed.ImageLoader.loadImage(context, String.valueOf(path), imageView);
    }
}
