/*
 * Lists every topic from the topic service with each publisher's head image and lets an
 * administrator delete a topic by tapping it. initView binds the views and starts a DBThread for
 * the first load; update reloads after pull-to-refresh or a successful delete. Each loader fetches
 * all topics and a map from publisher to head image name on a worker thread. It builds a parallel
 * list of image names, one per topic, hands both to TopicShowAdapter, and then on the UI thread
 * sets the header count and fills outTopicList. onItemClick indexes outTopicList by row position,
 * so it must keep the adapter's order.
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
import com.example.group5_5.adapter.TopicShowAdapter;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.TopicService;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MangeTopicActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TextView title;
    ListView topicListView;
    /**
     * Mirrors the adapter's topic list in order, so a tapped row position picks the right Topic.
     */
    List<Topic> outTopicList;
    TopicShowAdapter topicShowAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_topic);
        initView();
    }

    private void initView(){
        outTopicList = new ArrayList<>();
        // The header is both the back button and the status line for loading text and the topic
        // count.
        title = findViewById(R.id.manage_topic_back);
        topicListView = findViewById(R.id.manage_topic_list);
        swipeRefreshLayout = findViewById(R.id.manage_topic_swipe_refresh);
        DBThread dbThread = new DBThread();
        // The first load runs on a worker thread because the topic and user service calls block.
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // update starts its own worker thread, so the spinner is cleared as soon
                        // as that thread is started, not when the reload completes.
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

        topicListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position lines up with outTopicList because both it and the adapter are filled from the
        // same fetched list.
        Topic topic = outTopicList.get(position);
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("确定删除？");
        // The dialog text warns that all comments of the topic are removed too, and it shows the
        // title and id to identify it.
        alert.setMessage("确定要删除此帖子吗？\n" +
                "警告：此操作还会删除关于此帖子的所有评论" +
                "\n\n"+"( 标题："+topic.getTitle()+")" +
                "\nID:"+topic.getId());
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {//添加取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {//添加确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Integer topicId = topic.getId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // deleteTopic returns a count; only a positive count closes the dialog and
                        // reloads.
                        if (new TopicServiceImpl().deleteTopic(topicId)>0){
                            alert.dismiss();
                            update();
                        }
                    }
                }).start();
            }
        });
        alert.show();

    }

    private void update(){
        new Thread(()->{
            // The status text is posted to the UI thread because this lambda runs on a worker.
            runOnUiThread(() -> title.setText("刷新中...."));
            TopicService topicService = new TopicServiceImpl();
            UserServiceImpl userService = new UserServiceImpl();
            List<Topic> topicList = topicService.listAllTopics();
            List<String>list = new ArrayList<>();
            // One call fetches the image names for all publishers, so there is no per-topic user
            // lookup.
            Map<String, String> allHeadImgName = userService.getAllHeadImgName();
            // Builds a list parallel to topicList: entry i is the head image name of topic i's
            // publisher, and a publisher with no map entry adds null, which keeps the indexes
            // aligned.
            for (Topic topic : topicList) {
                list.add(allHeadImgName.get(topic.getPublisher()));
            }
            topicShowAdapter = new TopicShowAdapter(this, R.layout.item_topic, topicList);
            // The image name list must be set with the same order and length as the topic list the
            // adapter was built from.
            topicShowAdapter.setHeadImgNameList(list);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: twelve topics give the header "currently 12 topics"; the old topics
                    // are cleared only in this branch before the new ones are appended.
                    if (topicList!=null && topicList.size()!=0) {
                        outTopicList.clear();
                        title.setText("当前共有" + topicList.size() + "个帖子");
                    } else {
                        title.setText("没有任何帖子...");
                    }
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            });
        }).start();
    }
    /**
     * Initial loader with the same fetch, image-name mapping and attach steps as update; it
     * appends to outTopicList without clearing it, since the list is still empty on first load.
     */
    class DBThread implements Runnable{
        private List<Topic>topicList;

        @Override
        public void run() {
            title.setText("加载中...");
            TopicService topicService = new TopicServiceImpl();
            UserServiceImpl userService = new UserServiceImpl();
            topicList = topicService.listAllTopics();
            List<String>list = new ArrayList<>();
            Map<String, String> allHeadImgName = userService.getAllHeadImgName();
            for (Topic topic : topicList) {
                list.add(allHeadImgName.get(topic.getPublisher()));
            }
            // Passes the outer activity explicitly because this inside the Runnable would be the
            // DBThread.
            topicShowAdapter = new TopicShowAdapter(MangeTopicActivity.this,R.layout.item_topic,topicList);
            topicShowAdapter.setHeadImgNameList(list);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (topicList!=null && topicList.size()!=0) {
                        title.setText("当前共有" + topicList.size() + "个帖子");
                    } else {
                        title.setText("没有任何帖子..." );
                    }
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            });
        }
    }
}
