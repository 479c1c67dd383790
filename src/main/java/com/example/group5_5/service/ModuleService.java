/*
 * Declares module operations: creating, listing, looking up and deleting modules, and the
 * per-module topic actions (delete, field update, setting the top topic) for a module's master.
 */
package com.example.group5_5.service;

import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;

import java.util.List;

public interface ModuleService {
    int addModule(Module module);

    List<Module> queryAllModule();

    Module queryModuleById(int moduleId);

    String getModuleNameById(int id);

    int deleteModule(int id);

    List<Module> queryModuleByMasterUid(int uid);

    List<Topic> queryTopicByModuleId(int moduleId);

    int deleteTopicByModuleMaster(int topicId);

    int updateTopicInfoByTypeByModuleMaster(int topicId, String type, String value);

    /**
     * Takes the module id first, unlike the DAO call the implementation forwards to.
     */
    int updateTopTopic(int moduleId, int topicId);
}
