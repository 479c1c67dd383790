/*
 * Holds one reply. It points to both its topic and its parent comment by id, so every reply can be
 * looked up under a parent comment within a topic. likeNum uses the same dash-joined format that
 * MyStringSplitUtil reads. Field names line up with columns such as comment_parent_id after
 * MyJDBCUtil's underscore-to-camel-case conversion. Unlike Comment, it does not implement
 * Serializable.
 */
package com.example.group5_5.entity;

import java.sql.Timestamp;

/**
 * 子评论（回复）实体类
 */
public class CommentChild {
    // 回复ID
    private Integer id;
    // 所属话题ID
    private Integer topicId;
    // 父评论ID
    private Integer commentParentId;
    // 点赞用户ID的组合字符串（用“-”连接，“0”表示无人点赞）
    private String likeNum;
    // 回复内容
    private String content;
    // 回复者用户名
    private String commentUser;
    // 回复时间
    private Timestamp createdTime;

    /**
     * MyJDBCUtil.query needs this no-argument constructor to build rows. Without it, query would
     * return an empty list. id has no setter and gets its value only through that kind of direct
     * field write.
     */
    public CommentChild() {}

    public Integer getId() {
        return id;
    }

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
    }

    public Integer getCommentParentId() {
        return commentParentId;
    }

    public void setCommentParentId(Integer commentParentId) {
        this.commentParentId = commentParentId;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public Timestamp getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Timestamp createdTime) {
        this.createdTime = createdTime;
    }
}
