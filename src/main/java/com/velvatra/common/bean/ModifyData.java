/*
 * Records a new mobile number and photo, with flags telling which of the two was set.
 */
package com.velvatra.common.bean;

public class ModifyData {

    public String mobile;
    public String photo;
    private boolean isMobileChanged;
    private boolean isPhotoChanged;

    /**
     * The flag turns true on every call, even with a null or unchanged value, and nothing resets
     * it; assigning the public field directly does not set it.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
        setMobileChanged(true);
    }

    public void setPhoto(String photo) {
        this.photo = photo;
        setPhotoChanged(true);
    }

    private void setMobileChanged(boolean mobileChanged) {
        isMobileChanged = mobileChanged;
    }

    private void setPhotoChanged(boolean photoChanged) {
        isPhotoChanged = photoChanged;
    }

    public boolean isMobileChanged() {
        return isMobileChanged;
    }

    public boolean isPhotoChanged() {
        return isPhotoChanged;
    }
}
