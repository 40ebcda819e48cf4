package com.talnoria.jpzkxlim.activity;

import static com.talnoria.jpzkxlim.activity.GroupJobsTest.assertOk;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.clickRightText;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.createGroup;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.fragment;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.openAuthority;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.openDetails;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.openProfile;
import static com.talnoria.jpzkxlim.activity.GroupJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.talnoria.jpzkxlim.AppTestBase;
import com.talnoria.jpzkxlim.R;
import com.talnoria.jpzkxlim.fragment.ChatListFragment;
import com.talnoria.jpzkxlim.service.RequestBuilderUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The checks the group jobs rest on: required choices and fields, allowed characters, roles, refusals. */
public class GroupRuleTest extends AppTestBase {

    private static String editText(android.app.Activity activity) {
        return ((EditText) activity.findViewById(R.id.edit_xsearch)).getText().toString();
    }

    @Test
    public void creatingNeedsMembersAndANameOfAtMostSixteenPlainCharacters() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        fragment(w.main, ChatListFragment.class).getView().findViewById(R.id.iv_add_headerview).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem newGroup = menu.getMenu().getItem(menu.getMenu().size() - 1);
        assertEquals("发起群聊", newGroup.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(newGroup);
        GroupXActivity pick = follow(w.main, GroupXActivity.class);
        clickRightText(pick);
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());

        android.support.v7.widget.RecyclerView friends = pick.findViewById(R.id.rv_grouplistx);
        assertTrue(waitFor(() -> friends.getAdapter().getItemCount() == 1));
        GroupJobsTest.row(friends, 0).performClick();
        clickRightText(pick);
        GroupNameActivity naming = follow(pick, GroupNameActivity.class);
        clickRightText(naming);
        assertEquals("请添加群名称", ShadowToast.getTextOfLatestToast());

        type(naming, R.id.edit_xsearch, "fun\uD83D\uDE00");
        assertEquals("只能输入汉字,英文，数字", ShadowToast.getTextOfLatestToast());
        assertEquals("", editText(naming));
        type(naming, R.id.edit_xsearch, "abcdefghijklmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnop", editText(naming));
    }

    @Test
    public void renamesRefuseAnEmptyName() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        String gid = createGroup(w.token, "team", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);

        ((View) field(details, "line_rename")).performClick();
        ModifyGroupActivity rename = follow(details, ModifyGroupActivity.class);
        type(rename, R.id.edit_xsearch, "  ");
        clickRightText(rename);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.edit_xsearch, "\u2600sun");
        assertEquals("只能输入汉字,英文，数字", ShadowToast.getTextOfLatestToast());

        ((View) field(details, "list_reminename")).performClick();
        ModifyGroupNameActivity nick = follow(details, ModifyGroupNameActivity.class);
        type(nick, R.id.edit_xsearch, "");
        clickRightText(nick);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

        GroupProfileXActivity profile = openProfile(details, 1);
        profile.findViewById(R.id.rl_chagequnname).performClick();
        EditGroupNameActivity edit = follow(profile, EditGroupNameActivity.class);
        type(edit, R.id.edit_xsearch, "");
        clickRightText(edit);
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
        assertEquals("team", GroupJobsTest.detail(w.token, gid).getString("group_name"));
    }

    @Test
    public void addingAndRemovingNeedASelection() throws Exception {
        GroupJobsTest.World w = signIn(2, "bob", "carol");
        String gid = createGroup(w.token, "pick", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        ((View) field(details, "line_groupinfo_add")).performClick();
        GroupXAddActivity add = follow(details, GroupXAddActivity.class);
        clickRightText(add);
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
        ((View) field(details, "line_groupinfo_del")).performClick();
        GroupXDelActivity del = follow(details, GroupXDelActivity.class);
        clickRightText(del);
        assertEquals("请选择成员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProfileOfSomeoneNoLongerInTheGroupSaysSo() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        String gid = createGroup(w.token, "gone", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        assertOk(send(RequestBuilderUtil.requestGroupUserExit(w.tokenOf(0), gid)));
        clearClickGuards();
        ((android.widget.ListView) details.findViewById(R.id.list_groupdetails)).performItemClick(null, 2, 0);
        GroupProfileXActivity profile = follow(details, GroupProfileXActivity.class);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "没有发现该用户信息!") != null));
        GroupJobsTest.clickInDialog("设置");
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aMemberWhoTurnedOffAddingByGroupCannotBeAdded() throws Exception {
        GroupJobsTest.World w = signIn(0, "dave");
        assertOk(send(RequestBuilderUtil.requestCancelAddType(w.tokenOf(0), "3")));
        String gid = createGroup(w.token, "strangers", w.id(0));
        GroupProfileXActivity profile = openProfile(openDetails(w, gid), 1);
        profile.findViewById(R.id.btn_grouppro_addtxl).performClick();
        assertEquals("用户不允许通过群聊方式添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerCannotLeaveOnlyDissolve() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        String gid = createGroup(w.token, "mine", w.id(0));
        GroupDetailsXActivity details = openDetails(w, gid);
        details.findViewById(R.id.btn_exit_grp).performClick();
        GroupJobsTest.clickInDialog("确定");
        assertTrue(waitFor(() -> "群主不能退出群,请先转让群主或解散群".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!details.isFinishing());
    }

    @Test
    public void aPlainMemberSeesNoAdminRowsAndAReadOnlyNotice() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        String gid = createGroup(w.tokenOf(0), "bobs", w.me());
        GroupDetailsXActivity details = openDetails(w, gid);
        for (String row : new String[]{"line_rename", "line_groupinfo_head", "line_groupinfo_add", "line_groupinfo_del", "list_manager",
                "line_groupinfo_memb"}) {
            assertEquals(row, View.GONE, ((View) field(details, row)).getVisibility());
        }
        ((View) field(details, "list_notice")).performClick();
        GroupNoticeActivity notice = follow(details, GroupNoticeActivity.class);
        assertTrue(((EditText) notice.findViewById(R.id.edit_groupnotice)).getKeyListener() == null);
        assertEquals(View.GONE, notice.findViewById(R.id.tv_right_title_headerview).getVisibility());
    }

    @Test
    public void aManagerMayMuteAllButNotHandOverOrChooseAdmins() throws Exception {
        GroupJobsTest.World w = signIn(1, "bob");
        String gid = createGroup(w.tokenOf(0), "bobs", w.me());
        assertOk(send(RequestBuilderUtil.requestAddManager(w.tokenOf(0), gid, w.me())));
        GroupAuthorityActivity auth = openAuthority(openDetails(w, gid));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.rl_switch_two).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.rl_switch_three).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.rl_switch_five).getVisibility());
        assertEquals(View.GONE, auth.findViewById(R.id.btn_exitdel_group).getVisibility());
    }
}
