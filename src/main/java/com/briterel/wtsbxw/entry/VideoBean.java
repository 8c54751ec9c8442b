/*
 * Holds a video's url and name and passes them through a Parcel; writeToParcel writes url then
 * name, and the protected constructor reads them back in that order.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBean implements Parcelable {
    public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
     public String url;
   public String name;

    /**
     * The only constructor reads from a Parcel, so outside the package and subclasses instances
     * come only from Parcel data.
     */
    protected VideoBean(Parcel in) {
        this.url = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.name);
    }
}
