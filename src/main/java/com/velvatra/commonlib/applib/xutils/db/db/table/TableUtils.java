/*
 * Maps entity classes to tables by reflection and converts values between Java fields and SQLite
 * columns. The first request for a class's id or column fields scans its class chain and caches
 * both results by class name, and later calls read the caches. getColumnDbType decides which field
 * types are stored and so filters the scan. toColumnValue prepares values for writing and for
 * query arguments, and fromCursor reads them back; all three try a registered converter before the
 * built-in types.
 */
package com.velvatra.commonlib.applib.xutils.db.db.table;

import android.database.Cursor;

import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverter;
import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverterFactory;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.ColumnDbType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类与表的对应：表名是类的全名("."换成"_")；名为 id 或 _id 的整数字段是自增主键；
 * 其余非 static、非 transient、类型可存的字段(含父类的)各为一列，列名即字段名。
 */
public class TableUtils {

    /**
     * COLUMNS gets an entry on every scan, possibly an empty list, while IDS only gets one for
     * classes that have an id field.
     */
    private static final ConcurrentHashMap<String, List<Field>> COLUMNS = new ConcurrentHashMap<String, List<Field>>();
    private static final ConcurrentHashMap<String, Field> IDS = new ConcurrentHashMap<String, Field>();

    private TableUtils() {
    }

    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    /**
     * 主键字段；没有时为 null。
     */
    public static Field getIdField(Class<?> entityType) {
        Field id = IDS.get(entityType.getName());
        // A class without an id field never gets an IDS entry, so each call for it scans again.
        if (id == null) {
            scan(entityType);
            id = IDS.get(entityType.getName());
        }
        return id;
    }

    /**
     * 主键以外的列字段，按声明顺序，父类的在前。
     */
    public static List<Field> getColumnFields(Class<?> entityType) {
        List<Field> fields = COLUMNS.get(entityType.getName());
        if (fields == null) {
            scan(entityType);
            fields = COLUMNS.get(entityType.getName());
        }
        return fields;
    }

    private static void scan(Class<?> entityType) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            // Adding at the front puts the root class first, so a parent's fields come before the
            // child's; Object's fields are never read.
            chain.add(0, c);
        }
        List<Field> columns = new ArrayList<Field>();
        Field id = null;
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Synthetic fields, such as an inner class's hidden reference to its outer
                // instance, are skipped along with the static and transient ones.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                // A field whose type has no column type and no converter, such as a List, is
                // dropped without error.
                if (getColumnDbType(field.getType()) == null) {
                    continue;
                }
                // Made accessible once here, so private fields can be read and written through the
                // cached Field objects.
                field.setAccessible(true);
                String name = field.getName();
                Class<?> type = field.getType();
                boolean integral = type == int.class || type == Integer.class || type == long.class || type == Long.class;
                // a number is numbered by the database; a text key (a user name) is given by the entity
                if (id == null && (integral || type == String.class) && ("id".equals(name) || "_id".equals(name))) {
                    id = field;
                } else {
                    columns.add(field);
                }
            }
        }
        if (id != null) {
            IDS.put(entityType.getName(), id);
        }
        COLUMNS.put(entityType.getName(), columns);
    }

    /**
     * 该字段类型在库中的列类型；不能存储时为 null。
     */
    public static ColumnDbType getColumnDbType(Class<?> type) {
        // A registered converter comes first, so it can replace the built-in mapping even for
        // standard types.
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getColumnDbType();
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            // toColumnValue writes booleans as 1/0 and dates as epoch milliseconds, which is why
            // they share INTEGER with the integer types.
            return ColumnDbType.INTEGER;
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return ColumnDbType.REAL;
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return ColumnDbType.TEXT;
        }
        if (type == byte[].class) {
            return ColumnDbType.BLOB;
        }
        // null marks the type as unstorable; scan skips such fields.
        return null;
    }

    /**
     * 字段值在库中的形式：Boolean 为 1/0，Date 为毫秒数，登记过转换器的类型按转换器。
     */
    @SuppressWarnings("unchecked")
    public static Object toColumnValue(Object value) {
        if (value == null) {
            return null;
        }
        // Looked up by the value's runtime class, so a subclass of a registered class is only
        // converted if its own class, or its enum, is registered.
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(value.getClass());
        if (converter != null) {
            return converter.fieldValue2ColumnValue(value);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        // Characters become one-character strings to match their TEXT column.
        if (value instanceof Character) {
            return value.toString();
        }
        // Anything else, such as numbers, Strings and byte arrays, is returned unchanged.
        return value;
    }

    /**
     * 从游标的 index 列读出 type 类型的字段值。
     */
    public static Object fromCursor(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            // Primitives cannot hold null, so SQL NULL gives their zero value, e.g. 0 for an int
            // field and false for boolean; wrapper and object types get null.
            return type.isPrimitive() ? primitiveDefault(type) : null;
        }
        ColumnConverter converter = ColumnConverterFactory.getColumnConverter(type);
        if (converter != null) {
            return converter.getFieldValue(cursor, index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            // Cursor has no byte getter, so the int is narrowed; e.g. 300 reads back as 44.
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any nonzero value reads as true, matching the 1/0 written by toColumnValue.
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            // Only the first character is kept; an empty string gives '\0' for char and null for
            // Character.
            return s == null || s.length() == 0 ? (type.isPrimitive() ? (Object) '\0' : null) : (Object) s.charAt(0);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (Date.class.isAssignableFrom(type)) {
            long time = cursor.getLong(index);
            // java.sql.Date keeps its own type; any other Date subtype comes back as a plain Date.
            return type == java.sql.Date.class ? new java.sql.Date(time) : new Date(time);
        }
        // Remaining types, String included, are read as text.
        return cursor.getString(index);
    }

    private static Object primitiveDefault(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return '\0';
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        }
        // Reached for int, giving an Integer 0.
        return 0;
    }
}
