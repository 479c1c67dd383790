/*
 * Holds one comment on a topic. Its field names are the camel-case form that MyJDBCUtil.query
 * derives from column names such as topic_id and like_num. It implements Serializable, so it can
 * be put into an Intent as an extra; the replies screen is opened with one under the key
 * "comment".
 */
package com.example.group5_5.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 评论实体类
 */
public class Comment implements Serializable {
    // 评论ID
    private Integer id;
    // 所属话题ID
    private Integer topicId;
    // 点赞用户ID的组合字符串（用“-”连接，“0”表示无人点赞）
    private String likeNum;
    // 评论内容
    private String content;
    // 评论者用户名
    private String commentUser;
    // 评论时间
    private Timestamp createdTime;

    /**
     * MyJDBCUtil.query creates rows through this no-argument constructor. id has no setter, but
     * query can still fill it because it writes the private field directly by reflection.
     */
    public Comment() {}

    public Integer getId() {
        return id;
    }

    public Integer getTopicId() {
        return topicId;
    }

    public void setTopicId(Integer topicId) {
        this.topicId = topicId;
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
