package com.velvatra.common.db.bean;

/**
 * A contact cached in the local database (DBManager): IM user name, nickname, avatar and mobile.
 * The IM user name is the row's id, so saveOrUpdate replaces a contact's row instead of adding
 * another.
 */
public class Contacts {

    /**
     * The IM user name; the ORM takes the field named id as the table's key.
     */
    private String id;
    private String nick;
    private String avatar;
    private String mobile;

    public void setUserName(String userName) {
        this.id = userName;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
