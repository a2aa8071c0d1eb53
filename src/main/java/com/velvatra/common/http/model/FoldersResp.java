/*
 * Describes one folder or file entry (ids, directory, name, size, type, sharing flag and
 * thumbnail), which can move between Android components either by Java serialization or as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order,
 * because a Parcel is read back strictly in the order it was written.
 */
package com.velvatra.common.http.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FoldersResp implements Serializable, Parcelable {

    private String createDate;
    private String objectId;
    /**
     * No setter exists for this field; inside this class only createFromParcel assigns it.
     */
    private String shareObjectId;
    private String dir;
    private String name;
    private int size;
    private int type;
    private boolean shared;
    private String thumbnail;

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setObjectId(String objectId){
        this.objectId = objectId;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getShareObjctId() {
        return shareObjectId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getType() {
        return type;
    }

    public void setShared(boolean isShared){
        this.shared = isShared;
    }

    public boolean isShared() {
        return shared;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    @Override
    public String toString() {
        return "FoldersResp{" +
                "createDate='" + createDate + '\'' +
                ", objectId='" + objectId + '\'' +
                ", shareObjctId='" + shareObjectId + '\'' +
                ", dir='" + dir + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", type=" + type +
                ", shared=" + shared +
                ", thumbnail='" + thumbnail + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel carries no special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the nine fields in a fixed order: objectId, shareObjectId, createDate, dir, name,
     * size, type, shared, thumbnail. createFromParcel reads them back in exactly this order, so
     * adding or moving a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.objectId);
        dest.writeString(this.shareObjectId);
        dest.writeString(this.createDate);
        dest.writeString(this.dir);
        dest.writeString(this.name);
        dest.writeInt(this.size);
        dest.writeInt(this.type);
        // shared is stored as one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (this.shared ? 1 : 0));
        dest.writeString(this.thumbnail);
    }

    public static final Parcelable.Creator<FoldersResp> CREATOR = new Parcelable.Creator<FoldersResp>() {
        @Override
        public FoldersResp createFromParcel(Parcel source) {
            // Builds an empty instance and assigns the private fields directly, which the
            // anonymous class can do because it is nested inside FoldersResp.
            FoldersResp mFolder = new FoldersResp();
            mFolder.objectId = source.readString();
            mFolder.shareObjectId = source.readString();
            mFolder.createDate = source.readString();
            mFolder.dir = source.readString();
            mFolder.name = source.readString();
            mFolder.size = source.readInt();
            mFolder.type = source.readInt();
            mFolder.shared = source.readByte() != 0;
            mFolder.thumbnail = source.readString();
            return mFolder;
        }

        @Override
        public FoldersResp[] newArray(int size) {
            return new FoldersResp[size];
        }
    };
}
