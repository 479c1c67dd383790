/*
 * Holds one notice with its text, time, recipient user id and the sending admin's name. Columns
 * such as accept_uid and admin_name map onto these fields in camel case. id is declared without
 * any accessor, so code outside the class can reach it only by reflection, as MyJDBCUtil.query
 * does.
 */
package com.example.group5_5.entity;

import java.sql.Timestamp;

/**
 * 通知信息实体类
 */
public class MessageInfo {
    // 通知ID
    private Integer id;
    // 通知内容
    private String content;
    // 发布时间
    private Timestamp createdTime;
    // 接收者ID（0表示所有人）
    private Integer acceptUid;
    // 发布者（管理员）用户名
    private String adminName;

    public MessageInfo() {}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }

    public Integer getAcceptUid() {
        return acceptUid;
    }

    public void setAcceptUid(Integer acceptUid) {
        this.acceptUid = acceptUid;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }
}
