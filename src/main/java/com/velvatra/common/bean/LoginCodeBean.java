package com.velvatra.common.bean;

/**
 * Answer of GET login/code (the second-factor code). Nothing in the app calls it.
 */
public class LoginCodeBean {
}
