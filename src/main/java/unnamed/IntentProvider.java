/*
 * Lets a screen hand its caller the Intent that caller should read.
 */
package unnamed;

import android.content.Intent;

/**
 * A screen that hands out the Intent its caller should read.
 */
public interface IntentProvider {
    Intent provideIntent();
}
