/*
 * Carries an account, a temporary password and an MD5 form of it, all supplied by the caller.
 */
package com.velvatra.common.bean;

public class MessageAuthDialogPostBean {
    private String account;
    private String tmpPwd;
    private String md5TmpPwd;

    /**
     * Stores md5TmpPwd exactly as given and does not compare it with tmpPwd, so callers must
     * compute it themselves.
     */
    public MessageAuthDialogPostBean(String account, String tmpPwd, String md5TmpPwd) {
        this.account = account;
        this.tmpPwd = tmpPwd;
        this.md5TmpPwd = md5TmpPwd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTmpPwd() {
        return tmpPwd;
    }

    public void setTmpPwd(String tmpPwd) {
        this.tmpPwd = tmpPwd;
    }

    public String getMd5TmpPwd() {
        return md5TmpPwd;
    }

    public void setMd5TmpPwd(String md5TmpPwd) {
        this.md5TmpPwd = md5TmpPwd;
    }

    @Override
    public String toString() {
        return "MessageAuthDialogPostBean{" +
                "account='" + account + '\'' +
                ", tmpPwd='" + tmpPwd + '\'' +
                ", md5TmpPwd='" + md5TmpPwd + '\'' +
                '}';
    }
}
