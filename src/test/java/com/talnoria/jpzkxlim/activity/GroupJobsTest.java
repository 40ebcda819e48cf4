package com.talnoria.jpzkxlim.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.MainXActivity;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.bean.LoginBean;
import com.talnoria.jpzkxlim.cache.NoDisturbChatManager;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.fragment.ContkxlListFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;
import com.talnoria.jpzkxlim.utils.ShareTokenUtils;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** H1–H22: the group jobs, from a signed-in start, with friends and members acting on the backend. */
public class GroupJobsTest extends AppTestBase {

    // ------------------------------------------------------------------ steps shared with GroupRuleTest

    /** alice, signed in from the app's start, and the other users of a test. */
    static final class World {
        LoginBean alice;
        final List<LoginBean> others = new ArrayList<>();
        MainXActivity main;
        String token;

        String me() {
            return alice.getData().getUsername();
        }

        String id(int i) {
            return others.get(i).getData().getUsername();
        }

        String tokenOf(int i) {
            return others.get(i).getData().getToken();
        }
    }

    /** alice with the named users; the first `friends` of them become her friends (apply, agree). */
    static World signIn(int friends, String... names) throws Exception {
        World w = new World();
        w.alice = signUp("13900000001", "abc123", "alice");
        for (int i = 0; i < names.length; i++) {
            LoginBean other = signUp("139000001" + (10 + i), "pw1234", names[i]);
            if (i < friends) {
                assertOk(send(RequestBuilderUtil.requestApplyFor(w.alice.getData().getToken(), other.getData().getUsername(), names[i], "hi")));
                assertOk(send(RequestBuilderUtil.requestAgree(other.getData().getToken(), w.me())));
            }
            w.others.add(other);
        }
        EMClient.getInstance().logout(true);
        Activity welcome = launch();
        clickText(welcome, "密码登录");
        Activity login = follow(welcome, LoginXActivity.class);
        type(login, R.id.et_login_mobile, "13900000001");
        type(login, R.id.et_login_code, "abc123");
        login.findViewById(R.id.btn_xlogin).performClick();
        w.main = follow(login, MainXActivity.class);
        w.token = ShareTokenUtils.getToken(w.main);
        while (shadowOf(w.main).getNextStartedActivity() != null) {
            // the system screens the main screen asks for (battery optimisation) are not followed
        }
        clearClickGuards();
        return w;
    }

    static void assertOk(JSONObject reply) throws Exception {
        assertEquals(reply.toString(), "200", reply.getString("code"));
    }

    /** A group made on the backend by the holder of the token, with the given members. */
    static String createGroup(String token, String name, String... memberIds) throws Exception {
        JSONObject made = send(RequestBuilderUtil.requestCreateGroup(token, name, "", 2));
        assertOk(made);
        String gid = made.getString("data");
        if (memberIds.length > 0) {
            assertOk(send(RequestBuilderUtil.requestAddGroupUser(token, gid, TextUtils.join(",", memberIds))));
        }
        return gid;
    }

    static JSONObject detail(String token, String gid) throws Exception {
        JSONObject reply = send(RequestBuilderUtil.requestGroupDetail(token, gid));
        assertOk(reply);
        return reply.getJSONObject("data");
    }

    /** The backend's member rows of the group, as the token's holder sees them. */
    static JSONArray members(String token, String gid) throws Exception {
        JSONObject reply = send(RequestBuilderUtil.requestGroupUList(token, gid));
        assertOk(reply);
        return reply.getJSONArray("data");
    }

    static JSONObject member(String token, String gid, String userId) throws Exception {
        JSONObject reply = send(RequestBuilderUtil.requestGroupUser(token, gid, userId));
        assertOk(reply);
        return reply.getJSONObject("data");
    }

