/*
 * Holds one message with its author's user id, text and time; field names match columns like
 * created_time in camel case. id has neither getter nor setter, so code outside the class can
 * reach it only by reflection, as MyJDBCUtil.query does.
 */
package com.example.group5_5.entity;

import java.sql.Timestamp;

/**
 * 留言实体类
 */
public class CourseDiscuss {
    // 留言ID
    private Integer id;
    // 留言人ID
    private Integer uid;
    // 留言内容
    private String content;
    // 留言时间
    private Timestamp createdTime;

    public CourseDiscuss() {}

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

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
}
