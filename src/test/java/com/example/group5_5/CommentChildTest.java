/*
 * Drives CommentChildActivity against rows seeded straight into the database, with the screen
 * opened the same way TopicDetailActivity opens it. The first test, logged in as alice, toggles
 * the parent like, replies, replies to a reply, refreshes, likes and deletes a reply, and opens
 * the author profile, including when the profile is missing. The second test, as a guest, checks
 * that every action is refused. It then checks that alice, after logging in on the open screen,
 * still cannot delete bob's reply.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.group5_5.activity.CommentChildActivity;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;
import java.util.List;

/** The replies to one comment. */
public class CommentChildTest extends ForumTestBase {

    /**
     * Set by seed for each test and read by open and the assertions.
     */
    private int alice, topicId, commentId;

    /**
     * Insert order follows the references: the module names bob as its master, the topic needs the
     * module id and the comment needs the topic id. The topic and the comment both start with
     * like_num "0".
     */
    private void seed() {
        alice = addUser("alice", "pw123");
        int bob = addUser("bob", "pw123");
        int moduleId = insert("module", "master_uid,module_name", bob, "Java");
        topicId = insert("topic", "module_id,title,content,like_num,publisher,created_time", moduleId, "标题",
                "正文", "0", "bob", new Timestamp(System.currentTimeMillis()));
        commentId = insert("comment", "topic_id,like_num,content,comment_user,created_time", topicId, "0", "沙发",
                "bob", new Timestamp(System.currentTimeMillis()));
    }

    @Test
    public void showsParentAndRepliesLikesAndDeletes() {
        seed();
        loginAs("alice", alice);
        // open must come after seed because it loads the first comment of topicId.
        CommentChildActivity activity = open();
        TextView childTitle = activity.findViewById(R.id.comment_child_title);
        TextView like = activity.findViewById(R.id.comment_parent_like_num);
        ListView list = activity.findViewById(R.id.comment_child_list);
        assertEquals("沙发", ((TextView) activity.findViewById(R.id.comment_parent_content)).getText().toString());
        // Reaching "暂无回复" shows that loading the empty reply list has finished.
        waitFor(() -> "暂无回复".contentEquals(childTitle.getText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.has_comment_child).getVisibility());
        // The offMainThread list for the title view is taken here and is asserted empty only after
        // every later step.
        List<String> offMain = offMainThread(childTitle);

        // 父评论点赞与取消
        like.performClick();
        // The like string "0" plus alice becomes just alice's id, so the label shows 1 and is
        // selected. The second click removes her id, bringing the stored value back to "0".
        waitFor(() -> "1".contentEquals(like.getText()) && like.isSelected());
        assertEquals(String.valueOf(alice), likes("comment", commentId));
        like.performClick();
        // With no likes the label is empty rather than "0".
        waitFor(() -> "".contentEquals(like.getText()) && !like.isSelected());
        assertEquals("0", likes("comment", commentId));

        activity.findViewById(R.id.btn_publish_comment_child).performClick();
        Dialog reply = ShadowDialog.getLatestDialog();
        // The dialog title names the parent comment's author.
        assertEquals("回复 @bob", ((TextView) reply.findViewById(R.id.reply_title)).getText().toString());
        ((EditText) reply.findViewById(R.id.reply_content)).setText("同意");
        reply.findViewById(R.id.reply_btn).performClick();
        waitFor(() -> "共有1条回复".contentEquals(childTitle.getText()));
        assertEquals("同意", rowText(list, 0, R.id.comment_child_content));
        // The empty-list marker is hidden once a reply exists.
        assertEquals(View.GONE, activity.findViewById(R.id.has_comment_child).getVisibility());

        // 回复某条回复：引用被回复的内容，仍挂在同一父评论下
        row(list, 0).findViewById(R.id.comment_child_num).performClick();
        // The reply button inside a row answers that reply's author, so the title now names alice.
        Dialog replyReply = ShadowDialog.getLatestDialog();
        assertEquals("回复 @alice", ((TextView) replyReply.findViewById(R.id.reply_title)).getText().toString());
        ((EditText) replyReply.findViewById(R.id.reply_content)).setText("+1");
        replyReply.findViewById(R.id.reply_btn).performClick();
        // 回复成功后列表随即重新载入
        waitFor(() -> "共有2条回复".contentEquals(childTitle.getText()));
        // With order by id desc, getSingleString reads the newest reply's content.
        String quoted = MyJDBCUtil.getSingleString("select content from comment_child where comment_parent_id=? "
                + "and topic_id=? order by id desc", new Object[]{commentId, topicId});
        // The stored reply quotes the answered text in brackets after the new text. Passing quoted
        // as the message prints the actual content if the check fails.
        assertTrue(quoted, quoted.contains("+1") && quoted.contains("[ alice：同意 ]"));
        // 刷新按钮载入别人刚发的回复
        insert("comment_child", "topic_id,comment_parent_id,like_num,content,comment_user,created_time", topicId,
                commentId, "0", "bob的回复", "bob", new Timestamp(System.currentTimeMillis()));
        // The reply inserted just above bypasses the screen, so only the refresh button can make
        // it appear; the count going from 2 to 3 shows it did.
        activity.findViewById(R.id.btn_refresh_comment_child).performClick();
        waitFor(() -> "共有3条回复".contentEquals(childTitle.getText()));

        // 给回复点赞
        int firstReply = MyJDBCUtil.getSingleNum("select min(id) from comment_child", null);
        // min(id) is alice's first reply "同意". Row 0 holding it shows that replies are listed
        // oldest first.
        row(list, 0).findViewById(R.id.comment_child_like_num).performClick();
        // The reply's stored likes become exactly alice's id.
        waitFor(() -> String.valueOf(alice).equals(likes("comment_child", firstReply)));
        waitFor(() -> "1".equals(rowText(list, 0, R.id.comment_child_like_num)));

        // 删除自己的回复
        list.performItemClick(row(list, 0), 0, 0);
        // Tapping her own reply opens a confirm dialog, and the pause checks that it stays open
        // with a visible 确定 button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        settle(200);
        assertTrue(confirm.isShowing());
        assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.VISIBLE, confirm.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "共有2条回复".contentEquals(childTitle.getText()));
        // Only the deleted reply is gone; two remain.
        assertEquals(0, count("select count(*) from comment_child where id=?", firstReply));

