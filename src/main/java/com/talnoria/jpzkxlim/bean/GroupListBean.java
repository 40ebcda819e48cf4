package com.talnoria.jpzkxlim.bean;

import java.util.List;

/**
 * Reply of api/groupUser/getMyGroupOnlyGroupId: my groups with my do-not-disturb flag
 * (is_pingbi 1 = muted for me). Same groups as GroupXListBean, fewer columns.
 */
public class GroupListBean {

    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String group_id;
        private int is_pingbi;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public int getIs_pingbi() {
            return is_pingbi;
        }

        public void setIs_pingbi(int is_pingbi) {
            this.is_pingbi = is_pingbi;
        }
    }
}
