/*
 * Maps three hyphen-keyed JSON lists onto banner, button and donate beans through Gson's
 * SerializedName, with a read-only getter for each list. Banner and button entries carry a link
 * URL plus a list of image wrappers that each hold a url. Donate entries carry an article id and
 * an ArticleInfoBean whose imgUrl is a plain list of strings. Every field is private, and nothing
 * here has a setter.
 */
package com.briterel.wtsbxw.entry;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class GongYiListBean {

    /**
     * The annotation supplies the JSON key, because a hyphenated key cannot be used as a Java
     * field name.
     */
    @SerializedName(value = "page_gongyiv2-banner")
    private List<PageGongyibannerBean> page_gongyibanner;
    @SerializedName(value = "page_gongyiv2-btn")
    private List<PageGongyibtnBean> page_gongyibtn;
    /**
     * ClaimListBean maps the same key, but there the elements are PageClaimcustomerBean rather
     * than PageGongyidonateBean.
     */
    @SerializedName(value = "page_gongyiv2-donate")
    private List<PageGongyidonateBean> page_gongyidonate;

    public List<PageGongyibannerBean> getPage_gongyibanner() {
        return page_gongyibanner;
    }


    public List<PageGongyibtnBean> getPage_gongyibtn() {
        return page_gongyibtn;
    }


    public List<PageGongyidonateBean> getPage_gongyidonate() {
        return page_gongyidonate;
    }


    public static class PageGongyidonateBean {

        private ArticleInfoBean articleInfo;
        private String articleId;

        public ArticleInfoBean getArticleInfo() {
            return articleInfo;
        }

        public String getArticleId() {
            return articleId;
        }

        /**
         * Holds article display fields. It is not Parcelable and has no id or articleDesc, unlike
         * ClaimArticle.
         */
        public static class ArticleInfoBean {

            private String articleTitle;
            private String content;
            private String publishTime;
            private String articleType;
            private String tag;
            private String videoTime;
            private String videoImg;
            /**
             * A plain list of URL strings, whereas the banner and button beans wrap each URL in
             * its own object.
             */
            private List<String> imgUrl;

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

            public String getTag() {
                return tag;
            }

            public String getVideoImg() {
                return videoImg;
            }

            public String getVideoTime() {
                return videoTime;
            }

            public List<String> getImgUrl() {
                return imgUrl;
            }


        }
    }

    public static class PageGongyibtnBean {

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

        /**
         * Same shape as PageGongyibannerBean.ImgUrlBean but a separate class, so lists of one
         * cannot be assigned to the other.
         */
        public static class ImgUrlBeanX {

            private String url;

            public String getUrl() {
                return url;
            }
        }
    }


    public static class PageGongyibannerBean {

        private String url;
        private List<ImgUrlBean> imgUrl;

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
}
