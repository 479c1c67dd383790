/*
 * Implements TopicService by delegating each call, arguments untouched, to one TopicDaoImpl held
 * by the instance, and returning what the DAO returns.
 */
package com.example.group5_5.service.impl;

import com.example.group5_5.dao.TopicDao;
import com.example.group5_5.dao.impl.TopicDaoImpl;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserFavorite;
import com.example.group5_5.service.TopicService;

import java.util.List;

public class TopicServiceImpl implements TopicService {
    /**
     * One DAO per service instance, shared by every method below.
     */
    private TopicDao topicDao = new TopicDaoImpl();

    @Override
    public List<Topic> listAllTopics() {
        return topicDao.listAllTopics();
    }

    @Override
    public List<Topic> queryTopicByModuleId(int moduleId) {
        return topicDao.queryTopicByModuleId(moduleId);
    }

    @Override
    public int insertTopic(Topic topic) {
        return topicDao.insertTopic(topic);
    }

    @Override
    public Topic getTopicInfoById(int id) {
        return topicDao.getTopicInfoById(id);
    }

    /**
     * The uids string is handed over as given; any parsing or merging of user ids happens in the
     * DAO or the caller.
     */
    @Override
    public int likeTopic(String uids, int topicId) {
        return topicDao.likeTopic(uids, topicId);
    }

    @Override
    public List<Topic> listTopicByUser(String username) {
        return topicDao.listTopicByUser(username);
    }

    @Override
    public int deleteTopic(int id) {
        return topicDao.deleteTopic(id);
    }

    @Override
    public List<Topic> vagueQueryTopic(String keywords) {
        return topicDao.vagueQueryTopic(keywords);
    }

    /**
     * Returns the DAO's string of liking user ids unchanged.
     */
    @Override
    public String queryLikedUid(int topicId) {
        return topicDao.queryLikedUid(topicId);
    }

    @Override
    public int favoriteTopic(UserFavorite userFavorite) {
        return topicDao.favoriteTopic(userFavorite);
    }

    /**
     * The favourite check is keyed by topic id plus username, not by uid.
     */
    @Override
    public boolean isFavorite(int topicId, String username) {
        return topicDao.isFavorite(topicId, username);
    }

    /**
     * Lists favourites by username, matching the key isFavorite uses.
     */
    @Override
    public List<Topic> getFavoriteTopics(String username) {
        return topicDao.getFavoriteTopics(username);
    }

}
