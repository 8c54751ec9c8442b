/*
 * Holds a page layout with three lists: btn and other hold icon, title and url entries, and banner
 * holds image and url entries. PageFxbtnBean serves both button lists, so they share one shape,
 * and every field is read-only with no setters.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class PageFx {

    private List<PageFxbtnBean> btn;
    private List<PageFxbtnBean> other;
    private List<PageFxbannerBean> banner;

    public List<PageFxbtnBean> getBtn() {
        return btn;
    }

    public List<PageFxbtnBean> getOther() {
        return other;
    }

    public List<PageFxbannerBean> getBanner() {
        return banner;
    }

    public static class PageFxbtnBean {

        private String icon;
        private String title;
        private String url;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class PageFxbannerBean {

        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }
}
