/*
 * Models a product-page response: a banner list plus four product lists, each bound to a
 * hyphenated JSON key through Gson's SerializedName. Product entries and their images implement
 * Parcelable so they can be passed between Android components, while banners do not. Each
 * Parcelable class writes its fields in writeToParcel and reads them back in its Parcel
 * constructor in exactly the same order and with the same types, and each CREATOR hands Parcel
 * data to that constructor. Getters return the stored lists directly, so callers share them with
 * this object.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProductBean {

    /**
     * Gson fills this from the key given here instead of from the field name; the field can be
     * renamed freely, but changing the key stops it from being filled.
     */
    @SerializedName(value = "page_pd-banner")
    private List<PagePdbannerBean> banner;
    /**
     * Same mapping rule as banner; child, he, parent and she all hold DataBean lists of the same
     * shape.
     */
    @SerializedName(value = "page_pd-child")
    private ArrayList<DataBean> child;
    @SerializedName(value = "page_pd-he")
    private ArrayList<DataBean> he;
    @SerializedName(value = "page_pd-parent")
    private ArrayList<DataBean> parent;
    @SerializedName(value = "page_pd-she")
    private ArrayList<DataBean> she;

    public List<PagePdbannerBean> getBanner() {
        return banner;
    }

    /**
     * 儿童
     */
    public ArrayList<DataBean> getChild() {
        return child;
    }

    /**
     * 男士
     */
    public ArrayList<DataBean> getHe() {
        return he;
    }

    /**
     * 老人
     */
    public ArrayList<DataBean> getParent() {
        return parent;
    }

    /**
     * 女士
     */
    public ArrayList<DataBean> getShe() {
        return she;
    }

    /**
     * One product entry; the no-argument constructor builds an empty one and the protected
     * constructor rebuilds one from a Parcel.
     */
    public static class DataBean implements Parcelable {
        /**
         * Android looks this field up by name when unparcelling; newArray only allocates, and
         * createFromParcel delegates to the protected constructor.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
        /**
         * Starts true for new objects; the Parcel carries it as an int, 1 for true and 0 for
         * false.
         */
        public boolean appStatus = true;
        public String smallImage;
        public String insuranceTitle;
        /**
         * 产品定价说明
         */
        public String priceUnit;
        private String moduleCode;
        private String productCode;
        private String productId;
        private String productName;
        private String productPrice;
        private String productSource;
        private List<ImgUrlBean> imgUrl;
        private List<String> sellingPoint;
        private List<String> tags;
        /**
         * 产品简介
         */
        public String productCharactor;

        public DataBean() {
        }


        public String getModuleCode() {
            return moduleCode;
        }


        public String getProductCode() {
            return productCode;
        }


        public String getProductId() {
            return productId;
        }


        public String getProductName() {
            return productName;
        }


        /**
         * 产品价格（元）
         */
        public String getProductPrice() {
            return productPrice;
        }


        public String getProductSource() {
            return productSource;
        }


        public List<ImgUrlBean> getImgUrl() {
            return imgUrl;
        }


        public List<String> getSellingPoint() {
            return sellingPoint;
        }


        public List<String> getTags() {
            return tags;
        }


        /**
         * Reads in the write order of writeToParcel, which differs from field declaration order:
         * appStatus, smallImage, moduleCode, productCode, productId, productName, insuranceTitle,
         * priceUnit, productPrice, productSource, productCharactor, then imgUrl, sellingPoint and
         * tags. A field added to one method must be added at the same position in the other, or
         * every later value is read from the wrong slot.
         */
        protected DataBean(Parcel in) {
            // Only the exact value 1 gives true; 0 or any other int gives false.
            this.appStatus = in.readInt() == 1;
            this.smallImage = in.readString();
            this.moduleCode = in.readString();
            this.productCode = in.readString();
            this.productId = in.readString();
            this.productName = in.readString();
            this.insuranceTitle = in.readString();
            this.priceUnit = in.readString();
            productPrice = in.readString();
            this.productSource = in.readString();
            this.productCharactor = in.readString();
            // createTypedArrayList uses ImgUrlBean.CREATOR to rebuild each element that
            // writeTypedList wrote.
            this.imgUrl = in.createTypedArrayList(ImgUrlBean.CREATOR);
            this.sellingPoint = in.createStringArrayList();
            this.tags = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            // Zero because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans go through writeInt so the constructor can compare against 1.
            dest.writeInt(this.appStatus ? 1 : 0);
            dest.writeString(this.smallImage);
            dest.writeString(this.moduleCode);
            dest.writeString(this.productCode);
            dest.writeString(this.productId);
            dest.writeString(this.productName);
            dest.writeString(this.insuranceTitle);
            dest.writeString(this.priceUnit);
            dest.writeString(this.productPrice);
            dest.writeString(this.productSource);
            dest.writeString(this.productCharactor);
            // The typed-list form pairs with createTypedArrayList in the constructor; a null list
            // is written as null and read back as null.
            dest.writeTypedList(this.imgUrl);
            dest.writeStringList(this.sellingPoint);
            dest.writeStringList(this.tags);
        }

        /**
         * Image entry also used by SuperMarketList, which parcels its mobileImageUrl with this
         * CREATOR. Only a Parcel constructor is declared.
         */
        public static class ImgUrlBean implements Parcelable {
            public static final Parcelable.Creator<ImgUrlBean> CREATOR = new Parcelable.Creator<ImgUrlBean>() {
                @Override
                public ImgUrlBean createFromParcel(Parcel source) {
                    return new ImgUrlBean(source);
                }

                @Override
                public ImgUrlBean[] newArray(int size) {
                    return new ImgUrlBean[size];
                }
            };

            private String status;
            private long uid;
            private String url;


            /**
             * Order status, uid, url must match writeToParcel; uid takes a long slot, so reading
             * it as an int would shift url.
             */
            protected ImgUrlBean(Parcel in) {
                this.status = in.readString();
                this.uid = in.readLong();
                this.url = in.readString();
            }


            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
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
                dest.writeString(this.status);
                dest.writeLong(this.uid);
                dest.writeString(this.url);
            }
        }
    }

    /**
     * Banner entry for the page; it is not Parcelable, so it cannot be written to a Parcel as is.
     * itemId is a double, so a whole-number id such as 3 is held as 3.0.
     */
    public static class PagePdbannerBean {

        private String image;
        private String isUse;
        private double itemId;
        private String moduleCode;
        /**
         * Kept as text, so a plain string sort puts "10" before "9" unless callers convert it
         * first.
         */
        private String orderIndex;
        private String url;


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }


        public String getIsUse() {
            return isUse;
        }

        public void setIsUse(String isUse) {
            this.isUse = isUse;
        }


        public double getItemId() {
            return itemId;
        }

        public void setItemId(double itemId) {
            this.itemId = itemId;
        }


        public String getModuleCode() {
            return moduleCode;
        }

        public void setModuleCode(String moduleCode) {
            this.moduleCode = moduleCode;
        }

        public String getOrderIndex() {
            return orderIndex;
        }

        public void setOrderIndex(String orderIndex) {
            this.orderIndex = orderIndex;
        }


        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
}
