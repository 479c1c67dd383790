/*
 * Records that a user saved a topic, pairing the topic id with the saver's username rather than a
 * user id.
 */
package com.example.group5_5.entity;

/**
 * 用户收藏实体类
 */
public class UserFavorite {
    // 收藏的话题ID
    private Integer targetId;
    // 收藏者用户名
    private String applyUser;

    public UserFavorite() {}

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }
}
