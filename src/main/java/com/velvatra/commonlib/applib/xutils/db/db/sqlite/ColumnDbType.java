package com.velvatra.commonlib.applib.xutils.db.db.sqlite;

/**
 * 列在 SQLite 中的类型。
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
