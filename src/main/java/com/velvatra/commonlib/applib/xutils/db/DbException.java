/*
 * Checked exception used for every database failure in DbUtils, wrapping the underlying cause.
 */
package com.velvatra.commonlib.applib.xutils.db;

/**
 * 数据库操作失败。
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        // A null cause gives a null message instead of throwing.
        super(throwable == null ? null : throwable.getMessage(), throwable);
    }
}
