package com.talnoria.jpzkxlim.bean;

import java.util.List;

/**
 * Reply of api/contacts/getTopData: the pinned chats, each a target id (friend user id or group
 * id) and its type ("1" friend, "2" group), as set through api/contacts/zhiding.
 */
public class TopDateBean {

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
        private String target_id;
        private String type;

        public String getTarget_id() {
            return target_id;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
