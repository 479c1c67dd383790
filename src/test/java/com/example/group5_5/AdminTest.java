/*
 * Checks the admin area reached from MainActivity's third tab and its four manage screens. Rows
 * are seeded straight into the database with ForumTestBase helpers and MyJDBCUtil. Each manage
 * screen goes through listAndDelete: open, wait for the count title, tap a row, confirm the
 * dialog, wait for the lower count. The database is then queried to show the row, and any rows
 * that depend on it, are gone. The gate test shows that a guest gets a login toast and that a
 * logged-in non-admin gets a refusal toast from every button while no screen is started.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.activity.MangeFeedbackActivity;
import com.example.group5_5.activity.MangeModuleActivity;
import com.example.group5_5.activity.MangeTopicActivity;
import com.example.group5_5.activity.MangeUserActivity;
import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;
import java.util.List;

/** The admin area of the third tab, its gate, and the four manage screens. */
public class AdminTest extends ForumTestBase {
    /**
     * Taken once when the class loads and used as created_time for every topic, comment and
     * feedback row these tests insert.
     */
    private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());
    /**
     * The four buttons of the admin home dialog; the gate test clicks each one and expects the
     * same refusal toast.
     */
    private static final int[] BUTTONS = {R.id.admin_home_user, R.id.admin_home_topic, R.id.admin_home_module,
            R.id.admin_home_feedback};

    private MainActivity main;

    /**
     * Builds a new MainActivity each time and keeps it in main for later checks of started
     * activities. A second call replaces the first instance. settle(200) runs before anything on
     * the tab is checked.
     */
    private void openThirdTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        settle(200);
    }

    /** Opens a manage screen, waits for its count, deletes a row after the confirm dialog, waits for the reload. */
    private static ListView listAndDelete(Class<? extends Activity> type, int titleId, int listId, String before,
                                          int position, String after) {
        // The manage screen is built directly, not from the Intent that main started; the first
        // test checks that Intent only for its target class.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Waiting for the "before" count means the list has loaded, so the row at position exists
        // when it is tapped.
        waitFor(() -> before.equals(text(activity, titleId)));
        List<String> offMain = offMainThread(activity.findViewById(titleId));
        ListView list = activity.findViewById(listId);
        // The tap carries a null view and id 0. The screen is expected to answer with an
        // AlertDialog, which the next line casts and confirms.
        list.performItemClick(null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Reaching the "after" text shows both that the delete ran and that the screen reloaded
        // its count.
        waitFor(() -> after.equals(text(activity, titleId)));
        // The list that offMainThread returned for the title view must still be empty after the
        // delete and reload.
        assertEquals(List.of(), offMain);
        return list;
    }

    /**
     * Inserts a topic with empty content and like_num "0" (no likes) and returns the new row's id.
     */
    private static int topic(int module, String title, String publisher) {
        return insert("topic", "module_id,title,content,like_num,publisher,created_time", module, title, "", "0", publisher, NOW);
    }

    @Test
    public void adminEntersUserManagementAndDeletesAUser() {
        int admin = addUser("管理员", "pw123456");
        // The admin_info row for this uid is what the test expects to turn MainActivity.isAdmin
        // true once the user is logged in.
        MyJDBCUtil.execute("insert into admin_info(admin_uid) values(?)", new Object[]{admin});
        int bob = addUser("小张", "pw123456");
        addUser("小李", "pw123456");
        // The topic belongs to 小张, the user deleted below, so the topic count shows whether that
        // user's posts go with them.
        topic(insert("module", "master_uid,module_name", admin, "读书吧"), "小张的帖", "小张");
        loginAs("管理员", admin);

        openThirdTab();
        // isAdmin is a static flag set after the tab loads; waitFor polls until it turns true
        // before the admin button is used.
        waitFor(() -> MainActivity.isAdmin);
        main.findViewById(R.id.btn_admin_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.admin_home_user).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MangeUserActivity.class.getName(), intent.getComponent().getClassName());

        ListView list = listAndDelete(MangeUserActivity.class, R.id.manage_user_back, R.id.manage_user_list,
                "当前共有3位用户", 1, "当前共有2位用户");
        assertEquals(0, count("select count(*) from user_info where id=?", bob));
        // 警告所说：用户的帖子随之删除
        assertEquals(0, count("select count(*) from topic"));
        assertEquals("小李", ((UserInfo) list.getAdapter().getItem(1)).getUsername());

        // 下拉刷新
        addUser("小王", "pw123456");
        // listAndDelete returns only the ListView, so the manage activity is recovered from the
        // list's context.
        Activity users = (Activity) list.getContext();
        SwipeRefreshLayout swipe = users.findViewById(R.id.manage_user_swipe_refresh);
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh directly,
        // which reloads without a swipe gesture. Adding 小王 moves the count from 2 to 3.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> "当前共有3位用户".equals(text(users, R.id.manage_user_back)));
    }

    @Test
    public void topicModuleAndFeedbackScreensListAndDelete() {
        int admin = addUser("管理员", "pw123456");
        // Two modules with one topic each; only 书单 gets a comment, and the two feedback rows
        // differ in both text and contact detail.
        int reading = insert("module", "master_uid,module_name", admin, "读书吧");
        int music = insert("module", "master_uid,module_name", admin, "音乐吧");
        int books = topic(reading, "书单", "管理员");
        topic(music, "新歌", "管理员");
        insert("comment", "topic_id,like_num,content,comment_user,created_time", books, "0", "赞", "管理员", NOW);
        insert("feedback", "content,contact_way,created_time", "闪退", "qq123", NOW);
        insert("feedback", "content,contact_way,created_time", "太慢", "tel456", NOW);

        // 帖子按 id 倒序：删第 2 行即“书单”，其评论随之删除
        ListView list = listAndDelete(MangeTopicActivity.class, R.id.manage_topic_back, R.id.manage_topic_list,
                "当前共有2个帖子", 1, "当前共有1个帖子");
        // 书单's only comment is gone, showing that a topic's comments are deleted with it.
        assertEquals(0, count("select count(*) from comment"));
        assertEquals("新歌", ((Topic) list.getAdapter().getItem(0)).getTitle());

        // Modules list as 读书吧, 音乐吧, so position 1 is 音乐吧. Deleting it also removes its topic 新歌,
        // which leaves the topic table empty.
        list = listAndDelete(MangeModuleActivity.class, R.id.manage_module_back, R.id.manage_module_list,
                "当前共有2个吧", 1, "当前共有1个吧");
        assertEquals(0, count("select count(*) from module where id=?", music));
        assertEquals(0, count("select count(*) from topic"));
        assertEquals("读书吧", ((Module) list.getAdapter().getItem(0)).getModuleName());

        // Feedback position 0 is 闪退, leaving 太慢, whose row joins the text, a blank line and the
        // contact detail.
        list = listAndDelete(MangeFeedbackActivity.class, R.id.manage_feedback_back, R.id.manage_feedback_list,
                "当前共有2个反馈信息", 0, "当前共有1个反馈信息");
        // A null convertView makes the adapter inflate a new row, so the text is read straight
        // from the adapter's output.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.notice_content);
        assertEquals("太慢\n\n此用户联系方式：tel456", row.getText().toString());
        assertEquals(0, count("select count(*) from feedback where content=?", "闪退"));
    }

    @Test
    public void onlyALoggedInAdminGetsIn() {
        // With no one logged in, the admin button shows a toast and opens no dialog.
        openThirdTab();
        main.findViewById(R.id.btn_admin_home).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // 非管理员：MainActivity 查过 admin_info 后 isAdmin 仍为 false
        int uid = addUser("小张", "pw123456");
        loginAs("小张", uid);
        openThirdTab();
        // This longer pause lets the admin check finish before the button is tried. With no flag
        // to wait on in the non-admin case, a fixed pause is the only signal.
        settle(500);
        main.findViewById(R.id.btn_admin_home).performClick();
        Dialog home = ShadowDialog.getLatestDialog();
        for (int button : BUTTONS) {
            // The toast record is cleared before each click so the assertion sees this button's
            // toast, not one left from the previous button.
            ShadowToast.reset();
            home.findViewById(button).performClick();
            assertEquals("您没有权限进入后台管理!", ShadowToast.getTextOfLatestToast());
        }
        // After four refused clicks no activity was started and the home dialog is still open.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(home.isShowing());
    }
}
