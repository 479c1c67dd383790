package com.example.group5_5.dao;

import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;

import java.util.List;

/**
 * 评论接口
 */
public interface CommentDao {

    /**
     * 获取话题下的评论
     * @param topicId 话题id
     * @return 评论列表
     */
    List<Comment> listComments(int topicId);

    /**
     * 获取评论下的追评
     * @param commentId 评论id
     * @return 评论列表
     */
    List<CommentChild> listChildComments(int commentId);

    /**
     * 给评论点赞、取消点赞
     * @param likeNum   点赞用户的id串
     * @param commentId 评论id
     * @param isParent  评论true/追评false
     * @return 操作返回-1,0,1, -1为失败, 0为取消点赞, 1为点赞
     */
    int likeComment(String likeNum, int commentId, boolean isParent);

    /**
     * 插入评论
     * @param comment 评论实例
     * @return 成功1，失败-1
     */
    int insertComment(Comment comment);

    /**
     * 查询用户收到的评论
     * @param username 发布者用户名
     * @return 评论列表
     */
    List<Comment> listUserReplyComment(String username);

    /**
     * 删除评论
     * @param id 评论id
     * @return 成功1，失败-1
     */
    int deleteComment(int id);

    /**
     * 查询评论的追评数量
     * @param commentId 评论id
     * @return 追评数量
     */
    int getChildCommentNum(int commentId);

    /**
     * 删除追评
     * @param id 追评id
     * @return 成功1，失败-1
     */
    int deleteChildComment(int id);

    /**
     * 回复评论
     * @param commentChild 追评实例
     * @return 成功1，失败-1
     */
    int replyComment(CommentChild commentChild);

}
