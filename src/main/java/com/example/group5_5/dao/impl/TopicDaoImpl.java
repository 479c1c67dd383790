/*
 * Handles topics and user favorites. It lists, searches, inserts, updates and deletes topic rows
 * and records favorites in user_favorite. Likes are kept as a string in like_num: queryLikedUid
 * reads the current value, and likeTopic overwrites it with a new string built by the caller.
 * favoriteTopic calls isFavorite first to decide whether to insert or delete, so one call toggles
 * the favorite.
 */
package com.example.group5_5.dao.impl;

import com.example.group5_5.dao.TopicDao;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserFavorite;
import com.example.group5_5.utils.MyJDBCUtil;

import java.util.List;

public class TopicDaoImpl implements TopicDao {

    @Override
    public List<Topic> listAllTopics(){

        String strSql = "select * from topic order by id DESC";

        List<Topic> list = MyJDBCUtil.query(strSql, null, Topic.class);

        return list;
    }

    @Override
    public List<Topic> queryTopicByModuleId(int moduleId){

        String strSql = "select * from topic where module_id=? order by id DESC";

        List<Topic> list = MyJDBCUtil.query(strSql, new Object[]{moduleId}, Topic.class);

        return list;
    }

    @Override
    public int insertTopic(Topic topic){

        String strSql = "insert into topic(module_id,title,content,like_num,publisher,created_time) value(?,?,?,?,?,?)";

        // like_num is always inserted as "0", whatever the Topic object holds, so new topics start
        // with that like value.
        int res = MyJDBCUtil.execute(strSql, new Object[]{topic.getModuleId(), topic.getTitle(),
                topic.getContent(),"0", topic.getPublisher(),topic.getCreatedTime()});

        return res;
    }

    /**
     * 查询话题信息
     *
     * @param id
     * @return
     */
    @Override
    public Topic getTopicInfoById(int id) {

        String strSql = "select * from topic where id=?";
        List<Topic> list = MyJDBCUtil.query(strSql, new Object[]{id}, Topic.class);

        // Guards against both a null and an empty result, so a missing id returns null rather than
        // throwing.
        if (list!=null && list.size()>0)
            return list.get(0);

        return null;
    }

    /**
     * 点赞话题
     *
     * @param uids
     * @param id
     * @return
     */
    @Override
    public int likeTopic(String uids, int id) {

        String strSql="update topic set like_num=? where id=?";
        // Overwrites like_num with the whole string passed in. A caller that adds a like must
        // first read the old value through queryLikedUid and then write back the combined string.
        int res = MyJDBCUtil.execute(strSql, new Object[]{uids, id});

        return res;
    }

    /**
     * 查询用户发布过的话题
     *
     * @param username
     * @return
     */
    @Override
    public List<Topic> listTopicByUser(String username) {

        String strSql = "select * from topic where publisher=?";
        List<Topic> list = MyJDBCUtil.query(strSql, new Object[]{username}, Topic.class);

        return list;
    }

    /**
     * 删除指定话题
     *
     * @param id
     * @return
     */
    @Override
    public int deleteTopic(int id) {

        String strSql = "delete from topic where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{id});

        return res;
    }

    @Override
    public List<Topic> vagueQueryTopic(String keyWords) {

        String strSql="select * from topic where content like ? " +
                "or title like ?";

        // The keyword is wrapped in % on both sides and bound to both placeholders. With "java",
        // titles or contents containing "java" anywhere match. Any % or _ inside keyWords also
        // acts as a wildcard.
        String pattern = "%" + keyWords + "%";
        List<Topic> list = MyJDBCUtil.query(strSql, new Object[]{pattern, pattern}, Topic.class);

        return list;
    }

    /**
     * 查询话题点赞用户
     *
     * @param topicId
     * @return
     */
    @Override
    public String queryLikedUid(int topicId) {

        String strSql="select like_num from topic where id=?";
        String uids = MyJDBCUtil.getSingleString(strSql, new Object[]{topicId});

        return uids;
    }

    /**
     * 收藏方法
     * @param userFavorite
     * @return
     */
    @Override
    public int favoriteTopic(UserFavorite userFavorite) {

        /*
        !!!注意!!!
            当前逻辑如果用户已收藏，那么再次执行该方法视为取消收藏，如果用户未收藏，
            则视为收藏。
         */
        String strSql="";


        // Existence check and write are two separate statements. If a favorite exists it is
        // deleted, otherwise one is inserted, so calling twice restores the starting state.
        if (isFavorite(userFavorite.getTargetId(),userFavorite.getApplyUser()))
            strSql="delete from user_favorite where target_id=? and apply_user=?";
        else
            strSql = "insert into user_favorite(target_id,apply_user) value(?,?)";


        int res = MyJDBCUtil.execute(strSql, new Object[]{userFavorite.getTargetId(),
                userFavorite.getApplyUser()});

        return res;
    }

    /**
     * 判断话题是否被收藏了
     *
     * @param targetId
     * @param applyUser
     * @return true表示已收藏，false表示未收藏
     */
    @Override
    public boolean isFavorite(int targetId, String applyUser) {

        String strSql="select id from user_favorite where target_id=? and apply_user=?";

        int res = MyJDBCUtil.getSingleNum(strSql, new Object[]{targetId, applyUser});

        // A positive id from the lookup means a matching favorite row was found.
        if (res>0) return true;
        else return false;
    }

    /**
     * 根据当前用户获取收藏话题
     * @param username
     * @return
     */
    @Override
    public List<Topic> getFavoriteTopics(String username){

        // The subquery collects every topic id the user has favorited, so the result holds full
        // Topic rows with no ORDER BY.
        String strSql="select * from topic where id in(select target_id from user_favorite where apply_user=?)";

        List<Topic> list = MyJDBCUtil.query(strSql, new Object[]{username}, Topic.class);

        return list;
    }
}
