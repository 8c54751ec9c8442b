package com.briterel.wtsbxw.entry;

// Fields are added by the issue that writes the article detail (reader) screen.
public class ArticleDetailCommentBean {
}
