/*
 * Holds search results of three kinds, products, question posts and articles, plus a total, and
 * gives each kind an item-type code from the constants below. Each nested class implements
 * MultiItemEntity, whose getItemType value lets a multi-type list adapter choose a layout per row.
 * SearchBanner takes its total and search key through a constructor.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Search {

    public int total;


    public List<SearchProduct> procucts;


    public List<SearchArticles> articles;


    public List<SearchAQ> posts;

    /**
     * Item-type codes returned by getItemType; they must stay distinct, since equal values would
     * give two kinds the same row layout.
     */
    public static final int PRODUCT = 0;
    public static final int QA = 1;
    public static final int BANNER = 2;
    public static final int ARTICLE_DEF = 3;
    public static final int ARTICLE1 = 4;
    public static final int ARTICLE2 = 5;
    public static final int ARTICLE3 = 6;
    public static final int ARTICLE4 = 7;
    public static final int ARTICLE = 8;

    public static class SearchProduct implements MultiItemEntity {
        public String id;
        public String name;
        private String code;
        private String source;
        public String productPrice;
        public String designIdea;
        public String priceUnit;
        /**
         * Defaults to true for new instances until a parsed value replaces it.
         */
        public boolean onSale = true;
        public String insuranceTitle;

        public String getCode() {
            return code;
        }

        public String getSource() {
            return source;
        }

        @Override
        public int getItemType() {
            return PRODUCT;
        }
    }

    public static class SearchAQ implements MultiItemEntity {

        public String id;
        public String userId;
        public String nickname;
        public String headimgurl;
        /**
         * Typed as Object, as is imgUrl in SearchArticles, so the runtime shape must be checked
         * before use.
         */
        public Object imgUrls;
        public String content;
        public long commentNum;
        public long ups;
        public int likeFlag;


        @Override
        public int getItemType() {
            return QA;
        }

    }

    public static class SearchArticles implements MultiItemEntity {

        public String id;
        public String articleTitle;
        public String articleDesc;
        public String publishTime;
        public String tag;
        public String articleTime;
        public String videoImg;
        public Object imgUrl;
        public int articleType;


        @Override
        public int getItemType() {
            // articleType 1 to 4 all map to ARTICLE (8); any other value, such as 0 or 5, maps to
            // ARTICLE_DEF (3).
            return (articleType == 1 || articleType == 2 || articleType == 3 || articleType == 4) ? ARTICLE : ARTICLE_DEF;
        }
    }

    public static class SearchBanner implements MultiItemEntity {

        public int total;
        public String searchKey;

        public SearchBanner(int total, String searchKey) {
            this.total = total;
            this.searchKey = searchKey;
        }

        @Override
        public int getItemType() {
            return BANNER;
        }
    }
}
