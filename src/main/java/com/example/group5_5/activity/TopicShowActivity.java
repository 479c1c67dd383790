/*
 * Lists the topics of one module passed in by intent, opens a topic on tap, and lets a logged-in
 * user publish a new one. initView reads moduleId and moduleName from the intent, starts a
 * DBThread, then binds the views. Each load queries topics by module id, looks up every
 * publisher's head image name in one map, and builds the adapter off the UI thread. It then posts
 * back to set the header, refill outTopicList and attach the adapter. updateTopic repeats this
 * path and is reached from the refresh button, a swipe, and a successful publish; outTopicList is
 * what a tap indexes into.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.adapter.TopicShowAdapter;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyDateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicShowActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
//    此界面module全局通用
    public static int moduleId;
    /**
     * Static as well; it is null if the intent lacks the extra, and the header then reads "null
     * (n)".
     */
    private static String moduleName;

    private ImageView btnPublishTopic;
    private ImageView btnRefreshTopic;
    TextView topicTitleHead;
    ListView topicListView;

//    Swip刷新控件
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Keeps its own copy of the module id, set before the thread starts, so a later change to the
     * static field does not affect this load.
     */
    class DBThread implements Runnable {
        public List<Topic> topicList;
        private int moduleId;

        public List<Topic> getTopicList() { return this.topicList; }
        public void setModuleId(int moduleId) { this.moduleId = moduleId; }

        @Override
        public void run() {
            topicList = new TopicServiceImpl().queryTopicByModuleId(moduleId);
//            获取头像
            List<String> headImgName = new ArrayList<>();
            // One map of every publisher's head image name is fetched, and each topic looks up its
            // own. A publisher missing from the map adds null, so the list stays index-aligned
            // with topicList: 3 topics give 3 entries, with entry i belonging to topic i.
            Map<String, String> map = new UserServiceImpl().getAllHeadImgName();
            for (Topic topic: topicList) {
                headImgName.add(map.get(topic.getPublisher()));
            }
            topicShowAdapter = new TopicShowAdapter(TopicShowActivity.this, R.layout.item_topic, topicList);
            topicShowAdapter.setHeadImgNameList(headImgName);

            TopicShowActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if(topicList == null || topicList.size() == 0) {
                        topicTitleHead.setText("此吧暂无贴子....");
                    } else {
                        // outTopicList is cleared only in the non-empty branch before addAll, so
                        // after a non-empty load it mirrors exactly the new topics.
                        outTopicList.clear();
                        // For example, a module with 12 topics shows its name followed by " (12)".
                        topicTitleHead.setText(moduleName+" (" + topicList.size() + ")");
                    }
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            } );
        }
    }

    List<Topic> outTopicList;
    TopicShowAdapter topicShowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        initView();
    }

    private void initView() {
        outTopicList = new ArrayList<>();
//        获取版块信息
        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        moduleName = intent.getStringExtra("moduleName");
        System.out.println("moduleName = "+moduleName);

//        后台线程加载贴子数据
        DBThread dbThread = new DBThread();
        dbThread.setModuleId(moduleId);
        new Thread(dbThread).start();

        btnRefreshTopic = findViewById(R.id.btn_refresh_topic);
        topicListView = findViewById(R.id.topic_list);
        topicTitleHead = findViewById(R.id.topic_title_head);
        btnPublishTopic = findViewById(R.id.btn_publish_topic);
        swipeRefreshLayout = findViewById(R.id.topic_swipe_refresh);
        topicListView.setOnItemClickListener(this);
        btnPublishTopic.setOnClickListener(this);
        btnRefreshTopic.setOnClickListener(this);
        topicTitleHead.setOnClickListener(this);

        swipeRefreshInit();
    }
