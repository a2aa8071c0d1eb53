package com.velvatra.commonlib.applib.easelib.easeui.domain;

import java.io.Serializable;

/**
 * A chat contact: the chat user name it is known by, its profile (nick, name, avatar url, sex,
 * phone, IM id) and the initial letter it is sorted and grouped under.
 */
public class EaseUser implements Serializable {

    private final String username;
    private String nick;
    private String name;
    private String avatar;
    private String sex;
    private String phone;
    private String imId;
    private String initialLetter;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The display name; null until the profile is known. */
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** "0" female, "1" male; null while unknown. */
    public String getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = String.valueOf(sex);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EaseUser && username != null && username.equals(((EaseUser) o).username);
    }

    @Override
    public int hashCode() {
        return username == null ? 0 : username.hashCode();
    }

    @Override
    public String toString() {
        return nick == null ? username : nick;
    }
}
