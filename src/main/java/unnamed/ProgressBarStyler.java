/*
 * Reads a progress bar's indeterminate and progress drawables from XML attributes and rebuilds
 * bitmap-based ones as tiled, rounded shapes. tileDrawable walks wrapped drawables and layer lists
 * recursively. It turns each BitmapDrawable into a ShapeDrawable painted with a horizontally
 * repeating shader, and wraps progress layers in a ClipDrawable so the level drives their visible
 * width. convertAnimationDrawable applies the same tiling to every frame of an animated
 * indeterminate drawable. The first bitmap met while tiling is kept as sampleBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class ProgressBarStyler {
    /**
     * The position of each attribute in this array is the index later passed to a.b in
     * loadAttributes.
     */
    private static final int[] progressAttrs = {
            android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable
    };

    private final ProgressBar progressBar;
    /**
     * Set to the first bitmap tileDrawable meets and never reset, so a second loadAttributes call
     * keeps the earlier bitmap.
     */
    private Bitmap sampleBitmap;

    public ProgressBarStyler(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        ce a = ce.a(
                progressBar.getContext(), attrs, progressAttrs, defStyleAttr, 0);

        Drawable indeterminateDrawable = a.b(0);
        if (indeterminateDrawable != null) {
            progressBar.setIndeterminateDrawable(convertAnimationDrawable(indeterminateDrawable));
        }
        Drawable progressDrawable = a.b(1);
        if (progressDrawable != null) {
            progressBar.setProgressDrawable(tileDrawable(progressDrawable, false));
        }
        a.a();
    }

    private Drawable tileDrawable(Drawable drawable, boolean isFrameDrawable) {
        // For an hl wrapper, only its inner drawable is replaced by the recursive result, and the
        // same wrapper object is returned at the end.
        if (drawable instanceof hl) {
            hl asCompat = (hl) drawable;
            Drawable inner = asCompat.a();
            if (inner != null) {
                asCompat.a(tileDrawable(inner, isFrameDrawable));
            }
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable background = (LayerDrawable) drawable;
            final int n = background.getNumberOfLayers();
            Drawable[] outDrawables = new Drawable[n];
            for (int i = 0; i < n; i++) {
                int id = background.getId(i);
                Drawable drawable_tmp = background.getDrawable(i);
                // Only layers tagged progress or secondaryProgress get clipped; other layers, such
                // as a background, are tiled but stay full width.
                boolean bboolean = (id == android.R.id.progress || id == android.R.id.secondaryProgress);
                outDrawables[i] = tileDrawable(drawable_tmp, bboolean);
            }
            LayerDrawable newBg = new LayerDrawable(outDrawables);

            // A new LayerDrawable starts without the original ids, so they are copied back;
            // ProgressBar finds its progress layers by these ids.
            for (int i = 0; i < n; i++) {
                newBg.setId(i, background.getId(i));
            }

            return newBg;

        } else if (drawable instanceof BitmapDrawable) {
            final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            final Bitmap tileBitmap = bitmapDrawable.getBitmap();
            if (sampleBitmap == null) {
                sampleBitmap = tileBitmap;
            }

            final ShapeDrawable shapeDrawable = new ShapeDrawable(createCornerShape());
            // REPEAT tiles the bitmap across the width, and CLAMP stretches its edge row downward
            // instead of repeating it vertically.
            BitmapShader bitmapShader = new BitmapShader(tileBitmap,
                    Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(bitmapShader);
            // Carries over any color filter set on the original bitmap drawable, so tinting
            // survives the rebuild.
            shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
            // A left-gravity horizontal ClipDrawable shows a width in proportion to its level out
            // of 10000; for example, level 2500 shows the left quarter.
            return (isFrameDrawable ? new ClipDrawable(shapeDrawable,
                    Gravity.LEFT, ClipDrawable.HORIZONTAL) : shapeDrawable);
        }

        // Drawables of any other type, and hl wrappers after their inner drawable has been
        // replaced, are returned as they are.
        return drawable;
    }

    private Drawable convertAnimationDrawable(Drawable drawable) {
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable background = (AnimationDrawable) drawable;
            int n = background.getNumberOfFrames();
            AnimationDrawable newBg = new AnimationDrawable();
            newBg.setOneShot(background.isOneShot());
            for (int i = 0; i < n; i++) {
                Drawable f = tileDrawable(background.getFrame(i), true);
                // Each frame is a clipped drawable, and a ClipDrawable at level 0 draws nothing,
                // so level 10000 makes the whole frame visible.
                f.setLevel(10000);
                newBg.addFrame(f, background.getDuration(i));
            }
            newBg.setLevel(10000);
            drawable = newBg;
        }
        return drawable;
    }

    private Shape createCornerShape() {
        // RoundRectShape takes an x and a y radius for each of the four corners, so eight values
        // set every corner to 5 px.
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = 5;
        }
        return new RoundRectShape(radii, null, null);
    }

    public Bitmap getSampleBitmap() {
        return sampleBitmap;
    }
}
