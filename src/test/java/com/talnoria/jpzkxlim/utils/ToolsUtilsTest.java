package com.talnoria.jpzkxlim.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talnoria.jpzkxlim.bean.ContXBean;
import com.talnoria.jpzkxlim.bean.GroupUserListBean;
import com.talnoria.jpzkxlim.bean.MemberXBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sort-letter rule shared by the contact and member lists, and the mobile-number check. */
@RunWith(RobolectricTestRunner.class)
public class ToolsUtilsTest {

    private static String friendLetter(String name) {
        ContXBean.DataBean bean = new ContXBean.DataBean();
        bean.setTarget_user_nickname(name);
        bean.setInitialLetter(null);
        return bean.getInitialLetter();
    }

    private static String memberLetter(String name) {
        MemberXBean.DataBean bean = new MemberXBean.DataBean();
        bean.setUser_name(name);
        return bean.getInitialLetter();
    }

    @Test
    public void initialLetter_pinyinUpperCaseOrHash() {
        assertEquals("Z", friendLetter("张三"));
        assertEquals("L", friendLetter("李四"));
        assertEquals("A", friendLetter("alice"));
        assertEquals("B", friendLetter(" Bob"));
        assertEquals("#", friendLetter("123"));
        assertEquals("#", friendLetter("☆star"));
        assertEquals("#", friendLetter(""));

        assertEquals("W", memberLetter("王五"));
        assertEquals("#", memberLetter("_x"));

        GroupUserListBean.DataBean member = new GroupUserListBean.DataBean();
        member.setUser_name("赵六");
        ToolsUtils.setGroupInitialLetter(member);
        assertEquals("Z", member.getInitialLetter());
    }

    @Test
    public void isPhone_mainlandMobileNumbers() {
        assertTrue(ToolsUtils.isPhone("13800138000"));
        assertTrue(ToolsUtils.isPhone("19912345678"));
        assertFalse(ToolsUtils.isPhone("12800138000"));
        assertFalse(ToolsUtils.isPhone("1380013800"));
        assertFalse(ToolsUtils.isPhone("138001380001"));
        assertFalse(ToolsUtils.isPhone("1380013800a"));
        assertFalse(ToolsUtils.isPhone(""));
        assertFalse(ToolsUtils.isPhone(null));
    }
}
