/*
 * Collects the headers and body parameters for one request, in the order they are added.
 * HttpRequest reads them through the getters to build a URL query, a form body or a multipart
 * body.
 */
package com.velvatra.commonlib.applib.xutils.http.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：请求头和正文参数。GET 请求把文本参数拼到地址后面；POST 请求有文件时
 * 以 multipart/form-data 发送，否则以表单编码发送。参数按添加顺序发送。
 */
public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String> bodyNames = new ArrayList<String>();
    /**
     * Matches bodyNames by index. Each entry is a String for a text parameter (a null value is
     * stored as an empty string) or a File, and hasFile looks for a File to choose multipart.
     */
    private final List<Object> bodyValues = new ArrayList<Object>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyNames.add(name);
        bodyValues.add(value == null ? "" : value);
    }

    public void addBodyParameter(String name, File file) {
        bodyNames.add(name);
        bodyValues.add(file);
    }

    public List<String[]> getHeaders() {
        return headers;
    }

    public List<String> getBodyNames() {
        return bodyNames;
    }

    /**
     * 与 getBodyNames 一一对应，每项为 String 或 File。
     */
    public List<Object> getBodyValues() {
        return bodyValues;
    }

    public boolean hasFile() {
        for (Object value : bodyValues) {
            if (value instanceof File) {
                return true;
            }
        }
        return false;
    }
}
