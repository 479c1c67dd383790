/*
 * Holds an immutable pair of user ids fixed in the constructor. Having no no-argument constructor,
 * it cannot be built by MyJDBCUtil.query.
 */
package com.example.group5_5.entity;

/**
 * 用户好友实体类
 */
public class UserFriend {
    // 用户ID
    private Integer uid;
    // 好友的用户ID
    private Integer friendUid;

    public UserFriend(Integer uid, Integer friendUid) {
        this.uid = uid;
        this.friendUid = friendUid;
    }

    public Integer getUid() {
        return uid;
    }

    public Integer getFriendUid() {
        return friendUid;
    }
}
