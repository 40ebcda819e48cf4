package com.talnoria.jpzkxlim.bean;

/**
 * Reply of api/register/newSendSms. data is the session id that api/register/verifySms takes
 * back. mobile is not in the reply: callers set it after parsing to notice a changed number.
 */
public class SendSmsBean {

    private String code;
    private String message;
    private String data;
    private String mobile;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
