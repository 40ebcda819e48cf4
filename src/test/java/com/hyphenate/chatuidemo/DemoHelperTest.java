package com.hyphenate.chatuidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMService;
import com.hyphenate.chatuidemo.cache.SqliteHelper;
import com.hyphenate.chatuidemo.cache.SysMsgCacheManager;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.hyphenate.chatuidemo.db.InviteMessgeDao;
import com.hyphenate.chatuidemo.domain.InviteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Chat-service events turned into stored invitations, badges, broadcasts and the logged-out screen. */
@RunWith(RobolectricTestRunner.class)
public class DemoHelperTest {

    private final List<String> localActions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Field instance = SqliteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DemoDBManager.getInstance().closeDB();
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DemoHelper.ACTION_CONTACT_CHANGED);
        filter.addAction(DemoHelper.ACTION_GROUP_CHANGED);
        filter.addAction(DemoHelper.ACTION_ADD_CHANGED);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                localActions.add(intent.getAction());
            }
        }, filter);
    }

    private static void login(String user) {
        DemoHelper.getInstance().setCurrentUserName(user);
        DemoDBManager.getInstance().closeDB();
        EMClient.getInstance().login(user, "pw", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Test
    public void friendRequest_isStoredCountedAndAnnounced() throws Exception {
        EMService.registerAccount("dh_a", "pw");
        EMService.registerAccount("dh_b", "pw");
        login("dh_a");
        EMClient.getInstance().contactManager().addContact("dh_b", "hello");
        login("dh_b");
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
        List<InviteMessage> invites = dao.getMessagesList();
        assertEquals(1, invites.size());
        assertEquals("dh_a", invites.get(0).getFrom());
        assertEquals(InviteMessage.InviteMessageStatus.BEINVITEED, invites.get(0).getStatus());
        assertEquals(1, dao.getUnreadMessagesCount());
        assertEquals(1, SysMsgCacheManager.getAll());
        assertTrue(localActions.contains(DemoHelper.ACTION_CONTACT_CHANGED));

        SysMsgCacheManager.deleNewFriendMsg();
        assertEquals(0, SysMsgCacheManager.getAll());
        DemoHelper.getInstance().logout(false, null);
        assertFalse(DemoHelper.getInstance().isLoggedIn());
    }

    @Test
    public void loginElsewhere_opensMainScreenWithConflict() {
        EMService.registerAccount("dh_c", "pw");
        login("dh_c");
        assertTrue(DemoHelper.getInstance().isLoggedIn());
        assertEquals("dh_c", DemoHelper.getInstance().getCurrentUserInfo().getUsername());

        EMService.disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.talnoria.jpzkxlim.MainXActivity", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(Constant.ACCOUNT_CONFLICT, false));
    }
}
