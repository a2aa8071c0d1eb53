/*
 * Serializable holder of one public code string that is read and written directly.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class JsonData implements Serializable {
    public String code;
}
