package com.velvatra.common.http.model.teachevaluate;

import java.io.Serializable;

/**
 * 我所在的评价组（getMyGroupInfo）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class MyGroupInfo implements Serializable {
}
