/*
 * Describes one article's detail: title, type, author, body, a like count, times, video fields and
 * attached products. Every field is returned as stored. Only the product list can be replaced on
 * this class, while each ArticleProductListBean exposes a getter and a setter for every one of its
 * fields. That lets the product entries be edited after the bean is built.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

public class ArticleDetailBean {

    /**
     * An int whose values get no named constants here; callers compare the raw number.
     */
    private int onlyArticle;
    private String articleTitle;
    private String articleType;
    /**
     * Defaults to "", so getAuthor returns empty text rather than null unless a null is stored.
     */
    private String author = "";
    private String content;
    /**
     * Kept as an int here, whereas Agent.Article.ArticleInfo holds laudTimes as a string.
     */
    private int laudTimes;
    private String publishTime;
    private String updateTime;
    private String videoImg;
    /**
     * Typed Object, so its runtime type must be checked before use; getVideoUrl returns it
     * unconverted.
     */
    private Object videoUrl;
    private List<ArticleProductListBean> articleProductList;

    public int getOnlyArticle() {
        return onlyArticle;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public int getLaudTimes() {
        return laudTimes;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public Object getVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns the stored list itself, so changes made through it change this bean.
     */
    public List<ArticleProductListBean> getArticleProductList() {
        return articleProductList;
    }

    /**
     * Stores the reference without copying, so later edits to the passed list show up here too.
     */
    public void setArticleProductList(List<ArticleProductListBean> articleProductList) {
        this.articleProductList = articleProductList;
    }

    /**
     * Every product field is a string except tag. productPrice, for example, must be parsed before
     * any arithmetic.
     */
    public static class ArticleProductListBean {
        private String designIdea;
        private String imageUrl;
        private String insuranceShort;
        private String productCharactor;
        private String productCode;
        private String productId;
        private String productName;
        private String productPrice;
        private String productSource;
        /**
         * Null unless set; setTag keeps the caller's list rather than a copy.
         */
        private List<String> tag;

        public String getDesignIdea() {
            return designIdea;
        }

        public void setDesignIdea(String designIdea) {
            this.designIdea = designIdea;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getInsuranceShort() {
            return insuranceShort;
        }

        public void setInsuranceShort(String insuranceShort) {
            this.insuranceShort = insuranceShort;
        }

        public String getProductCharactor() {
            return productCharactor;
        }

        public void setProductCharactor(String productCharactor) {
            this.productCharactor = productCharactor;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(String productPrice) {
            this.productPrice = productPrice;
        }

        public String getProductSource() {
            return productSource;
        }

        public void setProductSource(String productSource) {
            this.productSource = productSource;
        }

        public List<String> getTag() {
            return tag;
        }

        public void setTag(List<String> tag) {
            this.tag = tag;
        }
    }

}
