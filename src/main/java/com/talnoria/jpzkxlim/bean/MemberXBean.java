package com.talnoria.jpzkxlim.bean;

import com.talnoria.jpzkxlim.utils.ToolsUtils;

import java.util.List;

/**
 * The whole member list of api/groupUser/groupUserList, read by the member and owner-transfer
 * screens. A row is the same record as GroupUserListBean.DataBean (same keys), so it extends it;
 * only the initial letter is filled by its own ToolsUtils rule.
 */
public class MemberXBean {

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

    public static class DataBean extends GroupUserListBean.DataBean {

        public DataBean() {
            initialLetter = null;
        }

        /** Filled on first use through ToolsUtils.setGroupInitialLetter1; used for sorting. */
        @Override
        public String getInitialLetter() {
            if (initialLetter == null) {
                ToolsUtils.setGroupInitialLetter1(this);
            }
            return initialLetter;
        }
    }
}
