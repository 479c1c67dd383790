/*
 * Lists every user and lets the user of this screen delete one after a confirmation dialog. On
 * creation a DBThread loads all users off the main thread and builds a ManageUserAdapter. Back on
 * the UI thread it fills outUserList and attaches the adapter. update() repeats the same load for
 * pull-to-refresh and after a successful deletion. outUserList is the backing list that
 * onItemClick indexes by position, so it must hold the same users in the same order as the adapter
 * shows.
 */
package com.example.group5_5.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.R;
import com.example.group5_5.adapter.ManageUserAdapter;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class MangeUserActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TextView title;
    ListView userListView;
    ManageUserAdapter manageUserAdapter;
    /**
     * Mirrors the list handed to the current adapter; onItemClick reads the tapped user from it by
     * position.
     */
    List<UserInfo> outUserList;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_user);
        initView();
    }

    private void initView() {
        outUserList = new ArrayList<>();
        title = findViewById(R.id.manage_user_back);
        userListView = findViewById(R.id.manage_user_list);
        swipeRefreshLayout = findViewById(R.id.manage_user_swipe_refresh);
        // The first load starts here, before the listeners are attached; the list stays empty
        // until the worker posts its result.
        DBThread dbThread = new DBThread();
        new Thread(dbThread).start();
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh thread only posts back to the UI thread, and update() starts its own
                // worker, so setRefreshing(false) runs as soon as the reload is launched, not when
                // it finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
        userListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position matches outUserList because that list was filled with the same list given to
        // the adapter.
        UserInfo userInfo = outUserList.get(position);
        AlertDialog alert = new AlertDialog.Builder(MangeUserActivity.this).create();
        alert.setTitle("确定删除？");
        alert.setMessage("确定要删除此用户吗？\n警告：此操作还会删除关于此用户的所有信息！\n\n( 用户名：" + userInfo.getUsername() + ")\nUID:" + userInfo.getId());
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The uid is captured before the thread starts, so the service call runs off the
                // main thread.
                Integer uid = userInfo.getId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserService userService = new UserServiceImpl();
                        // A count above zero is taken as success and triggers a reload; zero or
                        // less reloads nothing.
                        if (userService.deleteUser(uid) > 0) {
                            alert.dismiss();
                            update();
                        }
                    }
                }).start();
            }
        });
        alert.show();
    }

    /**
     * Reloads all users on a new thread, showing progress text first. Then, on the UI thread, it
     * replaces outUserList and sets a fresh adapter rather than notifying the old one.
     */
    private void update() {
        new Thread(() -> {
            runOnUiThread(() -> title.setText("刷新中...."));
            UserService userService = new UserServiceImpl();
            List<UserInfo> list = userService.listAllUser();
            manageUserAdapter = new ManageUserAdapter(this, R.layout.item_user, list);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a list of 3 users sets the title to "当前共有3位用户"; a null or empty
                    // list sets the no-users text.
                    if (list == null || list.size() == 0) {
                        title.setText("没有任何用户...");
                    } else {
                        // Old entries are cleared before addAll so that positions line up with the
                        // new adapter.
                        outUserList.clear();
                        title.setText("当前共有" + list.size() + "位用户");
                    }
                    outUserList.addAll(list);
                    userListView.setAdapter(manageUserAdapter);
                }
            });
        }).start();
    }

    /**
     * Runs the initial load. It appends to outUserList without clearing, because the list is still
     * empty when initView starts it.
     */
    class DBThread implements Runnable {
        private List<UserInfo> userInfoList;

        @Override
        public void run() {
            title.setText("加载中...");
            UserService userService = new UserServiceImpl();
            // Kept in a field so that the runnable posted to the UI thread can read it.
            userInfoList = userService.listAllUser();
            manageUserAdapter = new ManageUserAdapter(MangeUserActivity.this, R.layout.item_user, userInfoList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (userInfoList == null || userInfoList.size() == 0) {
                        title.setText("没有任何用户...");
                    } else {
                        title.setText("当前共有" + userInfoList.size() + "位用户");
                    }
                    outUserList.addAll(userInfoList);
                    userListView.setAdapter(manageUserAdapter);
                }
            });
        }
    }

}
