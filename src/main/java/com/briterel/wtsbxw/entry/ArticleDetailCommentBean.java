/*
 * Holds one comment as strings for nickname, headimgurl, content and createTime, with getters only
 * and no setters.
 */
package com.briterel.wtsbxw.entry;

/**
 * One comment under an article, as the article screen shows it.
 */
public class ArticleDetailCommentBean {
    private String nickname;
    private String headimgurl;
    private String content;
    private String createTime;

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
