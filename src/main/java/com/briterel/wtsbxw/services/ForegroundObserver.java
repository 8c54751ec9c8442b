/*
 * A single shared observer is attached to the Application and turns every activity resume into an
 * ACTIVITY_CHANGED broadcast limited to the app's own package. Every other lifecycle callback does
 * nothing. ActivityChangedReceiver is the common type for listeners of that broadcast.
 */
package com.briterel.wtsbxw.services;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

/**
 * Watches the app's screens and tells the app's receivers when one comes to the front
 * (ACTIVITY_CHANGED, activity_changed_type 2), so that what waited for the app can show.
 */
public class ForegroundObserver implements Application.ActivityLifecycleCallbacks {
    public static final String ACTION_ACTIVITY_CHANGED = "com.briterel.wtsbxw.ACTIVITY_CHANGED";
    public static final String EXTRA_TYPE = "activity_changed_type";
    public static final int TYPE_RESUMED = 2;

    /**
     * Created eagerly, and getInstance always returns this same object, so attach can undo an
     * earlier registration of it.
     */
    private static final ForegroundObserver INSTANCE = new ForegroundObserver();

    public static ForegroundObserver getInstance() {
        return INSTANCE;
    }

    public void attach(Application application) {
        // Unregistering first means repeated attach calls leave a single registration, so each
        // resume still sends exactly one broadcast.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intent intent = new Intent(ACTION_ACTIVITY_CHANGED);
        // setPackage limits delivery to receivers in this app's package.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(EXTRA_TYPE, TYPE_RESUMED);
        activity.sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Base of the receivers that wait for ACTIVITY_CHANGED.
     */
    public abstract static class ActivityChangedReceiver extends BroadcastReceiver {
    }
}
