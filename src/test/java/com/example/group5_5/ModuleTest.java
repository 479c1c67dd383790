/*
 * Covers the home tab's module list and the delete cascades in the service layer. The first test
 * keeps one MainActivity through listing, a refused create while logged out, creating through the
 * dialog, pull-to-refresh and opening a module's topics. The second test seeds users, modules,
 * topics, comments, replies, favorites and other user-owned rows through the topic, comment and
 * reply helpers. It then calls deleteModule, deleteTopic and deleteUser and counts what is left in
 * each table.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.activity.TopicShowActivity;
import com.example.group5_5.service.impl.ModuleServiceImpl;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.List;

/** The modules tab and the delete cascades the admin screens rely on. */
public class ModuleTest extends ForumTestBase {

    @Test
    public void listsCreatesRefreshesAndOpensModules() {
        int uid = addUser("alice", "pw123");
        int javaId = insert("module", "master_uid,module_name,module_brief,module_state", uid, "Java", "语言", "正常");
        // Built without an intent, so the screen starts logged out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_home).performClick();
        ListView list = activity.findViewById(R.id.module_list);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Java", rowText(list, 0, R.id.module_name));

        // 未登录不能创建
        TextView title = activity.findViewById(R.id.module_title);
        // While logged out, the title click refuses at once with a toast and no dialog.
        title.performClick();
        assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

        loginAs("alice", uid);
        // The list returned here is checked to be empty at the end, after every step that touches
        // the title.
        List<String> offMain = offMainThread(title);
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_module_name)).setText("Python");
        // With only a name filled, pressing create adds no row; after settling the table still
        // holds just Java.
        dialog.findViewById(R.id.btn_create_module).performClick();
        settle(300);
        assertEquals(1, count("select count(*) from module"));
        ((EditText) dialog.findViewById(R.id.create_module_brief)).setText("脚本");
        dialog.findViewById(R.id.btn_create_module).performClick();
        // Once the brief is filled too, creation succeeds.
        waitForToast("创建成功!");
        waitFor(() -> list.getCount() == 2);
        assertEquals("Python", rowText(list, 1, R.id.module_name));
        ImageView logo = list.getChildAt(1).findViewById(R.id.module_logo);
        assertEquals(R.drawable.module_logo_1, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // The new row gets the creator as master_uid and state 正常, although the dialog filled
        // neither.
        assertEquals(1, count("select count(*) from module where master_uid=? and module_brief=? and module_state=?",
                uid, "脚本", "正常"));

        // 下拉刷新
        insert("module", "master_uid,module_name,module_brief", uid, "Go", "并发");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.module_swipe_refresh);
        // mListener is private, so the refresh is fired through reflection instead of a swipe
        // gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Also waits for the title to read 逛逛吧, which the refresh is expected to leave it showing.
        waitFor(() -> list.getCount() == 3 && "逛逛吧".contentEquals(title.getText()));
        assertEquals("Go", rowText(list, 2, R.id.module_name));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = nextStarted(activity);
        assertEquals(TopicShowActivity.class.getName(), intent.getComponent().getClassName());
        // Row 0 is Java, so the intent carries javaId and its name.
        assertEquals(javaId, intent.getIntExtra("moduleId", 0));
        assertEquals("Java", intent.getStringExtra("moduleName"));
        assertEquals(List.of(), offMain);
        assertNoWorkerLeftLooping();
    }

    @Test
    public void deletesCascadeAsTheSchemaSays() {
        int a = addUser("a", "pw");
        int b = addUser("b", "pw");
        int m1 = insert("module", "master_uid,module_name", a, "m1");
        int m2 = insert("module", "master_uid,module_name", b, "m2");
        int t1 = topic(m1, "b");
        int t2 = topic(m2, "b");
        reply(t1, comment(t1, "b"), "b");
        insert("user_favorite", "target_id,apply_user", t1, "b");
        reply(t2, comment(t2, "b"), "a");

        // 删除板块：其话题及话题的评论、回复、收藏；删除话题：其评论和回复
        assertEquals(1, new ModuleServiceImpl().deleteModule(m1));
        assertEquals(1, count("select count(*) from topic"));
        assertEquals(0, count("select count(*) from comment where topic_id=?", t1));
        assertEquals(0, count("select count(*) from comment_child where topic_id=?", t1));
        assertEquals(0, count("select count(*) from user_favorite"));
        // Deleting t2 takes its comment and the reply by a, leaving both comment tables empty.
        assertEquals(1, new TopicServiceImpl().deleteTopic(t2));
        assertEquals(0, count("select count(*) from comment") + count("select count(*) from comment_child"));

        // 删除用户：其所有信息，连同他人在其板块中的话题和挂在其评论下的回复；他人的留存
        int m3 = insert("module", "master_uid,module_name", a, "m3");
        topic(m3, "b");
        topic(m2, "a");
        int t4 = topic(m2, "b");
        reply(t4, comment(t4, "a"), "b");
        comment(t4, "b");
        insert("user_favorite", "target_id,apply_user", t4, "a");
        insert("file_info", "type,filename,apply_user", "head", "head3", "a");
        insert("course_discuss", "uid,content", a, "hi");
        insert("user_friend", "uid,friend_uid", b, a);
        insert("message_info", "content,accept_uid,admin_name", "n", 0, "a");
        MyJDBCUtil.execute("insert into admin_info(admin_uid) values(?)", new Object[]{a});
        // Trace: a's module m3 goes with b's topic in it, and a's own topic in m2 goes too. b's t4
        // stays, a's comment on t4 goes with b's reply under it, and b's plain comment stays.
        assertEquals(1, new UserServiceImpl().deleteUser(a));
        assertEquals(0, count("select count(*) from user_detail where uid=?", a));
        // Ids are positive, so a sum equal to t4 means t4 is the only topic left.
        assertEquals(t4, count("select sum(id) from topic"));
        assertEquals(1, count("select count(*) from comment"));
        // The table string doubles as the assertion message, so a failure names the table; for
        // module only a's rows are counted.
        for (String table : new String[]{"module where master_uid=" + a, "comment_child", "user_favorite", "file_info",
                "course_discuss", "user_friend", "message_info", "admin_info"}) {
            assertEquals(table, 0, count("select count(*) from " + table));
        }
        assertEquals(1, count("select count(*) from user_info where id=?", b));
    }

    private static int topic(int moduleId, String publisher) {
        // like_num is passed as the string "0".
        return insert("topic", "module_id,title,content,like_num,publisher,created_time", moduleId, "t", "c", "0",
                publisher, new Timestamp(System.currentTimeMillis()));
    }

    private static int comment(int topicId, String user) {
        return insert("comment", "topic_id,like_num,content,comment_user", topicId, "0", "c", user);
    }

    private static void reply(int topicId, int commentId, String user) {
        // No content column is given for the reply.
        insert("comment_child", "topic_id,comment_parent_id,like_num,comment_user", topicId, commentId, "0", user);
    }
}
