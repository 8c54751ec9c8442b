/*
 * Holds an article category as its code, its name and its child categories, all read through
 * getters with no setters. Only ChildrenBean is Parcelable, so a child list can be written to a
 * Parcel and rebuilt, but the outer ArticleType cannot.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ArticleType {

    private String code;
    private String name;
    /**
     * May be null if absent from the response.
     */
    private ArrayList<ChildrenBean> children;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ChildrenBean> getChildren() {
        return children;
    }

    /**
     * Parcelable so the list can travel in a Bundle; code then name is the parcel order on both
     * sides.
     */
    public static class ChildrenBean implements Parcelable {
        /**
         * CREATOR is the field that Parcel reading looks up to rebuild a ChildrenBean. It
         * delegates to the Parcel constructor, and newArray only allocates.
         */
        public static final Parcelable.Creator<ChildrenBean> CREATOR = new Parcelable.Creator<ChildrenBean>() {
            @Override
            public ChildrenBean createFromParcel(Parcel source) {
                return new ChildrenBean(source);
            }

            @Override
            public ChildrenBean[] newArray(int size) {
                return new ChildrenBean[size];
            }
        };
        private String code;
        private String name;

        public ChildrenBean() {
        }

        /**
         * Reads the strings in the order writeToParcel wrote them; changing one side without the
         * other swaps code and name.
         */
        protected ChildrenBean(Parcel in) {
            this.code = in.readString();
            this.name = in.readString();
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so no content flags are set.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code);
            dest.writeString(this.name);
        }
    }
}
