/*
 * Writes each event to the Android log under the tag "Analytics", as type, target and description
 * separated by spaces.
 */
package unnamed;

import android.util.Log;

/**
 * Records what the user did: an event type, its target and a description.
 */
public class Analytics {

    public static void track(int type, String target, String description) {
        Log.i("Analytics", type + " " + target + " " + description);
    }
}
