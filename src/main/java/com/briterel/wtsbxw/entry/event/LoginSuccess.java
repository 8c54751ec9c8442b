/*
 * Carries one login flag, which is set once at construction and read directly.
 */
package com.briterel.wtsbxw.entry.event;

public class LoginSuccess {

    public boolean isLogin;

    public LoginSuccess(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
