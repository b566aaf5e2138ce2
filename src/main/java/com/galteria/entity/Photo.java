package com.galteria.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的本地图片; path is the file path. Parcelable, so a list of them travels in an Intent.
 */
public class Photo implements Parcelable, java.io.Serializable {

    public String path;

    public Photo() {
    }

    protected Photo(Parcel in) {
        path = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
