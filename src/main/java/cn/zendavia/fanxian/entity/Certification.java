/*
 * Serializable username and password pair; RegistActivity takes it from a registration reply and
 * attaches it to the returned user before saving.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

/**
 * 登录凭证
 */
public class Certification implements Serializable {
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
