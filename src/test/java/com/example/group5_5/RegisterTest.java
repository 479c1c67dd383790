/*
 * Tests RegisterActivity: a successful sign-up, the refusal for each bad input, and the help and
 * user-count buttons. The submit helper resets toasts, fills the name and both password fields,
 * presses the register button and waits for the expected toast, so each call checks one outcome in
 * turn.
 */
package com.example.group5_5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.group5_5.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Registration from the me tab, its refusals, the user count and the help text. */
public class RegisterTest extends ForumTestBase {

    @Test
    public void registerInsertsUserAndOpensMainLoggedIn() {
        RegisterActivity activity = openFromMeTab(R.id.enter_register, RegisterActivity.class);
        // 边界值：2 个字符的账号、19 个字符的密码可以注册
        submit(activity, "新人", "1234567890123456789", "1234567890123456789", "注册成功！已为您自动登录。");

        // count is reused here to read the new row's id, since the query returns a single number.
        int uid = count("select id from user_info where username=? and password=?", "新人", "1234567890123456789");
        assertTrue(uid > 0);
        // Registration also creates a user_detail row with defaults: gender 2, real name 暂无 and a
        // fixed brief.
        assertEquals(1, count("select count(1) from user_detail where uid=? and gender=2 and real_name='暂无'"
                + " and user_brief='Hello ，第5组~'", uid));
        // After success the activity hands the new name and uid to MainActivity, as login does.
        Intent toMain = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertArrayEquals(new String[]{"新人", String.valueOf(uid)}, toMain.getStringArrayExtra("userInfo"));
    }

    @Test
    public void registerRefusesEachWrongInput() {
        addUser("已有人", "pw");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A name of only spaces counts as empty.
        submit(activity, "  ", "pw", "pw", "输入不能为空！");
        submit(activity, "abc", "", "", "输入不能为空！");
        submit(activity, "abc", "pw1", "pw2", "两次输入的密码不一致！");
        // One character and sixteen characters both fail the 2 to 15 rule.
        submit(activity, "a", "pw", "pw", "账号必须是2~15个字符");
        submit(activity, "abcdefghijklmnop", "pw", "pw", "账号必须是2~15个字符");
        // Twenty characters fail, while the nineteen-character password above was accepted.
        submit(activity, "abc", "12345678901234567890", "12345678901234567890", "密码必须小于20个字符");
        // An existing name is refused even though it passes every format check.
        submit(activity, "已有人", "pw", "pw", "此账号已存在，请换一个！");
        // None of the refused tries added a user_info or user_detail row.
        assertEquals(1, count("select count(1) from user_info"));
        assertEquals(1, count("select count(1) from user_detail"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userCountAndHelp() {
        addUser("甲", "pw");
        addUser("乙乙", "pw");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        clickButton(activity, "注册帮助");
        // The help text is read immediately, so it is shown on the main thread.
        assertEquals("注册需符合：\n1.账号（2-15个字符）\n2.密码（小于20个字符）\n3.已存在的账号无法注册",
                ShadowToast.getTextOfLatestToast());
        clickButton(activity, "用户人数");
        // Two users exist, so the count toast reports 2.
        waitForToast("当前已注册人数共有： 2  人");

        withDatabaseDown(() -> {
            clickButton(activity, "用户人数");
            // With the database down, the count query gives the failure toast.
            waitForToast("查询失败，请稍后再试！");
        });
    }

    private static void submit(Activity activity, String name, String psw, String pswAgain, String toast) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.usernameText)).setText(name);
        ((EditText) activity.findViewById(R.id.passwordText)).setText(psw);
        ((EditText) activity.findViewById(R.id.passwordAgainText)).setText(pswAgain);
        clickButton(activity, "注册");
        waitForToast(toast);
    }
}
