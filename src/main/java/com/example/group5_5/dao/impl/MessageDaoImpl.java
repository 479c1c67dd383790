/*
 * Stores, lists and deletes rows of message_info and checks admin_info for admin membership. Each
 * method runs one parameterized statement through MyJDBCUtil and returns its result directly. The
 * class keeps no state between calls.
 */
package com.example.group5_5.dao.impl;

import com.example.group5_5.dao.MessageDao;
import com.example.group5_5.entity.MessageInfo;
import com.example.group5_5.utils.MyJDBCUtil;

import java.util.List;

public class MessageDaoImpl implements MessageDao {

    /**
     * 发布消息
     * @param messageInfo 消息实体
     * @return
     */
    @Override
    public int insertMessage(MessageInfo messageInfo) {

        String sql = "insert into message_info(content,created_time,accept_uid,admin_name) value(?,?,?,?)";

        int res = MyJDBCUtil.execute(sql, new Object[]{messageInfo.getContent(),
                messageInfo.getCreatedTime(),messageInfo.getAcceptUid(),messageInfo.getAdminName()});

        return res;
    }

    /**
     * 查询所有信息
     *
     * @param uid
     * @return
     */
    @Override
    public List<MessageInfo> listAllMessages(int uid) {


        // Rows with accept_uid 0 match for every uid, so such a message reaches all users. Rows
        // addressed to uid match only that user. Newest ids come first.
        String strSql ="select * from message_info where accept_uid=0 " +
                "or accept_uid=? ORDER BY id DESC";

        List<MessageInfo> list = MyJDBCUtil.query(strSql, new Object[]{uid}, MessageInfo.class);

        return list;
    }

    /**
     * 删除校园信息
     *
     * @param id
     * @return
     */
    @Override
    public int deleteMessage(int id) {

        String sql = "delete from message_info where id=?";
        int res = MyJDBCUtil.execute(sql, new Object[]{id});

        return res;
    }

    /**
     * 判断用户是否为管理员
     *
     * @param uid
     * @return 返回的结果为用户id
     */
    @Override
    public int isAdmin(int uid) {

        String sql="select admin_uid from admin_info where admin_uid=?";
        // The selected column is admin_uid itself, so when a row is found the result equals the
        // uid passed in.
        int res = MyJDBCUtil.getSingleNum(sql, new Object[]{uid});

        return res;
    }
}
