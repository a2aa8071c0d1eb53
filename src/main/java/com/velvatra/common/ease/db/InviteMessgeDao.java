package com.velvatra.common.ease.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.velvatra.common.ease.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请与通知(“申请与通知”)的本地存储，按当前环信账号分开：邀请消息一人一条(以对方用户名区分)，
 * 按时间先后保存；另存一个未读数。
 */
public class InviteMessgeDao {
    private static final String DB_NAME = "ease_invite.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_MESSAGES = "new_friends_msgs";
    private static final String TABLE_UNREAD = "unread_msg_count";

    private static final String COLUMN_OWNER = "owner";
    private static final String COLUMN_FROM = "username";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_REASON = "reason";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_COUNT = "count";

    private static DbHelper helper;

    private final String owner;

    public InviteMessgeDao(Context context) {
        synchronized (InviteMessgeDao.class) {
            if (helper == null) {
                helper = new DbHelper(context.getApplicationContext());
            }
        }
        String user = EMChatManager.getInstance().getCurrentUser();
        owner = user == null ? "" : user;
    }

    /**
     * 当前账号的邀请消息，先收到的在前
     */
    public List<InviteMessage> getMessagesList() {
        List<InviteMessage> msgs = new ArrayList<InviteMessage>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_MESSAGES, new String[]{COLUMN_FROM, COLUMN_TIME, COLUMN_REASON, COLUMN_STATUS},
                COLUMN_OWNER + " = ?", new String[]{owner}, null, null, COLUMN_TIME + " ASC");
        try {
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setFrom(cursor.getString(0));
                msg.setTime(cursor.getLong(1));
                msg.setReason(cursor.getString(2));
                msg.setStatus(statusOf(cursor.getString(3)));
                msgs.add(msg);
            }
        } finally {
            cursor.close();
        }
        return msgs;
    }

    private static InviteMessage.InviteMesageStatus statusOf(String name) {
        try {
            return InviteMessage.InviteMesageStatus.valueOf(name);
        } catch (RuntimeException e) {
            return InviteMessage.InviteMesageStatus.BEINVITEED;
        }
    }

    /**
     * 保存一条邀请消息(同一人再发来的替换旧的)
     */
    public void saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OWNER, owner);
        values.put(COLUMN_FROM, message.getFrom());
        values.put(COLUMN_TIME, message.getTime());
        values.put(COLUMN_REASON, message.getReason());
        values.put(COLUMN_STATUS, message.getStatus().name());
        helper.getWritableDatabase().insertWithOnConflict(TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 改变 from 发来的那条消息的状态(同意、拒绝后)
     */
    public void updateStatus(String from, InviteMessage.InviteMesageStatus status) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, status.name());
        helper.getWritableDatabase().update(TABLE_MESSAGES, values,
                COLUMN_OWNER + " = ? AND " + COLUMN_FROM + " = ?", new String[]{owner, from});
    }

    /**
     * 删除 from 发来的消息
     */
    public void deleteMessage(String from) {
        helper.getWritableDatabase().delete(TABLE_MESSAGES,
                COLUMN_OWNER + " = ? AND " + COLUMN_FROM + " = ?", new String[]{owner, from == null ? "" : from});
    }

    public void saveUnreadMessageCount(int count) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_OWNER, owner);
        values.put(COLUMN_COUNT, count);
        helper.getWritableDatabase().insertWithOnConflict(TABLE_UNREAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
                    + COLUMN_OWNER + " TEXT NOT NULL, "
                    + COLUMN_FROM + " TEXT NOT NULL, "
                    + COLUMN_TIME + " INTEGER, "
                    + COLUMN_REASON + " TEXT, "
                    + COLUMN_STATUS + " TEXT, "
                    + "PRIMARY KEY (" + COLUMN_OWNER + ", " + COLUMN_FROM + "))");
            db.execSQL("CREATE TABLE " + TABLE_UNREAD + " ("
                    + COLUMN_OWNER + " TEXT PRIMARY KEY, "
                    + COLUMN_COUNT + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
