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

/**
 * Pass-through to UserDaoImpl. Every method except getUserCount forwards its arguments and returns
 * the DAO result as is, letting any exception reach the caller.
 */
public class UserServiceImpl implements UserService {

    private UserDao userDao = new UserDaoImpl();

    @Override
    public boolean isUserExist(String username) {
        return userDao.isUserExist(username);
    }

    @Override
    public int userRegister(UserInfo userInfo) {
        return userDao.userRegister(userInfo);
    }

    @Override
    public int checkLogin(UserInfo info) {
        return userDao.checkLogin(info);
    }

    @Override
    public int updateLastLoginTime(String uid) {
        return userDao.updateLastLoginTime(uid);
    }

    @Override
    public int getUserCount() {
        // Only this method catches exceptions. Any exception from the DAO becomes -1, so -1 means
        // the count failed, not that there are no users.
        try {
            return userDao.getUserCount();
        } catch (Exception e) {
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

    @Override
    public int getUID(String username) {
        return userDao.getUID(username);
    }

    /**
     * The uid is a String here, while deleteUser takes an int.
     */
    @Override
    public int updateUserPassword(String uid, String pwd) {
        return userDao.updateUserPassword(uid, pwd);
    }

    @Override
    public int feedbackByUser(FeedBack feedBack) {
        return userDao.feedbackByUser(feedBack);
    }

    @Override
    public List<UserInfo> vagueQueryUser(String uid) {
        return userDao.vagueQueryUser(uid);
    }

    @Override
    public int getGender(String uid) {
        return userDao.getGender(uid);
    }

    @Override
    public int updateHeadImg(String uid, String headName) {
        return userDao.updateHeadImg(uid, headName);
    }

    @Override
    public String getHeadImgName(String uid) {
        return userDao.getHeadImgName(uid);
    }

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

    /**
     * The parameter is named id but is the interface's uid, forwarded unchanged.
     */
    @Override
    public int deleteUser(int id) {
        return userDao.deleteUser(id);
    }

    @Override
    public int deleteFeedback(int id) {
        return userDao.deleteFeedback(id);
    }
}
