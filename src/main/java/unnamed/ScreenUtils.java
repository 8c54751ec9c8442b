/*
 * Reads sizes from the context's display metrics and from system dimension resources.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/**
 * The screen's size and bars.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        // Uses the system's status_bar_height dimension, looked up by name in the android package.
        return getDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    private static int getDimension(Context context, String name) {
        // getIdentifier returns 0 when the platform lacks the name, which gives 0 pixels instead
        // of an exception.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Makes the dialog 80% of the screen wide. */
    public static void adjustDialogSize(Dialog dialog, Context context) {
        Window window = dialog.getWindow();
        // A dialog without a window is left unchanged.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // A 1080-pixel-wide screen gives 864; only the width changes, and the height stays as
            // the window had it.
            params.width = (int) (getScreenWidth(context) * 0.8f);
            window.setAttributes(params);
        }
    }
}
