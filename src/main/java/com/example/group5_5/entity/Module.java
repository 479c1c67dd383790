/*
 * Holds one module row as seven nullable fields with getters, setters and a debug toString. Of the
 * two constructors, the full one sets id and the shorter one leaves it null until setId is called.
 * No field is validated, so the follower string, state and top topic reference are kept exactly as
 * passed.
 */
package com.example.group5_5.entity;

/**
 * 模块信息实体类
 */
public class Module {
    // 模块ID
    private Integer id;
    // 模块创建者ID
    private Integer masterUid;
    // 模块名称
    private String moduleName;
    // 模块简介
    private String moduleBrief;
    // 模块置顶主题帖子ID
    private Integer topTopicId;
    // 模块关注者ID的组合字符串
    private String fansIdStr;
    // 模块状态
    private String moduleState;

    public Module() {}

    public Module(Integer id, Integer masterUid, String moduleName, String moduleBrief, Integer topTopicId,
                  String fansIdStr, String moduleState) {
        // Arguments map one to one onto fields in declaration order; masterUid and topTopicId are
        // both Integer, so swapping them still compiles and goes unnoticed.
        this.id = id;
        this.masterUid = masterUid;
        this.moduleName = moduleName;
        this.moduleBrief = moduleBrief;
        this.topTopicId = topTopicId;
        this.fansIdStr = fansIdStr;
        this.moduleState = moduleState;
    }

    public Module(Integer masterUid, String moduleName, String moduleBrief, Integer topTopicId,
                  String fansIdStr, String moduleState) {
        // Matches the full constructor minus id, which keeps its null default; use setId
        // afterwards if an ID is needed.
        this.masterUid = masterUid;
        this.moduleName = moduleName;
        this.moduleBrief = moduleBrief;
        this.topTopicId = topTopicId;
        this.fansIdStr = fansIdStr;
        this.moduleState = moduleState;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMasterUid() {
        return masterUid;
    }

    public void setMasterUid(Integer masterUid) {
        this.masterUid = masterUid;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleBrief() {
        return moduleBrief;
    }

    public void setModuleBrief(String moduleBrief) {
        this.moduleBrief = moduleBrief;
    }

    public Integer getTopTopicId() {
        return topTopicId;
    }

    public void setTopTopicId(Integer topTopicId) {
        this.topTopicId = topTopicId;
    }

    public String getFansIdStr() {
        return fansIdStr;
    }

    public void setFansIdStr(String fansIdStr) {
        // Stores the follower ID string as given; nothing here parses or checks its format, so
        // splitting it into IDs is left to callers.
        this.fansIdStr = fansIdStr;
    }

    public String getModuleState() {
        return moduleState;
    }

    public void setModuleState(String moduleState) {
        this.moduleState = moduleState;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, e.g. a module with id 3 and a
        // null state prints id=3 and moduleState='null'.
        return "Module{" +
                "id=" + id +
                ", masterUid=" + masterUid +
                ", moduleName='" + moduleName + '\'' +
                ", moduleBrief='" + moduleBrief + '\'' +
                ", topTopicId=" + topTopicId +
                ", fansIdStr='" + fansIdStr + '\'' +
                ", moduleState='" + moduleState + '\'' +
                '}';
    }
}
