/*
 * Read-receipt payload between a sender and a recipient; unknown JSON keys are skipped on reading,
 * and null or empty fields are left out on writing.
 */
package com.velvatra.common.im.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * 发送阅读回执
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class SendReadModel implements Serializable {

    /**发信人 */
    public String from;
    /**收信人 */
    public String to;
    /**消息间联系类型 */
    public int type;
    /**
     * A long value carried with the receipt; nothing here fixes its unit or checks its range.
     */
    public long stime;
    /**是否取消同步 */
    public boolean cancelSync;

}
