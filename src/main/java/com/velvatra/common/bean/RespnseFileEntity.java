package com.velvatra.common.bean;

/**
 * Body of POST mailbox/{mailId}/response/file. Nothing in the app builds one.
 */
public class RespnseFileEntity {
}
