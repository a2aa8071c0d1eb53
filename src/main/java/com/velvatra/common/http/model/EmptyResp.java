package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 用于接口无具体数据返回时使用
 */
public class EmptyResp implements Serializable {
    
}
