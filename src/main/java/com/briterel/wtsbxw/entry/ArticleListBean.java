/*
 * Holds one page of article rows plus an int type, which defaults to 0 and has no named constants
 * here. Each ListBean row is read-only through its getters.
 */
package com.briterel.wtsbxw.entry;

import java.util.ArrayList;

public class ArticleListBean {

    private int type;
    private ArrayList<ListBean> list;

    public int getType() {
        return type;
    }

    /**
     * Returns the stored ArrayList itself, which may be null.
     */
    public ArrayList<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String publishTime;
        private String content;
        private String articleTitle;
        private String articleType;
        private String id;
        private String tag;
        private String videoImg;
        private String videoTime;
        /**
         * Typed Object, unlike the string fields, so callers must check what it holds before
         * casting.
         */
        private Object imgUrl;

        public String getPublishTime() {
            return publishTime;
        }

        public String getContent() {
            return content;
        }

        public String getArticleTitle() {
            return articleTitle;
        }

        public String getArticleType() {
            return articleType;
        }

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

        public String getVideoImg() {
            return videoImg;
        }

        public String getVideoTime() {
            return videoTime;
        }

        public Object getImgUrl() {
            return imgUrl;
        }
    }
}
