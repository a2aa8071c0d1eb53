package com.velvatra.common.utils.update;

import java.io.Serializable;

/**
 * A newer app version offered by the server: its name (also the APK file name), notes and
 * download address.
 */
public class VersionInfo implements Serializable {

    private String versionName;
    private String versionDesc;
    private String downloadUrl;
    /**
     * The release notes as HTML, shown instead of versionDesc when present.
     */
    private String html;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
