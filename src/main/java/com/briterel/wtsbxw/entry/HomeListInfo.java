/*
 * Describes one home list section: a code, name, remark, an enable flag kept as a string, and its
 * item list. Each ThemesItemListBean extends the list library's SectionEntity. Items mix public
 * fields with private getter-backed ones. The two Object-typed fields are exposed differently:
 * productSource is turned into a string, while imgUrl is returned raw.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.entity.SectionEntity;

public class HomeListInfo {

    private String code;
    private String name;
    private String remark;
    /**
     * A string rather than a boolean; callers compare its text, since getEnable returns it
     * unchanged.
     */
    private String enable;
    /**
     * Null unless filled; the getter returns this list itself.
     */
    private List<ThemesItemListBean> themesItemList;

    public String getCode() {
        return code;
    }

    public String getEnable() {
        return enable;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public List<ThemesItemListBean> getThemesItemList() {
        return themesItemList;
    }

    /**
     * Extends SectionEntity so items can sit in a sectioned list; the title constructor creates
     * header-style entries.
     */
    public static class ThemesItemListBean extends SectionEntity<ThemesItemListBean> {
        public String liveUrl;
        public String liveStatus;
        /**
         * Typed Object, so getProductSource converts it to text instead of returning it directly.
         */
        private Object productSource;
        private String targetClick;
        private String keyword;
        private String productCode;
        public String icon;
        private String bgImg;
        public String desc1;
        public String desc2;
        private String url;
        private String activityType;
        private String productName;
        private String productDesc;
        public String activityName;
        private String code;
        private String productPrice;
        private String tag;
        private String title;
        private String productId;
        private String image;
        /**
         * Typed Object, and getImgUrl returns it unconverted, so callers must check its runtime
         * type.
         */
        private Object imgUrl;
        private String subTitle;
        private ArrayList<String> activityTime;
        /**
         * Public and null until assigned; nothing here checks how many entries it holds.
         */
        public List<String> colorRange;
        private String tagColor;
        private String tagBgColor;
        private String bottomText;
        private String color;
        private String desc;

        public String getDesc() {
            return desc;
        }

        public String getActivityType() {
            return activityType;
        }

        public String getTagBgColor() {
            return tagBgColor;
        }

        public String getImage() {
            return image;
        }

        public String getTagColor() {
            return tagColor;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getProductSource() {
            // Null becomes "", and anything else becomes its toString. For example, an Integer 5
            // gives "5" and a Double 5.0 gives "5.0", so numeric sources may pick up a ".0".
            return productSource==null?"":productSource.toString();
        }
        public String getCode() {
            return code;
        }
        public void setCode(String code) {
            this.code = code;
        }

        /**
         * The only declared constructor. It passes false and an empty string to SectionEntity and
         * sets only title, leaving every other field null.
         */
        public ThemesItemListBean(String title){
            super(false,"");
            this.title=title;
        }
        /**
         * Its only constructor is protected and reads url from a Parcel, so code outside this
         * package and its subclasses cannot build one directly.
         */
        public static class ImgUrlBean implements Serializable {

            private String url;

            protected ImgUrlBean(Parcel in) {
                url = in.readString();
            }

            public String getUrl() {
                return url;
            }

        }

        public String getBottomText() {
            return bottomText;
        }

        public String getSubTitle() {
            return subTitle;
        }


        public String getBgImg() {
            return bgImg;
        }

        public ArrayList<String> getActivityTime() {
            return activityTime;
        }

        public String getColor() {
            return color;
        }

        public String getTag() {
            return tag;
        }

        public String getUrl() {
            return url;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Overwrites the title that was given to the constructor.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public String getTargetClick() {
            return targetClick;
        }

        public String getKeyword() {
            return keyword;
        }

        public Object getImgUrl() {
            return imgUrl;
        }
    }
}
