/*
 * Holds one topic posted in a module. moduleId links it to a module row, likeNum keeps the
 * dash-joined liker ids that MyStringSplitUtil counts and toggles, and publisher stores a username
 * rather than an id. It implements Serializable, so a topic can travel as an Intent extra, as
 * AppLauncher does for a "topic:ID" extra.
 */
package com.example.group5_5.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 话题（帖子）实体类
 */
public class Topic implements Serializable {
    // 话题ID
    private Integer id;
    // 所属模块ID
    private Integer moduleId;
    // 标题
    private String title;
    // 内容
    private String content;
    // 点赞用户ID的组合字符串（用“-”连接，“0”表示无人点赞）
    private String likeNum;
    // 发布者用户名
    private String publisher;
    // 发布时间
    private Timestamp createdTime;

    /**
     * MyJDBCUtil.query builds rows through this constructor. id has no setter and is filled by
     * that reflective field write.
     */
    public Topic() {}

    public Integer getId() {
        return id;
    }

    public Integer getModuleId() {
        return moduleId;
    }

    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }
}
