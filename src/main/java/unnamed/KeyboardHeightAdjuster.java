/*
 * Watches global layout on a view and sets the view's layout height to the bottom of the window's
 * visible display frame whenever that bottom changes. attach keeps no reference to the adjuster it
 * builds. Afterwards the adjuster is reachable only through the listener registered on the view
 * tree observer.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the view's height at the bottom of the visible window frame,
 * so it shrinks when the soft keyboard is shown.
 */
public class KeyboardHeightAdjuster {
    private View rootView;
    private int lastHeight;
    private ViewGroup.LayoutParams layoutParams;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustHeight();
        }
    };

    private KeyboardHeightAdjuster(View view) {
        if (view != null) {
            rootView = view;
            // Removing before adding keeps this listener from being registered twice on the same
            // observer.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            layoutParams = rootView.getLayoutParams();
        }
    }

    private void adjustHeight() {
        int h = getVisibleBottom();
        // requestLayout runs only on a change. Otherwise every layout pass would request another
        // pass. lastHeight starts at 0, so the first pass always sets the height. Example: a
        // bottom of 1920 that drops to 1200 when the keyboard opens sets the height to 1200.
        if (h != lastHeight) {
            layoutParams.height = h;
            rootView.requestLayout();
            lastHeight = h;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }

    public static void attach(View view) {
        new KeyboardHeightAdjuster(view);
    }
}
