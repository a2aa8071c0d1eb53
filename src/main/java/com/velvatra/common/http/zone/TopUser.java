package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 屏蔽某人动态的请求体（pingbiZone）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class TopUser implements Serializable {
}
