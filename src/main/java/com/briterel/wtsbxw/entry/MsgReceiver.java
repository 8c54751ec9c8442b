/*
 * Carries one message body string, set through the constructor or the public field.
 */
package com.briterel.wtsbxw.entry;

public class MsgReceiver {

    public String body;

    public MsgReceiver() {
    }

    public MsgReceiver(String body) {
        this.body = body;
    }
}
