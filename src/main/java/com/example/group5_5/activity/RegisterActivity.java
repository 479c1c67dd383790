/*
 * Registers a new account from three text fields and, on success, logs the user straight in.
 * register() reads and trims the inputs on a worker thread, validates them with checkInfo(), then
 * calls userRegister. A result of 1 looks up the new UID, stores a default UserDetail and starts
 * MainActivity with the name and UID. A result of 0 shows an input-error toast, and any other
 * result shows a connection-failure toast. searchUserCount() and help() are button handlers that
 * report the registered count and the input rules.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.UserServiceImpl;

public class RegisterActivity extends AppCompatActivity {

    /**
     * A single service instance is shared by all handlers and their worker threads.
     */
    private UserService userService = new UserServiceImpl();
    /**
     * These are written by register's worker before checkInfo runs, and checkInfo reads them, so
     * that order must hold.
     */
    private String username;
    private String password;
    private String passwordAgain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    /**
     * Validation runs on the worker thread too, because checkInfo ends with the isUserExist
     * service call.
     */
    public void register(View view) {
        new Thread(()->{
            EditText usernameText = findViewById(R.id.usernameText);
            EditText passwordText = findViewById(R.id.passwordText);
            EditText passwordTextAgain = findViewById(R.id.passwordAgainText);
            username = usernameText.getText().toString().trim();
            password = passwordText.getText().toString().trim();
            passwordAgain = passwordTextAgain.getText().toString().trim();
            if(!checkInfo()) {
                return;
            }
            int state = userService.userRegister(new UserInfo(username, password));
            if (state == 1) {
                Intent intent = new Intent(this, MainActivity.class);
                // 此处直接实现自动登录
                int uid = userService.getUID(username);
                // 新建一个个人信息记录
                UserDetail userDetail = new UserDetail();
                // Gender 2 is neither 1 nor 0, so SearchResultActivity's gender display shows it
                // as "保密".
                userDetail.setUid(uid);
                userDetail.setUserBrief("Hello ，第5组~");
                userDetail.setGender(2);
                userDetail.setRealName("暂无");
                userService.addUserDetail(userDetail);
                // The extra is a two-element array of name and UID text; for example, user "alice"
                // with UID 42 becomes {"alice", "42"}.
                intent.putExtra("userInfo", new String[]{username, String.valueOf(uid)});
                startActivity(intent);
                // Toasts are shown on the main thread, so this worker thread ends after posting one.
                runOnUiThread(() -> Toast.makeText(this, "注册成功！已为您自动登录。", Toast.LENGTH_LONG).show());
            } else if (state == 0) {
                runOnUiThread(() -> Toast.makeText(this, "输入异常！", Toast.LENGTH_SHORT).show());
            } else {
                runOnUiThread(() -> Toast.makeText(this, "网络或服务器连接失败！", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    // 检查输入
    private boolean checkInfo() {
        // Checks run in order, and the first failure posts its toast and returns false, so the
        // existence lookup only happens after the local checks pass. Valid input is a trimmed
        // username of 2 to 15 characters and a password of 1 to 19 characters.
        if (username.isEmpty() || password.isEmpty() || passwordAgain.isEmpty()) {
            runOnUiThread(() -> Toast.makeText(this, "输入不能为空！", Toast.LENGTH_SHORT).show());
            return false;
        } else if (!password.equals(passwordAgain)) {
            runOnUiThread(() -> Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show());
            return false;
        } else if (username.length() < 2 || username.length() > 15) {
            runOnUiThread(() -> Toast.makeText(this, "账号必须是2~15个字符", Toast.LENGTH_SHORT).show());
            return false;
        } else if (password.length() >= 20) {
            runOnUiThread(() -> Toast.makeText(this, "密码必须小于20个字符", Toast.LENGTH_SHORT).show());
            return false;
        } else if (userService.isUserExist(username)) {
            runOnUiThread(() -> Toast.makeText(this, "此账号已存在，请换一个！", Toast.LENGTH_SHORT).show());
            return false;
        }
        return true;
    }

    public void searchUserCount(View view) {
        new Thread(()->{
            Integer count = userService.getUserCount();
            // Both null and -1 are treated as a failed count query.
            if (count == null || count == -1) {
                runOnUiThread(() -> Toast.makeText(this, "查询失败，请稍后再试！", Toast.LENGTH_SHORT).show());
            } else {
                runOnUiThread(() -> Toast.makeText(this, "当前已注册人数共有： " + count + "  人", Toast.LENGTH_LONG).show());
            }
        }).start();
    }

    public void help(View view) {
        // No service call is made here, so the toast is shown directly on the main thread.
        Toast.makeText(this, "注册需符合：\n1.账号（2-15个字符）\n2.密码（小于20个字符）\n3.已存在的账号无法注册", Toast.LENGTH_LONG).show();
    }

}
