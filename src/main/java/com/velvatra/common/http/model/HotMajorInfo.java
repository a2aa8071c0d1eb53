/*
 * One hot item with title, intro, creation date, cover photo URL and content URL, which can move
 * by Java serialization or as a Parcelable. writeToParcel and CREATOR write and read the five
 * strings in the same order, which the parcel format needs because values are read back by
 * position.
 */
package com.velvatra.common.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class HotMajorInfo implements Serializable, Parcelable {
    // 标题
    String title;

    // 简介
    String intro;

    // 创建日期
    String createDate;

    // 封面
    String photoUrl;

    /**
     * Like the fields above it, this is package-private, so the nested CREATOR and other classes
     * in this package can assign it directly.
     */
    String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Explicit no-argument constructor used by createFromParcel, which then fills every field
     * itself.
     */
    public HotMajorInfo() {

    }

    @Override
    public String toString() {
        return "HotMajorInfo [title=" + title + ", intro=" + intro + ", createDate=" + createDate + ", photoUrl="
                + photoUrl + ", contentUrl=" + contentUrl + "]";
    }

    public static final Parcelable.Creator<HotMajorInfo> CREATOR = new Parcelable.Creator<HotMajorInfo>() {
        @Override
        public HotMajorInfo createFromParcel(Parcel source) {
            HotMajorInfo mInfo = new HotMajorInfo();
            mInfo.title = source.readString();
            mInfo.intro = source.readString();
            mInfo.createDate = source.readString();
            mInfo.photoUrl = source.readString();
            mInfo.contentUrl = source.readString();
            return mInfo;
        }

        @Override
        public HotMajorInfo[] newArray(int size) {
            return new HotMajorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must stay title, intro, createDate, photoUrl, contentUrl to match
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(intro);
        dest.writeString(createDate);
        dest.writeString(photoUrl);
        dest.writeString(contentUrl);
    }
}
