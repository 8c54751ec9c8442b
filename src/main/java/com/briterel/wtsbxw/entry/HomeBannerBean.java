/*
 * Holds one banner: a target url, a double index, and a list of image wrappers that each carry a
 * url.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class HomeBannerBean {

    private String url;
    /**
     * Stored as a double, so a whole value such as 3 is held and returned as 3.0.
     */
    private double index;
    private List<ImageBean> image;

    public double getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public List<ImageBean> getImage() {
        return image;
    }

    public static class ImageBean {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
