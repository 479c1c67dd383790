package com.example.group5_5.dao;

import com.example.group5_5.entity.MessageInfo;

import java.util.List;

/**
 * 信息接口
 */
public interface MessageDao {

    /**
     * 查询所有信息
     * @param uid 接收信息的用户id
     * @return 信息列表
     */
    List<MessageInfo> listAllMessages(int uid);

    /**
     * 插入信息
     * @param messageInfo 信息
     * @return 成功1，失败-1
     */
    int insertMessage(MessageInfo messageInfo);

    /**
     * 查询uid的角色
     * @param uid 用户id
     * @return 0为普通用户，1为系统管理员，2为板块管理员
     */
    int isAdmin(int uid);

    /**
     * 删除信息
     * @param id 通知id
     * @return 成功1，失败-1
     */
    int deleteMessage(int id);

}
