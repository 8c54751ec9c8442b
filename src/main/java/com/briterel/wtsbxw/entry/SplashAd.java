/*
 * Describes a splash advert: whether it is in use, its image, a link URL and a list of valid-time
 * strings, exposed only through getters.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class SplashAd {

    private String isUse;
    private String image;
    private String url;
    private List<String> validTime;


    public String getIsUse() {
        return isUse;
    }


    public String getImage() {
        return image;
    }


    public String getUrl() {
        return url;
    }


    public List<String> getValidTime() {
        return validTime;
    }

}
