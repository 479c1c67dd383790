/*
 * Exercises MainActivity's me tab while logged out and logged in, the head-image picker dialog,
 * the profile editor UserDetailActivity and the change-password dialog. openMeTab is the entry
 * point in every test. It builds MainActivity with an optional userInfo extra, waits for the
 * user_detail read when a uid is given, then switches to the me tab. Rows are inserted straight
 * into user_info, user_detail and file_info before the screen opens. Results are checked by
 * counting rows afterwards and by the toasts and intents the screens produce.
 */
package com.example.group5_5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.group5_5.activity.LoginActivity;
import com.example.group5_5.activity.UserDetailActivity;
import com.example.group5_5.entity.UserDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The me tab logged out and in, the head image, edit profile and change password. */
public class MeTabTest extends ForumTestBase {

    /**
     * These seven buttons are hidden when logged out and shown when logged in; both loops below
     * walk all seven.
     */
    private static final int[] LOGGED_IN_BUTTONS = {R.id.change_btn, R.id.update_info, R.id.update_psw,
            R.id.user_topic, R.id.user_reply, R.id.user_favorite, R.id.feedback};

    @Test
    public void meTabShowsLoginOrTheUser() {
        // A null name with uid 0 gives an intent without extras and skips the wait inside
        // openMeTab.
        MainActivity out = openMeTab(null, 0);
        assertEquals(View.VISIBLE, out.findViewById(R.id.enter_login).getVisibility());
        assertEquals(View.VISIBLE, out.findViewById(R.id.enter_register).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.user_img).getVisibility());
        for (int id : LOGGED_IN_BUTTONS) {
            assertEquals(View.GONE, out.findViewById(id).getVisibility());
        }

