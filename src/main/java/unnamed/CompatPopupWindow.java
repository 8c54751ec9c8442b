/*
 * Makes the appcompat overlapAnchor style attribute take effect before Lollipop as well. The
 * constructor reads that attribute and the popup background from the style. On newer platforms the
 * flag is handed to PopupWindowCompat. On older ones it is stored and applied by moving the y
 * offset up by the anchor's height in both showAsDropDown overloads and in update.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.PopupWindowCompat;

class CompatPopupWindow extends PopupWindow {
    /**
     * Computed once per process from the running platform level.
     */
    private static final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    /**
     * Written only on pre-Lollipop devices. It stays false elsewhere, so the offset shift never
     * applies there.
     */
    private boolean overlapAnchor;

    public CompatPopupWindow(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TintTypedArray attributes = TintTypedArray.obtainStyledAttributes(context, attrs,
                R.styleable.PopupWindow, defStyleAttr, defStyleRes);
        // When the style does not define overlapAnchor, the flag keeps its default.
        if (attributes.hasValue(R.styleable.PopupWindow_overlapAnchor)) {
            setSupportOverlapAnchor(attributes.getBoolean(
                    R.styleable.PopupWindow_overlapAnchor, false));
        }
        setBackgroundDrawable(attributes.getDrawable(R.styleable.PopupWindow_android_popupBackground));
        // Recycled once both attributes have been read. No attribute is read after this point.
        attributes.recycle();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Example: with overlap set on an old device, an anchor 48 px tall and yoff 0 give -48,
        // which puts the popup's top level with the anchor's top.
        super.showAsDropDown(anchor, xoff, isLegacy && overlapAnchor ? yoff - anchor.getHeight() : yoff);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, isLegacy && overlapAnchor ? yoff - anchor.getHeight() : yoff, gravity);
    }

    @Override
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        super.update(anchor, xoff, isLegacy && overlapAnchor ? yoff - anchor.getHeight() : yoff, width, height);
    }

    private void setSupportOverlapAnchor(boolean overlapAnchor) {
        if (isLegacy) {
            this.overlapAnchor = overlapAnchor;
        } else {
            PopupWindowCompat.setOverlapAnchor(this, overlapAnchor);
        }
    }
}
