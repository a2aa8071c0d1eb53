/*
 * Wraps a picked file as its path string, the only state kept, so it can travel in an Intent as a
 * Parcelable and be compared by path.
 */
package com.velvatra.commonlib.applib.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file chosen in the file picker, as handed back in its result.
 */
public class EssFile implements Parcelable {

    private final String mFilePath;

    public EssFile(File file) {
        mFilePath = file.getAbsolutePath();
    }

    /**
     * Kept exactly as given; it equals a File-built instance only if the two strings match
     * character for character.
     */
    public EssFile(String path) {
        mFilePath = path;
    }

    protected EssFile(Parcel in) {
        mFilePath = in.readString();
    }

    /**
     * Builds a new File on each call, so isDirectory asks the filesystem every time.
     */
    public File getFile() {
        return new File(mFilePath);
    }

    public String getName() {
        return getFile().getName();
    }

    public boolean isDirectory() {
        return getFile().isDirectory();
    }

    @Override
    public boolean equals(Object o) {
        // equals and hashCode both use the path string, so two wrappers of one path count as the
        // same pick in lists and hash sets.
        return o instanceof EssFile && mFilePath.equals(((EssFile) o).mFilePath);
    }

    @Override
    public int hashCode() {
        return mFilePath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the single string that the Parcel constructor reads back.
        dest.writeString(mFilePath);
    }

    public static final Creator<EssFile> CREATOR = new Creator<EssFile>() {
        @Override
        public EssFile createFromParcel(Parcel in) {
            return new EssFile(in);
        }

        @Override
        public EssFile[] newArray(int size) {
            return new EssFile[size];
        }
    };
}
