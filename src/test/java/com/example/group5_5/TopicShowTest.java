/*
 * Opens one module's topic list the way the module screen does, with moduleId and moduleName
 * extras. It then walks through listing, publishing, refreshing and opening topics. Topics are
 * seeded straight into the database with the current time as created_time. The head shows the
 * topic count, and the newest topic is expected at row 0. Publishing must be refused for a guest
 * and for a dialog without content, and a tap on the head must finish the screen.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.activity.TopicDetailActivity;
import com.example.group5_5.activity.TopicShowActivity;
import com.example.group5_5.entity.Topic;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.List;

/** The topics of one module. */
public class TopicShowTest extends ForumTestBase {

    @Test
    public void listsPublishesRefreshesAndOpensTopics() {
        int uid = addUser("alice", "pw123");
        int moduleId = insert("module", "master_uid,module_name", uid, "Java");
        insert("file_info", "type,filename,apply_user", "head", "head5", "alice");
        // One topic is seeded before the screen opens, so the head first reads Java (1).
        topic(moduleId, "第一帖");
        // ModuleFragment 打开本界面的方式
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TopicShowActivity.class)
                .putExtra("moduleId", moduleId).putExtra("moduleName", "Java");
        TopicShowActivity activity = Robolectric.buildActivity(TopicShowActivity.class, start).setup().get();
        TextView head = activity.findViewById(R.id.topic_title_head);
        ListView list = activity.findViewById(R.id.topic_list);
        waitFor(() -> "Java (1)".contentEquals(head.getText()));
        List<String> offMain = offMainThread(head);
        assertEquals("第一帖", rowText(list, 0, R.id.topic_title));

        activity.findViewById(R.id.btn_publish_topic).performClick();
        // A guest is refused with this toast, whose exclamation mark is ASCII, unlike the detail
        // screen's.
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        loginAs("alice", uid);
        activity.findViewById(R.id.btn_publish_topic).performClick();
        // Only the title is filled. The send must store nothing, so the topic count stays at 1
        // after settle.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_topic_title)).setText("新帖");
        dialog.findViewById(R.id.btn_create_topic).performClick();
        settle(300);
        assertEquals(1, count("select count(*) from topic"));
        ((EditText) dialog.findViewById(R.id.create_topic_content)).setText("内容");
        dialog.findViewById(R.id.btn_create_topic).performClick();
        // With content added, the same dialog publishes; the head then switches to the 浏览贴子 form
        // with full-width brackets.
        waitForToast("发表成功!");
        waitFor(() -> "浏览贴子（2）".contentEquals(head.getText()));
        assertEquals("新帖", rowText(list, 0, R.id.topic_title));
        assertEquals("alice：", rowText(list, 0, R.id.publisher));
        TextView publisher = row(list, 0).findViewById(R.id.publisher);
        // The new row's head drawable must match alice's head5 file row.
        assertEquals(R.drawable.head5, shadowOf(publisher.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals(1, count("select count(*) from topic where module_id=? and publisher=? and content=? and like_num=?",
                moduleId, "alice", "内容", "0"));

        // 刷新按钮与下拉刷新
        topic(moduleId, "第三帖");
        activity.findViewById(R.id.btn_refresh_topic).performClick();
        waitFor(() -> list.getCount() == 3);
        int newest = topic(moduleId, "第四帖");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.topic_swipe_refresh);
        // Calls the layout's stored refresh listener directly, as a pull gesture would, through
        // its private field mListener.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> "浏览贴子（4）".contentEquals(head.getText()));
        assertEquals("第四帖", rowText(list, 0, R.id.topic_title));

        // Row 0 holds the newest topic, and tapping it must pass that Topic to the detail screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest, (int) ((Topic) intent.getSerializableExtra("topic")).getId());

        // A tap on the head must finish the screen.
        head.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), offMain);
    }

    /**
     * Each topic gets the current time as created_time, so later inserts are expected to list
     * first.
     */
    private static int topic(int moduleId, String title) {
        return insert("topic", "module_id,title,content,like_num,publisher,created_time", moduleId, title, "c", "0",
                "alice", new Timestamp(System.currentTimeMillis()));
    }
}
