package com.hyphenate.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.domain.InviteMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.talnoria.jpzkxlim.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat side's local database, one file per signed-in user ("<user>_demo.db"): contacts known
 * to the chat service, stored invitations and the unread-invitation count. It is opened on first
 * use for the current user; closeDB() before switching accounts makes the next use open the new
 * user's file.
 */
public class DemoDBManager {

    static final String CONTACT_TABLE = "uers";
    static final String INVITE_TABLE = "new_friends_msgs";
    static final String PREF_TABLE = "pref";

    private static final DemoDBManager INSTANCE = new DemoDBManager();

    private DbOpenHelper helper;

    private DemoDBManager() {
    }

    public static DemoDBManager getInstance() {
        return INSTANCE;
    }

    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            String user = DemoHelper.getInstance().getCurrentUsernName();
            helper = new DbOpenHelper(MyApplication.getContext(),
                    (TextUtils.isEmpty(user) ? "anonymous" : user) + "_demo.db");
        }
        return helper.getWritableDatabase();
    }

    public synchronized void closeDB() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    // ------------------------------------------------------------ contacts

    synchronized Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new HashMap<>();
        Cursor cursor = db().query(CONTACT_TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                EaseUser user = new EaseUser(cursor.getString(cursor.getColumnIndex("username")));
                user.setNickname(cursor.getString(cursor.getColumnIndex("nick")));
                user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                users.put(user.getUsername(), user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    synchronized void saveContact(EaseUser user) {
        ContentValues values = new ContentValues();
        values.put("username", user.getUsername());
        values.put("nick", user.getNickname());
        values.put("avatar", user.getAvatar());
        db().replace(CONTACT_TABLE, null, values);
    }

    synchronized void deleteContact(String username) {
        db().delete(CONTACT_TABLE, "username = ?", new String[]{username});
    }

    // ------------------------------------------------------------ invitations

    /**
     * Stores the invitation and returns its new id (also set on the message).
     */
    synchronized int saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("groupid", message.getGroupId());
        values.put("groupname", message.getGroupName());
        values.put("groupinviter", message.getGroupInviter());
        values.put("reason", message.getReason());
        values.put("time", message.getTime());
        values.put("status", message.getStatus().ordinal());
        int id = (int) db().insert(INVITE_TABLE, null, values);
        message.setId(id);
        return id;
    }

    synchronized void updateMessage(int id, ContentValues values) {
        db().update(INVITE_TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Newest first.
     */
    synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> messages = new ArrayList<>();
        Cursor cursor = db().query(INVITE_TABLE, null, null, null, null, null, "id desc");
        try {
            InviteMessage.InviteMessageStatus[] states = InviteMessage.InviteMessageStatus.values();
            while (cursor.moveToNext()) {
                InviteMessage msg = new InviteMessage();
                msg.setId(cursor.getInt(cursor.getColumnIndex("id")));
                msg.setFrom(cursor.getString(cursor.getColumnIndex("username")));
                msg.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                msg.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
                msg.setGroupInviter(cursor.getString(cursor.getColumnIndex("groupinviter")));
                msg.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                msg.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                msg.setStatus(states[cursor.getInt(cursor.getColumnIndex("status"))]);
                messages.add(msg);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    synchronized int getUnreadNotifyCount() {
        Cursor cursor = db().rawQuery("select unread_msg_count from " + PREF_TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    synchronized void setUnreadNotifyCount(int count) {
        ContentValues values = new ContentValues();
        values.put("unread_msg_count", count);
        db().update(PREF_TABLE, values, null, null);
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + CONTACT_TABLE
                    + " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT)");
            db.execSQL("CREATE TABLE " + INVITE_TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT,"
                    + " groupinviter TEXT, reason TEXT, time INTEGER, status INTEGER)");
            db.execSQL("CREATE TABLE " + PREF_TABLE + " (unread_msg_count INTEGER)");
            db.execSQL("INSERT INTO " + PREF_TABLE + " (unread_msg_count) VALUES (0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
