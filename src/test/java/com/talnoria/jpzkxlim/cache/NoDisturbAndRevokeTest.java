package com.talnoria.jpzkxlim.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.cache.SqliteHelper;
import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.GroupListBean;
import com.talnoria.jpzkxlim.bean.MsgDeleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Do-not-disturb flags per chat, and the short-lived records of revoked group messages. */
@RunWith(RobolectricTestRunner.class)
public class NoDisturbAndRevokeTest {

    private static final Gson GSON = new Gson();

    @Before
    public void freshState() throws Exception {
        Field instance = SqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NoDisturbChatManager.deleAll();
    }

    @Test
    public void noDisturb_isPerChatIdAndType() {
        NoDisturbChatManager.save("42", 1, true);
        assertTrue(NoDisturbChatManager.getIsNoDisturb("42", 1));
        assertFalse(NoDisturbChatManager.getIsNoDisturb("42", 2));
        assertFalse(NoDisturbChatManager.getIsNoDisturb("43", 1));

        NoDisturbChatManager.editDist("42", 1, false);
        assertFalse(NoDisturbChatManager.getIsNoDisturb("42", 1));

        NoDisturbChatManager.saveGroup(GSON.fromJson("{\"data\":[{\"group_id\":\"g1\",\"is_pingbi\":1},"
                + "{\"group_id\":\"g2\",\"is_pingbi\":0}]}", GroupListBean.class).getData());
        assertTrue(NoDisturbChatManager.getIsNoDisturb("g1", 2));
        assertFalse(NoDisturbChatManager.getIsNoDisturb("g2", 2));

        NoDisturbChatManager.deleAll();
        assertFalse(NoDisturbChatManager.getIsNoDisturb("g1", 2));
    }

    @Test
    public void revokedMessages_recordedPerGroupFor10Seconds() throws Exception {
        MsgDeleBean reply = GSON.fromJson("{\"code\":\"200\",\"data\":[{\"dataList\":["
                + "{\"message_id\":\"m1\",\"group_id\":\"g1\"},{\"message_id\":\"m2\",\"group_id\":\"g1\"}]},"
                + "{\"dataList\":[{\"message_id\":\"m3\",\"group_id\":\"g2\"}]}]}", MsgDeleBean.class);
        long before = System.currentTimeMillis();
        MsgDeleManager.saveAllMsg(reply);
        long after = System.currentTimeMillis();

        assertEquals(3, MsgDeleManager.getAll().size());
        assertEquals(2, MsgDeleManager.getGroupAll("g1").size());
        assertNotNull(MsgDeleManager.getFromCache("m3"));
        Dao<MsgDeleCacheInfo, Integer> dao = SqliteHelper.getInstance().getmMsgDeleCacheInfo();
        assertEquals(3, dao.queryBuilder().where().between("expiredDate", before + 10_000, after + 10_000).countOf());

        MsgDeleManager.saveAllMsg(reply);
        assertEquals(3, MsgDeleManager.getAll().size());

        MsgDeleManager.deleGroupAll("g1");
        assertEquals(1, MsgDeleManager.getAll().size());
        MsgDeleManager.saveAllMsg(GSON.fromJson("{\"code\":\"200\",\"data\":[]}", MsgDeleBean.class));
        assertTrue(MsgDeleManager.getAll().isEmpty());
    }
}
