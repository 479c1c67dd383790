/*
 * Holds one admin record as three nullable wrapper fields with plain getters and setters. No value
 * is checked, so any field may be null, and toString then prints the text null in its place.
 */
package com.example.group5_5.entity;

/**
 * 管理员信息实体类
 */
public class AdminInfo {
    // 管理员（即用户）ID
    private Integer adminUid;
    // 管理员类型
    private String adminType;
    // 管理员权限
    private Integer adminPower;

    public AdminInfo() {}

    /**
     * Stores the three values exactly as given, with no range or null check on the power or type.
     */
    public AdminInfo(Integer adminUid, String adminType, Integer adminPower) {
        this.adminUid = adminUid;
        this.adminType = adminType;
        this.adminPower = adminPower;
    }

    public Integer getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(Integer adminUid) {
        this.adminUid = adminUid;
    }

    public String getAdminType() {
        return adminType;
    }

    public void setAdminType(String adminType) {
        this.adminType = adminType;
    }

    public Integer getAdminPower() {
        return adminPower;
    }

    public void setAdminPower(Integer adminPower) {
        this.adminPower = adminPower;
    }

    @Override
    public String toString() {
        // Quotes adminType but not the numbers, so a null type prints as adminType='null'.
        return "AdminInfo{" +
                "adminUid=" + adminUid +
                ", adminType='" + adminType + '\'' +
                ", adminPower=" + adminPower +
                '}';
    }
}
