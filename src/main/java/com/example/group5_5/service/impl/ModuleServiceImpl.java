/*
 * Implements ModuleService by passing each call to one ModuleDaoImpl owned by the instance and
 * returning its result unchanged; the only change to arguments is the swapped order in
 * updateTopTopic.
 */
package com.example.group5_5.service.impl;

import com.example.group5_5.dao.ModuleDao;
import com.example.group5_5.dao.impl.ModuleDaoImpl;
import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.ModuleService;

import java.util.List;

public class ModuleServiceImpl implements ModuleService {
    /**
     * Created once per service instance; all methods here use it.
     */
    private ModuleDao moduleDao = new ModuleDaoImpl();

    @Override
    public int addModule(Module module) {
        return moduleDao.addModule(module);
    }

    @Override
    public List<Module> queryAllModule() {
        return moduleDao.queryAllModule();
    }

    @Override
    public Module queryModuleById(int moduleId) {
        return moduleDao.queryModuleById(moduleId);
    }

    @Override
    public String getModuleNameById(int id) {
        return moduleDao.getModuleNameById(id);
    }

    @Override
    public int deleteModule(int id) {
        return moduleDao.deleteModule(id);
    }

    @Override
    public List<Module> queryModuleByMasterUid(int uid) {
        return moduleDao.queryModuleByMasterUid(uid);
    }

    @Override
    public List<Topic> queryTopicByModuleId(int moduleId) {
        return moduleDao.queryTopicByModuleId(moduleId);
    }

    @Override
    public int deleteTopicByModuleMaster(int topicId) {
        // Forwards the topic id alone; no check that the caller masters the module is made here.
        return moduleDao.deleteTopicByModuleMaster(topicId);
    }

    /**
     * The third argument is called value in the interface and info here; both strings pass to the
     * DAO in the same order.
     */
    @Override
    public int updateTopicInfoByTypeByModuleMaster(int topicId, String type, String info) {
        return moduleDao.updateTopicInfoByTypeByModuleMaster(topicId, type, info);
    }

    @Override
    public int updateTopTopic(int moduleId, int topicId) {
        // The DAO takes the topic id first, then the module id.
        return moduleDao.updateTopTopic(topicId, moduleId);
    }
}
