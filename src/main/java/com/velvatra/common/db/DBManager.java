/*
 * Holds one process-wide database wrapper, named after the stored login account, and offers save,
 * update, delete and query helpers over it. initialized creates the manager lazily with
 * double-checked locking, using the application context. getDbUtils rebuilds the wrapper on demand
 * after release clears it. Each write method runs under the instance lock, prints and swallows any
 * DbException, and broadcasts DB_DATA_CHANGED only when the write succeeded. Reads return null or
 * an empty list on error instead of throwing.
 */
package com.velvatra.common.db;

import android.content.Context;
import android.content.Intent;

import com.velvatra.common.config.AppConfig;
import com.velvatra.common.db.bean.Contacts;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.commonlib.applib.xutils.db.DbException;
import com.velvatra.commonlib.applib.xutils.db.DbUtils;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.Selector;
import com.velvatra.commonlib.applib.xutils.db.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理全局唯一的数据库
 */
public class DBManager {

    private Context mContext;
    private DbUtils dbUtils;
    /**
     * Volatile so the double-checked locking in initialized never sees a partly built instance.
     */
    private static volatile DBManager instance;

    public static DBManager initialized(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    // Keeps the application context so the long-lived singleton does not hold the
                    // caller's own context.
                    instance = new DBManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * On a version change, adds each listed name as a TEXT column to the Contacts table; a null
     * array means no change, and an exception stops at the failing column and is only printed.
     */
    private class DBUpgradeListener implements DbUtils.DbUpgradeListener {

        private String[] ALTER_COLUMS;

        public DBUpgradeListener(String[] ALTER_COLUMS) {
            this.ALTER_COLUMS = ALTER_COLUMS;
        }

        @Override
        public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
            try {
                if (ALTER_COLUMS == null)
                    return;
                for (int i = 0; i < ALTER_COLUMS.length; i++) {
                    String sql = "ALTER TABLE " + TableUtils.getTableName(Contacts.class)
                            + " ADD COLUMN " + ALTER_COLUMS[i] + " TEXT;";
                    dbUtils.execNonQuery(sql);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

    }

    private DBManager(Context context) {
        this.mContext = context;
        if (dbUtils == null) {
            dbUtils = createDB(context);
        }
    }

    private synchronized String getDbName(Context context) {
        // The prefix is the last stored login account, falling back to the current app name, so
        // each account gets its own database file; for example account "user1" gives "user1_"
        // followed by AppConfig.DB_NAME.
        String dbName = SharedUtil.getString(context, "PRE_LOGIN_ACCOUNT", AppUtil.getCurrAppName(context));
        return String.format("%s_%s", dbName, AppConfig.DB_NAME);
    }

    private synchronized DbUtils createDB(Context context) {
        // Version 1 with an empty column list, so the upgrade listener has no columns to add.
        DbUtils dbUtils = DbUtils.create(context, getDbName(context), 1, new DBUpgradeListener(
                new String[]{}));
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(false);
        return dbUtils;
    }

    private DbUtils getDbUtils() {
        // Recreates the wrapper after release has set it to null, so a manager reference kept past
        // release still works.
        if (dbUtils == null) {
            dbUtils = createDB(mContext);
        }
        return dbUtils;
    }

    /**
     * Closes the database and clears the singleton; the next initialized call builds a new manager
     * and picks up the database name for whichever account is then stored.
     */
    public void release() {
        getDbUtils().close();
        dbUtils = null;
        instance = null;
    }

    /**
     * Failures are only printed, and unlike the write methods no change broadcast is sent.
     */
    public void dropTable(Class<?> tableClzz) {
        try {
            getDbUtils().dropTable(tableClzz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized <T> void save(T e) {
        try {
            getDbUtils().saveBindingId(e);
            onDBChanged();
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public synchronized <T> void saveAll(List<T> es) {
        try {
            getDbUtils().saveBindingIdAll(es);
            onDBChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized <T> void saveOrUpdate(T e) {
        try {
            getDbUtils().saveOrUpdate(e);
            onDBChanged();
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public synchronized <T> void saveOrUpdateAll(List<T> es) {
        try {
            getDbUtils().saveOrUpdateAll(es);
            onDBChanged();
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public synchronized <T> void delete(Class<T> clzz, int id) {
        try {
            getDbUtils().deleteById(clzz, id);
            onDBChanged();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized <T> void delete(T e) {
        try {
            getDbUtils().delete(e);
            onDBChanged();
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public synchronized <T> T findFirst(Class<T> clzz) {
        try {
            // Returns null when the query throws, so callers must null-check.
            return getDbUtils().findFirst(clzz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized <T, What> T findByFirst(Class<T> clzz, String column, What what) {
        try {
            return getDbUtils().findFirst(Selector.from(clzz).where(column, "=", what));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized <T> List<T> findAll(Class<T> clzz) {
        try {
            return getDbUtils().findAll(clzz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    public synchronized <T, What> List<T> findAll(Class<T> clzz, String column, What what) {
        try {
            // Matches on equality only and returns at most 100 rows.
            return getDbUtils().findAll(Selector.from(clzz).where(column, "=", what).limit(100));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<T>();
    }

    private synchronized void onDBChanged() {
        // The intent carries no extras, so receivers must query again to learn what changed.
        Intent intent = new Intent("DB_DATA_CHANGED");
        mContext.sendBroadcast(intent);
    }
}
