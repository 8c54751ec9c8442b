/*
 * Maps a JSON object with hyphenated keys onto Java fields, using Gson's SerializedName to name
 * the key for each field. It reads five lists. The url and button lists share PageClaimbtnBean,
 * and the customer and donate lists share PageClaimcustomerBean. Each list has a read-only getter,
 * and the nested beans hold URLs, titles, image URL wrappers and a ClaimArticle.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ClaimListBean {

    /**
     * A hyphenated key cannot be a Java identifier, so the annotation gives the JSON key. The v2
     * and v3 parts appear only in these annotation values, not in the field names.
     */
    @SerializedName(value = "page_claimv2-banner")
    private List<PageClaimbannerBean> page_claimbanner;
    /**
     * Both the url and btn lists use PageClaimbtnBean, so entries in either list carry a title, a
     * url and an imgUrl list.
     */
    @SerializedName(value = "page_claimv3-url")
    private List<PageClaimbtnBean> page_claimurl;
    @SerializedName(value = "page_claimv3-btn")
    private List<PageClaimbtnBean> page_claimbtn;
    @SerializedName(value = "page_claimv2-customer")
    private List<PageClaimcustomerBean> page_claimcustomer;
    /**
     * This key uses a different page prefix from the others, yet its elements have the same type
     * as the customer list.
     */
    @SerializedName(value = "page_gongyiv2-donate")
    private List<PageClaimcustomerBean> page_gongyidonate;

    public List<PageClaimbtnBean> getPage_claimurl() {
        return page_claimurl;
    }

    public List<PageClaimbannerBean> getPage_claimbanner() {
        return page_claimbanner;
    }

    public List<PageClaimbtnBean> getPage_claimbtn() {
        return page_claimbtn;
    }

    public List<PageClaimcustomerBean> getPage_claimcustomer() {
        return page_claimcustomer;
    }

    public List<PageClaimcustomerBean> getPage_gongyidonate() {
        return page_gongyidonate;
    }

    public static class PageClaimbannerBean {

        private String url;
        private String articleType;
        private List<ImgUrlBean> imgUrl;

        public String getArticleType() {
            return articleType;
        }

        public String getUrl() {
            return url;
        }

        public List<ImgUrlBean> getImgUrl() {
            return imgUrl;
        }

        public static class ImgUrlBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }

    public static class PageClaimbtnBean {
        private String title;
        private String url;
        private List<ImgUrlBeanX> imgUrl;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public List<ImgUrlBeanX> getImgUrl() {
            return imgUrl;
        }

        public static class ImgUrlBeanX {
            private String url;

            public String getUrl() {
                return url;
            }
        }

        /**
         * The only setter in ClaimListBean. It replaces the stored reference without copying it.
         */
        public void setImgUrl(List<ImgUrlBeanX> imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    public static class PageClaimcustomerBean {

        private String articleId;
        /**
         * Typed as ClaimArticle, so each customer entry holds the same eleven article fields that
         * ClaimArticle can write to a Parcel.
         */
        private ClaimArticle articleInfo;

        public String getArticleId() {
            return articleId;
        }

        public ClaimArticle getArticleInfo() {
            return articleInfo;
        }
    }
}
