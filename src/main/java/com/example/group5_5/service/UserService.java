package com.example.group5_5.service;

import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFriend;
import com.example.group5_5.entity.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * User operations. Failure is signalled only through the returned value, except getUserCount, whose
 * implementation returns -1 on any exception.
 */
public interface UserService {
    /*判断用户是否存在*/
    boolean isUserExist(String username);

    /*用户注册*/
    int userRegister(UserInfo userInfo);

    /*用户登录*/
    int checkLogin(UserInfo userInfo);

    /*更新最后一次登录的时间*/
    int updateLastLoginTime(String username);

    /*获取用户总数*/
    int getUserCount();

    /*根据uid获取用户详细信息*/
    List<UserDetail> getUserDetailInfo(int uid);

    /*添加用户详细信息*/
    int addUserDetail(UserDetail userDetail);

    /*修改用户详细信息*/
    int updateUserDetailInfo(UserDetail userDetail);

    /*添加用户的朋友信息*/
    int addUserFriend(UserFriend userFriend);

    /*删除朋友信息*/
    int deleteFriend(int uid, int fid);

    /*根据用户id查询所有朋友和其信息*/
    List<UserDetail> listAllFriendDetailInfo(int uid);

    /*插入一条消息*/
    int insertMessage(CourseDiscuss courseDiscuss);

    /*列出所有消息*/
    List<CourseDiscuss> listAllMessages();

    /*通过用户名查询id*/
    int getUID(String username);

    /*修改密码*/
    int updateUserPassword(String pwd, String username);

    /*用户反馈*/
    int feedbackByUser(FeedBack feedBack);

    /*通过id模糊查询用户*/
    List<UserInfo> vagueQueryUser(String key);

    /*获取性别*/
    int getGender(String username);

    /*更新头像*/
    int updateHeadImg(String headName, String username);

    /*获取头像名字*/
    String getHeadImgName(String username);

    /*获取所有用户的头像名字*/
    Map<String, String> getAllHeadImgName();

    /*获取所有用户信息*/
    List<UserInfo> listAllUser();

    /*获取所有用户反馈信息*/
    List<FeedBack> listAllFeedback();

    /*删除用户*/
    int deleteUser(int uid);

    /*删除反馈*/
    int deleteFeedback(int id);
}
