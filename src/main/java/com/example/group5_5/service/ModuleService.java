package com.example.group5_5.service;

import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;

import java.util.List;

/**
 * Module operations. Module and topic ids are int here.
 */
public interface ModuleService {
    int addModule(Module module);

    List<Module> queryAllModule();

    Module queryModuleById(int moduleId);

    String getModuleNameById(int id);

    int deleteModule(int id);

    /**
     * The master uid is an int here, while TopicService takes uids as String.
     */
    List<Module> queryModuleByMasterUid(int uid);

    List<Topic> queryTopicByModuleId(int mid);

    int deleteTopicByModuleMaster(int moduleId);

    int updateTopicInfoByTypeByModuleMaster(int moduleId, String type, String value);

    int updateTopTopic(int moduleId, int topicId);
}
