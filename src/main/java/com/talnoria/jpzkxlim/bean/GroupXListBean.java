package com.talnoria.jpzkxlim.bean;

import java.util.List;

/**
 * Reply of "my groups" (api/groupUser/getMyGroup).
 */
public class GroupXListBean {

    private String code;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String group_id;
        private String group_name;
        private String group_portrait;
        private String group_type;
        private String administrator_id;

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_portrait() {
            return group_portrait;
        }

        public String getGroup_type() {
            return group_type;
        }

        public String getAdministrator_id() {
            return administrator_id;
        }
    }
}
