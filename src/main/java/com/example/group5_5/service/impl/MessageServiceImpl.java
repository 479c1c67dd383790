/*
 * Implements MessageService over one MessageDaoImpl; insert and delete forward directly, while
 * listing and the admin check read the static MainActivity.uid, so that field must be set before
 * either is called.
 */
package com.example.group5_5.service.impl;

import com.example.group5_5.MainActivity;
import com.example.group5_5.dao.MessageDao;
import com.example.group5_5.dao.impl.MessageDaoImpl;
import com.example.group5_5.entity.MessageInfo;
import com.example.group5_5.service.MessageService;

import java.util.List;

public class MessageServiceImpl implements MessageService {
    private MessageDao messageDao = new MessageDaoImpl();

    @Override
    public int insertMessage(MessageInfo messageInfo) {
        return messageDao.insertMessage(messageInfo);
    }

    @Override
    public List<MessageInfo> listAllMessages() {
        // Messages are listed for whatever MainActivity.uid holds at call time.
        Integer uid = MainActivity.uid;
        // Prints the uid to standard output before the query.
        System.out.println("uid----------------------------asd-a----" + uid);
        return messageDao.listAllMessages(uid);
    }

    @Override
    public int deleteMessage(int id) {
        return messageDao.deleteMessage(id);
    }

    @Override
    public boolean isAdmin() {

        Integer uid = MainActivity.uid;


        // Any count above zero means admin; zero or a negative value gives false.
        int i = messageDao.isAdmin(uid);
        if (i > 0) {
            return true;
        }
        return false;
    }
}
