package com.velvatra.common.http.officedoc;

import java.io.Serializable;

/**
 * 公文列表的一条（getOfficialDocList）。
 * Only RESTService names it and no screen reads or fills it, so it declares no fields.
 */
public class OfficialDocSimDto implements Serializable {
}
