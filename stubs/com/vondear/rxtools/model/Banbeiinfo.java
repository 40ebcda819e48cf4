// Stand-in for RxTools (com.vondear.rxtools.model): Gson bean of the app-version JSON {"code":..,"msg":..,"data":{"android_code":N}}.
package com.vondear.rxtools.model;

public class Banbeiinfo {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public DataBean getData() { return data; }

    public static class DataBean {
        private int android_code;

        public int getAndroid_code() { return android_code; }
    }
}
