/*
 * Wraps one boolean result, which is false when never set and is read through isResult.
 */
package com.velvatra.common.http.model;

public class ResultResp {

    private boolean result;

    public boolean isResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResultResp [result=" + result + "]";
    }

}
