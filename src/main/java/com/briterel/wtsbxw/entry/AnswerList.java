/*
 * Models one answer and its replies. Apart from the public flags, only ups can be changed from
 * outside through a setter; all other values are read-only through getters. isLike and mExpanded
 * are public mutable state kept alongside the data.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class AnswerList {
    /**
     * Defaults to "0", so getCommentNum returns "0" rather than null when no value was supplied.
     */
    private String commentNum = "0";
    private String content;
    private String headimgurl;
    private String id;


    private String imgUrls;
    private String nickname;
    private String ups;
    private String userId;
    /**
     * Null unless filled. getReplys hands back this same list, not a copy.
     */
    private List<ReplysBean> replys;


    public boolean isLike;
    /**
     * Starts collapsed (false) for every new answer.
     */
    public boolean mExpanded = false;

    public String getCommentNum() {
        return commentNum;
    }

    public String getContent() {
        return content;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getId() {
        return id;
    }

    public String getImgUrls() {
        return imgUrls;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUps() {
        return ups;
    }

    /**
     * Stores the given text as is; callers must work out the new count themselves, since ups is a
     * string.
     */
    public void setUps(String ups) {
        this.ups = ups;
    }

    public String getUserId() {
        return userId;
    }

    public List<ReplysBean> getReplys() {
        return replys;
    }

    /**
     * A reply has the answer's fields minus commentNum, imgUrls and its own replies, so nesting
     * stops one level deep.
     */
    public static class ReplysBean {
        private String content;
        private String headimgurl;
        private String id;
        private String nickname;
        private String ups;
        private String userId;
        public boolean isLike;

        public String getContent() {
            return content;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUps() {
            return ups;
        }

        public void setUps(String ups) {
            this.ups = ups;
        }

        public String getUserId() {
            return userId;
        }
    }
}
