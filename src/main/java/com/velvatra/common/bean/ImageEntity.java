/*
 * Holds an image path, a data flag string and optional display text; the two-argument constructor
 * leaves showInfo null.
 */
package com.velvatra.common.bean;

public class ImageEntity {

    private String path;

    private String dataFlag;

    private String showInfo;

    /**
     * There is no no-argument constructor, so path and dataFlag are always passed at creation,
     * though either may be null.
     */
    public ImageEntity(String path, String dataFlag) {
        this.path = path;
        this.dataFlag = dataFlag;
    }

    public ImageEntity(String path, String dataFlag, String showInfo) {
        this.path = path;
        this.dataFlag = dataFlag;
        this.showInfo = showInfo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDataFlag() {
        return dataFlag;
    }

    public void setDataFlag(String dataFlag) {
        this.dataFlag = dataFlag;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public void setShowInfo(String showInfo) {
        this.showInfo = showInfo;
    }

    @Override
    public String toString() {
        // Quotes every field, so a missing showInfo prints as showInfo='null'.
        return "ImageEntity{" +
                "path='" + path + '\'' +
                ", dataFlag='" + dataFlag + '\'' +
                ", showInfo='" + showInfo + '\'' +
                '}';
    }
}
