package com.example.group5_5.dao;

import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFriend;
import com.example.group5_5.entity.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * User data access. Most write operations return 1 on success and -1 on failure. checkLogin
 * instead returns a status code from 0 to 3, and getUID and getGender return -1 when nothing is
 * found. Results are typed ints, so callers must compare against these codes rather than treat
 * them as booleans. Methods marked 管理员 are meant for administrators. getAllHeadImgName maps each
 * username to its head image file name, which TopicShowAdapter resolves to a drawable. Usernames
 * identify users in several lookups, while friends, details and deletions use numeric uids.
 */
public interface UserDao {

    /**
     * 用户注册
     * @param userInfo 用户信息
     * @return 注册成功 1  注册失败 -1
     */
    int userRegister(UserInfo userInfo);

    /**
     * 用户登录
     * @param userInfo 用户名和密码
     * @return 0=不存在 1=存在 2=账号或密码错误 3=密码错误太过频繁
     */
    int checkLogin(UserInfo userInfo);

    /**
     * 更新登录时间
     * @param username 用户名
     * @return 成功 1  失败 -1
     */
    int updateLastLoginTime(String username);

    /**
     * 获取用户列表
     * @return 用户列表
     */
    List<UserInfo> listAllUser();

    /**
     * 注销认证用户（管理员）
     * @param uid 用户的id
     * @return 成功 1  失败 -1
     */
    int deleteUser(int uid);

    /**
     * 查询用户是否存在
     * @param username 用户名
     * @return true存在，false不存在
     */
    boolean isUserExist(String username);

    /**
     * 修改密码
     * @param password 新密码
     * @param username 用户名
     * @return 成功 1  失败 -1
     */
    int updateUserPassword(String password, String username);

    /**
     * 获取用户id
     * @param username 用户名
     * @return 存在即返回id，不存在返回-1
     */
    int getUID(String username);

    /**
     * 模糊查询用户
     * @param key 模糊查询关键字
     * @return 用户列表
     */
    List<UserInfo> vagueQueryUser(String key);

    /**
     * 获取用户性别
     * @param username 用户名
     * @return 性别(1男0女)，查不到返回-1
     */
    int getGender(String username);

    /**
     * 给用户反馈
     * @param feedBack 反馈信息
     * @return 成功1 失败-1
     */
    int feedbackByUser(FeedBack feedBack);

    /**
     * 查询反馈信息（管理员）
     * @return 反馈列表
     */
    List<FeedBack> listAllFeedback();

    /**
     * 删除反馈（管理员）
     * @param id 反馈id
     * @return 成功1 失败-1
     */
    int deleteFeedback(int id);

    /**
     * 插入留言板信息
     * @param courseDiscuss 留言信息
     * @return 成功1， 失败-1
     */
    int insertMessage(CourseDiscuss courseDiscuss);

    /**
     * 获取留言列表
     * @return 留言列表
     */
    List<CourseDiscuss> listAllMessages();

    /**
     * 用户详细信息注册
     * @param userDetail 用户详细信息
     * @return 成功1，失败-1
     */
    int addUserDetail(UserDetail userDetail);

    /**
     * 用户更新详细信息
     * @param userDetail 用户详细信息
     * @return 成功1，失败-1
     */
    int updateUserDetailInfo(UserDetail userDetail);

    /**
     * 获取用户详细信息
     * @param friendUid 第三方用户id
     * @return 用户详细信息列表
     */
    List<UserDetail> getUserDetailInfo(int friendUid);

    /**
     * 添加好友
     * @param friends 好友信息
     * @return 成功1，失败-1
     */
    int addUserFriend(UserFriend friends);

    /**
     * 删除好友
     * @param uid       用户
     * @param friendUid 好友
     * @return 成功1，失败-1
     */
    int deleteFriend(int uid, int friendUid);

    /**
     * 获取用户个数
     * @return 用户个数
     */
    int getUserCount();

    /**
     * 用户上传了非默认头像照片
     * @param headImgName 头像文件名
     * @param username 用户名
     */
    int updateHeadImg(String headImgName, String username);

    /**
     * 根据用户名获取用户头像名称
     * @param username 用户名
     * @return 头像文件名
     */
    String getHeadImgName(String username);

    /**
     * 获取所有用户头像名称
     * @return 用户名和头像文件名称的map
     */
    Map<String,String> getAllHeadImgName();

    /**
     * 根据用户id获取用户所有好友信息
     * @param uid 第三方用户id
     * @return 好友详细信息列表
     */
    List<UserDetail> listAllFriendDetailInfo(int uid);
}
