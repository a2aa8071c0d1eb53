/*
 * Serializable option set carrying a url, a title, an optional dialog flag, a cancelable switch
 * and two optional button texts. Each of the four constructors fills a different subset, and
 * setters can change any field afterwards.
 */
package com.velvatra.common.bean;

import java.io.Serializable;

public class HintLoadWebEntity implements Serializable{

    private String url;

    private String title;

    private String dialogFlag;

    /**
     * Only the four-argument constructor or setCancelable changes this; every other constructor
     * leaves it false.
     */
    private boolean isCancelable = false;//默认为false，就是默认点击空白不消失

    /**
     * Both button texts stay null unless the five-argument constructor or their setters supply
     * them.
     */
    private String btAgreeText;

    private String btNoAgreeText;


    /**
     * Leaves dialogFlag and both button texts null.
     */
    public HintLoadWebEntity(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public HintLoadWebEntity(String url, String title, String dialogFlag) {
        this.url = url;
        this.title = title;
        this.dialogFlag = dialogFlag;
    }

    /**
     * Does not touch isCancelable, so an entity built here is not cancelable unless
     * setCancelable(true) follows.
     */
    public HintLoadWebEntity(String url, String title, String dialogFlag, String btAgreeText, String btNoAgreeText) {
        this.url = url;
        this.title = title;
        this.dialogFlag = dialogFlag;
        this.btAgreeText = btAgreeText;
        this.btNoAgreeText = btNoAgreeText;
    }

    public HintLoadWebEntity(String url, String title, String dialogFlag, boolean isCancelable) {
        this.url = url;
        this.title = title;
        this.dialogFlag = dialogFlag;
        this.isCancelable = isCancelable;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDialogFlag() {
        return dialogFlag;
    }

    public void setDialogFlag(String dialogFlag) {
        this.dialogFlag = dialogFlag;
    }

    public boolean isCancelable() {
        return isCancelable;
    }

    /**
     * Named setCancelable to pair with the isCancelable getter; it writes the isCancelable field.
     */
    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
    }

    public String getBtAgreeText() {
        return btAgreeText;
    }

    public void setBtAgreeText(String btAgreeText) {
        this.btAgreeText = btAgreeText;
    }

    public String getBtNoAgreeText() {
        return btNoAgreeText;
    }

    public void setBtNoAgreeText(String btNoAgreeText) {
        this.btNoAgreeText = btNoAgreeText;
    }

    @Override
    public String toString() {
        return "HintLoadWebEntity{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", dialogFlag='" + dialogFlag + '\'' +
                ", isCancelable=" + isCancelable +
                ", btAgreeText='" + btAgreeText + '\'' +
                ", btNoAgreeText='" + btNoAgreeText + '\'' +
                '}';
    }
}
