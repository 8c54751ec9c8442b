/*
 * Exercises the push path by calling PushMsgReceiver and PushDialogReceiver directly with
 * hand-built intents, as the push SDK and the system would. appInFront() feeds the shadow
 * ActivityManager a single process record and optionally one top task, and setUp resets the
 * backend and starts each test with the app in the background. Outcomes are read from the shadow
 * NotificationManager, CacheManager's push count, MsgStore and the activities the application was
 * asked to start.
 */
package com.briterel.wtsbxw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.briterel.wtsbxw.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import backend.StandInBackend;
import unnamed.CacheManager;
import unnamed.MsgStore;

/** Issue 11: push messages reach the user, and a tapped one opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class PushFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityManager activityManager;

    @Before
    public void setUp() {
        StandInBackend.start().reset();
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Background is the default; the pass-through test relies on it to see the message held
        // back.
        appInFront(false, null);
    }

    /** Plays the system's view of the app: in front or not, and which screen is on top. */
    private void appInFront(boolean front, String topActivity) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        try {
            // Besides importance, the hidden processState field is set by reflection; if it cannot
            // be found the test fails at once.
            Field state = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            state.setAccessible(true);
            state.setInt(process, front ? 2 : 10);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        // With no top activity given, the task list is left unchanged.
        if (topActivity != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = new ComponentName(app, topActivity);
            shadowOf(activityManager).setTasks(Collections.singletonList(task));
        }
    }

    /** Plays the push SDK: delivers a message body to the app's receiver. */
    private void deliver(String id, String body) {
        Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE);
        intent.putExtra("id", id);
        intent.putExtra("body", body);
        // onReceive runs synchronously on the test thread; the idle then runs whatever it posted
        // to the main looper.
        new PushMsgReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void notificationsShowAndOneWithinASecondOfTheLastIsMuted() throws InterruptedException {
        // The real sleep makes m1 the first message in over a second; m2 follows it at once, well
        // inside that second.
        Thread.sleep(1100); // no message in the last second
        // ext is a JSON object carried as a string inside the body's JSON, so its quotes are
        // escaped once for Java and once for the outer JSON.
        String ext = "{\\\"single_push\\\":\\\"false\\\",\\\"action\\\":\\\"wts://message\\\",\\\"push_type\\\":\\\"3\\\"}";
        deliver("m1", "{\"type\":\"1\",\"title\":\"新活动\",\"summary\":\"快来看看\",\"msg_id\":\"41\",\"ext\":\"" + ext + "\"}");
        deliver("m2", "{\"type\":\"1\",\"title\":\"又一个\",\"summary\":\"再看看\",\"msg_id\":\"42\",\"ext\":\"" + ext + "\"}");
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("push", shown.get(0).getChannelId());
        // The second notification, arriving within a second of the first, is expected on the
        // download channel rather than push.
        assertEquals("download", shown.get(1).getChannelId());
        // Each delivered message adds one to the stored count, from none to 2 here.
        assertEquals(2, CacheManager.getInstance().getInt(CacheManager.PUSH_COUNT_KEY, 0));
    }

    @Test
    public void tappingANotificationMarksItReadAndRoutesItsAction() {
        // One unread push is seeded so the tap can be seen taking the count back to 0.
        CacheManager.getInstance().putInt(CacheManager.PUSH_COUNT_KEY, 1);
        Intent tap = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED);
        tap.putExtra("title", "新活动");
        tap.putExtra("extData", "{\"single_push\":\"false\",\"action\":\"wts://mycenter\",\"msg_id\":\"77\"}");
        new PushMsgReceiver().onReceive(app, tap);
        // The msg_id from extData is the key under which MsgStore records the read mark.
        assertEquals("已读", MsgStore.getInstance().getMsgJson("77"));
        assertEquals(0, CacheManager.getInstance().getInt(CacheManager.PUSH_COUNT_KEY, 0));

        Intent proxy = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionProxyActivity.class.getName(), proxy.getComponent().getClassName());
        // Only create() is run, so both the routing and the finish happen in onCreate.
        ActionProxyActivity activity = Robolectric.buildActivity(ActionProxyActivity.class, proxy).create().get();
        Intent routed = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passThroughDialogWaitsUntilTheAppIsInFront() {
        // The dialog text is three JSON levels deep: content holds a string whose data field is
        // itself a JSON string with data and single_push.
        String content = "{\\\"data\\\":\\\"{\\\\\\\"data\\\\\\\":\\\\\\\"今晚八点直播\\\\\\\",\\\\\\\"single_push\\\\\\\":\\\\\\\"true\\\\\\\"}\\\"}";
        deliver("p1", "{\"type\":\"2\",\"title\":\"直播提醒\",\"content\":\"" + content + "\"}");
        // While the app reads as in the background, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        appInFront(true, MainActivity.class.getName());
        Intent changed = new Intent("com.briterel.wtsbxw.ACTIVITY_CHANGED");
        changed.putExtra("activity_changed_type", 2);
        // The receiver gets the same change broadcast, type 2, that WtsAppTest sees when a screen
        // is shown; with MainActivity now on top, the held message opens ShowPushDialogActivity
        // with the outer title and the innermost data.
        new PushDialogReceiver().onReceive(app, changed);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowPushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("直播提醒", dialog.getStringExtra("title"));
        assertEquals("今晚八点直播", dialog.getStringExtra("content"));
    }
}
