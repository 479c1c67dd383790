/*
 * Reads and writes forum comments in two tables: top-level comments in comment and replies in
 * comment_child, which point to their parent through comment_parent_id. Each method builds one
 * parameterized SQL statement and passes it with its bound values to MyJDBCUtil. Write methods
 * return MyJDBCUtil.execute's int result, and reads return its mapped entity lists or single
 * number. Methods share no state, so they can be called in any order.
 */
package com.example.group5_5.dao.impl;

import com.example.group5_5.dao.CommentDao;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;
import com.example.group5_5.utils.MyJDBCUtil;

import java.util.List;

public class CommentDaoImpl implements CommentDao {

    /**
     * 获取话题的评论列表
     *
     * @param topicId
     * @return
     */
    @Override
    public List<Comment> listComments(int topicId) {

        // Descending id order puts the highest ids first in the list.
        String sql = "select * from comment where topic_id=? order by id desc";
        List<Comment> list = MyJDBCUtil.query(sql, new Object[]{topicId}, Comment.class);

        return list;
    }

    /**
     * 插入评论
     *
     * @return
     */
    @Override
    public int insertComment(Comment comment) {

        // Column order in the statement must match the order of the bound getter values below;
        // swapping either one stores values in the wrong columns.
        String sql="insert into comment(topic_id,like_num,content,comment_user,created_time) value(?,?,?,?,?)";
        int res = MyJDBCUtil.execute(sql, new Object[]{comment.getTopicId(),comment.getLikeNum(),
                comment.getContent(),comment.getCommentUser(),comment.getCreatedTime()});
        return res;
    }

    /**
     * Replies go to comment_child and carry both the topic id and the parent comment id, so they
     * can be found per parent by listChildComments and getChildCommentNum.
     */
    @Override
    public int replyComment(CommentChild commentChild) {

        String sql="insert into comment_child(topic_id,comment_parent_id,like_num,content,comment_user,created_time) value(?,?,?,?,?,?)";

        int res = MyJDBCUtil.execute(sql, new Object[]{commentChild.getTopicId(),commentChild.getCommentParentId(),
                commentChild.getLikeNum(),commentChild.getContent(),commentChild.getCommentUser(),commentChild.getCreatedTime()});

        return res;

    }

    /**
     * 给评论点赞
     *
     * @param likeNum
     * @param commentId
     * @param isParent
     * @return
     */
    @Override
    public int likeComment(String likeNum, int commentId, boolean isParent) {

        int res;

        // isParent picks the table: true updates comment, false updates comment_child. Because ids
        // are looked up in only one table, a wrong flag updates a row with the same id in the
        // other table or none.
        if (!isParent) {

            // like_num is overwritten with the given string, not incremented, so the caller must
            // pass the complete new value.
            String sql="update comment_child set like_num=? where id=?";
            res = MyJDBCUtil.execute(sql, new Object[]{likeNum, commentId});

        } else {

            String strSql = "update comment set like_num=? where id=?";
            res = MyJDBCUtil.execute(strSql, new Object[]{likeNum, commentId});
        }

        return res;
    }

    /**
     * 删除评论
     *
     * @param id
     * @return
     */
    @Override
    public int deleteComment(int id) {

        // Only the comment row is removed; reply rows in comment_child are removed one at a time
        // through deleteChildComment.
        String sql = "delete from comment where id=?";

        int res = MyJDBCUtil.execute(sql, new Object[]{id});

        return res;

    }

    /**
     * 根据用户uid获取用户评论过了列表
     *
     * @param username
     * @return
     */
    @Override
    public List<Comment> listUserReplyComment(String username) {

        // Matches on the stored comment_user string, so the argument must be in the same form used
        // when the comment was inserted.
        String sql="select * from comment where comment_user=? order by id desc";

        List<Comment> list = MyJDBCUtil.query(sql, new Object[]{username}, Comment.class);

        return list;
    }


    /**
     * 查询指定评论的子评论
     *
     * @param parentId
     * @return
     */
    @Override
    public List<CommentChild> listChildComments(int parentId) {

        // There is no ORDER BY, so replies come back in whatever order the database returns.
        String strSql = "select * from comment_child where comment_parent_id=?";

        List<CommentChild> list = MyJDBCUtil.query(strSql, new Object[]{parentId}, CommentChild.class);

        return list;
    }

    /**
     * 查询评论的子评论数量
     *
     * @param parentId
     * @return
     */
    @Override
    public int getChildCommentNum(int parentId) {

        String sql="select count(1) from comment_child where comment_parent_id=?";

        // count(1) always yields one row, so the result is 0 when a comment has no replies.
        int res = MyJDBCUtil.getSingleNum(sql, new Object[]{parentId});

        return res;
    }

    /**
     * 删除子评论
     *
     * @param id
     * @return
     */
    @Override
    public int deleteChildComment(int id) {

        String sql="delete from comment_child where id=?";
        int res = MyJDBCUtil.execute(sql, new Object[]{id});

        return res;
    }
}
