/*
 * Holds banner lists grouped under string keys, each banner carrying an article id and type, text
 * content and a list of images. Banners and images are Parcelable; each writes its fields and
 * reads them back in the same order, with the image list nested as a typed list. The map is
 * returned directly, so a lookup for an absent key gives null.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuperMarketBannerBean {

    private Map<String, ArrayList<BannerBean>> data;

    public Map<String, ArrayList<BannerBean>> getData() {
        return data;
    }


    public static class BannerBean implements Parcelable {
        public static final Parcelable.Creator<BannerBean> CREATOR = new Parcelable.Creator<BannerBean>() {
            @Override
            public BannerBean createFromParcel(Parcel source) {
                return new BannerBean(source);
            }

            @Override
            public BannerBean[] newArray(int size) {
                return new BannerBean[size];
            }
        };

        /**
         * Starts as an empty string, but the Parcel constructor replaces it with whatever was
         * written, which can be null.
         */
        private String articleId = "";
        private String articleType;
        private String content;
        private List<ImageBean> image;


        /**
         * Read order articleId, articleType, content, image matches writeToParcel; the image list
         * uses ImageBean.CREATOR for each element.
         */
        protected BannerBean(Parcel in) {
            this.articleId = in.readString();
            this.articleType = in.readString();
            this.content = in.readString();
            this.image = in.createTypedArrayList(ImageBean.CREATOR);
        }


        public String getArticleId() {
            return articleId;
        }


        public String getArticleType() {
            return articleType;
        }


        public String getContent() {
            return content;
        }


        public List<ImageBean> getImage() {
            return image;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.articleId);
            dest.writeString(this.articleType);
            dest.writeString(this.content);
            // Pairs with createTypedArrayList in the constructor; a null list round-trips as null.
            dest.writeTypedList(this.image);
        }

        public static class ImageBean implements Parcelable {
            public static final Parcelable.Creator<ImageBean> CREATOR = new Parcelable.Creator<ImageBean>() {
                @Override
                public ImageBean createFromParcel(Parcel source) {
                    return new ImageBean(source);
                }

                @Override
                public ImageBean[] newArray(int size) {
                    return new ImageBean[size];
                }
            };

            private String url;


            /**
             * url is the only parceled field, written and read as one string.
             */
            protected ImageBean(Parcel in) {
                this.url = in.readString();
            }


            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.url);
            }
        }
    }
}
