/*
 * Holds an account: id, username, password and last login time. The two-argument constructor
 * leaves id and lastLoginTime null. With no setters, those fields get values only by direct field
 * writes such as MyJDBCUtil.query's reflection.
 */
package com.example.group5_5.entity;

import java.sql.Timestamp;

/**
 * 用户账号信息实体类
 */
public class UserInfo {
    // 用户ID
    private Integer id;
    // 用户名
    private String username;
    // 密码
    private String password;
    // 最后登录时间
    private Timestamp lastLoginTime;

    public UserInfo() {}

    public UserInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Timestamp getLastLoginTime() {
        return lastLoginTime;
    }
}
