/*
 * Accesses user data across several tables: user_info for accounts and login, user_detail for
 * profiles, user_friend for friendships, course_discuss, feedback, and file_info for avatar file
 * names. Every method runs parameterized SQL through MyJDBCUtil. A few methods chain calls:
 * getGender resolves the id with getUID before reading user_detail, and updateHeadImg calls
 * getHeadImgName to choose between update and insert. The class keeps no state of its own.
 */
package com.example.group5_5.dao.impl;

import com.example.group5_5.dao.UserDao;
import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFriend;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyJDBCUtil;

import java.util.List;
import java.util.Map;

public class UserDaoImpl implements UserDao {

    @Override
    public boolean isUserExist(String username) {

        Boolean res=false;

        try {

            String strSql = "select username from user_info where username=?";
            res = MyJDBCUtil.isExist(strSql, new Object[]{username});

        } catch (Exception e) {
           // Any exception during the check reports the user as existing, so a failed lookup
           // blocks registration of that name instead of allowing it.
           return true;
        }

        return res;
    }

    @Override
    public int userRegister(UserInfo userInfo) {

        // The password is written exactly as held in userInfo, and checkLogin compares against
        // that same stored value.
        String strSql = "insert into user_info(username,password) value(?,?)";

        int res = MyJDBCUtil.execute(strSql, new Object[]{userInfo.getUsername(), userInfo.getPassword()});

        return res;
    }

    /**
     * 检查用户登录是否成功
     *
     * @param userInfo
     * @return 如果用户登录成功，则返回值是用户id，否则返回值小于1
     */
    @Override
    public int checkLogin(UserInfo userInfo) {


        String strSql = "select id from user_info where username=? and password=?";
        // Username and password must both match the same row. On success the row's id is returned.
        int res = MyJDBCUtil.getSingleNum(strSql, new Object[]{userInfo.getUsername(), userInfo.getPassword()});

        return res;
    }

    /**
     * 更新最后登录时间
     *
     * @param username
     * @return
     */
    @Override
    public int updateLastLoginTime(String username) {

        String strSql = "update user_info set last_login_time=? where username=?";
        // The timestamp comes from MyDateUtil.getCurrentTime at the moment of the call, not from
        // the database clock.
        int res = MyJDBCUtil.execute(strSql, new Object[]{MyDateUtil.getCurrentTime(), username});

        return res;
    }

    /**
     * 获取用户数量
     *
     * @return
     */
    @Override
    public int getUserCount() {

        String strSql = "select count(1) from user_info";
        int res = MyJDBCUtil.getSingleNum(strSql, null);

        return res;
    }

    /**
     * 根据用户id查询用户详情
     *
     * @param uid
     * @return
     */
    @Override
    public List<UserDetail> getUserDetailInfo(int uid) {

        // Returns a list even though one uid is expected, so callers handle an empty list when no
        // detail row exists yet.
        String strSql = "select * from user_detail where uid=?";
        List<UserDetail> userDetails = MyJDBCUtil.query(strSql, new Object[]{uid}, UserDetail.class);

        return userDetails;
    }

    @Override
    public int addUserDetail(UserDetail userDetail) {

        String strSql = "insert into user_detail(uid,real_name,user_brief,gender,home_address,phone) value(?,?,?,?,?,?)";

        // The bound values must stay in the same order as the columns: uid, real_name, user_brief,
        // gender, home_address, phone.
        int res = MyJDBCUtil.execute(strSql, new Object[]{userDetail.getUid(), userDetail.getRealName(),
                userDetail.getUserBrief(), userDetail.getGender(), userDetail.getHomeAddress(),
                userDetail.getPhone()});

        return res;
    }

    @Override
    public int updateUserDetailInfo(UserDetail userDetail) {

        String strSql = "update user_detail set real_name=?,user_brief=?,gender=?,home_address=?," +
                "phone=? where uid=?";

        // uid is last because it fills the WHERE placeholder that follows the five SET values.
        int res = MyJDBCUtil.execute(strSql, new Object[]{userDetail.getRealName(), userDetail.getUserBrief(),
                userDetail.getGender(), userDetail.getHomeAddress(), userDetail.getPhone(), userDetail.getUid()});

        return res;
    }

    @Override
    public int addUserFriend(UserFriend userFriend) {

        String strSql = "insert into user_friend(uid,friend_uid) value(?,?)";
        int res = MyJDBCUtil.execute(strSql, new Object[]{userFriend.getUid(), userFriend.getFriendUid()});

        return res;
    }

    @Override
    public int deleteFriend(int uid, int fid) {

        // fid is bound first because friend_uid is the first placeholder. Only the uid-to-fid
        // direction is deleted.
        String strSql="delete from user_friend where friend_uid=? and uid=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{fid, uid});

        return res;
    }

    @Override
    public List<UserDetail> listAllFriendDetailInfo(int uid) {

        // Friends are read from user_detail, so a friend with no user_detail row is left out of
        // the result.
        String strSql = "select * from user_detail where uid in(select friend_uid from user_friend where uid=?)";
        List<UserDetail> list = MyJDBCUtil.query(strSql, new Object[]{uid}, UserDetail.class);

        return list;
    }


