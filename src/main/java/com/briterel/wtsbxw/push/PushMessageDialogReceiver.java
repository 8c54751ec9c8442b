/*
 * Decides whether a pushed message becomes a dialog now or later. A DIALOG_MESSAGE broadcast, sent
 * by PushReceiver.onMessage, needs a non-empty title and a JSON body, and it is dropped once the
 * body's expireDate in milliseconds has passed. Otherwise it opens ShowPushDialogActivity if the
 * app is in front and its top activity is not SplashActivity; if not, it is saved to
 * push_message_tmp in the external files dir. An APP_ACTIVITY_RESUME broadcast reads that file,
 * deletes it, and runs the same expiry and foreground checks on its last line before showing it.
 */
package com.briterel.wtsbxw.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briterel.wtsbxw.SplashActivity;
import com.briterel.wtsbxw.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDialogReceiver extends BroadcastReceiver {

    /**
     * This is the action that PushReceiver.onMessage sets; TITLE and BODY name the extras it fills
     * from the message title and content.
     */
    public static final String DIALOG_MESSAGE = "com.briterel.wtsbxw.push.DIALOG_MESSAGE";
    public static final String TITLE = "message_title";
    public static final String BODY = "message_body";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both extras must be present. An intent that lacks either falls through to the resume
        // check below and is ignored.
        if (DIALOG_MESSAGE.equals(action) && intent.hasExtra(TITLE) && intent.hasExtra(BODY)) {
            //新消息推送：app在前台且不在启动页时直接弹出，否则写入缓存文件
            String title = intent.getStringExtra(TITLE);
            String body = intent.getStringExtra(BODY);
            String runningActivityName = getRunningActivityName(context);
            if (body == null || body.isEmpty() || title == null || title.isEmpty()) {
                return;
            }

            try {
                // The body must be a JSON object. Its "data" string is what the dialog shows,
                // while the whole body is what gets cached. A body that is not JSON throws into
                // the catch, so nothing is shown or stored.
                JSONObject bodyJson = new JSONObject(body);
                String dataBody = bodyJson.optString("data");
                //判断过期时间
                long expireDate = bodyJson.optLong("expireDate", 0);
                // A missing expireDate defaults to 0, which is always before now, so messages
                // without it are dropped. For example, an expireDate of 1000 with the clock at
                // 2000 counts as expired.
                boolean isExpire = expireDate < System.currentTimeMillis();
                if (isExpire) {
                    //过期消息 不显示
                    return;
                }
                // Both conditions are required. If the app is in front but its top activity is the
                // splash screen, the message is still cached, to be shown on a later resume
                // broadcast.
                if (isAppTaskTop(context) && !SplashActivity.class.getName().equals(runningActivityName)) {
                    //app在前台  弹出消息
                    showDialog(context, title, dataBody);
                } else {
                    // The cached record keeps the raw body rather than dataBody, so the expiry
                    // check can run again when the record is read back.
                    JSONObject messageTmp = new JSONObject();
                    messageTmp.put("title", title);
                    messageTmp.put("body", body);
                    writeMessage(context, messageTmp.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (action.equals("com.briterel.wtsbxw.APP_ACTIVITY_RESUME")) {
            //页面恢复时显示缓存的消息
            showDialogFromMessagePoll(context);
        }
    }

    /**
     * 从消息文件中读取消息 并且弹出显示
     *
     * @param context
     */
    private void showDialogFromMessagePoll(Context context) {
        File downloadDir = context.getExternalFilesDir(null);
        //消息缓存文件
        File messageFile = new File(downloadDir, "push_message_tmp");
        // The file is handed to deleteFile right after reading and before any check, so an expired
        // or unparsable entry is discarded rather than kept for another try.
        List<String> lines = FileUtils.readFileByLine(messageFile);
        FileUtils.deleteFile(messageFile);
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Each line becomes one array entry and only the last entry is parsed, so with the lines
        // [A, B] only B can ever be shown.
        JSONArray messageArray = new JSONArray();
        for (String line : lines) {
            messageArray.put(line);
        }
        if (messageArray.length() == 0) {
            return;
        } else {
            try {
                // A missing "body" field gives "", and new JSONObject("") throws, so such a line
                // ends in the catch with nothing shown.
                JSONObject messageObj = new JSONObject(messageArray.optString(messageArray.length() - 1));
                String title = messageObj.optString("title");
                String body = messageObj.optString("body");
                JSONObject bodyJson = new JSONObject(body);
                String dataBody = bodyJson.optString("data");


                //判断过期时间
                long expireDate = bodyJson.optLong("expireDate", 0);
                boolean isExpire = expireDate < System.currentTimeMillis();
                if (isExpire) {
                    //过期消息 不显示
                    return;
                }

                // This is the same foreground and non-splash test as in onReceive; if it fails
                // here, the message is lost because the file was already deleted.
                String runningActivityName = getRunningActivityName(context);
                if (isAppTaskTop(context) && !SplashActivity.class.getName().equals(runningActivityName)) {
                    showDialog(context, title, dataBody);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The explicit class ShowPushDialogActivity decides where the intent goes, not the action
     * string. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
     */
    private void showDialog(Context ctx, String title, String content) {
        Intent it = new Intent();
        it.setAction("com.shendeng.note.pushMessage.receiver");
        it.putExtra("title", title);
        it.putExtra("content", content);
        it.setClass(ctx, ShowPushDialogActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }


    /**
     * Writes to the same push_message_tmp file that showDialogFromMessagePoll reads and deletes;
     * it passes false as the last argument, where PushReceiver.writeNotification passes true.
     */
    private void writeMessage(Context context, String content) {
        File downloadDir = context.getExternalFilesDir(null);
        //消息缓存文件
        File messageFile = new File(downloadDir, "push_message_tmp");
        FileUtils.writeFile(messageFile, content, false);
    }


    /**
     * 判断当前App是否是在最前面.
     */
    private boolean isAppTaskTop(Context context) {
        // On API 21 and up, the method scans running processes for one at foreground importance
        // whose processState field reads 2 and whose name equals the package. Below 21, it
        // compares the package of the top task's top activity instead.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                // processState is read by reflection. If the lookup fails, processStateField stays
                // null, so getInt throws into the catch, processState stays null, and no process
                // matches.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND.
                if (processInfo.importance == 100) {
                    Integer processState = null;
                    try {
                        processState = processStateField.getInt(processInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (processState != null && processState == 2) {
                        // The process name must equal the package name exactly, so a process whose
                        // name adds a suffix to the package does not count.
                        if (context.getPackageName().equals(processInfo.processName)) {
                            return true;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (!list.isEmpty()) {
                ComponentName cn = list.get(0).topActivity;
                String currentPackageName = cn.getPackageName();
                if (currentPackageName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断当前运行activity
     */
    private String getRunningActivityName(Context context) {
        // getRunningTasks(1) asks for the top task only. An empty list gives "", which never
        // equals the SplashActivity name and so counts as not being on the splash screen.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(1);
        if (rti.isEmpty()) {
            return "";
        }
        String runningActivity = rti.get(0).topActivity.getClassName();
        return runningActivity;

    }
}
