package com.example.group5_5.dao;

import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserFavorite;

import java.util.List;

/**
 * 主题接口
 */
public interface TopicDao {

    /**
     * 获取所有话题
     * @return 话题列表
     */
    List<Topic> listAllTopics();

    /**
     * 查询话题信息
     * @param topicId  话题id
     * @return 话题实例
     */
    Topic getTopicInfoById(int topicId);

    /**
     * 获取用户收藏的话题信息
     * @param username  用户名
     * @return 话题列表
     */
    List<Topic> getFavoriteTopics(String username);

    /**
     * 获取用户发布的话题信息
     * @param username  用户名
     * @return 话题列表
     */
    List<Topic> listTopicByUser(String username);

    /**
     * 点赞/取消点赞话题
     * @param uids    点赞用户的id串
     * @param topicId 点赞话题的id
     * @return 点赞话题后的点赞数量
     */
    int likeTopic(String uids, int topicId);

    /**
     * 插入主题
     * @param topic  主题实例
     * @return 成功1，失败-1
     */
    int insertTopic(Topic topic);

    /**
     * 删除主题
     * @param id 主题id
     */
    int deleteTopic(int id);

    /**
     * 收藏主题
     * @param userFavorite 收藏信息
     * @return 1收藏-1取消收藏
     */
    int favoriteTopic(UserFavorite userFavorite);

    /**
     * 判断话题是否被用户收藏
     * @param topicId 话题id
     * @param username 用户名
     * @return true/false
     */
    boolean isFavorite(int topicId, String username);

    /**
     * 查询已点赞用户的id列表
     * @param topicId 主题id
     * @return 已点赞用户的id列表
     */
    String queryLikedUid(int topicId);

    /**
     * 模糊查询主题
     * @param key 模糊查询信息（如主题标题的一部分等）
     * @return 主题列表
     */
    List<Topic> vagueQueryTopic(String key);

    /**
     * 根据moduleId获取模块内主题列表
     * @param moduleId 模块id
     * @return 主题列表
     */
    List<Topic> queryTopicByModuleId(int moduleId);

}
