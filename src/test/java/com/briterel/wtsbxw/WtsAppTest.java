/*
 * Checks what the application sets up when Robolectric creates it, and how it follows activities.
 * The first test reads the singleton, both notification channels, the push device id and the
 * downloader's context right after startup. The second builds a LoginActivity, expects it on top
 * of ActivityStack and a change broadcast of type 2 among everything the application sent, then
 * sends a WeChat auth result locally and expects its message as a toast; after destroy the stack's
 * top must be something else.
 */
package com.briterel.wtsbxw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briterel.wtsbxw.services.ForegroundObserver;
import com.briterel.wtsbxw.ui.activities.LoginActivity;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityStack;
import unnamed.PushManager;

@RunWith(RobolectricTestRunner.class)
public class WtsAppTest {

    @Test
    public void applicationRunsEveryInitStep() {
        WtsApp app = (WtsApp) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before each test, so getInstance must return that
        // same object.
        assertSame(app, WtsApp.getInstance());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("push"));
        assertNotNull(notifications.getNotificationChannel("download"));
        assertNotNull(PushManager.getDeviceId());
        assertSame(app, FileDownloadHelper.getAppContext());
    }

    @Test
    public void screensAreTrackedAndTheLoginScreenHearsWeChat() {
        WtsApp app = (WtsApp) RuntimeEnvironment.getApplication();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(login.get(), ActivityStack.getInstance().top());

        boolean announced = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // The |= keeps any earlier match, so a single matching broadcast among all those sent
            // is enough.
            announced |= ForegroundObserver.ACTION_ACTIVITY_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(ForegroundObserver.EXTRA_TYPE, -1) == 2;
        }
        assertTrue(announced);

        Intent wx = new Intent("com.briterel.wtsbxw.WX_AUTH_RESULT_ACTION");
        wx.putExtra("wx_auth_result_param", "{\"code\":-2,\"message\":\"用户取消\"}");
        LocalBroadcastManager.getInstance(login.get()).sendBroadcast(wx);
        // LocalBroadcastManager delivers through the main looper, so the toast exists only after
        // this idle.
        ShadowLooper.idleMainLooper();
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());

        login.destroy();
        // Only checks that the destroyed screen is no longer on top, not which screen is.
        assertTrue(ActivityStack.getInstance().top() != login.get());
    }
}
