/*
 * Chained setters collect options, and init applies them all; init must run after setContentView
 * because it reads the content root and the title bar view. Options left unset mean light icons,
 * the content's fitsSystemWindows untouched, and no title bar padding.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lays a screen under a transparent status bar: the bar's icons dark or light, the content fitted
 * below the bar or not, and a title bar padded by the bar's height.
 */
public class StatusBarHelper {
    private final Activity activity;
    private boolean darkFont;
    private boolean darkNavigationIcons;
    /**
     * Boxed so that null can mean the content root's fitsSystemWindows is left as it is.
     */
    private Boolean fitsSystemWindows;
    /**
     * 0 means there is no title bar view to pad.
     */
    private int titleBarId;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /** A transparent status bar with dark icons over the content, which keeps its own layout. */
    public static void setup(Activity activity) {
        with(activity).darkFont(true).init();
    }

    public StatusBarHelper darkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    public StatusBarHelper navigationBarDarkIcon(boolean dark) {
        this.darkNavigationIcons = dark;
        return this;
    }

    public StatusBarHelper fitsSystemWindows(boolean fits) {
        this.fitsSystemWindows = fits;
        return this;
    }

    public StatusBarHelper titleBar(int viewId) {
        this.titleBarId = viewId;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        // The translucent flag would tint the bar and override setStatusBarColor, and the
        // draw-backgrounds flag lets the window paint the transparent color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // These flags lay content out under the status bar with stable insets;
        // setSystemUiVisibility replaces all earlier flags, so each init starts from this set.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Dark status bar icons exist from API 23 and dark navigation icons from API 26, so older
        // devices keep light icons.
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (darkNavigationIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (fitsSystemWindows != null && content != null && content.getChildCount() > 0) {
            // The setting goes to the first child of android.R.id.content, which is the root of
            // the activity's own layout.
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        if (titleBarId != 0) {
            ActionBarHelper.fitStatusBar(activity, activity.findViewById(titleBarId));
        }
    }
}