    static boolean hasMember(JSONArray rows, String userId) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (userId.equals(rows.getJSONObject(i).getString("user_id"))) {
                return true;
            }
        }
        return false;
    }

    static <T extends Fragment> T fragment(MainXActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A laid-out row of a RecyclerView. */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A row of a ListView, bound by its adapter as the list would bind it. */
    static View listRow(ListView lv, int position) {
        return lv.getAdapter().getView(position, null, lv);
    }

    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View view = viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no \"" + text + "\"", view);
        view.performClick();
    }

    static void clickRightText(Activity activity) {
        activity.findViewById(R.id.tv_right_title_headerview).performClick();
    }

    /** Hands a finished child's result to the screen that started it. */
    static void returnResult(Activity parent, Activity child) throws Exception {
        assertTrue(waitFor(child::isFinishing));
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static String text(Object textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Contacts tab, head row "群聊": the list of my groups. */
    static GroupListActivity openMyGroups(World w) throws Exception {
        w.main.findViewById(R.id.bottom_item_2).performClick();
        View head = (View) field(fragment(w.main, ContkxlListFragment.class), "headView");
        head.findViewById(R.id.group_item).performClick();
        return follow(w.main, GroupListActivity.class);
    }

    /** My groups → the group's row: its chat. */
    static ChatActivity openGroupChat(World w, String gid) throws Exception {
        GroupListActivity list = openMyGroups(w);
        RecyclerView rv = list.findViewById(R.id.rl_grouplist);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() > 0));
        int position = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (viewWithText(row(rv, i), (String) field(detailBean(w, gid), "group_name")) != null) {
                position = i;
            }
        }
        assertTrue("group " + gid + " not listed", position >= 0);
        row(rv, position).performClick();
        ChatActivity chat = follow(list, ChatActivity.class);
        assertSame(chat, ChatActivity.activityInstance);
        return chat;
    }

    private static Object detailBean(World w, String gid) throws Exception {
        return new com.google.gson.Gson().fromJson(send(RequestBuilderUtil.requestGroupDetail(w.token, gid)).toString(),
                com.hyphenate.chatuidemo.cache.GroupWebBean.class).getData();
    }

    /** The group chat's title-bar button: the group details, loaded. */
    static GroupDetailsXActivity openDetails(World w, String gid) throws Exception {
        ChatActivity chat = openGroupChat(w, gid);
        Fragment chatFragment = chat.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue("the chat never loaded the group", waitFor(() -> field(chatFragment, "groupAdminBean") != null));
        EaseTitleBar bar = (EaseTitleBar) field(chatFragment, "titleBar");
        ((View) field(bar, "rightLayout")).performClick();
        GroupDetailsXActivity details = follow(chat, GroupDetailsXActivity.class);
        ListView list = details.findViewById(R.id.list_groupdetails);
        assertTrue(waitFor(() -> field(details, "groupAdminBean") != null && list.getAdapter().getCount() > 1));
        return details;
    }

    /** Details → a member's row (index in the server's order: owner, admins, the others). */
    static GroupProfileXActivity openProfile(GroupDetailsXActivity details, int index) throws Exception {
        clearClickGuards();
        ListView list = details.findViewById(R.id.list_groupdetails);
        list.performItemClick(null, index + 1, 0);
        GroupProfileXActivity profile = follow(details, GroupProfileXActivity.class);
        assertTrue(waitFor(() -> field(profile, "userdataBean") != null));
        return profile;
    }

    static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ------------------------------------------------------------------ H1–H22

    @Test
    public void h1CreateAGroupFromTheChatListMenu() throws Exception {
        World w = signIn(2, "bob", "carol");
        ChatListFragment chats = fragment(w.main, ChatListFragment.class);
        chats.getView().findViewById(R.id.iv_add_headerview).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem newGroup = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if ("发起群聊".contentEquals(menu.getMenu().getItem(i).getTitle())) {
                newGroup = menu.getMenu().getItem(i);
            }
        }
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(newGroup);
        GroupXActivity pick = follow(w.main, GroupXActivity.class);
        RecyclerView friends = pick.findViewById(R.id.rv_grouplistx);
        assertTrue(waitFor(() -> friends.getAdapter().getItemCount() == 2));
        row(friends, 0).performClick();
        row(friends, 1).performClick();
        clickRightText(pick);

        GroupNameActivity naming = follow(pick, GroupNameActivity.class);
        type(naming, R.id.edit_xsearch, "周末徒");
        clickRightText(naming);
        clickInDialog("取消");
        type(naming, R.id.edit_xsearch, "周末徒步");
        clickRightText(naming);
        clickInDialog("普通群");
        Intent started = nextStarted(naming);
        assertNotNull(started);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("chatType", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(naming).getResultCode());
        assertTrue(naming.isFinishing());

        String gid = started.getStringExtra("userId");
        JSONObject made = detail(w.token, gid);
        assertEquals("周末徒步", made.getString("group_name"));
        assertEquals(2, made.getInt("group_type"));
        assertFalse(made.getString("group_portrait").isEmpty());
        JSONArray rows = members(w.token, gid);
        assertEquals(3, rows.length());
        assertTrue(hasMember(rows, w.id(0)) && hasMember(rows, w.id(1)));
        ChatActivity chat = open(ChatActivity.class, started);
        assertSame(chat, ChatActivity.activityInstance);
        returnResult(pick, naming);
        assertTrue(pick.isFinishing());
    }

    @Test
    public void h2MyGroupsListsEachGroupAndOpensItsChat() throws Exception {
        World w = signIn(1, "bob");
        createGroup(w.token, "alpha", w.id(0));
        String beta = createGroup(w.token, "beta", w.id(0));
        GroupListActivity list = openMyGroups(w);
        RecyclerView rv = list.findViewById(R.id.rl_grouplist);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        assertNotNull(viewWithText(row(rv, 0), "alpha"));
        assertNotNull(viewWithText(row(rv, 1), "beta"));
        row(rv, 1).performClick();
        Intent chat = nextStarted(list);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(beta, chat.getStringExtra("userId"));
        assertEquals(2, chat.getIntExtra("chatType", 0));
    }

    @Test
    public void h3DetailsShowTheGroupAndItsMembersTenAPage() throws Exception {
        World w = signIn(1, "bob");
        List<String> ids = new ArrayList<>();
        ids.add(w.id(0));
        for (int i = 0; i < 10; i++) {
            ids.add(signUp("137100000" + (10 + i), "pw1234", "m" + i).getData().getUsername());
        }
        String gid = createGroup(w.token, "big", ids.toArray(new String[0]));
        GroupDetailsXActivity details = openDetails(w, gid);
        ListView list = details.findViewById(R.id.list_groupdetails);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 10));
        assertEquals("big", text(field(details, "tv_mine_name")));
        assertEquals("12个群成员", text(field(details, "tv_group_size")));
        assertEquals("alice", text(field(details, "tv_groupname")));

        com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = details.findViewById(R.id.refresh_group_deta);
        assertTrue(refresh.autoLoadMore());
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 12));
        assertTrue(refresh.isNoMoreData());

        GroupProfileXActivity profile = openProfile(details, 1);
        assertEquals(w.id(0), field(profile, "userid"));
    }

    @Test
    public void h4TheOwnerChangesTheGroupAvatar() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "pics", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "line_groupinfo_head")).performClick();
        clickInDialog("从相册选择");
        Intent gallery = nextStarted(details);
        assertNotNull(gallery);
        File picked = picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "picked.png"));
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted(details);
        assertNotNull("no crop started", crop);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        picture(new File(output.getPath()));
        shadowOf(details).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> "更换成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(detail(w.token, gid).getString("group_portrait").isEmpty());
    }

    @Test
    public void h5TheOwnerRenamesTheGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "old name", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "line_rename")).performClick();
        ModifyGroupActivity rename = follow(details, ModifyGroupActivity.class);
        assertEquals("old name", ((EditText) rename.findViewById(R.id.edit_xsearch)).getText().toString());
        type(rename, R.id.edit_xsearch, "new name");
        clickRightText(rename);
        returnResult(details, rename);
        assertEquals(23, shadowOf(rename).getResultCode());
        assertTrue(waitFor(() -> "new name".equals(text(field(details, "tv_mine_name")))));
        assertEquals("new name", detail(w.tokenOf(0), gid).getString("group_name"));
        assertEquals("new name", EMClient.getInstance().groupManager().getGroup(gid).getGroupName());
    }

    @Test
    public void h6ISetMyNicknameInTheGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "nicks", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "list_reminename")).performClick();
        ModifyGroupNameActivity nick = follow(details, ModifyGroupNameActivity.class);
        type(nick, R.id.edit_xsearch, "ali");
        clickRightText(nick);
        returnResult(details, nick);
        assertTrue(waitFor(() -> "ali".equals(text(field(details, "tv_groupname")))));
        JSONObject mine = member(w.tokenOf(0), gid, w.me());
        assertEquals("ali", mine.getString("group_user_nickname"));
    }

    @Test
    public void h7PinTheGroupChat() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "pinned", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        com.suke.widget.SwitchButton pin = (com.suke.widget.SwitchButton) field(details, "switch_deta_zhiding");
        assertFalse(pin.isChecked());
        pin.toggle();
        assertTrue(waitFor(() -> detail(w.token, gid).getInt("is_top") == 1));
        pin.toggle();
        assertTrue(waitFor(() -> detail(w.token, gid).getInt("is_top") == 0));
    }

    @Test
    public void h8DoNotDisturbTheGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "quiet", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        com.suke.widget.SwitchButton quiet = (com.suke.widget.SwitchButton) field(details, "switch_deta_pingbi");
        quiet.toggle();
        assertTrue(waitFor(() -> NoDisturbChatManager.getIsNoDisturb(gid, 2)));
        assertEquals(1, detail(w.token, gid).getInt("is_pingbi"));
    }

    @Test
    public void h9TheOwnerPublishesTheNoticeAndMembersReadIt() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "news", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "list_notice")).performClick();
        GroupNoticeActivity notice = follow(details, GroupNoticeActivity.class);
        type(notice, R.id.edit_groupnotice, "Saturday 9:00 at the gate");
        clickRightText(notice);
        assertTrue(waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(notice.isFinishing());
        JSONObject read = send(RequestBuilderUtil.requestGetNotice(w.tokenOf(0), gid));
        assertEquals("Saturday 9:00 at the gate", read.getString("notice"));

        ((View) field(details, "list_notice")).performClick();
        GroupNoticeActivity again = follow(details, GroupNoticeActivity.class);
        assertTrue(waitFor(() -> "Saturday 9:00 at the gate".equals(
                ((EditText) again.findViewById(R.id.edit_groupnotice)).getText().toString())));
    }

    /** The add-members screen from the group details, once its list shows this many friends. */
    private static GroupXAddActivity addScreen(GroupDetailsXActivity details, int friends) throws Exception {
        ((View) field(details, "line_groupinfo_add")).performClick();
        GroupXAddActivity add = follow(details, GroupXAddActivity.class);
        RecyclerView rv = add.findViewById(R.id.rl_acti_fragment);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == friends));
        return add;
    }

    @Test
    public void h10TheOwnerAddsFriendsNotYetInTheGroup() throws Exception {
        World w = signIn(3, "bob", "carol", "dave");
        String gid = createGroup(w.token, "grow", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        GroupXAddActivity add = addScreen(details, 2);
        RecyclerView rv = add.findViewById(R.id.rl_acti_fragment);
        assertNull(viewWithText(row(rv, 0), "bob"));
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        clickRightText(add);
        returnResult(details, add);
        assertEquals(2777, shadowOf(add).getResultCode());
        ListView list = details.findViewById(R.id.list_groupdetails);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 4));
        assertEquals(4, members(w.token, gid).length());
    }

    @Test
    public void h10AFriendPickedBeforeASearchIsAddedToo() throws Exception {
        World w = signIn(3, "bob", "carol", "dave");
        String gid = createGroup(w.token, "grow", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        GroupXAddActivity add = addScreen(details, 2);
        RecyclerView rv = add.findViewById(R.id.rl_acti_fragment);
        row(rv, 0).performClick();
        type(add, R.id.edit_xsearch, "dave");
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 1));
        row(rv, 0).performClick();
        clickRightText(add);
        returnResult(details, add);
        assertEquals(4, members(w.token, gid).length());
    }

    @Test
    public void h11TheOwnerRemovesSeveralMembers() throws Exception {
        World w = signIn(3, "bob", "carol", "dave");
        String gid = createGroup(w.token, "shrink", w.id(0), w.id(1), w.id(2));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "line_groupinfo_del")).performClick();
        GroupXDelActivity del = follow(details, GroupXDelActivity.class);
        RecyclerView rv = del.findViewById(R.id.rl_acti_fragment);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 3));
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        clickRightText(del);
        clickInDialog("确定");
        returnResult(details, del);
        assertEquals(2333, shadowOf(del).getResultCode());
        JSONArray rows = members(w.token, gid);
        assertEquals(2, rows.length());
        assertTrue(hasMember(rows, w.id(2)));
        ListView list = details.findViewById(R.id.list_groupdetails);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 2));
    }

    @Test
    public void h12AllMembersAtoZAndSearch() throws Exception {
        World w = signIn(0, "zoe", "bob", "mike");
        String gid = createGroup(w.token, "abc", w.id(0), w.id(1), w.id(2));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "line_groupinfo_memb")).performClick();
        GroupMemberActivity all = follow(details, GroupMemberActivity.class);
        ListView lv = all.findViewById(R.id.rv_pick);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3));
        assertNotNull(viewWithText(listRow(lv, 0), "bob"));
        assertNotNull(viewWithText(listRow(lv, 1), "mike"));
        assertNotNull(viewWithText(listRow(lv, 2), "zoe"));

        type(all, R.id.edit_xsearch, "zo");
        assertEquals(1, lv.getAdapter().getCount());
        assertNotNull(viewWithText(listRow(lv, 0), "zoe"));
        clearClickGuards();
        listRow(lv, 0).performClick();
        GroupProfileXActivity profile = follow(all, GroupProfileXActivity.class);
        assertEquals(w.id(0), field(profile, "userid"));
    }

    @Test
    public void h13AMembersProfileInsideTheGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "faces", w.id(0));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 1);
        assertTrue(waitFor(() -> "bob".equals(text(field(profile, "tv_mine_name")))));
        assertEquals("昵称:bob", text(field(profile, "tv_mine_alias")));
        assertTrue(text(field(profile, "tv_mine_num")).startsWith("开心聊号:"));
        assertEquals("通过”alice“邀请进群", text(field(profile, "tv_invitername")));
    }

    @Test
    public void h14AddAMemberAsAFriend() throws Exception {
        World w = signIn(1, "bob", "dave");
        String gid = createGroup(w.token, "meet", w.id(0), w.id(1));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 2);
        View add = profile.findViewById(R.id.btn_grouppro_addtxl);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(waitFor(() -> profile.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast())));
        JSONArray invites = send(RequestBuilderUtil.requestInviteList(w.tokenOf(1))).getJSONArray("data");
        assertEquals(w.me(), invites.getJSONObject(0).getString("user_id"));
    }

    @Test
    public void h15ChatWithOrCallAMember() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "talk", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        GroupProfileXActivity profile = openProfile(details, 1);
        profile.findViewById(R.id.ll_send_video).performClick();
        Intent call = nextStarted(profile);
        assertEquals(com.hyphenate.chatuidemo.ui.VoiceNewCallHXActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(w.id(0), call.getStringExtra("username"));

        profile.findViewById(R.id.btn_grouppro_sendmsg).performClick();
        Intent chat = nextStarted(profile);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(w.id(0), chat.getStringExtra("userId"));
        assertTrue(chat.getBooleanExtra("isfriend", false));
        assertTrue(profile.isFinishing());
        assertTrue(details.isFinishing());
        ChatActivity privateChat = open(ChatActivity.class, chat);
        assertFalse(privateChat.isGroup());
    }

    @Test
    public void h16TheOwnerRenamesAMembersGroupNickname() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "names", w.id(0));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 1);
        profile.findViewById(R.id.rl_chagequnname).performClick();
        EditGroupNameActivity edit = follow(profile, EditGroupNameActivity.class);
        assertEquals("bob", ((EditText) edit.findViewById(R.id.edit_xsearch)).getText().toString());
        type(edit, R.id.edit_xsearch, "bobby");
        clickRightText(edit);
        returnResult(profile, edit);
        assertEquals("bobby", text(field(profile, "tv_mine_name")));
        assertEquals("bobby", member(w.tokenOf(0), gid, w.id(0)).getString("group_user_nickname"));
        assertNotNull(lastBroadcast(GroupDetailsXActivity.groupidName));
    }

    @Test
    public void h17MuteAMemberForThreeMinutes() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "rules", w.id(0));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 1);
        assertEquals("禁言", text(field(profile, "tv_grouppro_shield")));
        profile.findViewById(R.id.btn_grouppro_shield).performClick();
        SetStopSpeakTimeActivity time = follow(profile, SetStopSpeakTimeActivity.class);
        time.findViewById(R.id.ll_ten_min).performClick();
        time.findViewById(R.id.tv_confirm).performClick();
        returnResult(profile, time);
        assertEquals(180, shadowOf(time).getResultIntent().getIntExtra("time", 0));
        assertTrue(profile.isFinishing());
        assertEquals(2, shadowOf(profile).getResultIntent().getIntExtra("code", 0));

        // bob's side: his own member row says muted, about three minutes left, and the command reaches him.
        JSONObject bob = member(w.tokenOf(0), gid, w.id(0));
        assertEquals("1", bob.getString("is_shield"));
        long left = bob.getLong("jinyan_time_end") - bob.getLong("now_time");
        assertTrue(String.valueOf(left), left > 170000 && left <= 180000);
        loginAs(w.others.get(0));
        assertTrue(waitFor(() -> lastBroadcast("EMisStopTalk") != null));
        Intent stop = lastBroadcast("EMisStopTalk");
        assertEquals("1", stop.getStringExtra("EMisStopTalk"));
        assertEquals(w.id(0), stop.getStringExtra("userid"));
        assertEquals(gid, stop.getStringExtra("groupid"));
        loginAs(w.alice);
    }

    @Test
    public void h18UnmuteAMember() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "rules", w.id(0));
        assertOk(send(RequestBuilderUtil.requestSetStopSpeakTime(w.token, gid, w.id(0), "600")));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 1);
        assertTrue(waitFor(() -> text(field(profile, "tv_grouppro_shield")).startsWith("禁言结束剩余")));
        profile.findViewById(R.id.btn_grouppro_shield).performClick();
        clickInDialog("确定");
        assertTrue(waitFor(profile::isFinishing));
        assertEquals(2, shadowOf(profile).getResultIntent().getIntExtra("code", 0));
        assertEquals("0", member(w.token, gid, w.id(0)).getString("is_shield"));
    }

    @Test
    public void h19KickOneMember() throws Exception {
        World w = signIn(2, "bob", "carol");
        String gid = createGroup(w.token, "kick", w.id(0), w.id(1));
        GroupDetailsXActivity details = openDetails(w, gid);
        GroupProfileXActivity profile = openProfile(details, 1);
        profile.findViewById(R.id.btn_grouppro_kick).performClick();
        clickInDialog("确定");
        returnResult(details, profile);
        assertEquals(GroupProfileXActivity.RESULT_CODE_GROUPPRO, shadowOf(profile).getResultCode());
        assertEquals(1, shadowOf(profile).getResultIntent().getIntExtra("code", 0));
        assertFalse(hasMember(members(w.token, gid), w.id(0)));
        assertFalse(EMClient.getInstance().groupManager().getGroup(gid).getMembers().contains(w.id(0)));
        ListView list = details.findViewById(R.id.list_groupdetails);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 2));
    }

    static GroupAuthorityActivity openAuthority(GroupDetailsXActivity details) throws Exception {
        ((View) field(details, "list_manager")).performClick();
        return follow(details, GroupAuthorityActivity.class);
    }

    @Test
    public void h20MuteAllLocksTheMembersChats() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "hush", w.id(0));
        GroupAuthorityActivity auth = openAuthority(openDetails(w, gid));
        ((com.suke.widget.SwitchButton) auth.findViewById(R.id.switch_two)).toggle();
        assertTrue(waitFor(() -> lastBroadcast(GroupDetailsXActivity.groupAllSheild) != null));
        assertEquals(1, detail(w.token, gid).getInt("is_all_banned"));
        loginAs(w.others.get(0));
        assertTrue(waitFor(() -> lastBroadcast("GroupChat.MSG") != null));
        assertEquals("2", lastBroadcast("GroupChat.MSG").getStringExtra("type"));
        loginAs(w.alice);
    }

    @Test
    public void h20TheOwnerMakesAMemberAdmin() throws Exception {
        World w = signIn(2, "bob", "carol");
        String gid = createGroup(w.token, "admins", w.id(0), w.id(1));
        GroupDetailsXActivity details = openDetails(w, gid);
        GroupAuthorityActivity auth = openAuthority(details);
        auth.findViewById(R.id.rl_switch_five).performClick();
        GroupAddAdminXActivity admins = follow(auth, GroupAddAdminXActivity.class);
        RecyclerView rv = admins.findViewById(R.id.rv_pick);
        assertTrue(waitFor(() -> rv.getAdapter().getItemCount() == 2));
        row(rv, 0).performClick();
        assertTrue(waitFor(() -> member(w.token, gid, w.id(0)).getString("is_manager").equals("1")));
        assertTrue(EMClient.getInstance().groupManager().getGroup(gid).getAdminList().contains(w.id(0)));
        admins.finish();
        returnResult(auth, admins);
        assertTrue(auth.isFinishing());
        assertEquals(2, shadowOf(auth).getResultIntent().getIntExtra("code", 0));
    }

    @Test
    public void h20TheOwnerHandsTheGroupOver() throws Exception {
        World w = signIn(2, "bob", "carol");
        String gid = createGroup(w.token, "handover", w.id(0), w.id(1));
        GroupDetailsXActivity details = openDetails(w, gid);
        ChatActivity chat = ChatActivity.activityInstance;
        GroupAuthorityActivity auth = openAuthority(details);
        auth.findViewById(R.id.rl_switch_three).performClick();
        GroupXStarActivity star = follow(auth, GroupXStarActivity.class);
        ListView lv = star.findViewById(R.id.rv_groupstar);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        listRow(lv, 1).performClick();
        clickInDialog("确定");
        returnResult(auth, star);
        returnResult(details, auth);
        assertEquals(1, shadowOf(auth).getResultIntent().getIntExtra("code", 0));
        assertTrue(details.isFinishing());
        assertTrue(chat.isFinishing());
        assertEquals(w.id(1), detail(w.token, gid).getString("administrator_id"));
        assertEquals(w.id(1), EMClient.getInstance().groupManager().getGroup(gid).getOwner());
    }

    @Test
    public void h21LeaveAGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.tokenOf(0), "bobs", w.me());
        GroupDetailsXActivity details = openDetails(w, gid);
        ChatActivity chat = ChatActivity.activityInstance;
        details.findViewById(R.id.btn_exit_grp).performClick();
        clickInDialog("确定");
        assertTrue(waitFor(details::isFinishing));
        assertTrue(chat.isFinishing());
        assertFalse(hasMember(members(w.tokenOf(0), gid), w.me()));
        assertTrue(waitFor(() -> EMClient.getInstance().chatManager().getConversation(gid) == null));
    }

    @Test
    public void h22DissolveAGroup() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.token, "bye", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ChatActivity chat = ChatActivity.activityInstance;
        details.findViewById(R.id.btn_exitdel_group).performClick();
        clickInDialog("确定");
        assertTrue(waitFor(details::isFinishing));
        assertTrue(chat.isFinishing());
        assertEquals("501", send(RequestBuilderUtil.requestGroupDetail(w.tokenOf(0), gid)).getString("code"));
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
    }

    @Test
    public void h22MembersScreensCloseWhenTheOwnerDissolves() throws Exception {
        World w = signIn(1, "bob");
        String gid = createGroup(w.tokenOf(0), "bobs", w.me());
        GroupDetailsXActivity details = openDetails(w, gid);
        ChatActivity chat = ChatActivity.activityInstance;
        // bob dissolves it; the chat service tells alice (signed in) on the backend's thread.
        assertOk(send(RequestBuilderUtil.requestGroupDel(w.tokenOf(0), gid)));
        assertTrue(waitFor(chat::isFinishing));
        assertTrue(details.isFinishing());
        assertTrue(ShadowToast.showedToast(chat.getString(R.string.the_current_group_destroyed)));
        assertNull(EMClient.getInstance().groupManager().getGroup(gid));
    }
}
