/*
 * Seeds two users, a module, and a topic with one comment and one reply. It then opens the topic
 * detail screen with a real Topic extra and drives it as a logged-in user, as two users taking
 * turns, and as a guest. Assertions read both the views and the rows behind them: favorites in
 * user_favorite, likes in the like_num strings of topic and comment, and new comments and replies.
 * The screen fills after the calls return, so each step polls with waitFor before asserting. The
 * first test ends by expecting the offMainThread list to be empty and by calling
 * assertNoWorkerLeftLooping.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.group5_5.activity.CommentChildActivity;
import com.example.group5_5.activity.TopicDetailActivity;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.List;

/** The topic detail, the like strings of topics and comments, and the favorite toggle. */
public class TopicDetailTest extends ForumTestBase {

    /**
     * These ids are filled by seed, so every test calls seed before open or the like readers.
     */
    private int alice, bob, topicId, commentId;

    /**
     * bob publishes everything, and alice acts on it, so her likes, favorites and replies are
     * distinguishable from the seeded rows.
     */
    private void seed() {
        alice = addUser("alice", "pw123");
        bob = addUser("bob", "pw123");
        // The head3 file row for bob is what the publisher drawable is later expected to come
        // from.
        insert("file_info", "type,filename,apply_user", "head", "head3", "bob");
        int moduleId = insert("module", "master_uid,module_name", bob, "Java");
        topicId = insert("topic", "module_id,title,content,like_num,publisher,created_time", moduleId, "标题",
                "正文", "0", "bob", new Timestamp(System.currentTimeMillis()));
        commentId = insert("comment", "topic_id,like_num,content,comment_user,created_time", topicId, "0", "沙发",
                "bob", new Timestamp(System.currentTimeMillis()));
        // One seeded reply under the comment, which the row shows as the reply count 1.
        insert("comment_child", "topic_id,comment_parent_id,like_num,content,comment_user,created_time", topicId,
                commentId, "0", "回复", "bob", new Timestamp(System.currentTimeMillis()));
    }

    @Test
    public void showsTopicAndLikesFavoritesCommentsReplies() {
        seed();
        loginAs("alice", alice);
        TopicDetailActivity activity = open();
        TextView publisher = activity.findViewById(R.id.topic_detail_publisher);
        TextView favorite = activity.findViewById(R.id.topic_detail_favorite);
        TextView commentTitle = activity.findViewById(R.id.comment_title);
        ListView list = activity.findViewById(R.id.comment_list);
        View root = activity.findViewById(android.R.id.content);
        // Title, content and publisher are joined into one string, with the publisher carrying a
        // full-width colon.
        assertEquals("标题|正文|bob：", rowText(root, R.id.topic_detail_topic_title) + "|"
                + rowText(root, R.id.topic_detail_topic_content) + "|" + publisher.getText());
        assertFalse(rowText(root, R.id.topic_detail_created_time).isEmpty());
        // Waits for both the comment count and the publisher's head drawable, since they may
        // arrive separately.
        waitFor(() -> "评论区（1）".contentEquals(commentTitle.getText()) && publisher.getCompoundDrawables()[0] != null);
        // The drawable resource must match the filename recorded in file_info for bob.
        assertEquals(R.drawable.head3, shadowOf(publisher.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("沙发", rowText(list, 0, R.id.comment_content));
        waitFor(() -> "1".contentEquals(rowText(list, 0, R.id.child_comment_num)));
        // The list taken here is checked empty only at the very end, after every later action has
        // run.
        List<String> offMain = offMainThread(commentTitle);

        // alice stars the topic. The test expects the toast, the star selected, and one
        // user_favorite row under her name.
        favorite.performClick();
        waitForToast("收藏成功！");
        waitFor(favorite::isSelected);
        assertEquals(1, count("select count(*) from user_favorite where target_id=? and apply_user=?", topicId, "alice"));

        publisher.performClick();
        // Tapping the publisher opens a profile dialog whose head is filled later, so it is
        // polled.
        Dialog profile = ShadowDialog.getLatestDialog();
        waitFor(() -> "bob 的信息".contentEquals(((TextView) profile.findViewById(R.id.dialog_head)).getText()));
        assertEquals("个人简介：这个人很懒", ((TextView) profile.findViewById(R.id.dialog_user_brief)).getText().toString());
        profile.findViewById(R.id.dialog_ok_btn).performClick();

        // 评论行打开回复页
        list.performItemClick(row(list, 0), 0, 0);
        Intent child = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentChildActivity.class.getName(), child.getComponent().getClassName());
        // A tap on the comment row opens the reply page, with the seeded comment as the comment
        // extra.
        assertEquals(commentId, (int) ((Comment) child.getSerializableExtra("comment")).getId());

        // 回复数打开回复框
        row(list, 0).findViewById(R.id.child_comment_num).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        // The reply dialog is titled with the author of the comment it answers.
        assertEquals("回复 @bob", ((TextView) reply.findViewById(R.id.reply_title)).getText().toString());
        ((EditText) reply.findViewById(R.id.reply_content)).setText("同意");
        reply.findViewById(R.id.reply_btn).performClick();
        // Sending the reply opens the reply page and stores the reply under alice with the comment
        // as its parent.
        assertEquals(CommentChildActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(1, count("select count(*) from comment_child where comment_parent_id=? and content=? and comment_user=?",
                commentId, "同意", "alice"));

        // Publishes a second comment. The count becomes 2, and the new comment is expected at row
        // 0.
        activity.findViewById(R.id.btn_publish_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_comment_content_text)).setText("好帖");
        dialog.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> "评论区（2）".contentEquals(commentTitle.getText()));
        assertEquals("好帖", rowText(list, 0, R.id.comment_content));
        // 每行显示自己的回复数（好帖 0 条，沙发 2 条），两行的取数线程都先于界面回调做完
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        sleep(500);
        settle(100);
        // Row 0, 好帖, has no replies and shows empty text. Row 1, 沙发, shows 2: the seeded reply
        // plus alice's 同意.
        assertEquals("|2", rowText(first, R.id.child_comment_num) + "|" + rowText(second, R.id.child_comment_num));
        // The new comment is stored under alice with like_num as the string 0.
        assertEquals(1, count("select count(*) from comment where topic_id=? and comment_user=? and like_num=?",
                topicId, "alice", "0"));
        assertEquals(List.of(), offMain);
        assertNoWorkerLeftLooping();
    }

