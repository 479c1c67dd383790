/*
 * Shows the logged-in user's own topics and lets a tap delete one. onCreate sets the layout and
 * calls initView, which starts a DBThread on a background thread and then binds the views. The
 * thread queries topics and builds the adapter off the UI thread, then posts back to fill
 * outTopicList and attach the adapter. A row tap opens a confirm dialog; confirming deletes the
 * topic by id on another thread and closes the page on success. outTopicList is what the click
 * handler indexes into, so it must keep the adapter's order.
 */
package com.example.group5_5.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.adapter.TopicShowAdapter;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.TopicService;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class TopicRecordActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Runs on the plain Thread started by initView. It writes the outer topicShowAdapter field
     * from that background thread and touches views only inside runOnUiThread.
     */
    class DBThread implements Runnable {
        private List<Topic> topicList;
        private String username;

        public void setTopicList(List<Topic> topicList) { this.topicList = topicList; }
        public void setUsername(String username) { this.username = username; }
        public List<Topic> getTopicList() { return this.topicList; }

        @Override
        public void run() {
            topicList = new TopicServiceImpl().listTopicByUser(username);
            // The adapter is built even for a null or empty result, so the list always gets an
            // adapter and the isShow label decides what the user sees.
            topicShowAdapter = new TopicShowAdapter(TopicRecordActivity.this, R.layout.item_topic, topicList);
            if(topicList != null && topicList.size() > 0 ) {
                // Every topic here has the same publisher, so that publisher's head image name is
                // fetched once and repeated for each row; for example, 3 topics give a list of
                // three identical names. The size check guards get(0), which would throw on an
                // empty list.
                String head = new UserServiceImpl().getHeadImgName(topicList.get(0).getPublisher());
                List<String> headImgName = new ArrayList<>();
                for (int i = 0; i < topicList.size(); i++) {
                    headImgName.add(head);
                }
                topicShowAdapter.setHeadImgNameList(headImgName);
            }
            TopicRecordActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    title.setText("我的发帖纪录");
                    // The isShow label is shown only when nothing was loaded, and hidden
                    // otherwise.
                    if(topicList == null || topicList.size() == 0) {
                        isShow.setVisibility(View.VISIBLE);
                    } else {
                        isShow.setVisibility(View.GONE);
                    }
                    // onItemClick reads the clicked topic from outTopicList by position, so it is
                    // filled in the same order the adapter shows.
                    outTopicList.addAll(topicList);
                    topicListView.setAdapter(topicShowAdapter);
                }
            } );
        }
    }


    private ListView topicListView;

    private TopicShowAdapter topicShowAdapter;

    private List<Topic> outTopicList;

    private TextView isShow, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_topic_record);
        initView();
    }

    private void initView() {
        outTopicList = new ArrayList<>();

        //连接数据库加载数据
        DBThread dbThread = new DBThread();
        // The name is read from the static MainActivity.username when the page opens and is set
        // before the thread starts, so run sees it.
        dbThread.setUsername(MainActivity.username);
        new Thread(dbThread).start();
        // These lookups run after the thread starts, but the posted UI block only runs after
        // onCreate returns on the UI thread, so these fields are set by then.
        topicListView = findViewById(R.id.user_topic_list_record);
        isShow = findViewById(R.id.isTopicRecord);
        title = findViewById(R.id.user_topic_record_title);
        topicListView.setOnItemClickListener(this);
        title.setOnClickListener((v) -> { finish(); });
    }


    @Override
//    点击删除帖子
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        // onItemClick already runs on the UI thread, so runOnUiThread runs this setup at once and
        // the buttons exist before show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.setTitle("确定删除？");
                alert.setMessage("确定要删除这个帖子吗？\n( 标题：" + outTopicList.get(position).getTitle() + ")");
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is read when the confirm button is pressed, from the topic at the
                        // tapped position.
                        Integer topicId = outTopicList.get(position).getId();
                        TopicService topicService = new TopicServiceImpl();
                        System.out.println(topicId+" ididdididididid");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The delete runs on its own thread; any result above 0 counts as
                                // success.
                                int result = topicService.deleteTopic(topicId);
                                System.out.println("result = " + result);
                                if (result > 0) {
                                    TopicRecordActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TopicRecordActivity.this,"删除成功！", Toast.LENGTH_SHORT).show();
                                            // On success the page closes instead of refreshing the
                                            // list; opening it again runs a fresh load in
                                            // onCreate.
                                            finish();
                                        }
                                    });
                                }
                                else {
                                    // For a result of 0 or below, only a failure toast is shown
                                    // and the page stays open.
                                    TopicRecordActivity.this.runOnUiThread(() ->
                                            Toast.makeText(TopicRecordActivity.this,"删除失败！", Toast.LENGTH_SHORT).show());
                                }
                            }
                        }).start();
                    }
                });

            }
        });
        alert.show();

    }
}
