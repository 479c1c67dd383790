/*
 * Lists every feedback entry from the user service and lets an administrator delete one by tapping
 * it. onCreate calls initView, which binds the views and starts a DBThread for the first load.
 * Later loads go through update, which runs after pull-to-refresh or after a successful delete.
 * Both loaders fetch FeedBack records on a worker thread and turn each one into a MessageInfo row
 * for MessageNoticeAdapter. Then, on the UI thread, they set the header text, copy the records
 * into outFeedbackList and attach the new adapter. onItemClick reads outFeedbackList by row
 * position, so it must hold the records in the same order as the adapter rows.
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
import com.example.group5_5.adapter.MessageNoticeAdapter;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.MessageInfo;
import com.example.group5_5.service.impl.UserServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class MangeFeedbackActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TextView title;
    ListView feedbackListView;
    /**
     * Copy of the loaded FeedBack records in adapter row order, so a tapped position maps to its
     * record; both loaders append to it only inside their UI-thread callbacks.
     */
    List<FeedBack> outFeedbackList;
    /**
     * Each load replaces this with a new adapter instead of updating the old one; it is built on
     * the worker thread and attached on the UI thread.
     */
    MessageNoticeAdapter messageNoticeAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_feedback);
        initView();
    }

    private void initView(){
        // Must exist before the loader starts, because the loader's UI callback appends to it.
        outFeedbackList = new ArrayList<>();
        // The header view is both the back button (a click finishes the activity) and the status
        // line where the loaders write loading text and the record count.
        title = findViewById(R.id.manage_feedback_back);
        feedbackListView = findViewById(R.id.manage_feedback_list);
        swipeRefreshLayout = findViewById(R.id.manage_feedback_swipe_refresh);
        DBThread dbThread = new DBThread();
        // The first load runs on a plain worker thread because listAllFeedback is a blocking
        // service call.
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
                        // This worker only hops straight back to the UI thread, and update starts
                        // its own fetch thread, so the spinner is switched off as soon as that
                        // thread is launched rather than when the new rows arrive.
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

        feedbackListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes outFeedbackList, which lines up with the adapter rows because both are
        // filled from the same fetched list in the same order.
        FeedBack feedBack = outFeedbackList.get(position);
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("确定删除？");
        alert.setMessage("确定要删除此条反馈信息吗？\n" +
                "( 反馈内容：" + feedBack.getContent()+" )");
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {//添加取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {//添加确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is read on the UI thread before the deletion is handed to a worker
                // thread.
                Integer feedBackId = feedBack.getId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // deleteFeedback returns a count; only a positive result closes the dialog
                        // and triggers a reload.
                        if (new UserServiceImpl().deleteFeedback(feedBackId)>0){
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
            // The status text goes through runOnUiThread because this lambda runs on the worker
            // thread.
            runOnUiThread(() -> title.setText("刷新中...."));
            List<FeedBack> feedBackList = new UserServiceImpl().listAllFeedback();
            List<MessageInfo> messageInfos = new ArrayList<>();
            // Each record becomes one row: its content, a blank line, then its contact way, plus
            // the record's created time and a fixed "anonymous user" name; three records give
            // three rows in the same order.
            for (FeedBack feedBack : feedBackList) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(feedBack.getContent() + "\n" +
                        "\n"+
                        "此用户联系方式："+feedBack.getContactWay());

                messageInfo.setCreatedTime(feedBack.getCreatedTime());
                messageInfo.setAdminName("匿名用户");
                messageInfos.add(messageInfo);
            }
            // Inside the lambda, this is the activity, so the adapter receives the activity as its
            // context.
            messageNoticeAdapter = new MessageNoticeAdapter(this, R.layout.item_message_notice,messageInfos);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With three records the header reads "currently 3 feedback entries"; the old
                    // records are cleared only in this branch, just before the new ones are
                    // appended.
                    if (feedBackList!=null && feedBackList.size()!=0) {
                        outFeedbackList.clear();
                        title.setText("当前共有" + feedBackList.size() + "个反馈信息");
                    } else {
                        title.setText("没有任何反馈信息...");
                    }
                    outFeedbackList.addAll(feedBackList);
                    feedbackListView.setAdapter(messageNoticeAdapter);
                }
            });
        }).start();
    }

    /**
     * Initial loader that follows the same fetch, map and attach steps as update but never clears
     * outFeedbackList, which at this point is still the empty list created in initView.
     */
    class DBThread implements Runnable{
        private List<FeedBack>feedBackList;

        @Override
        public void run() {
            title.setText("加载中...");
            feedBackList = new UserServiceImpl().listAllFeedback();
            List<MessageInfo> messageInfos = new ArrayList<>();
            for (FeedBack feedBack : feedBackList) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setContent(feedBack.getContent() + "\n" +
                        "\n"+
                        "此用户联系方式："+feedBack.getContactWay());

                messageInfo.setCreatedTime(feedBack.getCreatedTime());
                messageInfo.setAdminName("匿名用户");
                messageInfos.add(messageInfo);
            }
            // Names the outer activity explicitly, because this inside the Runnable would be the
            // DBThread.
            messageNoticeAdapter = new MessageNoticeAdapter(MangeFeedbackActivity.this, R.layout.item_message_notice,messageInfos);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (feedBackList!=null && feedBackList.size()!=0) {
                        title.setText("当前共有" + feedBackList.size() + "个反馈信息");
                    } else {
                        title.setText("当前没有任何反馈..." );
                    }
                    outFeedbackList.addAll(feedBackList);
                    feedbackListView.setAdapter(messageNoticeAdapter);
                }
            });
        }
    }
}
