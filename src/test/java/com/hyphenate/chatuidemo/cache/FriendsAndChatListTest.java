package com.hyphenate.chatuidemo.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.OnLineBean;
import com.talnoria.jpzkxlim.bean.TopDateBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The friends table and the chat-list flags (online, pinned), on the app's real database. */
@RunWith(RobolectricTestRunner.class)
public class FriendsAndChatListTest {

    private static final Gson GSON = new Gson();

    @Before
    public void freshDatabase() throws Exception {
        Field instance = SqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static ContXBean.DataBean friend(String id, String name, String remark, int star, String yhjf) {
        return GSON.fromJson("{\"user_id\":\"" + id + "\",\"target_user_nickname\":\"" + name
                + "\",\"friend_self_name\":\"" + remark + "\",\"is_star\":" + star + ",\"is_shield\":0,"
                + "\"portrait\":\"http://localhost/p.png\",\"is_yhjf\":\"" + yhjf + "\",\"id_card\":\"8001\"}",
                ContXBean.DataBean.class);
    }

    @Test
    public void friends_syncEditAndDelete() {
        FriendsCacheManager.save(friend("u1", "Alice", "Ali", 1, "1"));
        FriendsCacheManager.save(friend("u2", "Bob", "", 0, ""));
        FriendsCacheManager.save(friend("u1", "Alice2", "Ali", 1, "1"));
        assertEquals(2, FriendsCacheManager.getAll().size());

        FriendsCacheInfo alice = FriendsCacheManager.getFromCache("u1");
        assertEquals("Alice2", alice.getTarget_user_nickname());
        assertEquals("Ali", alice.getUsername());
        assertEquals(1, alice.getIs_star());
        assertEquals(1, alice.getIs_yhjf());
        assertEquals(2, FriendsCacheManager.getFromCache("u2").getIs_yhjf());

        FriendsCacheManager.editFriend("u2", "Bobby");
        FriendsCacheManager.editFriendStar("u2", 1);
        FriendsCacheManager.editFriendShield("u2", 1);
        FriendsCacheManager.editFriendStar("nobody", 1);
        FriendsCacheInfo bob = FriendsCacheManager.getFromCache("u2");
        assertEquals("Bobby", bob.getUsername());
        assertEquals(1, bob.getIs_star());
        assertEquals(1, bob.getIs_shield());
        assertNull(FriendsCacheManager.getFromCache("nobody"));

        bob.setIs_yhjf(1);
        FriendsCacheManager.saveSingle(bob);
        assertEquals(1, FriendsCacheManager.getFromCache("u2").getIs_yhjf());
        assertEquals(2, FriendsCacheManager.getAll().size());

        FriendsCacheManager.deleFriend("u1");
        assertNull(FriendsCacheManager.getFromCache("u1"));
        FriendsCacheManager.deleAll();
        assertTrue(FriendsCacheManager.getAll().isEmpty());
    }

    @Test
    public void friends_profileViewAddsOnlyFriends() {
        UserWebBean.DataBean stranger = GSON.fromJson("{\"user_id\":\"s1\",\"user_name\":\"Sam\",\"is_friend\":\"0\"}",
                UserWebBean.DataBean.class);
        FriendsCacheManager.save(stranger);
        assertNull(FriendsCacheManager.getFromCache("s1"));

        UserWebBean.DataBean mate = GSON.fromJson("{\"user_id\":\"f1\",\"user_name\":\"Fay\",\"is_friend\":\"1\","
                + "\"is_star\":\"1\",\"is_yhjf\":\"1\"}", UserWebBean.DataBean.class);
        FriendsCacheManager.save(mate);
        FriendsCacheInfo fay = FriendsCacheManager.getFromCache("f1");
        assertEquals("Fay", fay.getTarget_user_nickname());
        assertEquals(1, fay.getIs_star());
        assertEquals(1, fay.getIs_yhjf());

        FriendsCacheManager.saveSingle("n1", "Neo", "http://localhost/n.png");
        assertEquals("Neo", FriendsCacheManager.getFromCache("n1").getTarget_user_nickname());
        assertEquals(2, FriendsCacheManager.getFromCache("n1").getIs_yhjf());
    }

    @Test
    public void chatList_onlineAndPinnedSets() {
        ChatListManager.saveOnLine(GSON.fromJson("{\"data\":[{\"id\":\"u1\"},{\"id\":\"u2\"}]}", OnLineBean.class).getData());
        ChatListManager.saveSingleOnLine("u1");
        ChatListManager.saveRoof(GSON.fromJson("{\"data\":[{\"target_id\":\"u2\",\"type\":\"1\"},"
                + "{\"target_id\":\"g1\",\"type\":\"2\"}]}", TopDateBean.class).getData());
        assertTrue(ChatListManager.isOnLine("u1"));
        assertTrue(ChatListManager.isOnLine("u2"));
        assertFalse(ChatListManager.isOnLine("g1"));
        assertTrue(ChatListManager.isRoof("g1"));
        assertFalse(ChatListManager.isRoof("u1"));

        ChatListManager.deleOnLine("u1");
        assertFalse(ChatListManager.isOnLine("u1"));
        assertTrue(ChatListManager.isOnLine("u2"));

        ChatListManager.deleRoof("u2");
        assertFalse(ChatListManager.isRoof("u2"));
        assertTrue(ChatListManager.isOnLine("u2"));
        assertTrue(ChatListManager.isRoof("g1"));

        ChatListManager.deleOnLineAll();
        assertFalse(ChatListManager.isOnLine("u2"));
        assertTrue(ChatListManager.isRoof("g1"));
        ChatListManager.deleRoofAll();
        assertFalse(ChatListManager.isRoof("g1"));
    }
}
