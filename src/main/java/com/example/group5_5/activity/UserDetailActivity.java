/*
 * Shows a user's details from a serialized UserDetail extra and lets them be edited and saved.
 * initView fills the fields; the stored real name packs the real name and the username together,
 * joined by "----". updateMyInfo runs on a background thread. It turns the gender text into a
 * code, sends a new UserDetail for the chosen uid, and on success starts MainActivity with the
 * username and uid.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.UserServiceImpl;

public class UserDetailActivity extends AppCompatActivity {

    private TextView title, usernameText;
    private EditText realName, gender, phone, brief, address;
    // The logged-in user's, unless the passed detail names them.
    private int uid = MainActivity.uid;
    private String username = MainActivity.username;
    private UserDetail userDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
    }

    private void initView() {
        try {
            // Any failure below, including a missing extra or a real name without "----", ends in
            // the catch. Only a hint toast is shown, and a save then goes to the logged-in user.
            UserDetail userDetailLoaded = (UserDetail) getIntent().getSerializableExtra("userDetail");
            realName = findViewById(R.id.real_name_text);
            usernameText = findViewById(R.id.username_text);
            gender = findViewById(R.id.gender_text);
            phone = findViewById(R.id.phone_text);
            brief = findViewById(R.id.brief_text);
            address = findViewById(R.id.address_text);
            title = findViewById(R.id.user_info_title_head);

            // For example, "X----x1" splits into ["X", "x1"]: index 1 becomes the username, shown
            // as "x1(UID:7)" for uid 7, and index 0 fills the real name field.
            String[] realNames = userDetailLoaded.getRealName().split("----");
            username = realNames[1];
            usernameText.setText( realNames[1] + "(UID:" + userDetailLoaded.getUid() + ")" );
            uid = userDetailLoaded.getUid();
            realName.setText(realNames[0]);
            // Gender code 1 and 0 map to the two gender labels; any other code shows the third
            // label.
            gender.setText(userDetailLoaded.getGender() == 1 ? "男" : (userDetailLoaded.getGender() == 0 ? "女" : "保密"));
            phone.setText(userDetailLoaded.getPhone());
            brief.setText(userDetailLoaded.getUserBrief());
            address.setText(userDetailLoaded.getHomeAddress());

            // The back listener is attached only if every step above succeeded.
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e){
            Toast.makeText(this, "建议您补全信息哦！", Toast.LENGTH_SHORT).show();
        }
    }

    public void updateMyInfo(View view) {
        new Thread(()-> {
           try {
                UserService userService = new UserServiceImpl();
                        // "男" or "1" gives 1, and anything else gives 2. The next line then turns
                        // "女" or "0" into 0, so the third label or any other text stays 2.
                        int genderInt = "男".equals(gender.getText().toString().trim()) || "1".equals(gender.getText().toString().trim()) ? 1 : 2;
                        genderInt = "女".equals(gender.getText().toString().trim()) || "0".equals(gender.getText().toString().trim()) ? 0 : genderInt;
                // The real name is sent exactly as typed, without the "----" username part; uid is
                // either the one from initView or the logged-in default.
                UserDetail userDetail = new UserDetail(uid, realName.getText().toString(), brief.getText().toString(), genderInt, address.getText().toString(), phone.getText().toString());
                int flag = userService.updateUserDetailInfo(userDetail);
                    // A flag of 1 is success, 0 is reported as bad input, and any other value as a
                    // network or server failure.
                    if (flag == 1) {
                        Intent intent = new Intent(UserDetailActivity.this, MainActivity.class);
                        // For example, user "x1" with uid 7 passes {"x1", "7"} as the userInfo
                        // extra.
                        String[] userInfo = {username, uid + ""};
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                        runOnUiThread(() -> Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show());
                    } else if (flag == 0) {
                        runOnUiThread(() -> Toast.makeText(this, "输入异常！", Toast.LENGTH_SHORT).show());
                    } else {
                        runOnUiThread(() -> Toast.makeText(this, "网络或服务器连接失败！", Toast.LENGTH_SHORT).show());
                    }
           } catch (Exception e) {
               // Any exception thrown while building or sending the update is reported as bad
               // input.
               runOnUiThread(() -> Toast.makeText(this, "输入异常！", Toast.LENGTH_SHORT).show());
           }
        }).start();
    }

}
