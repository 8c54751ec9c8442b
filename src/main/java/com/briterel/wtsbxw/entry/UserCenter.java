/*
 * Holds the user-center page as four lists of entries that each carry an icon, a title and an
 * appUrl. page_hd and page_ucmenu share PageUcmenuBean, which adds group; PageUcwdfwBean adds
 * redPoint and code; PageUczxfwBean has only the three shared fields.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

/**
 * The "page_ucv602" page config; cached as JSON, so field names are both the server keys and
 * the cache keys.
 */
public class UserCenter {

    private List<PageUcmenuBean> page_hd;
    private List<PageUcmenuBean> page_ucmenu;
    private List<PageUcwdfwBean> page_ucwdfw;
    private List<PageUczxfwBean> page_uczxfw;

    public List<PageUcmenuBean> getPage_hd() {
        return page_hd;
    }

    public List<PageUcmenuBean> getPage_ucmenu() {
        return page_ucmenu;
    }

    public List<PageUcwdfwBean> getPage_ucwdfw() {
        return page_ucwdfw;
    }

    public List<PageUczxfwBean> getPage_uczxfw() {
        return page_uczxfw;
    }

    /**
     * Used for both page_hd and page_ucmenu, so an entry in either list can carry a group.
     */
    public static class PageUcmenuBean {

        /**
         * Menu entries sharing a group are shown on one card.
         */
        public String group;
        private String icon;
        private String title;
        private String appUrl;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }

    public static class PageUcwdfwBean {

        /**
         * icon and redPoint are public fields with no getters, unlike the rest, and renaming them
         * changes their keys just as for the private fields.
         */
        public String icon;
        public String redPoint;
        private String title;
        private String appUrl;
        private String code;

        public String getTitle() {
            return title;
        }

        public String getAppUrl() {
            return appUrl;
        }

        public String getCode() {
            return code;
        }
    }

    public static class PageUczxfwBean {

        private String icon;
        private String title;
        private String appUrl;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getAppUrl() {
            return appUrl;
        }
    }
}
