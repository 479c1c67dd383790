/*
 * Carries one user's detail record: a row id, the owning uid and five personal fields, with
 * getters, setters and a debug toString. The full constructor sets every field, the one without id
 * leaves id null, and the two wide ones take extra leading account values but copy only id and the
 * detail fields, leaving uid null. The class is Serializable, so its field set shapes any
 * serialized form.
 */
package com.example.group5_5.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 用户数据的实体类
 */
public class UserDetail implements Serializable {

    // 用户数据表中的ID
    private Integer id;
    // 用户ID
    private Integer uid;
    // 用户真实姓名
    private String realName;
    // 用户个人简介
    private String userBrief;
    // 用户性别
    private Integer gender;
    /** 用户住址 */
    private String homeAddress;
    /** 用户电话 */
    private String phone;

    public UserDetail() {}

    public UserDetail(Integer id, Integer uid, String realName, String userBrief, Integer gender,
                      String homeAddress, String phone) {
        // Assigns each argument to the field of the same name; id and uid are both Integer, so
        // swapped arguments still compile.
        this.id = id;
        this.uid = uid;
        this.realName = realName;
        this.userBrief = userBrief;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.phone = phone;
    }

    public UserDetail(Integer uid, String realName, String userBrief, Integer gender,
                      String homeAddress, String phone) {
        // Leaves id null while setting uid and the detail fields, the opposite coverage of the two
        // wide constructors below.
        this.uid = uid;
        this.realName = realName;
        this.userBrief = userBrief;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.phone = phone;
    }

    // 前几个参数不使用，只保存用户详情字段
    public UserDetail(Integer userId, String userName, String userPassword, Integer id, String realName,
                      String userBrief, Integer gender, String homeAddress, String phone) {
        // userId, userName and userPassword are dropped, so uid stays null; e.g. new UserDetail(7,
        // name, pw, 3, ...) yields id=3 and uid=null.
        this.id = id;
        this.realName = realName;
        this.userBrief = userBrief;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.phone = phone;
    }

    // 前几个参数不使用，只保存用户详情字段
    public UserDetail(Integer userId, String userName, String userPassword, Timestamp lastLoginTime,
                      Integer id, String realName, String userBrief, Integer gender,
                      String homeAddress, String phone) {
        // lastLoginTime is discarded along with the first three values; uid again stays null, so
        // call setUid if the owner matters.
        this.id = id;
        this.realName = realName;
        this.userBrief = userBrief;
        this.gender = gender;
        this.homeAddress = homeAddress;
        this.phone = phone;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUserBrief() {
        return userBrief;
    }

    public void setUserBrief(String userBrief) {
        this.userBrief = userBrief;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getHomeAddress() {
        return homeAddress;
    }

    public void setHomeAddress(String homeAddress) {
        this.homeAddress = homeAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        // Prints uid=null for objects built by the two wide constructors unless setUid ran; gender
        // prints as a bare number.
        return "UserDetail{" +
                "id=" + id +
                ", uid=" + uid +
                ", realName='" + realName + '\'' +
                ", userBrief='" + userBrief + '\'' +
                ", gender=" + gender +
                ", homeAddress='" + homeAddress + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
