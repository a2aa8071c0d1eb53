/*
 * Converts one field type to and from a column: reads it from a cursor or a string, turns it into
 * a column value, and names its SQLite type.
 */
package com.velvatra.commonlib.applib.xutils.db.db.converter;

import android.database.Cursor;

import com.velvatra.commonlib.applib.xutils.db.db.sqlite.ColumnDbType;

/**
 * 字段类型与列值之间的转换，用 ColumnConverterFactory 注册后，实体中该类型的字段即可存取。
 */
public interface ColumnConverter<T> {

    T getFieldValue(Cursor cursor, int index);

    T getFieldValue(String fieldStringValue);

    Object fieldValue2ColumnValue(T fieldValue);

    ColumnDbType getColumnDbType();
}