        int uid = insert("user_info", "username,password", "alice", "pw");
        insert("user_detail", "uid,user_brief,gender", uid, "爱读书的人", 1);
        // A file_info row of type 头像 naming head3 should make the tab show R.drawable.head3. The
        // image is set later, hence waitFor instead of a direct assert.
        insert("file_info", "type,filename,path,apply_user", "头像", "head3", "app", "alice");
        MainActivity in = openMeTab("alice", uid);
        assertEquals("alice", text(in, R.id.username));
        assertEquals("爱读书的人", text(in, R.id.user_brief));
        waitFor(() -> headImg(in) == R.drawable.head3);
        assertEquals(View.VISIBLE, in.findViewById(R.id.user_img).getVisibility());
        assertEquals(View.GONE, in.findViewById(R.id.enter_login).getVisibility());
        assertEquals(View.GONE, in.findViewById(R.id.enter_register).getVisibility());
        for (int id : LOGGED_IN_BUTTONS) {
            assertEquals(View.VISIBLE, in.findViewById(id).getVisibility());
        }
    }

    @Test
    public void headImageChoiceIsStoredAndShown() {
        int uid = addUser("alice", "pw");
        MainActivity main = openMeTab("alice", uid);
        // With no file_info row for alice the image falls back to boy128.
        waitFor(() -> headImg(main) == R.drawable.boy128);
        // Each pair is {N of the dialog view head_img_N, drawable expected afterwards}. Picking 5
        // and then 12 covers a first save and a replacement.
        for (int[] choice : new int[][]{{5, R.drawable.head5}, {12, R.drawable.head12}}) {
            main.findViewById(R.id.user_img).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            for (int i = 1; i <= 12; i++) {
                assertNotNull(dialog.findViewById(headId(i)));
            }
            dialog.findViewById(headId(choice[0])).performClick();
            // A pick closes the dialog immediately, before the image or row is updated.
            assertFalse(dialog.isShowing());
            waitFor(() -> headImg(main) == choice[1]);
            assertEquals(1, count("select count(1) from file_info where apply_user='alice' and filename=?",
                    "head" + choice[0]));
        }
        // After two picks there is still one file_info row in total, so the second choice
        // overwrote the first instead of adding a row.
        assertEquals(1, count("select count(1) from file_info"));
    }

    @Test
    public void editProfileUpdatesUserDetail() {
        int uid = insert("user_info", "username,password", "alice", "pw");
        insert("user_detail", "uid,real_name,user_brief,gender,home_address,phone", uid, "张三", "旧简介", 1,
                "北京", "13800000000");
        MainActivity main = openMeTab("alice", uid);
        main.findViewById(R.id.update_info).performClick();
        // The first click's intent is kept to build the editor; the second click's intent is only
        // inspected.
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // 再按一次，传去的真实姓名仍只带一个用户名后缀
        main.findViewById(R.id.update_info).performClick();
        // Stored 张三 plus ---- plus the username gives 张三----alice, not 张三----alice----alice.
        assertEquals("张三----alice",
                ((UserDetail) shadowOf(main).getNextStartedActivity().getSerializableExtra("userDetail")).getRealName());

        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, toDetail).setup().get();
        assertEquals("alice(UID:" + uid + ")", text(detail, R.id.username_text));
        // The editor shows the plain real name without the ----alice suffix the intent carried.
        assertEquals("张三", text(detail, R.id.real_name_text));
        // gender 1 is shown as 男; typing 女 below is saved as gender 0.
        assertEquals("男", text(detail, R.id.gender_text));
        assertEquals("13800000000", text(detail, R.id.phone_text));
        assertEquals("旧简介", text(detail, R.id.brief_text));
        assertEquals("北京", text(detail, R.id.address_text));

        ((EditText) detail.findViewById(R.id.real_name_text)).setText("李四");
        ((EditText) detail.findViewById(R.id.gender_text)).setText("女");
        ((EditText) detail.findViewById(R.id.brief_text)).setText("新简介");
        clickButton(detail, "保存修改");
        waitForToast("修改成功！");
        // The home address and phone were not edited and keep their old values.
        assertEquals(1, count("select count(1) from user_detail where uid=? and real_name='李四' and gender=0"
                + " and user_brief='新简介' and home_address='北京' and phone='13800000000'", uid));
        // A successful save starts MainActivity with the same {name, uid} array the login screen
        // sends.
        Intent toMain = shadowOf(detail).getNextStartedActivity();
        assertArrayEquals(new String[]{"alice", String.valueOf(uid)}, toMain.getStringArrayExtra("userInfo"));

        // 资料还没载入时打开（没有传来资料）：提示补全，保存仍落在登录的用户上
        UserDetailActivity blank = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        // The toast is read at once after setup, so it is raised while the blank editor is being
        // created.
        assertEquals("建议您补全信息哦！", ShadowToast.getTextOfLatestToast());
        ((EditText) blank.findViewById(R.id.real_name_text)).setText("王五");
        clickButton(blank, "保存修改");
        // The save ends by starting an activity, so the row is counted only after that intent
        // appears.
        waitFor(() -> shadowOf(blank).peekNextStartedActivity() != null);
        assertEquals(1, count("select count(1) from user_detail where uid=? and real_name='王五'", uid));
        assertArrayEquals(new String[]{"alice", String.valueOf(uid)},
                shadowOf(blank).getNextStartedActivity().getStringArrayExtra("userInfo"));
    }

    @Test
    public void changePasswordChecksOldAndRepeat() {
        int uid = addUser("alice", "old");
        MainActivity main = openMeTab("alice", uid);
        main.findViewById(R.id.update_psw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // New passwords that differ are refused without consulting the old password.
        changePassword(dialog, "old", "new1", "new2");
        waitForToast("两次输入的密码不一致!");
        changePassword(dialog, "bad", "new1", "new1");
        waitForToast("原密码错误!");
        // settle gives any background check time to run before confirming the stored password is
        // still old.
        settle(300);
        assertEquals(1, count("select count(1) from user_info where password='old'"));
        assertNoWorkerLeftLooping();

        // The third try matches on both counts; it closes the dialog and leads to LoginActivity.
        changePassword(dialog, "old", "new1", "new1");
        waitForToast("修改成功!请重新登录~");
        assertFalse(dialog.isShowing());
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // 新密码可以登录，旧密码不再可以
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.usernameText)).setText("alice");
        ((EditText) login.findViewById(R.id.passwordText)).setText("new1");
        // The new password now logs alice in with her unchanged uid.
        clickButton(login, "登录");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertArrayEquals(new String[]{"alice", String.valueOf(uid)}, toMain.getStringArrayExtra("userInfo"));
        ((EditText) login.findViewById(R.id.passwordText)).setText("old");
        clickButton(login, "登录");
        // Typing the old password on the same screen gets the wrong-credentials toast.
        waitForToast("账号或密码错误！");
    }

    private static MainActivity openMeTab(String username, int uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Only a non-null name adds the extra, in the {name, uid as string} form the login screen
        // produces.
        if (username != null) {
            intent.putExtra("userInfo", new String[]{username, String.valueOf(uid)});
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Callers pass uid 0 when logged out, which skips the wait; with a uid and no user_detail
        // row the list stays empty and the wait would keep polling.
        if (uid > 0) {
            // MainActivity.onStart 的线程读取 user_detail，之后才切到“我的”
            waitFor(() -> !((List<?>) ReflectionHelpers.getField(main, "userDetailInfoList")).isEmpty());
        }
        main.findViewById(R.id.tab_me).performClick();
        // settle lets the work started by the tab switch run before the caller inspects views.
        settle(300);
        return main;
    }

    private static void changePassword(Dialog dialog, String old, String psw, String again) {
        // Reset so the next waitForToast matches this attempt and not the previous one.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.old_psw)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_psw)).setText(psw);
        ((EditText) dialog.findViewById(R.id.new_psw_again)).setText(again);
        dialog.findViewById(R.id.btn_update_psw).performClick();
    }

    private static int headImg(MainActivity main) {
        ImageView img = main.findViewById(R.id.user_img);
        // getCreatedFromResId returns the resource id the drawable was loaded from, which callers
        // compare with R.drawable constants.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private static int headId(int i) {
        // The twelve picker views are addressed by number, so their ids are looked up by the name
        // head_img_N; getIdentifier returns 0 for a name it cannot find.
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier("head_img_" + i, "id", "com.example.group5_5");
    }
}
