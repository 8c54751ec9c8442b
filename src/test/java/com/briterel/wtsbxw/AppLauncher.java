package com.briterel.wtsbxw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (README): starts the app under Robolectric and says what it started.
 * Not a test: its name keeps it out of a plain `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        WtsApp app = (WtsApp) RuntimeEnvironment.getApplication();
        System.out.println("== " + app.getClass().getName() + " started for " + app.getPackageName()
                + ", backend " + unnamed.ApiClient.BASE_URL);
    }
}
