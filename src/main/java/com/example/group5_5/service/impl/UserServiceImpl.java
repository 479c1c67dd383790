/*
 * Implements UserService over one UserDaoImpl held by the instance; every method forwards its
 * arguments in order and returns the DAO's result, except getUserCount, which also catches
 * exceptions. Some calls address accounts by username and others by uid, and getUID converts the
 * first to the second.
 */
package com.example.group5_5.service.impl;

import com.example.group5_5.dao.UserDao;
import com.example.group5_5.dao.impl.UserDaoImpl;
import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFriend;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.UserService;

import java.util.List;
import java.util.Map;

public class UserServiceImpl implements UserService {

    /**
     * Created with the service instance and used by every method; no other state is kept.
     */
    private UserDao userDao = new UserDaoImpl();

    @Override
    public boolean isUserExist(String username) {
        return userDao.isUserExist(username);
    }

    @Override
    public int userRegister(UserInfo userInfo) {
        return userDao.userRegister(userInfo);
    }

    /**
     * The credentials arrive as a UserInfo and are passed whole; the int result is whatever the
     * DAO computes.
     */
    @Override
    public int checkLogin(UserInfo info) {
        return userDao.checkLogin(info);
    }

    @Override
    public int updateLastLoginTime(String username) {
        return userDao.updateLastLoginTime(username);
    }

    /**
     * A caller can only detect failure through the -1; an exception inside the DAO never reaches
     * it.
     */
    @Override
    public int getUserCount() {
        try {
            return userDao.getUserCount();
        } catch (Exception e) {
            // Catching Exception covers runtime exceptions too, so any unchecked failure in the
            // count query also yields -1.
            return -1;
        }
    }

    @Override
    public List<UserDetail> getUserDetailInfo(int uid) {
        return userDao.getUserDetailInfo(uid);
    }

    @Override
    public int addUserDetail(UserDetail userDetail) {
        return userDao.addUserDetail(userDetail);
    }

    @Override
    public int updateUserDetailInfo(UserDetail userDetail) {
        return userDao.updateUserDetailInfo(userDetail);
    }

    @Override
    public int addUserFriend(UserFriend userFriend) {
        return userDao.addUserFriend(userFriend);
    }

    @Override
    public int deleteFriend(int uid, int fid) {
        return userDao.deleteFriend(uid, fid);
    }

    @Override
    public List<UserDetail> listAllFriendDetailInfo(int uid) {
        return userDao.listAllFriendDetailInfo(uid);
    }

    @Override
    public int insertMessage(CourseDiscuss courseDiscuss) {
        return userDao.insertMessage(courseDiscuss);
    }

    @Override
    public List<CourseDiscuss> listAllMessages() {
        return userDao.listAllMessages();
    }

    /**
     * Maps a username to the uid needed by the uid-keyed calls such as getUserDetailInfo and
     * deleteFriend.
     */
    @Override
    public int getUID(String username) {
        return userDao.getUID(username);
    }

    /**
     * Password first, username second, the same order the DAO takes.
     */
    @Override
    public int updateUserPassword(String pwd, String username) {
        return userDao.updateUserPassword(pwd, username);
    }

    @Override
    public int feedbackByUser(FeedBack feedBack) {
        return userDao.feedbackByUser(feedBack);
    }

    @Override
    public List<UserInfo> vagueQueryUser(String key) {
        return userDao.vagueQueryUser(key);
    }

    @Override
    public int getGender(String username) {
        return userDao.getGender(username);
    }

    /**
     * The new head image name comes first, then the username whose record changes.
     */
    @Override
    public int updateHeadImg(String headName, String username) {
        return userDao.updateHeadImg(headName, username);
    }

    @Override
    public String getHeadImgName(String username) {
        return userDao.getHeadImgName(username);
    }

    /**
     * The map is returned as built by the DAO; this class neither copies nor filters it.
     */
    @Override
    public Map<String, String> getAllHeadImgName() {
        return userDao.getAllHeadImgName();
    }

    @Override
    public List<UserInfo> listAllUser() {
        return userDao.listAllUser();
    }

    @Override
    public List<FeedBack> listAllFeedback() {
        return userDao.listAllFeedback();
    }

    @Override
    public int deleteUser(int uid) {
        return userDao.deleteUser(uid);
    }

    /**
     * Deletes a feedback entry by its own id, not by the user's uid.
     */
    @Override
    public int deleteFeedback(int id) {
        return userDao.deleteFeedback(id);
    }
}
