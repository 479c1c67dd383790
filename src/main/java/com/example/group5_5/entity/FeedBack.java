/*
 * Holds one feedback entry: its text, the contact detail the sender left, and the time. The admin
 * feedback screen shows the text and the contact detail together in each row. contact_way and
 * created_time map onto contactWay and createdTime, and id can be read but not set.
 */
package com.example.group5_5.entity;

import java.sql.Timestamp;

/**
 * 用户反馈实体类
 */
public class FeedBack {
    // 反馈ID
    private Integer id;
    // 反馈内容
    private String content;
    // 联系方式
    private String contactWay;
    // 反馈时间
    private Timestamp createdTime;

    public FeedBack() {}

    public Integer getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContactWay() {
        return contactWay;
    }

    public void setContactWay(String contactWay) {
        this.contactWay = contactWay;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }
}
