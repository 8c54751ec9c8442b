/*
 * Drives the mobile analytics service: init runs once with the application, and on sign-up or
 * login the saved user is read from UserSession and its nickname is reported, plus its id on
 * login.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.man.MANServiceProvider;
import com.briterel.wtsbxw.entry.User;

/**
 * Starts the mobile analytics module and tells it who signed up or logged in.
 */
public class ModuleInitializer {

    public static void init(Application application, Context context) {
        MANServiceProvider.getService().getMANAnalytics().init(application, context);
    }

    public static void onUserRegistered(Activity activity) {
        User user = UserSession.getInstance().loadUser();
        // With no saved user, nothing is reported.
        if (user != null) {
            MANServiceProvider.getService().getMANAnalytics().userRegister(user.getData().getNickname());
        }
    }

    public static void onUserLoggedIn(Activity activity) {
        User user = UserSession.getInstance().loadUser();
        if (user != null) {
            MANServiceProvider.getService().getMANAnalytics().updateUserAccount(user.getData().getNickname(), user.getData().getId());
        }
    }
}