    @Test
    public void likeStringsToggleAcrossUsers() {
        seed();
        loginAs("alice", alice);
        TopicDetailActivity activity = open();
        TextView like = activity.findViewById(R.id.topic_detail_like_num);
        ListView list = activity.findViewById(R.id.comment_list);
        waitFor(() -> list.getCount() == 1);
        View commentLike = row(list, 0).findViewById(R.id.comment_like_num);

        // alice likes both the topic and the comment. The comment's like_num then holds just her
        // uid as a string.
        like.performClick();
        commentLike.performClick();
        waitFor(() -> like.isSelected() && commentLike.isSelected());
        assertEquals(String.valueOf(alice), commentLikes());
        // Switches the login on the same open screen, so bob's taps act on the same views.
        loginAs("bob", bob);
        like.performClick();
        commentLike.performClick();
        // The like strings join uids with a dash. For example, uids 1 and 2 give 1-2, and the view
        // shows 2.
        waitFor(() -> "2".contentEquals(like.getText()) && "2".contentEquals(((TextView) commentLike).getText()));
        assertEquals(alice + "-" + bob, topicLikes());
        assertEquals(alice + "-" + bob, commentLikes());

        // 另一次打开按点赞串显示人数和本人状态
        TopicDetailActivity again = open();
        TextView likeAgain = again.findViewById(R.id.topic_detail_like_num);
        // A fresh screen reads the string: two uids give the count 2, and bob's uid in it marks
        // the view selected.
        assertEquals("2", likeAgain.getText().toString());
        assertTrue(likeAgain.isSelected());

        // bob taps again to unlike, which removes his uid. The string falls back to alice's uid,
        // and the count to 1.
        like.performClick();
        commentLike.performClick();
        waitFor(() -> "1".contentEquals(like.getText()) && "1".contentEquals(((TextView) commentLike).getText()));
        assertFalse(like.isSelected() || commentLike.isSelected());
        assertEquals(String.valueOf(alice), topicLikes());
        assertEquals(String.valueOf(alice), commentLikes());
        loginAs("alice", alice);
        like.performClick();
        commentLike.performClick();
        // When the last uid is removed, the column holds the string 0 and the views show empty
        // text instead of a count.
        waitFor(() -> "".contentEquals(like.getText()) && "".contentEquals(((TextView) commentLike).getText()));
        assertEquals("0", topicLikes());
        assertEquals("0", commentLikes());
    }

    @Test
    public void favoriteTogglesAndGuestsAreRefused() {
        seed();
        // No loginAs here, so the screen opens as a guest.
        TopicDetailActivity guest = open();
        ListView list = guest.findViewById(R.id.comment_list);
        waitFor(() -> list.getCount() == 1);
        for (int id : new int[]{R.id.topic_detail_like_num, R.id.topic_detail_favorite, R.id.btn_publish_comment}) {
            // The toast record is reset before each tap, so the toast read belongs to that tap.
            ShadowToast.reset();
            guest.findViewById(id).performClick();
            assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        }
        // Row taps for like and reply must open no dialog. settle gives any late work time to run
        // before the latest dialog is compared.
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.comment_like_num).performClick();
        row(list, 0).findViewById(R.id.child_comment_num).performClick();
        settle(300);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("0", topicLikes());
        assertEquals("0", commentLikes());
        assertEquals(0, count("select count(*) from user_favorite"));

        // 已收藏的话题打开时星标选中，再按一次取消收藏
        insert("user_favorite", "target_id,apply_user", topicId, "alice");
        loginAs("alice", alice);
        TextView favorite = open().findViewById(R.id.topic_detail_favorite);
        waitFor(favorite::isSelected);
        favorite.performClick();
        waitFor(() -> !favorite.isSelected());
        assertEquals(0, count("select count(*) from user_favorite"));
    }

    /** Opens the detail as TopicShowActivity does: with the app's own Topic as the "topic" extra. */
    private TopicDetailActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("topic", new TopicServiceImpl().getTopicInfoById(topicId));
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /**
     * like_num is read as a string because it holds the dash-joined uids, or 0.
     */
    private String topicLikes() {
        return MyJDBCUtil.getSingleString("select like_num from topic where id=?", new Object[]{topicId});
    }

    private String commentLikes() {
        return MyJDBCUtil.getSingleString("select like_num from comment where id=?", new Object[]{commentId});
    }

    /**
     * The two-argument form reads a view found inside any view. The three-argument form used with
     * a list row comes from the base class.
     */
    private static String rowText(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