        // 评论者资料
        activity.findViewById(R.id.comment_parent_user).performClick();
        // Tapping the parent's author opens a profile dialog whose header loads to "bob 的信息".
        Dialog profile = ShadowDialog.getLatestDialog();
        waitFor(() -> "bob 的信息".contentEquals(((TextView) profile.findViewById(R.id.dialog_head)).getText()));
        assertEquals(List.of(), offMain);

        // 资料缺失：提示后“确定”仍能关闭
        MyJDBCUtil.execute("delete from user_detail", null);
        // With all user_detail rows removed, the profile lookup fails, shows a toast, and the
        // dialog's OK button still closes it.
        activity.findViewById(R.id.comment_parent_user).performClick();
        Dialog missing = ShadowDialog.getLatestDialog();
        waitForToast("信息获取失败，请稍后再试！");
        settle(100);
        missing.findViewById(R.id.dialog_ok_btn).performClick();
        assertFalse(missing.isShowing());
        assertNoWorkerLeftLooping();
    }

    @Test
    public void refusesGuestsAndOthersReplies() {
        seed();
        // The reply exists before the screen opens, so the list loads with one row.
        insert("comment_child", "topic_id,comment_parent_id,like_num,content,comment_user,created_time", topicId,
                commentId, "0", "bob的回复", "bob", new Timestamp(System.currentTimeMillis()));
        // No loginAs call, so the screen runs as a guest.
        CommentChildActivity guest = open();
        ListView list = guest.findViewById(R.id.comment_child_list);
        waitFor(() -> list.getCount() == 1);
        for (int id : new int[]{R.id.btn_publish_comment_child, R.id.comment_parent_like_num}) {
            // The toast record is cleared before each click so each assertion sees only that
            // button's toast.
            ShadowToast.reset();
            guest.findViewById(id).performClick();
            assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        }
        // The three guest row actions that follow must open no new dialog, so the latest dialog
        // must still be this one. The reply's likes must stay "0".
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, 0).findViewById(R.id.comment_child_like_num).performClick();
        row(list, 0).findViewById(R.id.comment_child_num).performClick();
        list.performItemClick(row(list, 0), 0, 0);
        settle(300);
        assertSame(before, ShadowDialog.getLatestDialog());
        // Only one reply exists, so "select id" returns its id.
        assertEquals("0", likes("comment_child", MyJDBCUtil.getSingleNum("select id from comment_child", null)));

        // 他人的回复不能删除
        loginAs("alice", alice);
        // Alice is logged in on the already open screen. Tapping bob's reply still opens no
        // dialog, and the row remains.
        list.performItemClick(row(list, 0), 0, 0);
        settle(200);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(1, count("select count(*) from comment_child"));
    }

    /** Opens the replies as TopicDetailActivity does: with the app's own Comment as the "comment" extra. */
    private CommentChildActivity open() {
        // The extra is the seed's only comment on the topic; Comment being Serializable lets it
        // travel in the Intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentChildActivity.class)
                .putExtra("comment", new CommentServiceImpl().listComments(topicId).get(0));
        return Robolectric.buildActivity(CommentChildActivity.class, intent).setup().get();
    }

    /**
     * The table name is joined into the SQL because identifiers cannot be bound as parameters; the
     * id is bound.
     */
    private static String likes(String table, int id) {
        return MyJDBCUtil.getSingleString("select like_num from " + table + " where id=?", new Object[]{id});
    }
}
