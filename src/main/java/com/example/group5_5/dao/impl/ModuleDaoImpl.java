/*
 * Manages forum modules and the topics inside them for a module master. It adds, reads and deletes
 * module rows and also edits topic rows directly. Every method issues one SQL statement through
 * MyJDBCUtil. Two of the reads catch exceptions, print them and return null instead of throwing.
 * updateTopicInfoByTypeByModuleMaster builds the column name into the SQL text, so it checks that
 * name first.
 */
package com.example.group5_5.dao.impl;

import com.example.group5_5.dao.ModuleDao;
import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.utils.MyJDBCUtil;

import java.util.List;

public class ModuleDaoImpl implements ModuleDao {

    @Override
    public int addModule(Module module) {

        String strSql="insert into module(master_uid,module_name,module_brief,top_topic_id,fans_id_str,module_state) values(?,?,?,?,?,?)";
        int res= MyJDBCUtil.execute(strSql,new Object[]{module.getMasterUid(),module.getModuleName(),
                module.getModuleBrief(),module.getTopTopicId(),module.getFansIdStr(),module.getModuleState()});

        return res;
    }

    @Override
    public List<Module> queryAllModule() {

        String strSql = "select * from module";

        // A null parameter array is passed because the statement has no placeholders.
        List<Module> list = MyJDBCUtil.query(strSql, null, Module.class);

        return list;
    }

    @Override
    public Module queryModuleById(int id) {

        String strSql = "select * from module where id=?";

        List<Module> list = null;

        // When no module has the id, list.get(0) throws on the empty list. That exception, or a
        // query failure, is caught and turned into a null return, so callers must check for null.
        try {
            list = MyJDBCUtil.query(strSql, new Object[]{id}, Module.class);
            return list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getModuleNameById(int id) {

        String strSql = "select module_name from module where id=?";
        // Returns only the name column, which avoids mapping a whole Module when just the name is
        // needed.
        String res = MyJDBCUtil.getSingleString(strSql, new Object[]{id});

        return res;
    }

    @Override
    public int deleteModule(int id) {

        String strSql = "delete from module where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{id});

        return res;
    }

    @Override
    public List<Module> queryModuleByMasterUid(int masterUid) {

        String strSql = "select * from module where master_uid=?";

        List<Module> list = MyJDBCUtil.query(strSql, new Object[]{masterUid}, Module.class);

        return list;
    }

    @Override
    public List<Topic> queryTopicByModuleId(int moduleId) {

        // Unlike the TopicDaoImpl query of the same name, this one has no ORDER BY, and it returns
        // null when the query throws.
        String strSql = "select * from topic where module_id=?";

        List<Topic> list = null;

        try {
            list = MyJDBCUtil.query(strSql, new Object[]{moduleId}, Topic.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    @Override
    public int deleteTopicByModuleMaster(int topicId) {

        String strSql = "delete from topic where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{topicId});

        return res;
    }

    @Override
    public int updateTopicInfoByTypeByModuleMaster(int topicId, String type, String classParams) {

        // type is concatenated into the SQL as a column name, so it must be a single identifier.
        // For example, "title" passes, while "title=1,content" fails the pattern and returns 0
        // without touching the database.
        if (type == null || !type.matches("[A-Za-z_][A-Za-z0-9_]*"))
            return 0;

        String strSql = "update topic set " + type + "=? where id=?";
        // The new value is bound as a string parameter whatever the column is, and topicId selects
        // the row.
        int res = MyJDBCUtil.execute(strSql, new Object[]{classParams, topicId});

        return res;
    }

    @Override
    public int updateTopTopic(int topicId, int moduleId) {

        // Stores which topic is pinned for the module. The topic id is bound first and the module
        // id second, matching the order of the placeholders.
        String strSql="update module set top_topic_id=? where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{topicId, moduleId});

        return res;
    }
}
