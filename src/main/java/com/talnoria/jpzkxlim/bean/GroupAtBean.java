package com.talnoria.jpzkxlim.bean;

/**
 * One @-mention candidate in a group. Two candidates are the same when group and user match,
 * so the callers' List.contains keeps one entry per user.
 */
public class GroupAtBean {

    private final String groupId;
    private final String userid;
    private final String username;

    public GroupAtBean(String groupId, String userId, String name) {
        this.groupId = groupId;
        this.userid = userId;
        this.username = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupAtBean)) {
            return false;
        }
        GroupAtBean other = (GroupAtBean) o;
        return eq(groupId, other.groupId) && eq(userid, other.userid);
    }

    @Override
    public int hashCode() {
        return (groupId == null ? 0 : groupId.hashCode()) * 31 + (userid == null ? 0 : userid.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
