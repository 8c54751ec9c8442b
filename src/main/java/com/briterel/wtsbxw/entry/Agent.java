/*
 * Holds two lists of Person records, plus nested article types, and lets a Person travel between
 * Android components through a Parcel. Person.writeToParcel writes its twenty string fields in a
 * fixed order. CREATOR.readFromParcel reads them back in exactly that order, so the two sequences
 * must be edited together. Article and ArticleInfo are plain public-field holders with no
 * behaviour and no Parcel support.
 */
package com.briterel.wtsbxw.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Agent {

    /**
     * Both lists start null until something assigns them, so check them before iterating.
     */
    public List<Person> zsList;
    public List<Person> jpList;

    /**
     * Unlike Person, Article is not Parcelable; orderIndex and isUse are kept as strings, not
     * numbers or booleans.
     */
    public static class Article {
        public String articleId;
        public String isUse;
        public String qywxId;
        public String itemId;
        public String agentAvatar;
        public String articleTitle;
        public String moduleCode;
        public String agentName;
        public String articleType;
        public ArticleInfo articleInfo;
        public String orderIndex;

        public static class ArticleInfo {

            public String videoTime;
            public String commentCount;
            public String videoImg;
            /**
             * readTimes is the only int in ArticleInfo. Counters such as laudTimes and
             * commentCount stay as text and must be parsed before any arithmetic.
             */
            public int readTimes;
            public String publishTime;
            public String articleDesc;
            public String id;
            public String tag;
            public String shortTitle;
            public String updateTime;
            public String laudTimes;
            public String articleType;
            public String articleTitle;
        }
    }


    public static class Person implements Parcelable {
        /**
         * Android finds a Parcelable's factory through this public static final field named
         * CREATOR, so it must keep that name and those modifiers.
         */
        public static final Creator<Person> CREATOR = new Creator<Person>() {
            public Person createFromParcel(Parcel source) {
                return readFromParcel(source);
            }

            public Person[] newArray(int size) {
                return newPersonArray(size);
            }

            // Reads must follow writeToParcel's order field for field, because a Parcel holds no
            // field names. Reading staffName one slot early would give it the qrCode value and
            // shift every later field. The new Person starts with certificationNo and workNo set
            // to "", but those values are overwritten by whatever was written, including null.
            public Person readFromParcel(Parcel in) {
                Person info = new Person();
                info.serviceNum = in.readString();
                info.workYears = in.readString();
                info.smallImg = in.readString();
                info.workWxnum = in.readString();
                info.updateTime = in.readString();
                info.qywxId = in.readString();
                info.bigImg = in.readString();
                info.praiseRate = in.readString();
                info.qrCode = in.readString();
                info.createTime = in.readString();
                info.staffName = in.readString();
                info.workPhone = in.readString();
                info.id = in.readString();
                info.complete = in.readString();
                info.staffId = in.readString();
                info.greatStaffDesc = in.readString();
                info.commentNum = in.readString();
                info.serviceDays = in.readString();
                info.certificationNo = in.readString();
                info.workNo = in.readString();
                return info;
            }

            // Returns an array of the given size in which every slot is null.
            public Person[] newPersonArray(int size) {
                return new Person[size];
            }
        };
        public String serviceNum;
        public String workYears;
        public String smallImg;
        public String workWxnum;
        public String updateTime;
        public String qywxId;
        public String bigImg;
        public String praiseRate;
        public String qrCode;
        public String createTime;
        public String staffName;
        public String workPhone;
        public String id;
        public String complete;
        public String staffId;
        public String greatStaffDesc;
        public String commentNum;
        public String serviceDays;
        /**
         * These two fields default to "" while every other field starts null, so a freshly built
         * Person holds empty text here rather than null.
         */
        public String certificationNo = "";
        public String workNo = "";

        @Override
        public int describeContents() {
            // 0 means the Parcel carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the read order in CREATOR.readFromParcel. Adding, removing
            // or moving a field in one place without the other corrupts every field after it.
            dest.writeString(serviceNum);
            dest.writeString(workYears);
            dest.writeString(smallImg);
            dest.writeString(workWxnum);
            dest.writeString(updateTime);
            dest.writeString(qywxId);
            dest.writeString(bigImg);
            dest.writeString(praiseRate);
            dest.writeString(qrCode);
            dest.writeString(createTime);
            dest.writeString(staffName);
            dest.writeString(workPhone);
            dest.writeString(id);
            dest.writeString(complete);
            dest.writeString(staffId);
            dest.writeString(greatStaffDesc);
            dest.writeString(commentNum);
            dest.writeString(serviceDays);
            dest.writeString(certificationNo);
            dest.writeString(workNo);
        }
    }
}
