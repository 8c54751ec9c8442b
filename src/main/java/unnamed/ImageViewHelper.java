/*
 * Applies source-drawable and tint attributes to the wrapped ImageView and keeps its tint in step
 * when the image or tint settings change. loadFromAttributes reads the styled attributes once.
 * setImageResourceCompat and both tint setters end by calling applySupportImageTint. That method
 * chooses between the view's own tint, read through jw, and the tint stored in imageTint or
 * internalTint.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewHelper {
    /**
     * Created on the first setImageTintList or setImageTintMode call; until then both getters
     * return null.
     */
    private cc imageTint;
    private final ImageView view;
    /**
     * Scratch holder reused by every applyTintInfo call.
     */
    private cc tempTint;
    private cc internalTint;

    public ImageViewHelper(ImageView view) {
        this.view = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        ce a = ce.a(view.getContext(), attrs, R2.j.AppCompatImageView, defStyleAttr, 0);

        // The finally block calls a.a() even if reading an attribute throws.
        try {
            Drawable drawable = this.view.getDrawable();
            if (drawable == null) {
                // -1 marks a missing srcCompat. The resource is loaded and set only when it is
                // present and the view has no drawable yet.
                int resId = a.g(R2.j.AppCompatImageView_srcCompat, -1);
                if (resId != -1) {
                    drawable = p.b(this.view.getContext(), resId);
                    if (drawable != null) {
                        this.view.setImageDrawable(drawable);
                    }
                }
            }

            if (drawable != null) {
                bp.b(drawable);
            }

            if (a.g(R2.j.AppCompatImageView_tint)) {
                jw.a(this.view, a.e(R2.j.AppCompatImageView_tint));
            }

            if (a.g(R2.j.AppCompatImageView_tintMode)) {
                jw.a(this.view, bp.a(a.a(R2.j.AppCompatImageView_tintMode, -1), (PorterDuff.Mode) null));
            }
        } finally {
            a.a();
        }

    }

    public void setImageResourceCompat(int resId) {
        // resId 0 clears the image; in both cases the tint is applied again afterward.
        if (resId != 0) {
            Drawable d = p.b(this.view.getContext(), resId);
            if (d != null) {
                bp.b(d);
            }

            this.view.setImageDrawable(d);
        } else {
            this.view.setImageDrawable((Drawable) null);
        }

        this.applySupportImageTint();
    }

    public boolean hasNoRippleBackground() {
        Drawable background = this.view.getBackground();
        // True below API 21 or when the background is not a RippleDrawable; for example, API 23
        // with a ripple background gives false.
        return Build.VERSION.SDK_INT < 21 || !(background instanceof RippleDrawable);
    }

    public void setImageTintList(ColorStateList tint) {
        if (this.imageTint == null) {
            this.imageTint = new cc();
        }

        // Stores the list and sets flag d, then reapplies; setImageTintMode does the same with b
        // and c.
        this.imageTint.a = tint;
        this.imageTint.d = true;
        this.applySupportImageTint();
    }

    public ColorStateList getImageTintList() {
        return this.imageTint != null ? this.imageTint.a : null;
    }

    public void setImageTintMode(PorterDuff.Mode tintMode) {
        if (this.imageTint == null) {
            this.imageTint = new cc();
        }

        this.imageTint.b = tintMode;
        this.imageTint.c = true;
        this.applySupportImageTint();
    }

    public PorterDuff.Mode getImageTintMode() {
        return this.imageTint != null ? this.imageTint.b : null;
    }

    public void applySupportImageTint() {
        Drawable drawable = this.view.getDrawable();
        if (drawable != null) {
            bp.b(drawable);
        }

        if (drawable != null) {
            // The view's own tint is tried first. If that path is not used, or applyTintInfo finds
            // neither a list nor a mode, imageTint is applied, and internalTint only when
            // imageTint is null.
            if (!this.shouldApplyFrameworkTint() || !this.applyTintInfo(drawable)) {
                if (this.imageTint != null) {
                    TintApplier.a(drawable, this.imageTint, this.view.getDrawableState());
                } else if (this.internalTint != null) {
                    TintApplier.a(drawable, this.internalTint, this.view.getDrawableState());
                }

            }
        }
    }

    private boolean shouldApplyFrameworkTint() {
        int sdk = Build.VERSION.SDK_INT;
        // Always true on API 21 and false below it; above 21, true only when internalTint is set.
        return sdk > 21 ? this.internalTint != null : sdk == 21;
    }

    private boolean applyTintInfo(Drawable drawable) {
        if (this.tempTint == null) {
            this.tempTint = new cc();
        }

        cc info = this.tempTint;
        info.a();
        ColorStateList tintList = jw.a(this.view);
        if (tintList != null) {
            info.d = true;
            info.a = tintList;
        }

        PorterDuff.Mode mode = jw.b(this.view);
        if (mode != null) {
            info.c = true;
            info.b = mode;
        }

        // Returns false when the view reports neither a tint list nor a mode, so the caller falls
        // back to the stored tints.
        if (!info.d && !info.c) {
            return false;
        } else {
            TintApplier.a(drawable, info, this.view.getDrawableState());
            return true;
        }
    }
}
