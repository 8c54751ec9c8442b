/*
 * Keeps the logged-in User in memory and as a serialized file in the app's data folder, shared by
 * the app's processes. saveUser and clearUser change the file and then broadcast a change. Other
 * processes receive the broadcast and mark their cached user stale, so their next loadUser rereads
 * the file. Readers get clones, and every state change holds the UserSession class lock.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.CookieManager;

import com.briterel.wtsbxw.WtsApp;
import com.briterel.wtsbxw.entry.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.channels.FileLock;

public final class UserSession extends BroadcastReceiver {

    /**
     * The app's own data folder, for whichever user or profile runs it.
     */
    private static String dataDir() {
        return WtsApp.getInstance().getApplicationInfo().dataDir;
    }


    /**
     * volatile because hasSavedUser reads it outside the lock.
     */
    private volatile User currentUser;
    /**
     * Set when another process reports a change; it makes loadUser reread the file instead of
     * returning the cache.
     */
    private volatile boolean userChanged;

    /**
     * Starts at 0, so the first loadUser always checks that the file exists.
     */
    private long lastCheckTime;
    private static UserSession instance;

    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    private UserSession() {
        WtsApp context = WtsApp.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.briterel.wtsbxw.ACTION_USER_CHANGED");
        context.registerReceiver(this, filter);
    }

    private void broadcastUserChanged() {
        WtsApp context = WtsApp.getInstance();
        Intent intent = new Intent();
        // The sender's pid lets onReceive ignore this process's own broadcast, since currentUser
        // was already updated before sending.
        intent.putExtra("fromProcess", getCurrentPid(context));
        intent.setAction("com.briterel.wtsbxw.ACTION_USER_CHANGED");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int fromProcessId = intent.getIntExtra("fromProcess", 0);
        int currentProcessId = getCurrentPid(context);
        // A missing extra reads as 0, which matches no app pid, so such an intent also marks the
        // user stale.
        if (currentProcessId != fromProcessId) {
            synchronized (UserSession.class) {
                userChanged = true;
            }
        }
    }

    private static int getCurrentPid(Context context) {
        return android.os.Process.myPid();
    }

    public boolean saveUser(User cus) {
        synchronized (UserSession.class) {
            // A null user, or one failing check(), is treated as a logout: the file and cookies
            // are cleared and false is returned.
            if (cus == null || !cus.check()) {
                clearUser();
                return false;
            }
            File file = new File(dataDir(), "user.xml");
            FileLock lock = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode keeps opening from emptying the file before the exclusive lock is
                // held; truncate then empties it under the lock, so the write starts at offset 0.
                FileOutputStream outputStream = new FileOutputStream(file, true);
                lock = outputStream.getChannel().lock();
                if (lock.isValid()) {
                    outputStream.getChannel().truncate(0);
                    ObjectOutputStream oos = new ObjectOutputStream(outputStream);
                    oos.writeObject(cus);
                    oos.flush();
                    oos.close();
                }
            } catch (Exception e) {
                System.out.println(" saveUser  " + e.toString());
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                    }
                }
            }
            // The cache holds a clone, so later edits to the caller's object do not reach it. A
            // write failure above is only printed, and the cache is still updated.
            this.currentUser = cus.clone();
            if (this.currentUser == null || !this.currentUser.check()) {
                clearUser();
                return false;
            }
            broadcastUserChanged();
            return true;
        }
    }

    public boolean hasSavedUser(Context context) {
        File file = new File(dataDir(), "user.xml");

        if (!file.exists()) {
            return false;
        }
        if (currentUser == null) {
            loadUser();
        }
        return currentUser != null && currentUser.check();
    }


    public User loadUser() {
        synchronized (UserSession.class) {
            // The file check runs at most once a minute, using the absolute difference so a clock
            // set back also triggers it. Example: last check 1,000 ms, now 62,000 ms; 61,000
            // exceeds 60,000, so the file is checked.
            if (Math.abs(lastCheckTime - System.currentTimeMillis()) > 60 * 1000L) {
                File file = new File(dataDir(), "user.xml");
                if (!file.exists()) {
                    currentUser = null;
                    return null;
                }
                lastCheckTime = System.currentTimeMillis();
            }
            if (currentUser != null && !userChanged) {
                return currentUser.clone();
            }
            try {
                File file = new File(dataDir(), "user.xml");
                FileInputStream inputStream = new FileInputStream(file);
                // A shared lock over the whole file lets readers in other processes overlap while
                // saveUser's exclusive lock keeps them out mid-write.
                inputStream.getChannel().lock(0L, Long.MAX_VALUE, true);
                ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                User cus = (User) objectInputStream.readObject();
                objectInputStream.close();
                if (cus != null && cus.check()) {
                    currentUser = cus;
                    return cus.clone();
                }
            } catch (Exception e) {
                // Any read or deserialization failure counts as a logout: clearUser deletes the
                // file and cookies and broadcasts.
                clearUser();
                currentUser = null;
            }
            userChanged = false;
            return null;
        }
    }

    public void clearUser() {
        synchronized (UserSession.class) {
            this.currentUser = null;
            try {
                File file = new File(dataDir(), "user.xml");
                file.delete();
                // Clears both the cookies held by CookieJarHolder and the WebView cookies, so
                // neither keeps a session.
                CookieJarHolder.getInstance().clearCookies();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if deletion threw, so other processes still mark their cache stale.
            broadcastUserChanged();
        }
    }
}
