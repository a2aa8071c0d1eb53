package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

/**
 * 顶岗实习企业列表的一条（getCompanyList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class CompanyInfo implements Serializable {
}
