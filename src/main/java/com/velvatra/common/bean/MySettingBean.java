/*
 * Holds one boolean, phonechange, which stays false until setPhonechange(true) is called; toString
 * prints it unquoted.
 */
package com.velvatra.common.bean;

public class MySettingBean {

    private boolean phonechange;

    public boolean isPhonechange() {
        return phonechange;
    }

    public void setPhonechange(boolean phonechange) {
        this.phonechange = phonechange;
    }


    @Override
    public String toString() {
        return "MySettingBean{" +
                "phonechange=" + phonechange +
                '}';
    }
}
