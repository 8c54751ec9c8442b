/*
 * Models a product category: a code and name plus two lists of products, productList and children,
 * whose entries are ProductListBean objects. Each product can itself hold a nested productList, so
 * categories and products can nest. ProductListBean is Parcelable and reuses
 * ProductBean.DataBean.ImgUrlBean for its mobile images, so that class's parcel format is part of
 * this one's. Only code and children can be replaced through setters on the outer class; the lists
 * are returned directly, so changes made through them affect this object.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SuperMarketList {

    private String code;
    private String name;
    private ArrayList<ProductListBean> productList;
    /**
     * Same element type as productList; setChildren replaces the whole list reference.
     */
    private ArrayList<ProductListBean> children;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getName() {
        return name;
    }


    public ArrayList<ProductListBean> getProductList() {
        return productList;
    }

   public ArrayList<ProductListBean> getChildren() {
       return children;
   }

    public void setChildren(ArrayList<ProductListBean> children) {
        this.children = children;
    }



    public static class ProductListBean implements Parcelable {
        public static final Parcelable.Creator<ProductListBean> CREATOR = new Parcelable.Creator<ProductListBean>() {
            @Override
            public ProductListBean createFromParcel(Parcel source) {
                return new ProductListBean(source);
            }

            @Override
            public ProductListBean[] newArray(int size) {
                return new ProductListBean[size];
            }
        };

        /**
         * True for new instances; parceled as 1 or 0 and read back as true only for 1.
         */
        public boolean onSale = true;
        private String designIdea;
        public String smallImage;
        private String id;
        private String name;
        /**
         * 元
         */
        private String productPrice;
        /**
         * 产品定价说明
         */
        private String priceUnit;
        private String newsImg;
        /**
         * 产品code
         */
        private String code;
        private String source;
        public String productCharactor;
        private String insuranceTitle;
        private List<String> tags;
        private List<ProductBean.DataBean.ImgUrlBean> mobileImageUrl;
        private List<String> sellingPoint;

        /**
         * Public and not written by writeToParcel, so an instance rebuilt from a Parcel has this
         * list null.
         */
        public ArrayList<ProductListBean> productList;

        public String getNewsImg() {
            return newsImg;
        }


        public String getPriceUnit() {
            return priceUnit;
        }


        /**
         * One of only two setters in this class, alongside setCode.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * 产品code
         */

        public void setCode(String code) {
            this.code = code;
        }


        public List<String> getSellingPoint() {
            return sellingPoint;
        }


        public List<String> getTags() {
            return tags;
        }


        public List<ProductBean.DataBean.ImgUrlBean> getMobileImageUrl() {
            return mobileImageUrl;
        }


        public String getInsuranceTitle() {
            return insuranceTitle;
        }


        public String getSource() {
            return source;
        }


        /**
         * 产品code
         */

        public String getCode() {
            return code;
        }


        public String getDesignIdea() {
            return designIdea;
        }


        public String getId() {
            return id;
        }


        public String getName() {
            return name;
        }


        /**
         * 元
         */
        public String getProductPrice() {
            return productPrice;
        }


        /**
         * Builds an instance outside a Parcel; fields keep their defaults, with onSale true and
         * the rest null.
         */
        public ProductListBean() {
        }

        /**
         * Read order must mirror writeToParcel: onSale, designIdea, smallImage, id, name,
         * productPrice, priceUnit, newsImg, code, source, insuranceTitle, then tags,
         * mobileImageUrl, sellingPoint and finally productCharactor, which here comes after the
         * lists, unlike in ProductBean.DataBean.
         */
        protected ProductListBean(Parcel in) {
            this.onSale = in.readInt() == 1;
            this.designIdea = in.readString();
            this.smallImage = in.readString();
            this.id = in.readString();
            this.name = in.readString();
            this.productPrice = in.readString();
            this.priceUnit = in.readString();
            this.newsImg = in.readString();
            this.code = in.readString();
            this.source = in.readString();
            this.insuranceTitle = in.readString();
            this.tags = in.createStringArrayList();
            // Each image is rebuilt by ImgUrlBean's CREATOR, so a change to that class's parcel
            // order changes what is read here.
            this.mobileImageUrl = in.createTypedArrayList(ProductBean.DataBean.ImgUrlBean.CREATOR);
            this.sellingPoint = in.createStringArrayList();
            this.productCharactor = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.onSale ? 1 : 0);
            dest.writeString(this.designIdea);
            dest.writeString(this.smallImage);
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeString(this.productPrice);
            dest.writeString(this.priceUnit);
            dest.writeString(this.newsImg);
            dest.writeString(this.code);
            dest.writeString(this.source);
            dest.writeString(this.insuranceTitle);
            dest.writeStringList(this.tags);
            // Written with writeTypedList so each ImgUrlBean writes itself; a null list
            // round-trips as null.
            dest.writeTypedList(this.mobileImageUrl);
            dest.writeStringList(this.sellingPoint);
            dest.writeString(this.productCharactor);
        }

    }
}
