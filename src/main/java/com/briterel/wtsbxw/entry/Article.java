/*
 * Pairs one article detail, which starts null, with its comment list, which starts empty rather
 * than null.
 */
package com.briterel.wtsbxw.entry;

import java.util.ArrayList;

public class Article {

    public ArticleDetailBean mArticleDetailBean;
    public ArrayList<ArticleDetailCommentBean> mCommentBeans = new ArrayList<>();

}
