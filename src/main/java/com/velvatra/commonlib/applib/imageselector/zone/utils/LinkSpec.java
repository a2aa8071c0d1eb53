/*
 * Plain holder pairing a url string with start and end int values.
 */
package com.velvatra.commonlib.applib.imageselector.zone.utils;

class LinkSpec {
    String url;
    int start;
    int end;
}
