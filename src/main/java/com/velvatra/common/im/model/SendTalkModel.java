/*
 * Outgoing message payload in three levels: the top holds addressee, type and time, Body holds a
 * content type with text or a Drawing, and Draw holds a name with its own content type. Each level
 * skips unknown JSON keys and omits null or empty fields.
 */
package com.velvatra.common.im.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * 发送消息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class SendTalkModel implements Serializable {

    public String to;
    public int type;
    public long time;
    /**
     * When null, the body key is left out of the written JSON.
     */
    public Body body;


    /**
     * 信件包
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
    public static class Body implements Serializable {
        /**
         * Separate from Draw.contentType; the two values are kept independently.
         */
        public int contentType;
        public String text;
        public Draw drawing;


        /**
         * 信件实体
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        @JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
        public static class Draw implements Serializable {
            public int contentType;
            public String name;
        }
    }


}
