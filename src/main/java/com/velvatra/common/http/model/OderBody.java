/*
 * Plain order payload: order id, mark, address, phone and an int count.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class OderBody  implements Serializable {
    public String orderId;
    public String mark;
    public String address;
    public String userPhone;
    public int count;
}
