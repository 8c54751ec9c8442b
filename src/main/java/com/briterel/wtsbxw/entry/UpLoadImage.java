/*
 * Holds an upload response: a numeric httpCode stored as a double and a list of entries, each
 * giving one uploaded image's URL string.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class UpLoadImage {

    private double httpCode;
    private List<DataBean> data;


    public double getHttpCode() {
        return httpCode;
    }


    public List<DataBean> getData() {
        return data;
    }


    public static class DataBean {

        private String wwwurl;


        public String getWwwurl() {
            return wwwurl;
        }

    }
}
