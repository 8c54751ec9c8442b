package unnamed;

import android.app.Activity;

/**
 * Starts a one-click claim: it opens the claim centre.
 */
public class ClaimLauncher {

    public static void open(Activity activity) {
        AppRouter.getInstance().route(activity, "wts://claim");
    }
}
