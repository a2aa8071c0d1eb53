/*
 * Maps plain Java objects to SQLite tables by reflection. TableUtils supplies each class's table
 * name, id field and column fields. This class builds the SQL, turns field values into
 * ContentValues and back, and creates a table on the first write for its class. Instances are
 * cached per database name, and create() checks the stored schema version, dropping every table on
 * a mismatch when there is no listener. Writes use begin/succeed/end, which open a transaction
 * only after configAllowTransaction(true). Reads of a table that was never created return an empty
 * list.
 */
package com.velvatra.commonlib.applib.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvatra.commonlib.applib.xutils.db.db.sqlite.ColumnDbType;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.Selector;
import com.velvatra.commonlib.applib.xutils.db.db.table.TableUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 基于 SQLite 的简单对象存储。每个实体类一张表(见 TableUtils)，首次使用时建表。
 * 同名数据库共用一个实例。
 */
public class DbUtils {

    private static final String TAG = "DbUtils";
    /**
     * One instance per database name. Reads and writes of the map are guarded by the map's own
     * monitor.
     */
    private static final HashMap<String, DbUtils> DAO_MAP = new HashMap<String, DbUtils>();

    /**
     * 数据库版本变化时回调；没有监听器时删除所有表。
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private final String dbName;
    private SQLiteDatabase database;
    private boolean allowTransaction = false;
    private boolean debug = false;
    /**
     * Tables already known to exist, so each write does not need to query sqlite_master. Entries
     * are removed when a table is dropped, so the next write recreates it.
     */
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(Context context, String dbName) {
        this.dbName = dbName;
        // Prefers the application context, so a cached instance does not keep an Activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.database = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        synchronized (DAO_MAP) {
            DbUtils dao = DAO_MAP.get(dbName);
            // A cached instance whose database was closed is replaced by a newly opened one.
            if (dao == null || !dao.database.isOpen()) {
                dao = new DbUtils(context, dbName);
                DAO_MAP.put(dbName, dao);
            }
            // Version 0 is SQLite's value for a newly created file. A new database is simply
            // stamped with dbVersion. For example, stored 1 and requested 2 with no listener means
            // every table is dropped, the version is set to 2, and tables are recreated on the
            // next write.
            int oldVersion = dao.database.getVersion();
            if (oldVersion != dbVersion) {
                if (oldVersion != 0) {
                    if (listener != null) {
                        // The listener runs while the map lock is held, and the new version is
                        // written only after it returns.
                        listener.onUpgrade(dao, oldVersion, dbVersion);
                    } else {
                        try {
                            dao.dropDb();
                        } catch (DbException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
                dao.database.setVersion(dbVersion);
            }
            return dao;
        }
    }

    /**
     * Off by default, so each statement commits on its own.
     */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 写入
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 插入一行，并把新行的 id 写回实体的主键字段。
     */
    public void saveBindingId(Object entity) throws DbException {
        // end() always runs. With transactions on, skipping succeed() because of an exception
        // rolls the insert back.
        begin();
        try {
            insertBindingId(entity);
            succeed();
        } finally {
            end();
        }
    }

    public void saveBindingIdAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        // With transactions on, all inserts commit or roll back together. With them off, a failure
        // partway leaves the earlier rows inserted.
        begin();
        try {
            for (Object entity : entities) {
                insertBindingId(entity);
            }
            succeed();
        } finally {
            end();
        }
    }

    /**
     * 主键已有值且该行存在时更新，否则插入。
     */
    public void saveOrUpdate(Object entity) throws DbException {
        begin();
        try {
            saveOrUpdateOne(entity);
            succeed();
        } finally {
            end();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        begin();
        try {
            for (Object entity : entities) {
                saveOrUpdateOne(entity);
            }
            succeed();
        } finally {
            end();
        }
    }

    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        Class<?> type = entity.getClass();
        // No table means nothing to delete, so the call returns silently.
        if (!tableExists(type)) {
            return;
        }
        Object id = getId(entity);
        // getId treats 0 as unset, so deleting an entity that was never saved throws.
        if (id == null) {
            throw new DbException("entity has no id: " + type.getName());
        }
        execute(type, "DELETE FROM " + quote(TableUtils.getTableName(type)) + " WHERE "
                + quote(idName(type)) + "=?", new Object[]{id});
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableExists(entityType)) {
            return;
        }
        // Unlike delete, idValue is bound as given with no check for null or 0.
        execute(entityType, "DELETE FROM " + quote(TableUtils.getTableName(entityType)) + " WHERE "
                + quote(idName(entityType)) + "=?", new Object[]{idValue});
    }

