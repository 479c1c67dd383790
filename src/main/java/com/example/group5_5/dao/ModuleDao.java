package com.example.group5_5.dao;

import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;

import java.util.List;

/**
 * 模块接口
 */
public interface ModuleDao {

    /**
     * 获取所有模块信息
     * @return 模块列表
     */
    List<Module> queryAllModule();

    /**
     * 添加模块
     * @return modelId
     */
    int addModule(Module module);

    /**
     * 删除模块
     * @param id 模块id
     * @return 成功1，失败-1
     */
    int deleteModule(int id);

    /**
     * 根据模块ID查询模块信息
     * @param moduleId 模块id
     * @return 模块实例，存在返回模块实例，不存在返回null
     */
    Module queryModuleById(int moduleId);

    /**
     * 根据master_uid获取模块id模块管理员
     * @param uid 模块管理uid
     * @return 模块列表
     */
    List<Module> queryModuleByMasterUid(int uid);

    /**
     * 根据moduleId获取模块名称
     * @param moduleId 模块id
     * @return 模块名称
     */
    String getModuleNameById(int moduleId);

    /**
     * 根据moduleId获取主题列表
     * @param moduleId 模块id
     * @return 主题列表
     */
    List<Topic> queryTopicByModuleId(int moduleId);

    /**
     * 模块管理更改模块信息
     * @param topicId 想要更改的主题id
     * @param type 数据库中的类型（如module_brief等）
     * @param info 想要更改成的信息（如：更改后的简介）
     * @return 成功1失败-1
     */
    int updateTopicInfoByTypeByModuleMaster(int topicId, String type, String info);

    /**
     * 删除模块下的所有主题
     * @param topicId 主题id
     * @return 成功1失败-1
     */
    int deleteTopicByModuleMaster(int topicId);

    /**
     * 将主题在模块内置顶
     * @param topicId 主题id
     * @param moduleId 模块id
     * @return 成功1失败-1
     */
    int updateTopTopic(int topicId, int moduleId);

}
