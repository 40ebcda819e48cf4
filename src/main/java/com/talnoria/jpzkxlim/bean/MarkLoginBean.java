package com.talnoria.jpzkxlim.bean;

import java.util.List;

/**
 * One page of api/user/getLoginTrace. Every field is display text and may be empty.
 */
public class MarkLoginBean {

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
        private String create_time;
        private String device;
        private String ipadd;
        private String typeStr;
        private String content;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getIpadd() {
            return ipadd;
        }

        public void setIpadd(String ipadd) {
            this.ipadd = ipadd;
        }

        /** The kind of sensitive operation, as text. */
        public String getTypeStr() {
            return typeStr;
        }

        public void setTypeStr(String typeStr) {
            this.typeStr = typeStr;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
