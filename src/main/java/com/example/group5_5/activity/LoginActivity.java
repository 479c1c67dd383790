/*
 * Login screen that fills the inputs with saved credentials when "rememberPassword" is set in the
 * default SharedPreferences. The login button checks the trimmed inputs through the user service
 * on a worker thread. The sign of checkLogin's result picks the outcome: a positive value is
 * success, 0 is wrong credentials, and a negative value is a connection failure. On success it
 * updates the last-login time, saves the remember-me choice and opens MainActivity.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.UserServiceImpl;

public class LoginActivity extends AppCompatActivity {

    private EditText usernameText;
    private EditText passwordText;
    private CheckBox rememberPasswordCheckBox;
    private SharedPreferences preferences;

    /**
     * Written by the login thread and read afterwards on the same thread by
     * handleRememberPassword.
     */
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 控件初始化
        initView();
    }

    private void initView() {
        usernameText = findViewById(R.id.usernameText);
        passwordText = findViewById(R.id.passwordText);
        rememberPasswordCheckBox = findViewById(R.id.remember_password_checkBox);

        // 获取SharedPreferences实例
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 从SharedPreferences中读取保存的用户名和密码
        boolean isRemember = preferences.getBoolean("rememberPassword", false);
        if (isRemember) {
            // 设置默认存储的账号和密码进入输入框内
            usernameText.setText(preferences.getString("username", ""));
            passwordText.setText(preferences.getString("password", ""));

            rememberPasswordCheckBox.setChecked(true);
        }

    }

    /**
     * Every toast is posted with runOnUiThread because this work runs on a worker thread; an empty
     * username or password stops it before any service call.
     */
    public void login(View view) {
        new Thread(() -> {
            // 获取账号和密码
            username = usernameText.getText().toString().trim();
            password = passwordText.getText().toString().trim();
            if (!username.isEmpty() && !password.isEmpty()) {
                // 验证账号密码
                UserService userService = new UserServiceImpl();
                int result = userService.checkLogin(new UserInfo(username, password));
                if (result > 0) {
                    // 更新登录时间
                    int updateResult = userService.updateLastLoginTime(username);
                    // The last-login update result is only logged; login continues whether it
                    // succeeds or not.
                    if (updateResult == 1) {
                        Log.i("登录时间更新", "成功");
                    } else {
                        Log.i("登录时间更新", "失败");
                    }
                    // 验证成功
                    handleRememberPassword();
                    Intent intentToMain = new Intent(this, MainActivity.class);
                    // The extra "userInfo" is a two-element string array of the username and the
                    // checkLogin result, e.g. {username, "42"} for a result of 42.
                    intentToMain.putExtra("userInfo", new String[]{username, result + ""});
                    startActivity(intentToMain);
                } else if (result == 0) {
                    // 账号密码错误
                    runOnUiThread(() -> Toast.makeText(this, "账号或密码错误！", Toast.LENGTH_SHORT).show());
                } else {
                    runOnUiThread(() -> Toast.makeText(this, "网络或服务器连接失败！", Toast.LENGTH_SHORT).show());
                }
            } else {
                runOnUiThread(() -> Toast.makeText(this, "输入不能为空！", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /**
     * When the box is checked, saves the username, the password and the flag. When it is
     * unchecked, clear() empties the whole default preferences file, including the flag, so the
     * next start shows blank inputs.
     */
    private void handleRememberPassword() {
            // 获取复选框的状态
            boolean isRemember = rememberPasswordCheckBox.isChecked();
            // 获取编辑器
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("publicUsername", username);
            if (isRemember) {
                // 如果复选框被选中，保存用户名和密码
                editor.putString("username", username);
                editor.putString("password", password);
                editor.putBoolean("rememberPassword", true);
            } else {
                // 如果复选框未被选中，清除保存的用户名和密码
                editor.clear();
            }
            // Puts made on this editor are applied after its clear(), so "publicUsername" is kept
            // in both branches.
            editor.putString("publicUsername", username);
            // 提交更改
            editor.apply();
    }

    /**
     * Opens RegisterActivity on top of the login screen.
     */
    public void enterRegister(View view) {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Only shows a toast; it does no password recovery.
     */
    public void forgetPassword(View view) {
        Toast.makeText(this, "忘了就忘了吧，重新注册一个吧！^_^", Toast.LENGTH_SHORT).show();
    }
}
