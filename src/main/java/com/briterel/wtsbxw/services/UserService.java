package com.briterel.wtsbxw.services;

import android.app.Application;

/**
 * The app's user service, registered once when the app starts.
 */
public class UserService {
    private Application application;

    public void register(Application application) {
        this.application = application;
    }
}
