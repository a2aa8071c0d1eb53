/*
 * Holds a process-wide registry of converters keyed by class name, which TableUtils consults
 * before its built-in type handling.
 */
package com.velvatra.commonlib.applib.xutils.db.db.converter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按字段类型登记的转换器。基本类型、String、Date、byte[] 由 DbUtils 直接处理，不需要登记。
 */
public class ColumnConverterFactory {

    private static final ConcurrentHashMap<String, ColumnConverter> CONVERTERS =
            new ConcurrentHashMap<String, ColumnConverter>();

    private ColumnConverterFactory() {
    }

    public static void registerColumnConverter(Class columnType, ColumnConverter columnConverter) {
        // Registering the same class again replaces its converter.
        CONVERTERS.put(columnType.getName(), columnConverter);
    }

    /**
     * 该类型登记的转换器；枚举常量按其枚举类查找。没有时为 null。
     */
    public static ColumnConverter getColumnConverter(Class columnType) {
        ColumnConverter converter = CONVERTERS.get(columnType.getName());
        // Enum constants with their own bodies are anonymous subclasses, so a miss on such a class
        // retries the enum class.
        if (converter == null && columnType.getSuperclass() != null && columnType.getSuperclass().isEnum()) {
            converter = CONVERTERS.get(columnType.getSuperclass().getName());
        }
        return converter;
    }
}
