/*
 * Server reply holder with an int code, a message and a BackData payload; RegistActivity treats
 * code 0 as success and shows msg for any other code.
 */
package cn.zendavia.fanxian.entity;

/**
 * 服务器返回数据
 */
public class BackString {
    private int code;
    private String msg;
    private BackData data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(BackData data) {
        this.data = data;
    }

    public BackData getData() {
        return data;
    }
}
