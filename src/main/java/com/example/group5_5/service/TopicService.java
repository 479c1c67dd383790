/*
 * Declares topic operations: listing all, by module, by user or by keyword, posting, fetching one
 * by id, deleting, liking with a string of user ids, and favouriting per username.
 */
package com.example.group5_5.service;

import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserFavorite;

import java.util.List;

/**
 * Topic operations.
 */
public interface TopicService {
    /*列出所有主题*/
    List<Topic> listAllTopics();

    /*根据模块编号查询所有主题*/
    List<Topic> queryTopicByModuleId(int moduleId);

    /*发帖*/
    int insertTopic(Topic topic);

    /*根据主题编号查询主题信息*/
    Topic getTopicInfoById(int id);

    /*点赞或取消*/
    int likeTopic(String uids, int topicId);

    /*查询用户发布的帖子*/
    List<Topic> listTopicByUser(String username);

    /*删除帖子*/
    int deleteTopic(int id);

    /*模糊查询帖子*/
    List<Topic> vagueQueryTopic(String keywords);

    /*查询点赞过的人*/
    String queryLikedUid(int topicId);

    /**
     * favoriteTopic stores a UserFavorite; isFavorite and getFavoriteTopics read it back by
     * username.
     */
    int favoriteTopic(UserFavorite userFavorite);

    boolean isFavorite(int topicId, String username);

    List<Topic> getFavoriteTopics(String username);
}
