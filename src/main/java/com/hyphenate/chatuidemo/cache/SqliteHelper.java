package com.hyphenate.chatuidemo.cache;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talnoria.jpzkxlim.MyApplication;
import com.talnoria.jpzkxlim.cache.ImgChatBgCacheInfo;
import com.talnoria.jpzkxlim.cache.MsgDeleCacheInfo;

import java.sql.SQLException;

/**
 * The app's ORMLite database: one table per cache entity, opened on the application context.
 */
public class SqliteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "jpzkxlim_cache.db";
    private static final int DB_VERSION = 3;
    private static final Class<?>[] TABLES = {GroupListCacheInfo.class, GroupUsNCacheInfo.class,
            ImgChatBgCacheInfo.class, MsgDeleCacheInfo.class, FriendsCacheInfo.class, UserCacheInfo.class,
            GroupCacheInfo.class, ChatListCacheInfo.class, ExprCacheInfo.class, SysMsgCacheInfo.class};

    /** How long a cached row counts as fresh, in ms. */
    public static long PAST_DUE = 20 * 1000;

    private static SqliteHelper instance;

    private SqliteHelper() {
        super(MyApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized SqliteHelper getInstance() {
        if (instance == null) {
            instance = new SqliteHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        onCreate(database, connectionSource);
    }

    private <T> Dao<T, Integer> dao(Class<T> type) {
        try {
            return getDao(type);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public Dao<GroupListCacheInfo, Integer> getGroupListCacheInfo() {
        return dao(GroupListCacheInfo.class);
    }

    public Dao<GroupUsNCacheInfo, Integer> getGusNDao() {
        return dao(GroupUsNCacheInfo.class);
    }

    public Dao<ImgChatBgCacheInfo, Integer> getmImgChatBgCacheInfo() {
        return dao(ImgChatBgCacheInfo.class);
    }

    public Dao<MsgDeleCacheInfo, Integer> getmMsgDeleCacheInfo() {
        return dao(MsgDeleCacheInfo.class);
    }

    public Dao<FriendsCacheInfo, Integer> getFriendsDao() {
        return dao(FriendsCacheInfo.class);
    }

    public Dao<UserCacheInfo, Integer> getUserDao() {
        return dao(UserCacheInfo.class);
    }

    public Dao<GroupCacheInfo, Integer> getGroupDao() {
        return dao(GroupCacheInfo.class);
    }

    public Dao<ChatListCacheInfo, Integer> getChatListDao() {
        return dao(ChatListCacheInfo.class);
    }

    public Dao<ExprCacheInfo, Integer> getExprDao() {
        return dao(ExprCacheInfo.class);
    }

    public Dao<SysMsgCacheInfo, Integer> getSysMsgDao() {
        return dao(SysMsgCacheInfo.class);
    }
}
