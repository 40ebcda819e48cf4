package com.hyphenate.chatuidemo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.GroupXListBean;
import com.talnoria.jpzkxlim.cache.ImgChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The cache managers' rules, on the app's real ORMLite database. */
@RunWith(RobolectricTestRunner.class)
public class CacheManagersTest {

    @Before
    public void freshDatabase() throws Exception {
        Field instance = SqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static GroupXListBean.DataBean group(String id, String name) {
        return new Gson().fromJson("{\"group_id\":\"" + id + "\",\"group_name\":\"" + name
                + "\",\"group_type\":\"1\",\"administrator_id\":\"u1\"}", GroupXListBean.DataBean.class);
    }

    private static GroupUserListBean.DataBean member(String groupId, String userId, String nick) {
        GroupUserListBean.DataBean m = new GroupUserListBean.DataBean();
        m.setGroup_id(groupId);
        m.setUser_id(userId);
        m.setUser_name("name" + userId);
        m.setGroup_user_nickname(nick);
        m.setIs_administrator("2");
        m.setIs_manager("2");
        return m;
    }

    @Test
    public void groupList_saveUpdatesInPlace_editAndDelete() {
        GroupListManager.saveAll(Arrays.asList(group("g1", "one"), group("g2", "two")));
        GroupListManager.save(group("g1", "renamed"));
        assertEquals(2, GroupListManager.getAll().size());
        assertEquals("renamed", GroupListManager.getFromGroupName("g1"));

        GroupListManager.editGroupUSNName("g2", "second");
        GroupListManager.editGroupUSNName("unknown", "x");
        assertEquals("second", GroupListManager.getFromGroupName("g2"));
        assertEquals(2, GroupListManager.getAll().size());

        GroupListManager.saveGroupSize("g1", "7");
        assertEquals("7", GroupListManager.getGroupSize("g1"));
        assertEquals("0", GroupListManager.getGroupSize("none"));

        GroupListManager.deleGroup("g1");
        assertEquals("", GroupListManager.getFromGroupName("g1"));
        GroupListManager.deleAll();
        assertTrue(GroupListManager.getAll().isEmpty());
    }

    @Test
    public void groupList_freshFor20SecondsAfterAWrite() throws Exception {
        assertTrue(GroupListManager.notGroupUsExpired("g1"));
        GroupListManager.saveGroups("g1", "one", "p.png");
        assertFalse(GroupListManager.notGroupUsExpired("g1"));

        Dao<GroupListCacheInfo, Integer> dao = SqliteHelper.getInstance().getGroupListCacheInfo();
        GroupListCacheInfo row = dao.queryForAll().get(0);
        row.setExpiredDate(System.currentTimeMillis() - 1);
        dao.update(row);
        assertTrue(GroupListManager.notGroupUsExpired("g1"));
    }

    @Test
    public void groupMembers_refreshRule_editsAndDelete() throws Exception {
        GusNCacheManager.saveAll("g1", Arrays.asList(member("g1", "u1", "a"), member("g1", "u2", "b")));
        assertFalse(GusNCacheManager.notGroupUsExpired("g1", "u1"));
        assertTrue(GusNCacheManager.notGroupUsExpired("g1", "u3"));
        assertTrue(GusNCacheManager.notGroupUsExpired("g2", "u1"));

        GusNCacheManager.editGroupUSNName("g1", "u1", "alias");
        GusNCacheManager.editGroupUSNShield("g1", "u2", "1");
        GusNCacheManager.editGroupUSNManager("g1", "u2", "1");
        GusNCacheManager.editGroupUSNAdmin("g1", "u1", "u2");
        GroupUsNCacheInfo u1 = GusNCacheManager.getGroupUsInfo("g1", "u1");
        GroupUsNCacheInfo u2 = GusNCacheManager.getGroupUsInfo("g1", "u2");
        assertEquals("alias", u1.getGroup_user_nickname());
        assertEquals("2", u1.getIs_administrator());
        assertEquals("1", u2.getIs_administrator());
        assertEquals("2", u2.getIs_manager());
        assertEquals("1", u2.getIs_shield());
        assertEquals("u1", GusNCacheManager.getGroupUsName("g1", "alias").getUser_id());

        GroupUserListBean.DataBean muted = member("g1", "u2", "b");
        muted.setJinyan_time_end(2000L);
        GusNCacheManager.save("g1", muted);
        assertEquals("2000", GusNCacheManager.getGroupUsInfo("g1", "u2").getIs_isshield_end());

        GusNCacheManager.deleAll("g1");
        assertTrue(GusNCacheManager.getAll("g1").isEmpty());
    }

    @Test
    public void chatBackground_perChatIdAndType() {
        ImgChatManager.save("u1", 1, "single.png");
        ImgChatManager.editBg("g1", 2, "group.png");
        assertEquals("single.png", ImgChatManager.getFromCache("u1", 1).getBgImgUrl());
        assertEquals("group.png", ImgChatManager.getFromCache("g1", 2).getBgImgUrl());
        assertNull(ImgChatManager.getFromCache("u2", 1));

        ImgChatManager.editBg("u1", 1, "new.png");
        assertEquals("new.png", ImgChatManager.getFromCache("u1", 1).getBgImgUrl());
        assertEquals(2, ImgChatManager.getAll().size());

        ImgChatManager.dele("u1", 1);
        assertNull(ImgChatManager.getFromCache("u1", 1));
        ImgChatManager.deleAll();
        assertTrue(ImgChatManager.getAll().isEmpty());
    }
}
