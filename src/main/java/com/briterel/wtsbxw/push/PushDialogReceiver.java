/*
 * Shows push dialogs now or holds them until the screen allows it. A DIALOG_MESSAGE broadcast
 * carrying a PushDialog under entity_key is shown right away through ShowPushDialogActivity. If
 * the app is not in the foreground, or the splash or guide screen is on top, the dialog is stored
 * as JSON in the push_dialog_pool preferences under its messageId instead. When an
 * ACTIVITY_CHANGED broadcast reports TYPE_RESUMED, the pool is drained and each stored dialog
 * passes the same foreground check again. It is then shown, stored back, or dropped once its
 * expiry time has passed.
 */
package com.briterel.wtsbxw.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.briterel.wtsbxw.entry.PushDialog;
import com.briterel.wtsbxw.services.ForegroundObserver;
import com.briterel.wtsbxw.ui.activities.GuideActivity;
import com.briterel.wtsbxw.ui.activities.SplashActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * 此BroadcastReceiver的作用
 * 1. 收到PushMsgReceiver发来的显示dialog消息后
 * 如果App 在后台（或处于启动页、引导页）就保存此Dialog信息，等到之后再弹出
 * 如果在前台就显示
 * 2. 收到类型为2的Activity变化广播时，弹出之前保存的Dialog
 */
public class PushDialogReceiver extends ForegroundObserver.ActivityChangedReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both the action and the extra must match; a broadcast with this action but no entity_key
        // falls through to the activity-changed check and is ignored.
        if ("com.briterel.wtsbxw.push.DIALOG_MESSAGE".equals(action)
                && intent.hasExtra("entity_key")) {
            PushDialog pushDialog = intent.getParcelableExtra("entity_key");
            String topActivityClassName = getTopActivityClassName(context);
            if (!isAppInForeground(context) || SplashActivity.class.getName().equals(topActivityClassName)
                    || GuideActivity.class.getName().equals(topActivityClassName)) {
                saveToPool(context, pushDialog);
            } else {
                showDialog(context, pushDialog);
            }
        } else if ("com.briterel.wtsbxw.ACTIVITY_CHANGED".equals(action)) {
            // A missing extra reads as -1; only TYPE_RESUMED drains the pool, so other activity
            // transitions leave stored dialogs in place.
            int type = intent.getIntExtra("activity_changed_type", -1);
            if (type == ForegroundObserver.TYPE_RESUMED) {
                showPooledDialogs(context);
            }
        }
    }

    private void showPooledDialogs(Context context) {
        // The lock on this receiver keeps two resume broadcasts handled on this instance from
        // draining the pool at the same time.
        synchronized (this) {
            SharedPreferences pool = context.getSharedPreferences("push_dialog_pool", Context.MODE_PRIVATE);
            Map<String, ?> all = pool.getAll();
            // The pool is cleared before dispatching so that dialogs dispatchDialog stores back,
            // because the app is still backgrounded, are not wiped out by the clear.
            pool.edit().clear().apply();
            for (String key : all.keySet()) {
                // Each value was written by saveToPool as a JSON string, so the cast holds for
                // entries this class stored.
                PushDialog dialog = PushDialog.toPushDialog((String) all.get(key));
                dispatchDialog(context, dialog);
            }
        }
    }

    private void saveToPool(Context context, PushDialog dialog) {
        if (dialog == null) {
            return;
        }
        SharedPreferences pool = context.getSharedPreferences("push_dialog_pool", Context.MODE_PRIVATE);
        // Keyed by messageId, so a second dialog with the same id replaces the first rather than
        // being queued twice.
        pool.edit().putString(dialog.messageId, dialog.toJson()).apply();
    }

    private void dispatchDialog(Context context, PushDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (!isAppInForeground(context) || SplashActivity.class.getName().equals(getTopActivityClassName(context))
                || GuideActivity.class.getName().equals(getTopActivityClassName(context))) {
            saveToPool(context, dialog);
        } else {
            // delayed is either -1, meaning no expiry, or an expiry time in epoch milliseconds.
            // For example, a dialog built at 1,000,000 with the default one-hour window shows
            // until 4,600,000; after that it is dropped, not saved again.
            if (dialog.delayed == -1) {
                showDialog(context, dialog);
            } else if (dialog.delayed >= System.currentTimeMillis()) {
                showDialog(context, dialog);
            }
        }
    }

    private void showDialog(Context context, PushDialog pushDialog) {
        Intent dialog = new Intent();
        dialog.setAction("com.briterel.wtsbxw.pushMessage.receiver");
        dialog.putExtra("title", pushDialog.title);
        dialog.putExtra("content", pushDialog.content);
        dialog.putExtra("single_push", pushDialog.single_push);
        dialog.setClass(context, ShowPushDialogActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }

    /**
     * Reports true when a running process whose name equals this app's package name is found at
     * foreground importance.
     */
    private boolean isAppInForeground(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.
                getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容 android L 对getRunningTasks不可用的问题
            Field processState = null;
            try {
                processState = ActivityManager.RunningAppProcessInfo.class
                        .getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : processInfos) {
                // A process counts only if it has foreground importance, its reflectively read
                // processState equals 2, and its name equals the package name. If the field lookup
                // failed, getInt throws, the exception is caught, state stays null and the process
                // is skipped.
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        ) {
                    Integer state = null;
                    try {
                        state = processState.getInt(app);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (state != null && state == 2) {
                        if (ctx.getPackageName().equals(app.processName)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            // On releases before Lollipop, the package of the top task's top activity is compared
            // instead.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (!tasks.isEmpty() && tasks.get(0).topActivity
                    .getPackageName().equals(ctx.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private String getTopActivityClassName(Context ctx) {
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

        // With no task listed an empty string is returned, which matches neither splash nor guide,
        // so callers fall back on the foreground check alone.
        if (taskList.isEmpty()) {
            return "";
        } else {
            return taskList.get(0).topActivity.getClassName();
        }
    }
}