    public void dropTable(Class<?> entityType) throws DbException {
        String table = TableUtils.getTableName(entityType);
        execNonQuery("DROP TABLE IF EXISTS " + quote(table));
        // Cleared from the cache so the next write recreates the table.
        synchronized (checkedTables) {
            checkedTables.remove(table);
        }
    }

    public void dropDb() throws DbException {
        Cursor cursor = null;
        List<String> tables = new ArrayList<String>();
        try {
            // Skips SQLite's autoincrement bookkeeping table and Android's metadata table. The
            // names are collected first and dropped only after the cursor is closed.
            cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'"
                    + " AND name<>'android_metadata'", null);
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String table : tables) {
            execNonQuery("DROP TABLE IF EXISTS " + quote(table));
        }
        synchronized (checkedTables) {
            checkedTables.clear();
        }
    }

    /**
     * Runs any SQL text as it stands. Every exception is wrapped in DbException.
     */
    public void execNonQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 查询
    ///////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Class<T> entityType) throws DbException {
        // The query orders by id when there is an id field, so this returns the row with the
        // lowest id.
        List<T> list = query(Selector.from(entityType).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector.limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector);
    }

    public void close() {
        synchronized (DAO_MAP) {
            if (DAO_MAP.get(dbName) == this) {
                DAO_MAP.remove(dbName);
            }
        }
        if (database.isOpen()) {
            database.close();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部实现
    ///////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        // Reading never creates a table. A table that was never written gives an empty list.
        if (!tableExists(type)) {
            return result;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(TableUtils.getTableName(type)));
        if (selector.getWhereClause() != null) {
            sql.append(" WHERE ").append(selector.getWhereClause());
        }
        // Ordering by id returns autoincrement rows in insertion order.
        if (TableUtils.getIdField(type) != null) {
            sql.append(" ORDER BY ").append(quote(idName(type)));
        }
        // A limit of 0 or less means no LIMIT clause.
        if (selector.getLimit() > 0) {
            sql.append(" LIMIT ").append(selector.getLimit());
        }
        debugSql(sql.toString());
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), selector.getWhereArgs());
            Field idField = TableUtils.getIdField(type);
            List<Field> fields = TableUtils.getColumnFields(type);
            while (cursor.moveToNext()) {
                Object entity = newInstance(type);
                if (idField != null) {
                    // Columns are matched by field name. Tables are never altered after creation,
                    // so a field with no column keeps its default value.
                    int index = cursor.getColumnIndex(idField.getName());
                    if (index >= 0) {
                        idField.set(entity, TableUtils.fromCursor(cursor, index, idField.getType()));
                    }
                }
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0) {
                        field.set(entity, TableUtils.fromCursor(cursor, index, field.getType()));
                    }
                }
                result.add((T) entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void insertBindingId(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        ContentValues values = toContentValues(entity);
        Field idField = TableUtils.getIdField(type);
        // A numeric id is removed so SQLite assigns the next autoincrement value. A String id is
        // kept because it is the caller's own key.
        if (idField != null && idField.getType() != String.class) {
            values.remove(idField.getName());
        }
        debugSql("INSERT INTO " + TableUtils.getTableName(type) + " " + values);
        long rowId;
        try {
            // insertOrThrow raises on failure instead of returning -1, so a bad insert never
            // writes -1 into the entity.
            rowId = database.insertOrThrow(quote(TableUtils.getTableName(type)), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
        if (idField != null) {
            setId(entity, idField, rowId);
        }
    }

    private void saveOrUpdateOne(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Object id = getId(entity);
        // An id that is null or 0 means insert. The generated id is then bound back by
        // insertBindingId.
        if (id == null) {
            insertBindingId(entity);
            return;
        }
        ContentValues values = toContentValues(entity);
        // The id is dropped from the SET list and used only in the WHERE clause.
        values.remove(idName(type));
        int rows;
        try {
            rows = database.update(quote(TableUtils.getTableName(type)), values,
                    quote(idName(type)) + "=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            throw new DbException(e);
        }
        // No row had this id, for example after the table was dropped and recreated. The row is
        // inserted with its id kept, so an entity with id 5 is stored again as row 5.
        if (rows == 0) {
            values = toContentValues(entity);
            try {
                database.insertOrThrow(quote(TableUtils.getTableName(type)), null, values);
            } catch (Exception e) {
                throw new DbException(e);
            }
        }
    }

    private ContentValues toContentValues(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        Class<?> type = entity.getClass();
        List<Field> fields = new ArrayList<Field>(TableUtils.getColumnFields(type));
        Field idField = TableUtils.getIdField(type);
        if (idField != null) {
            // The id goes first, followed by the column fields in TableUtils order.
            fields.add(0, idField);
        }
        try {
            for (Field field : fields) {
                Object value = TableUtils.toColumnValue(field.get(entity));
                String name = field.getName();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Short) {
                    values.put(name, (Short) value);
                } else if (value instanceof Byte) {
                    values.put(name, ((Byte) value).intValue());
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    // Any value TableUtils leaves as something other than a number or byte[] is
                    // stored as its toString() text.
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        return values;
    }

    /**
     * 主键值；未设置(null 或 0)时为 null。
     */
    private Object getId(Object entity) throws DbException {
        Field idField = TableUtils.getIdField(entity.getClass());
        if (idField == null) {
            throw new DbException("no id field (id or _id) in " + entity.getClass().getName());
        }
        try {
            Object id = idField.get(entity);
            // Any numeric zero counts as unset: Integer 0 and Long 0L both give null, so an entity
            // whose id is 0 is always inserted, never updated.
            if (id == null || (id instanceof Number && ((Number) id).longValue() == 0)) {
                return null;
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private void setId(Object entity, Field idField, long rowId) throws DbException {
        try {
            Class<?> t = idField.getType();
            if (t == String.class) {
                // String keys are the caller's own values, so a row id is never written into them.
                return;
            }
            if (t == int.class || t == Integer.class) {
                // int id fields receive the row id narrowed with an int cast. Other numeric id
                // types receive the long.
                idField.set(entity, (int) rowId);
            } else {
                idField.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private String idName(Class<?> type) throws DbException {
        Field idField = TableUtils.getIdField(type);
        if (idField == null) {
            throw new DbException("no id field (id or _id) in " + type.getName());
        }
        return idField.getName();
    }

    private void execute(Class<?> type, String sql, Object[] args) throws DbException {
        debugSql(sql);
        try {
            database.execSQL(sql, args);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(Class<?> type) throws DbException {
        String table = TableUtils.getTableName(type);
        synchronized (checkedTables) {
            // Only positive results are cached. A missing table is checked again next time, so one
            // created later is still found.
            if (checkedTables.contains(table)) {
                return true;
            }
        }
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{table});
            boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
            if (exists) {
                synchronized (checkedTables) {
                    checkedTables.add(table);
                }
            }
            return exists;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 表不存在时按实体字段建表。
     */
    private void createTableIfNotExist(Class<?> type) throws DbException {
        if (tableExists(type)) {
            return;
        }
        String table = TableUtils.getTableName(type);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        Field idField = TableUtils.getIdField(type);
        boolean first = true;
        if (idField != null) {
            // For a class with an int id this yields, for example, "id" INTEGER PRIMARY KEY
            // AUTOINCREMENT followed by one column per field.
            sql.append(quote(idField.getName())).append(idField.getType() == String.class ? " TEXT PRIMARY KEY" : " INTEGER PRIMARY KEY AUTOINCREMENT");
            first = false;
        }
        for (Field field : TableUtils.getColumnFields(type)) {
            // Puts a comma before every column except the first, which also covers classes with no
            // id field.
            if (!first) {
                sql.append(", ");
            }
            ColumnDbType dbType = TableUtils.getColumnDbType(field.getType());
            sql.append(quote(field.getName())).append(' ').append(dbType.name());
            first = false;
        }
        sql.append(")");
        execNonQuery(sql.toString());
        synchronized (checkedTables) {
            checkedTables.add(table);
        }
    }

    private Object newInstance(Class<?> type) throws Exception {
        // Every entity class needs a no-argument constructor. setAccessible lets a private one be
        // used.
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private void begin() {
        // With transactions off, begin, succeed and end do nothing, so every statement commits by
        // itself.
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void succeed() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void end() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    /**
     * Double quotes make the name an SQL identifier, so table and field names may also be SQL
     * keywords.
     */
    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
