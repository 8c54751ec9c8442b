/*
 * Wraps a response with an int httpCode, a message and a data object whose only value is errorMsg.
 * Every field is read-only, and data may be null.
 */
package com.briterel.wtsbxw.entry;

public class ChangePhoneBean {

    private DataBean data;
    private int httpCode;
    private String msg;

    public DataBean getData() {
        return data;
    }


    public int getHttpCode() {
        return httpCode;
    }


    public String getMsg() {
        return msg;
    }

    public static class DataBean {

        private String errorMsg;

        public String getErrorMsg() {
            return errorMsg;
        }
    }
}
