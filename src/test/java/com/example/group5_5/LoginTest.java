/*
 * Drives the login screen through Robolectric and checks what each kind of login leaves behind: a
 * successful one, a wrong or blank one, and one made while the database is down. A successful
 * submit is traced through its MainActivity intent, the last_login_time column and MainActivity's
 * static username and uid. A fresh LoginActivity then refills the remembered credentials. The
 * helpers type and submit share one sequence: reset the toast record, fill both fields, press the
 * login button, then wait, because the outcome arrives after background work.
 */
package com.example.group5_5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.example.group5_5.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login from the me tab, its result codes, remember_password and forgetPassword. */
public class LoginTest extends ForumTestBase {

    @Test
    public void loginOpensMainLoggedInAndRemembersPassword() {
        // uid is the generated id; it is compared below as the second string in the userInfo
        // array.
        int uid = addUser("alice", "pw1");
        LoginActivity login = openFromMeTab(R.id.enter_login, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.remember_password_checkBox)).setChecked(true);
        Intent toMain = submit(login, "alice", "pw1");
        assertArrayEquals(new String[]{"alice", String.valueOf(uid)}, toMain.getStringArrayExtra("userInfo"));
        assertEquals(1, count("select count(1) from user_info where id=? and last_login_time is not null", uid));
        // Building MainActivity from the login intent is what sets the static username and uid
        // read next; being static, they outlive this activity.
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertEquals("alice", MainActivity.username);
        assertEquals(uid, MainActivity.uid);

        // Built with no intent, this second LoginActivity can only show alice's name and password
        // if the checked box made the first login store them somewhere a new instance reads during
        // setup.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("alice", ((EditText) again.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("pw1", ((EditText) again.findViewById(R.id.passwordText)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_password_checkBox)).isChecked());
    }

    @Test
    public void loginResultCodesAndForgetPassword() {
        addUser("bob", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "bob", "wrong");
        waitForToast("账号或密码错误！");
        // Upper-case SECRET gets the same refusal as a wrong password, so the password match is
        // case-sensitive.
        type(login, "bob", "SECRET");
        waitForToast("账号或密码错误！");
        // A password of only spaces counts as empty input rather than as a wrong password.
        type(login, "bob", "  ");
        waitForToast("输入不能为空！");

        withDatabaseDown(() -> {
            // Even correct credentials give the connection-failure toast while the database is
            // down.
            type(login, "bob", "secret");
            waitForToast("网络或服务器连接失败！");
        });
        // None of the four failed tries started an activity or stamped a login time.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, count("select count(1) from user_info where last_login_time is not null"));

        clickButton(login, "忘记密码");
        // The toast is read right after the click with no waiting, so this message is shown on the
        // main thread.
        assertEquals("忘了就忘了吧，重新注册一个吧！^_^", ShadowToast.getTextOfLatestToast());
        assertNoWorkerLeftLooping();
    }

    /** Logs in and gives the started MainActivity intent. */
    private static Intent submit(LoginActivity login, String name, String psw) {
        type(login, name, psw);
        // peek keeps the intent queued while polling; get on the next line removes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void type(LoginActivity login, String name, String psw) {
        // Resetting first stops waitForToast from matching the identical toast left by the
        // previous wrong-password try.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.usernameText)).setText(name);
        ((EditText) login.findViewById(R.id.passwordText)).setText(psw);
        clickButton(login, "登录");
    }
}