    /**
     * 插入课程讨论
     * @param courseDiscuss 消息实体
     * @return
     */
    @Override
    public int insertMessage(CourseDiscuss courseDiscuss) {

        // Despite the method name, this writes to course_discuss, the same table that
        // listAllMessages below reads.
        String strSql="insert into course_discuss(uid,content,created_time) value(?,?,?)";

        int res = MyJDBCUtil.execute(strSql, new Object[]{courseDiscuss.getUid(),
                courseDiscuss.getContent(), courseDiscuss.getCreatedTime()});

        return res;
    }

    @Override
    public List<CourseDiscuss> listAllMessages() {

        String strSql = "select * from course_discuss";

        List<CourseDiscuss> list = MyJDBCUtil.query(strSql, null, CourseDiscuss.class);

        return list;
    }

    /**
     * 根据用户名得到用户id
     * @param username
     * @return 返回值小于1则表示查询失败
     */
    @Override
    public int getUID(String username) {

        String strSql="select id from user_info where username=?";

        int res = MyJDBCUtil.getSingleNum(strSql, new Object[]{username});

        return res;
    }

    @Override
    public int updateUserPassword(String pwd, String username) {

        String strSql = "update user_info set password=? where username=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{pwd, username});

        return res;
    }


    /**
     * 用户反馈
     * @param feedBack 反馈实体
     * @return
     */
    @Override
    public int feedbackByUser(FeedBack feedBack) {

        String strSql="insert into feedback(content,contact_way,created_time) value(?,?,?)";
        int res = MyJDBCUtil.execute(strSql, new Object[]{feedBack.getContent(), feedBack.getContactWay(),
                feedBack.getCreatedTime()});

        return res;
    }

    /**
     * 模糊查询
     *
     * @param keyWords
     * @return
     */
    @Override
    public List<UserInfo> vagueQueryUser(String keyWords) {

        String strSql = "select * from user_info where username like ?";
        // Matches usernames containing keyWords anywhere. For example, "li" matches any name with
        // "li" in it.
        List<UserInfo> list = MyJDBCUtil.query(strSql, new Object[]{"%" + keyWords + "%"}, UserInfo.class);

        return list;
    }

    /**
     * 获取用户性别
     *
     * @param username
     * @return 返回-1表示用户名错误；否则返回用户详情中的性别值
     */
    @Override
    public int getGender(String username) {

        // The name is resolved to an id first, and an id below 1 ends the method with -1 before
        // user_detail is queried.
        int id = getUID(username);
        if (id < 1)
            return -1;

        String strSql = "select gender from user_detail where uid=?";
        int gender = MyJDBCUtil.getSingleNum(strSql, new Object[]{id});

        return gender;
    }

    /**
     * 上传或者修改头像，头像文件名存放在数据库
     *
     * @param filename
     * @param applyUser
     * @return
     */
    @Override
    public int updateHeadImg(String filename, String applyUser) {

        int res = 0;
        String strSql="";

        // Whether an avatar name already exists for this user decides the branch below: a non-null
        // name leads to an update, null leads to an insert.
        String imgFileName = getHeadImgName(applyUser);

        strSql = "update file_info set filename=? where apply_user=?";

        if (imgFileName!=null){

            res = MyJDBCUtil.execute(strSql, new Object[]{filename, applyUser});

        }else{

            strSql="insert into file_info(type,filename,path,apply_user) value(?,?,?,?)";
            // A new avatar row is given the fixed type "头像" and path "app". Only the filename and
            // user come from the caller.
            res = MyJDBCUtil.execute(strSql, new Object[]{"头像",filename, "app", applyUser});

        }

        return res;
    }

    /**
     * 根据用户名查询用户头像保存的名字
     *
     * @param applyUser
     * @return 可能为空，为空表示该用户的头像不存在
     */
    @Override
    public String getHeadImgName(String applyUser) {

        String strSql="select filename from file_info where apply_user=?";
        String s = MyJDBCUtil.getSingleString(strSql, new Object[]{applyUser});

        return s;
    }

    /**
     * 获取所有用户名对应的头像路径
     *
     * @return
     */
    @Override
    public Map<String, String> getAllHeadImgName() {

        String strSql="select apply_user,filename from file_info";

        // Each returned row yields one entry, keyed by apply_user with the filename as the value.
        Map<String, String> map = MyJDBCUtil.getMapString(strSql);

        return map;
    }

    /**
     * 后台-用户管理-查询所有用户
     * @return
     */
    @Override
    public List<UserInfo> listAllUser() {


        String strSql = "select * from user_info";
        List<UserInfo> list = MyJDBCUtil.query(strSql, null, UserInfo.class);

        return list;
    }


    /**
     * 后台-用户管理-查询所有反馈
     *
     * @return
     */
    @Override
    public List<FeedBack> listAllFeedback() {

        String strSql = "select * from feedback";
        List<FeedBack> list = MyJDBCUtil.query(strSql, null, FeedBack.class);

        return list;
    }

    /**
     * 后台-用户管理-删除指定用户
     *
     * @param id
     * @return
     */
    @Override
    public int deleteUser(int id) {

        // Only the user_info row is deleted; rows in other tables that refer to the user are not
        // touched here.
        String strSql="delete from user_info where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{id});

        return res;
    }

    /**
     * 后台-用户管理-删除反馈
     *
     * @param id
     * @return
     */
    @Override
    public int deleteFeedback(int id) {

        String strSql="delete from feedback where id=?";
        int res = MyJDBCUtil.execute(strSql, new Object[]{id});

        return res;
    }


}
