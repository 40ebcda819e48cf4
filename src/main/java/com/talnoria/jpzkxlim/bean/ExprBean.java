/*
 * Models an expression-image list response: a code, a message and a list of entries, each with a
 * size, an id and an image URL plus UI flags. The id and imghttp accessors are aliases that read
 * and write phiz_id and phiz_url, so both naming schemes see the same value.
 */
package com.talnoria.jpzkxlim.bean;

import java.io.Serializable;
import java.util.List;

public class ExprBean implements Serializable {

    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    public static class DataBean implements Serializable {

        /**
         * Public UI flags that callers toggle directly rather than through accessors.
         */
        public boolean uitype = false;
        private String phiz_size;
        private String phiz_id;
        private String phiz_url;
        private int icon = 0;
        private String id = "";
        private String imghttp = "";
        public boolean isVisibility = false;
        public boolean isCb = false;

        public String getPhiz_size() {
            return phiz_size;
        }

        public void setPhiz_size(String phiz_size) {
            this.phiz_size = phiz_size;
        }

        public String getPhiz_id() {
            return phiz_id;
        }

        public void setPhiz_id(String phiz_id) {
            this.phiz_id = phiz_id;
        }

        public String getPhiz_url() {
            return phiz_url;
        }

        public void setPhiz_url(String phiz_url) {
            this.phiz_url = phiz_url;
        }

        /**
         * Reads phiz_id, not the id field; setId writes phiz_id too, so setId("7") makes
         * getPhiz_id return "7".
         */
        public String getId() {
            return phiz_id;
        }

        public void setId(String id) {
            this.phiz_id = id;
        }

        /**
         * Returns phiz_url; setImghttp also writes phiz_url, so the imghttp field keeps its empty
         * default.
         */
        public String getImghttp() {
            return phiz_url;
        }

        public void setImghttp(String imghttp) {
            this.phiz_url = imghttp;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
}
