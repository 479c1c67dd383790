/*
 * Declares the comment operations: top-level comments listed by topic id, and child comments
 * (replies) listed and counted by their parent comment id, plus inserting, liking and deleting
 * either kind, and a per-username listing.
 */
package com.example.group5_5.service;

import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;

import java.util.List;

public interface CommentService {
    /*列出评论*/
    List<Comment> listComments(int topicId);

    /*插入评论*/
    int insertComment(Comment comment);

    /*回复评论,本质也是插入子评论*/
    int replyComment(CommentChild commentChild);

    /*点赞评论/取消赞*/
    int likeComment(String likeNum, int comId, boolean isParent);

    int deleteComment(int id);

    List<Comment> listUserReplyComment(String username);

    List<CommentChild> listChildComments(int comId);

    int getChildCommentNum(int comId);

    int deleteChildComment(int id);
}
