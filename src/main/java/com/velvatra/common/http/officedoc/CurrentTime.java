package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 服务器当前时间（getTime）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class CurrentTime implements Serializable {
}
