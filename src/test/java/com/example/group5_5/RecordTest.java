/*
 * Tests the three record screens opened from the me tab while logged in: the user's topics,
 * comments and favorites. setUpUsers must run first in each test. It fills the alice and module
 * fields that the topic helper and the assertions use, and logs alice in. Each list is filled in
 * the background, so tests wait for an adapter before reading rows. tapRow clicks a row and
 * returns the confirm dialog it opens.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.group5_5.activity.TopicDetailActivity;
import com.example.group5_5.activity.TopicFavoriteActivity;
import com.example.group5_5.activity.TopicRecordActivity;
import com.example.group5_5.activity.TopicReplyActivity;
import com.example.group5_5.entity.Topic;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Timestamp;

/** My topics, my comments and my favorites, opened from the me tab while logged in. */
public class RecordTest extends ForumTestBase {

    /**
     * Set by setUpUsers: alice's uid and the id of her module, in which every topic is created.
     */
    private int alice;
    private int module;

    /** alice (logged in) and bob, a module of alice's; gives nothing, sets the fields. */
    private void setUpUsers() {
        alice = addUser("alice", "pw123");
        addUser("bob", "pw456");
        module = insert("module", "master_uid,module_name,module_brief", alice, "闲聊", "随便聊");
        loginAs("alice", alice);
    }

    private int topic(String title, String publisher) {
        // The content is the title with 的内容 appended.
        return insert("topic", "module_id,title,content,like_num,publisher,created_time", module, title,
                title + "的内容", "0", publisher, now());
    }

    private static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** Taps a row; gives the confirm dialog it shows. */
    private static AlertDialog tapRow(ListView list, int row) {
        // The row view comes from the adapter rather than the list's children, since the row may
        // not be laid out; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // settle gives the dialog time to appear before it is fetched.
        settle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myTopicsListedAndDeletedAfterConfirm() {
        setUpUsers();
        int mine = topic("我的帖子", "alice");
        // bob's topic must not be listed; the adapter count of 1 checks that.
        topic("别人的帖子", "bob");
        // bob's comment on alice's topic is there to show that deleting the topic removes it.
        insert("comment", "topic_id,like_num,content,comment_user,created_time", mine, "0", "评论", "bob", now());

        TopicRecordActivity screen = openFromMeTab(R.id.user_topic, TopicRecordActivity.class);
        ListView list = screen.findViewById(R.id.user_topic_list_record);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("我的帖子", rowText(list, 0, R.id.topic_title));
        // With one topic listed, the isTopicRecord view stays GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.isTopicRecord).getVisibility());

        AlertDialog dialog = tapRow(list, 0);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("我的帖子"));
        // The negative button cancels; the topic is still present afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(300);
        assertEquals(1, count("select count(1) from topic where id=?", mine));

        dialog = tapRow(list, 0);
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // Confirming removes the topic and bob's comment on it, keeps bob's topic and closes the
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功！");
        assertEquals(0, count("select count(1) from topic where id=?", mine));
        assertEquals(0, count("select count(1) from comment"));
        assertEquals(1, count("select count(1) from topic"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void myCommentsListedAndDeletedAfterConfirm() {
        setUpUsers();
        int t = topic("话题", "bob");
        int mine = insert("comment", "topic_id,like_num,content,comment_user,created_time", t, "0", "我的评论", "alice", now());
        insert("comment", "topic_id,like_num,content,comment_user,created_time", t, "0", "别人的评论", "bob", now());
        // bob's reply sits under alice's comment, so deleting her comment should take it too.
        insert("comment_child", "topic_id,comment_parent_id,like_num,content,comment_user", t, mine, "0", "回复", "bob");

        TopicReplyActivity screen = openFromMeTab(R.id.user_reply, TopicReplyActivity.class);
        ListView list = screen.findViewById(R.id.user_topic_reply_list_record);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("我的评论", rowText(list, 0, R.id.comment_content));

        AlertDialog dialog = tapRow(list, 0);
        // The dialog names the comment by ID： and its id, with a full-width colon.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("ID：" + mine));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功！");
        assertEquals(0, count("select count(1) from comment where id=?", mine));
        // Removing alice's comment removed the reply under it, while bob's own comment stays.
        assertEquals(0, count("select count(1) from comment_child"));
        assertEquals(1, count("select count(1) from comment"));
    }

    @Test
    public void favoritesListedAndRowOpensDetail() {
        setUpUsers();
        int liked = topic("收藏的帖子", "bob");
        topic("没收藏的帖子", "bob");
        // Only this favorite row links a topic to alice, so just one row is expected.
        insert("user_favorite", "target_id,apply_user", liked, "alice");

        TopicFavoriteActivity screen = openFromMeTab(R.id.user_favorite, TopicFavoriteActivity.class);
        ListView list = screen.findViewById(R.id.user_favorite_topic_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("收藏的帖子", rowText(list, 0, R.id.topic_title));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent started = nextStarted(screen);
        assertEquals(TopicDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail intent carries the whole Topic as a serializable extra; its id must be the
        // favorited one.
        assertEquals(liked, (int) ((Topic) started.getSerializableExtra("topic")).getId());
    }
}
