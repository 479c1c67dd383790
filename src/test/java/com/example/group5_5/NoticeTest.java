/*
 * Tests the message tab. It covers the notice list filtered for the logged-in user, admins sending
 * notices, refresh, leaving a message, and refusals for logged-out users, non-admins and
 * non-numeric uids. openNotices builds MainActivity without an intent, so login state comes from
 * an earlier loginAs call. It stores the activity in main, which sendNotice and the tests click
 * on, so openNotices must run before either. addAdmin makes a normal user and adds its uid to
 * admin_info.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.sql.Timestamp;

/** The third tab's notices (listed, sent by an admin, refreshed) and leaving a message. */
public class NoticeTest extends ForumTestBase {

    /**
     * Set by openNotices and reused by sendNotice; null until openNotices runs.
     */
    private MainActivity main;

    private ListView openNotices() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        settle(200);
        return main.findViewById(R.id.course_message_list);
    }

    /**
     * accept_uid 0 marks a notice for everyone; any other value names one user.
     */
    private static int addNotice(String content, int acceptUid, String admin) {
        return insert("message_info", "content,created_time,accept_uid,admin_name", content,
                new Timestamp(System.currentTimeMillis()), acceptUid, admin);
    }

    private static int addAdmin(String username) {
        int uid = addUser(username, "pw123456");
        MyJDBCUtil.execute("insert into admin_info(admin_uid) values(?)", new Object[]{uid});
        return uid;
    }

    /** Opens the send-notice dialog, fills it and presses send; the toast comes from a worker thread. */
    private void sendNotice(String content, String uid) {
        ShadowToast.reset();
        // The button lives on main; the dialog it opens is taken as the latest one shown.
        main.findViewById(R.id.fragment_btn_send_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_content_text)).setText(content);
        ((EditText) dialog.findViewById(R.id.message_target_uid_text)).setText(uid);
        dialog.findViewById(R.id.dialog_message_btn_send).performClick();
    }

    @Test
    public void listsMyNoticesNewestFirstAndAdminSendsToAllOrOne() {
        int admin = addAdmin("管理员");
        int bob = addUser("小张", "pw123456");
        addNotice("全体通知", 0, "管理员");
        addNotice("给小张的", bob, "管理员");
        addNotice("给管理员的", admin, "管理员");
        loginAs("管理员", admin);

        ListView list = openNotices();
        // The admin sees two of the three notices: the one addressed to himself and the one to
        // all; bob's is left out.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The notice to the admin was inserted last and shows first, so the list is newest first.
        assertEquals("给管理员的", rowText(list, 0, R.id.notice_content));
        assertEquals("全体通知", rowText(list, 1, R.id.notice_content));
        // The admin name is shown with a full-width colon appended.
        assertEquals("管理员：", rowText(list, 1, R.id.notice_admin_name));

        sendNotice("明天停电", "0");
        waitForToast("发布成功!");
        assertEquals(1, count("select count(*) from message_info where content=? and accept_uid=0 and admin_name=?", "明天停电", "管理员"));
        // After a send to everyone the list grows to three without a refresh.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("明天停电", rowText(list, 0, R.id.notice_content));

        sendNotice("请来办公室", String.valueOf(bob));
        waitForToast("发布成功!");
        assertEquals(1, count("select count(*) from message_info where content=? and accept_uid=?", "请来办公室", bob));

        // 下拉刷新
        addNotice("刷新可见", 0, "管理员");
        SwipeRefreshLayout swipe = main.findViewById(R.id.notice_swipe_refresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("刷新可见", rowText(list, 0, R.id.notice_content));
        assertNoWorkerLeftLooping();
    }

    @Test
    public void loggedInUserLeavesAMessage() {
        int uid = addUser("小张", "pw123456");
        loginAs("小张", uid);
        openNotices();
        main.findViewById(R.id.btn_message).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_content)).setText(" 老师好 ");
        dialog.findViewById(R.id.submitMessage).performClick();
        waitForToast("留言成功!");
        assertEquals(1, count("select count(*) from course_discuss where uid=? and content=?", uid, "老师好"));
        assertNoWorkerLeftLooping();
    }

    @Test
    public void sendingNeedsLoginAdminAndANumericUid() {
        int admin = addAdmin("管理员");
        int bob = addUser("小张", "pw123456");
        openNotices();
        main.findViewById(R.id.fragment_btn_send_message).performClick();
        // Logged out, both buttons refuse with a toast read immediately, with no dialog.
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.btn_message).performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());

        loginAs("小张", bob);
        sendNotice("我不是管理员", "0");
        // A logged-in user missing from admin_info is refused.
        waitForToast("您没有权限发布!");

        loginAs("管理员", admin);
        sendNotice("发给谁", "小张");
        waitForToast("请输入正确的UID!");
        // Neither refused send left a message_info row.
        assertEquals(0, count("select count(*) from message_info"));
        assertNoWorkerLeftLooping();
    }
}
