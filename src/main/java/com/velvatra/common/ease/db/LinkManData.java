/*
 * Holds one contact's name, phone, photo, account id, IM id, sex, group, class and role flags, and
 * gives its name as the header string for the FilterData base. The constructors set only name,
 * account id and optionally phone and photo. No constructor or setter here assigns imId, sex,
 * groupName, className, headTeacher or leader, so within this class they keep their Java defaults
 * (null, 0, false). checked is the only field with a setter, so it is the one value that can
 * change after construction.
 */
package com.velvatra.common.ease.db;

import com.velvatra.common.bean.FilterData;

import java.io.Serializable;

public class LinkManData extends FilterData implements Serializable {
    private String phone;
    private String imId;
    private String name;
    private String photo;
    private String accountId;
    private int sex;
    private String groupName;
    private String className;
    private boolean headTeacher;
    private boolean leader;
    private boolean checked;

    /**
     * Phone and photo stay null with this form.
     */
    public LinkManData(String name, String accountId) {
        this.name = name;
        this.accountId = accountId;
    }

    public LinkManData(String name, String phone,String photo, String accountId) {
        this.name = name;
        this.phone = phone;
        this.photo = photo;
        this.accountId = accountId;
    }

    @Override
    protected String headerString() {
        // Returns null when the contact was built with a null name.
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getImId() {
        return this.imId;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public int getSexInt() {
        return this.sex;
    }

    /**
     * Only 0 maps to "女"; every other value, such as 1 or 2, maps to "男".
     */
    public String getSex() {
        return this.sex == 0 ? "女" : "男";
    }

    public boolean isHeadTeacher() {
        return this.headTeacher;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public String getClassName() {
        return this.className;
    }

    public boolean isLeader() {
        return this.leader;
    }

    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("LinkManData{name=\'").append(this.name).append('\'').append(", phone=\'").append(this.phone).append('\'').append(", imId=\'").append(this.imId).append('\'').append(", photo=\'").append(this.photo).append('\'').append(", accountId=\'").append(this.accountId).append('\'').append(", groupName=\'").append(this.groupName).append('\'').append(", className=\'").append(this.className).append('\'').append(", sex=").append(this.sex).append(", headTeacher=").append(this.headTeacher).append(", leader=").append(this.leader).append('}');
        return builder.toString();
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
