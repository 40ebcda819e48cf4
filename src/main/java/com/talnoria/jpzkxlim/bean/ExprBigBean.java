package com.talnoria.jpzkxlim.bean;

/**
 * Reply of api/phiz/save: the one sticker just saved, in the item shape of ExprBean.
 */
public class ExprBigBean {

    private String code;
    private String message;
    private ExprBean.DataBean data;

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

    public ExprBean.DataBean getData() {
        return data;
    }

    public void setData(ExprBean.DataBean data) {
        this.data = data;
    }
}
