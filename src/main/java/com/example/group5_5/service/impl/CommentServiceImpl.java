/*
 * Implements CommentService by forwarding every call, with its arguments unchanged, to one
 * CommentDaoImpl created with the instance, and returning the DAO's result as is; no validation,
 * caching or error handling happens here.
 */
package com.example.group5_5.service.impl;

import com.example.group5_5.dao.CommentDao;
import com.example.group5_5.dao.impl.CommentDaoImpl;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;
import com.example.group5_5.service.CommentService;

import java.util.List;

public class CommentServiceImpl implements CommentService {

    /**
     * Each CommentServiceImpl builds its own DAO, so separate service instances do not share this
     * field.
     */
    private CommentDao commentDao = new CommentDaoImpl();

    @Override
    public List<Comment> listComments(int topicId) {
        return commentDao.listComments(topicId);
    }

    @Override
    public int insertComment(Comment comment) {
        return commentDao.insertComment(comment);
    }

    @Override
    public int replyComment(CommentChild commentChild) {
        return commentDao.replyComment(commentChild);
    }

    /**
     * likeNum, comId and isParent go straight through; whether a parent or a child comment is
     * updated rests with the DAO.
     */
    @Override
    public int likeComment(String likeNum, int comId, boolean isParent) {
        return commentDao.likeComment(likeNum, comId, isParent);
    }

    @Override
    public int deleteComment(int id) {
        return commentDao.deleteComment(id);
    }

    @Override
    public List<Comment> listUserReplyComment(String username) {
        return commentDao.listUserReplyComment(username);
    }

    @Override
    public List<CommentChild> listChildComments(int comId) {
        return commentDao.listChildComments(comId);
    }

    @Override
    public int getChildCommentNum(int comId) {
        return commentDao.getChildCommentNum(comId);
    }

    @Override
    public int deleteChildComment(int id) {
        return commentDao.deleteChildComment(id);
    }
}