// 下拉刷新贴子
    private void swipeRefreshInit() {
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only posts back to the UI thread. There, updateTopic starts its own
                // loading thread, so the spinner is stopped right away, before that load finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TopicShowActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTopic();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The topic is taken from outTopicList at the tapped position and passed under the "topic"
        // extra to TopicDetailActivity.
        Topic topic = outTopicList.get(position);
        Intent intent = new Intent(TopicShowActivity.this, TopicDetailActivity.class);
        intent.putExtra("topic", topic);
        startActivity(intent);
    }

    /**
     * Each call replaces topicShowAdapter with a new adapter rather than updating the old one.
     * After a refresh the header shows a fixed label with the count instead of the module name.
     */
    private void updateTopic() {
        new Thread(() -> {
            // The loading header is posted first, so it shows while the query below runs on this
            // thread.
            runOnUiThread(() -> topicTitleHead.setText("刷新中...."));
            List<Topic> topicList = new TopicServiceImpl().queryTopicByModuleId(moduleId);
            List<String> headImgName = new ArrayList<>();

            Map<String, String> allHeadImg = new UserServiceImpl().getAllHeadImgName();
            // This uses the same map lookup as DBThread, so head image names stay aligned with
            // topics by index.
            for (Topic topic : topicList) {
                headImgName.add(allHeadImg.get(topic.getPublisher()));
            }

            topicShowAdapter = new TopicShowAdapter(TopicShowActivity.this, R.layout.item_topic, topicList);
            topicShowAdapter.setHeadImgNameList(headImgName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (topicList == null || topicList.size() == 0) {
                        topicTitleHead.setText("此吧暂无贴子....");
                    } else {
                        outTopicList.clear();
                        topicTitleHead.setText("浏览贴子（" + topicList.size() + "）");
                    }
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            });
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; the title header doubles as a back button.
        int id = v.getId();
        if (id == R.id.btn_publish_topic) {
            // Publishing needs a non-null, non-empty username; otherwise only a login hint is
            // shown.
            if(MainActivity.username == null || "".equals(MainActivity.username)) {
                Toast.makeText(this, "请先登录!", Toast.LENGTH_SHORT).show();

            } else {
                showDialog();
            }
        } else if (id == R.id.btn_refresh_topic) {
            updateTopic();
        } else if (id == R.id.topic_title_head) {
            finish();
        }
    }

    public void showDialog() {
        // The dialog's layout is inflated without a parent, and its fields are read through this
        // view when the create button is pressed.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_created_topic, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        Button btnCreate = view.findViewById(R.id.btn_create_topic);
        btnCreate.setOnClickListener((v) -> {
            new Thread(() -> {
//                获取主题和内容
                EditText topicTitleText = view.findViewById(R.id.create_topic_title);
                EditText topicContentText = view.findViewById(R.id.create_topic_content);
                String topicTitle = topicTitleText.getText().toString().trim();
                String topicContent = topicContentText.getText().toString().trim();
                // An empty title or content, after trimming, returns without a toast and leaves
                // the dialog open.
                if (topicTitle.isEmpty()) {
                    return;
                } else if (topicContent.isEmpty()) {
                    return;
                }
//                创建新贴子
                Topic topic = new Topic();
                topic.setTitle(topicTitle);
                topic.setModuleId(moduleId);
                topic.setContent(topicContent);
                // A new topic starts with a like count of the string "0" and the current time from
                // MyDateUtil.
                topic.setLikeNum("0");
                topic.setPublisher(MainActivity.username);
                topic.setCreatedTime(MyDateUtil.getCurrentTime());
                System.out.println("moduleId = "+moduleId);
                int flag = new TopicServiceImpl().insertTopic(topic);
                // The dialog closes whatever the insert returned.
                dialog.dismiss();
                // A flag of 1 is success and 0 is failure; any other value is reported as not
                // logged in or a network failure.
                if (flag == 1) {
                    runOnUiThread(() -> Toast.makeText(TopicShowActivity.this, "发表成功!", Toast.LENGTH_SHORT).show());
                    // updateTopic starts its own thread and posts all its view changes, so it can
                    // be called from this background thread.
                    updateTopic();
                } else if (flag == 0){
                    runOnUiThread(() -> Toast.makeText(TopicShowActivity.this, "发表失败！", Toast.LENGTH_SHORT).show());
                } else {
                    runOnUiThread(() -> Toast.makeText(TopicShowActivity.this, "未登录 或 网络连接失败！", Toast.LENGTH_SHORT).show());
                }
            }).start();
        });
        dialog.show();
    }

    /**
     * This takes a View so it matches a click handler's signature. Focusing the list from touch,
     * then selecting row 0, scrolls it back to the first topic.
     */
    public void toPageTop(View v) {
        topicListView.requestFocusFromTouch();
        topicListView.setSelection(0);
    }
}
