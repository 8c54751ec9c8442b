/*
 * Carries one article record that can be passed between components through a Parcel, including a
 * list of image URL strings and a nested VideoBean. writeToParcel writes eleven values in a fixed
 * order. The protected Parcel constructor, reached through CREATOR.readFromParcel, reads them back
 * in that same order. That constructor is the only one declared, so there is no no-arg
 * constructor, and no field has a setter.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ClaimArticle implements Parcelable {
    /**
     * Android looks up this public static final CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<ClaimArticle> CREATOR = new Creator<ClaimArticle>() {
        public ClaimArticle createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public ClaimArticle[] newArray(int size) {
            return newClaimArticleArray(size);
        }

        // Delegates to the protected constructor, which CREATOR can call because it is nested
        // inside the class.
        public ClaimArticle readFromParcel(Parcel in) {
            return new ClaimArticle(in);
        }

        public ClaimArticle[] newClaimArticleArray(int size) {
            return new ClaimArticle[size];
        }
    };

    private String articleDesc;
    private String articleTitle;
    private String articleType;
    private String tag;
    private String videoImg;
    private String videoTime;
    private String content;
    private List<String> imgUrl;
    private String publishTime;
    private String id;
    private VideoBean videoUrl;

    protected ClaimArticle(Parcel in) {
        this.articleDesc = in.readString();
        this.articleTitle = in.readString();
        this.articleType = in.readString();
        this.tag = in.readString();
        this.videoImg = in.readString();
        this.videoTime = in.readString();
        this.content = in.readString();
        // Must sit in the same slot as writeStringList in writeToParcel, between content and
        // publishTime.
        this.imgUrl = in.createStringArrayList();
        this.publishTime = in.readString();
        this.id = in.readString();
        // VideoBean's class loader lets readParcelable find VideoBean's own CREATOR, and
        // writeParcelable requires VideoBean to be Parcelable.
        this.videoUrl = in.readParcelable(VideoBean.class.getClassLoader());
    }

    public VideoBean getVideoUrl() {
        return videoUrl;
    }

    public String getArticleDesc() {
        return articleDesc;
    }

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

    public String getId() {
        return id;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly; moving one write shifts every later
     * value on read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.articleDesc);
        dest.writeString(this.articleTitle);
        dest.writeString(this.articleType);
        dest.writeString(this.tag);
        dest.writeString(this.videoImg);
        dest.writeString(this.videoTime);
        dest.writeString(this.content);
        dest.writeStringList(this.imgUrl);
        dest.writeString(this.publishTime);
        dest.writeString(this.id);
        // Passes the caller's flags on to the nested VideoBean.
        dest.writeParcelable(this.videoUrl, flags);
    }
}
