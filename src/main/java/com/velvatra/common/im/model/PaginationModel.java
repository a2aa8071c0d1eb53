package com.velvatra.common.im.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * 分页参数model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class PaginationModel implements Serializable {

    /**页序号 */
    public int page;
    /**每页最大数量 */
    public int maxNumOfObjectsPerPage;

}
