/*
 * Declares message insert and delete by id, plus listing and an admin check that take no user
 * argument.
 */
package com.example.group5_5.service;

import com.example.group5_5.entity.MessageInfo;

import java.util.List;

public interface MessageService {
    int insertMessage(MessageInfo messageInfo);

    List<MessageInfo> listAllMessages();

    int deleteMessage(int id);

    boolean isAdmin();
}
