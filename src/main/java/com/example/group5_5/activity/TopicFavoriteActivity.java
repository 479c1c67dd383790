/*
 * Lists the topics the logged-in user has favorited and opens one in TopicDetailActivity when it
 * is tapped. DBThread fetches the topics for MainActivity's username on a background thread and
 * builds a TopicShowAdapter. On the UI thread it then fills outTopicList, sets the adapter and
 * shows the empty-state label when nothing came back. onItemClick reads outTopicList by row
 * position, matching the adapter's rows.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.adapter.TopicShowAdapter;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.impl.TopicServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class TopicFavoriteActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private TextView title, isShow;
    private ListView topicListView;
    private List<Topic> outTopicList;
    private TopicShowAdapter topicShowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favorite);
        initView();
    }

    private void initView() {
        outTopicList = new ArrayList<>();
        // The loader starts before the views are looked up. It touches them only inside
        // runOnUiThread, and that runnable runs after initView has finished on the main thread.
        DBThread thread = new DBThread();
        thread.setUsername(MainActivity.username);
        new Thread(thread).start();
        topicListView = findViewById(R.id.user_favorite_topic_list);
        isShow = findViewById(R.id.isFavoriteTopicRecord);
        title = findViewById(R.id.user_favorite_title);

        topicListView.setOnItemClickListener(this);
        title.setOnClickListener(view -> finish());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Topic topic = outTopicList.get(position);
                Intent intent = new Intent(TopicFavoriteActivity.this, TopicDetailActivity.class);
                intent.putExtra("topic", topic);
                startActivity(intent);
            }
        }).start();
    }

    class DBThread implements Runnable {
        private List<Topic> topicList;

        private String username;

        public void setTopicList(List<Topic> topicList) {
            this.topicList = topicList;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public List<Topic> getTopicList() {
            return topicList;
        }

        @Override
        public void run() {
            TopicServiceImpl topicService = new TopicServiceImpl();
            topicList = topicService.getFavoriteTopics(username);

            topicShowAdapter = new TopicShowAdapter(TopicFavoriteActivity.this, R.layout.item_topic, topicList);

            if (topicList != null) {
                // Every row gets the head image name "default", one entry per topic, so the list
                // is as long as topicList.
                ArrayList<String> headImgNameList = new ArrayList<>();
                for (int i = 0; i < topicList.size(); i++) {
                    headImgNameList.add("default");
                }
                topicShowAdapter.setHeadImgNameList(headImgNameList);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sets the screen title once the data has arrived.
                    title.setText("我的收藏");
                    if (topicList == null || topicList.size() == 0) {
                        isShow.setVisibility(View.VISIBLE);
                    } else {
                        isShow.setVisibility(View.GONE);
                    }
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            });

        }
    }
}
