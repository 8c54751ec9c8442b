/*
 * Sets fontScale back to 1 on the given Resources so that sp-sized text ignores the system
 * font-size setting; with a setting of 1.3, text renders at 1.0.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Keeps the app's text at its designed size whatever font size the system is set to.
 */
public class ResourcesHelper {

    public static Resources adjust(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        // Skips the update when the scale is already 1, so no configuration change is made.
        if (configuration.fontScale != 1f) {
            configuration.fontScale = 1f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }
}
