/*
 * Static helpers for the status bar: one moves a view's content below the bar, one colours the
 * bar, and one switches its icons between dark and light. They act only on the view or window
 * passed in and keep no state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Keeps a screen's title clear of the status bar and sets the bar's colour and icons.
 */
public class ActionBarHelper {

    /** Pads the view's top by the status bar's height, so it starts below the bar. */
    public static void fitStatusBar(Context context, View view) {
        if (view != null) {
            // Adds to the existing top padding, so calling this twice on the same view pads it
            // twice.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtils.getStatusBarHeight(context),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /** Light mode shows dark icons on the status bar. */
    public static void setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is changed, and the other system UI flags keep their
            // values; below API level M nothing happens.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
