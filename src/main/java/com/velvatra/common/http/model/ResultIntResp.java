/*
 * Wraps one int result, which is 0 when never set and is read only through getResult.
 */
package com.velvatra.common.http.model;

public class ResultIntResp {

    private int result;

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResultResp [result=" + result + "]";
    }

}
