/*
 * Shows the users and topics that match a search string passed in the "searchInfo" Intent extra.
 * DBThread runs both fuzzy queries off the main thread, pairs each topic with its publisher's
 * head-image name and builds the two adapters. Then, on the UI thread, it sets the headings and
 * empty-state images and fills the backing lists outUserList and outTopicList. Tapping a topic
 * loads its comments and opens TopicDetailActivity; tapping a user opens a dialog filled with that
 * user's detail record and avatar. Both click handlers index the backing lists by position, so
 * those lists must match the adapters' order.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.R;
import com.example.group5_5.adapter.TopicShowAdapter;
import com.example.group5_5.adapter.UserShowAdapter;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.TopicService;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyResourceIdUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String searchInfo;
    private ListView userListView;
    private ListView topicListView;
    private TextView searchHeadTitle; // 头部模块
    private TextView searchUserTitle; // 用户查询结果标题
    private TextView searchTopicTitle; // 帖子查询结果标题
    private List<UserInfo> outUserList;
    private List<Topic> outTopicList;
    private TopicShowAdapter topicShowAdapter;
    private UserShowAdapter userShowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        initView();
    }

    private void initView() {
        outTopicList = new ArrayList<>();
        outUserList = new ArrayList<>();
        // The same string drives both queries and is echoed in the heading text.
        searchInfo = getIntent().getStringExtra("searchInfo");
        System.out.println(searchInfo);
        userListView = findViewById(R.id.search_user_list);
        topicListView = findViewById(R.id.search_topic_list);
        searchTopicTitle = findViewById(R.id.search_topic_title);
        searchUserTitle = findViewById(R.id.search_user_title);
        searchHeadTitle = findViewById(R.id.search_head_title);
        // 多线程执行之后的查询
        DBThread dbThread = new DBThread();
        // The query string must be set before the thread starts, because run() reads it.
        dbThread.setQueryString(searchInfo);
        new Thread(dbThread).start();
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // position indexes outTopicList, which holds the same topics in the same
                        // order as topicShowAdapter.
                        Topic topic = outTopicList.get(position);
                        Intent intent = new Intent(SearchResultActivity.this, TopicDetailActivity.class);
                        // 通过帖子主键提取出评论
                        // Comments are fetched before TopicDetailActivity starts. They travel in
                        // the Intent, so the list class and its elements must be Serializable.
                        List<?> commentList = new CommentServiceImpl().listComments(topic.getId());
                        intent.putExtra("commentList", (Serializable) commentList);
                        // putExtra accepts the topic only as a Serializable or Parcelable value;
                        // TopicDetailActivity reads both extras.
                        intent.putExtra("topic", topic);
                        startActivity(intent);
                    }
                }).start();
            }
        });
        userListView.setOnItemClickListener(this);
        searchHeadTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 用户点击查询结果项时
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is inflated and shown right away on the main thread; a worker fills in its
        // fields once the data arrives.
        View viewUser = LayoutInflater.from(this).inflate(R.layout.dialog_show_user_info, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(viewUser).create();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 找到点击的用户的id和名字
                int uid = outUserList.get(position).getId();
                String accountName = outUserList.get(position).getUsername();
                ImageView userImg = viewUser.findViewById(R.id.dialog_user_img);
                Button button = viewUser.findViewById(R.id.dialog_ok_btn);
                TextView headInfoText = viewUser.findViewById(R.id.dialog_head);
                TextView usernameText = viewUser.findViewById(R.id.dialog_username);
                TextView briefText = viewUser.findViewById(R.id.dialog_user_brief);
                TextView addressText = viewUser.findViewById(R.id.dialog_user_address);
                TextView phoneText = viewUser.findViewById(R.id.dialog_user_phone);
                TextView genderText = viewUser.findViewById(R.id.dialog_user_gender);
                UserService userService = new UserServiceImpl();
                // 通过id查找出 用户的信息
                List<UserDetail> userDetailList = userService.getUserDetailInfo(uid);
                System.out.println(userDetailList.size());
                // Only the first detail record is used, and it is null when the user has none.
                UserDetail userDetail = userDetailList.size() > 0 ? userDetailList.get(0) : null;
                // 通过头像名找到对应的头像图片资源id
                Integer imgId = MyResourceIdUtil.getHeadImgId(userService.getHeadImgName(accountName));
                // Fields are filled only when a detail record exists; otherwise a toast appears
                // and the dialog keeps its layout's default text.
                if (userDetailList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headInfoText.setText(accountName + " 的资料");
                            usernameText.setText("真实姓名：" + userDetail.getRealName());
                            briefText.setText("个人简介：" + userDetail.getUserBrief());
                            addressText.setText("来自：" + userDetail.getHomeAddress());
                            phoneText.setText("手机：" + userDetail.getPhone());
                            // Gender codes map as follows: 1 gives 男, 0 gives 女, and any other
                            // value, such as the 2 set at registration, gives 保密.
                            genderText.setText("性别：" + (userDetail.getGender() == 1 ? "男" : (userDetail.getGender() == 0 ? "女" : "保密")));
                            // Falls back to R.drawable.boy when getHeadImgId returns null for the
                            // stored image name.
                            userImg.setImageResource((imgId != null) ? imgId : R.drawable.boy);
                        }
                    });
                } else {
                    runOnUiThread(() -> Toast.makeText(SearchResultActivity.this, "信息获取失败，请稍后再试！", Toast.LENGTH_SHORT).show());
                }
                // The OK button closes the dialog; its listener is attached whether or not the
                // details loaded.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).start();
        dialog.show();
    }

    // 数据库操作的内部类
    class DBThread implements Runnable {
        // 查询字符串
        private String queryString;
        /**
         * Results are kept in fields so that the posted UI runnable and the getters can read them.
         */
        private List<UserInfo> userInfoList;
        public List<Topic> topicList;

        public List<UserInfo> getUserInfoList() {
            return userInfoList;
        }

        public List<Topic> getTopicList() {
            return topicList;
        }

        // 属性设置器
        public void setQueryString(String queryString) {
            this.queryString = queryString;
        }

        @Override
        public void run() {
            TopicService topicService = new TopicServiceImpl();
            UserService userService = new UserServiceImpl();
            // Users and topics are queried with the same string, one after the other.
            userInfoList = userService.vagueQueryUser(queryString);
            topicList = topicService.vagueQueryTopic(queryString);
            List<String> imgNameList = new ArrayList<>();
            // The name map is fetched once and looked up by each topic's publisher. A publisher
            // missing from the map adds null, which keeps imgNameList index-aligned with
            // topicList.
            Map<String, String> allHeadingImgNameMap = userService.getAllHeadImgName();
            for (Topic topic : topicList) {
                imgNameList.add(allHeadingImgNameMap.get(topic.getPublisher()));
            }
            topicShowAdapter = new TopicShowAdapter(SearchResultActivity.this, R.layout.item_topic, topicList);
            // Entry i of imgNameList belongs to the topic at index i of topicList.
            topicShowAdapter.setHeadImgNameList(imgNameList);
            userShowAdapter = new UserShowAdapter(SearchResultActivity.this, R.layout.item_user, userInfoList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchHeadTitle.setText("\"" + searchInfo + "\"  的查询结果");
                    if (topicList == null || topicList.size() == 0) {
                        searchTopicTitle.setText("没有查到符合此条件的 帖子...");
                        ImageView imageView = findViewById(R.id.search_topic_empty);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        searchTopicTitle.setText("搜索到了" + topicList.size() + "条帖子：");
                    }
                    if (userInfoList == null || userInfoList.size() == 0) {
                        // A zero-height layout collapses the user list when no users matched,
                        // leaving the space to the empty-state image and the topics.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0);
                        userListView.setLayoutParams(layoutParams);
                        searchUserTitle.setText("没有查到符合此条件的 用户...");
                        ImageView imageView = findViewById(R.id.search_user_empty);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        searchUserTitle.setText("搜索到了" + userInfoList.size() + "位用户：");
                    }
                    // 将查询结果加入列表
                    outTopicList.addAll(topicList);
                    outUserList.addAll(userInfoList);
                    // Adapters are attached after the backing lists are filled, so click positions
                    // resolve to existing entries.
                    userListView.setAdapter(userShowAdapter);
                    topicListView.setAdapter(topicShowAdapter);
                }
            });
        }
    }
}
