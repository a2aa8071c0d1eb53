/*
 * Holds a to value and a numeric type as request parameters; unknown JSON keys are skipped on
 * reading, and null or empty fields are dropped on writing.
 */
package com.velvatra.common.im.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

/**
 * 获取参数model
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_EMPTY)
public class CriteriaModel implements Serializable {

    public String to;
    public int type;

}
