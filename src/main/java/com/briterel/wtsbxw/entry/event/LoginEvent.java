/*
 * Event object that carries only whether the user is logged in.
 */
package com.briterel.wtsbxw.entry.event;

/**
 * @Description 登录状态的event
 */

public class LoginEvent {
    public boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
