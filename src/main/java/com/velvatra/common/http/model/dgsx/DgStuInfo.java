package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 企业岗位下的实习学生（getStuList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class DgStuInfo implements Serializable {
}
