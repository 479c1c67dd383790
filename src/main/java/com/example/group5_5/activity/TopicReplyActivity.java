/*
 * Lists the comment replies tied to the logged-in user and lets a tap delete one. onCreate calls
 * initView, which starts a DBThread and then binds the views. The thread loads the comments and
 * builds the adapter off the UI thread, then posts back to show or hide the empty state, fill
 * outCommentList and attach the adapter. A row tap opens a confirm dialog; confirming deletes the
 * comment by id on a new thread and closes the page on success. outCommentList is the list the
 * click handler indexes by position.
 */
package com.example.group5_5.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.adapter.CommentShowAdapter;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.service.CommentService;
import com.example.group5_5.service.impl.CommentServiceImpl;

import java.util.ArrayList;
import java.util.List;

/*
* 评论回复管理页面
* */
public class TopicReplyActivity  extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Runs on the thread started by initView and sets the outer commentShowAdapter field from
     * there.
     */
    class DBThread implements Runnable {
        private List<Comment> commentList;
        private String username;

        public void setCommentList(List<Comment> commentList) { this.commentList = commentList; }
        public void setUsername(String username) { this.username = username; }
        public List<Comment> getCommentList() { return this.commentList; }

        @Override
        public void run() {
            // The query reads MainActivity.username directly; the username field set through
            // setUsername is not read in run.
            commentList = new CommentServiceImpl().listUserReplyComment(MainActivity.username);

            // The adapter is built even when the result is empty, so the list always receives one.
            commentShowAdapter = new CommentShowAdapter(TopicReplyActivity.this, R.layout.item_comment, commentList);
            commentShowAdapter.setPageState(false);

            TopicReplyActivity.this.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // An empty or null result shows both the isShow label and an empty-state
                    // image; the image view is looked up here, on the UI thread.
                    if(commentList == null || commentList.size() == 0) {
                        isShow.setVisibility(View.VISIBLE);
                        ImageView commentImage = findViewById(R.id.reply_record_empty);
                        commentImage.setVisibility(View.VISIBLE);
                    } else {
                        isShow.setVisibility(View.GONE);
                    }
                    // outCommentList is filled in the adapter's order, so a tapped position maps
                    // to the same comment.
                    outCommentList.addAll(commentList);
                    commentListView.setAdapter(commentShowAdapter);
                }
            } );
        }
    }


    private ListView commentListView;

    private CommentShowAdapter commentShowAdapter;

    private List<Comment> outCommentList;

    private TextView isShow, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_reply);
        initView();
    }

    private void initView() {
        outCommentList = new ArrayList<>();

        //连接数据库加载数据
        DBThread dbThread = new DBThread();
        dbThread.setUsername(MainActivity.username);
        // The views are bound after the thread starts; the posted block cannot run before onCreate
        // returns on the UI thread, so the fields are set by then.
        new Thread(dbThread).start();
        commentListView = findViewById(R.id.user_topic_reply_list_record);
        isShow = findViewById(R.id.isReplyRecord);
        title = findViewById(R.id.reply_record_title);
        commentListView.setOnItemClickListener(this);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
//    点击删除评论
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        // This handler already runs on the UI thread, so this setup runs at once, before
        // alert.show.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alert.setTitle("确定删除？");
                // The message shows the comment's id so the user can tell which row was tapped.
                alert.setMessage("确定要删除这条评论吗？\n( ID：" + outCommentList.get(position).getId() + ")");
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                    }
                });
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id comes from the comment at the tapped position when confirm is
                        // pressed.
                        Integer commentId = outCommentList.get(position).getId();
                        CommentService commentService = new CommentServiceImpl();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The delete runs on its own thread; any result above 0 is
                                // success.
                                int result = commentService.deleteComment(commentId);
                                System.out.println("result = " + result);
                                if (result > 0) {
                                    TopicReplyActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(TopicReplyActivity.this,"删除成功！", Toast.LENGTH_SHORT).show();
                                            // finish only requests the close, so the adapter
                                            // notification after it still runs on this pass.
                                            finish();
                                            commentShowAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                                else {
                                    // For a result of 0 or below, only a failure toast is shown
                                    // and the page stays open.
                                    TopicReplyActivity.this.runOnUiThread(() ->
                                            Toast.makeText(TopicReplyActivity.this,"删除失败！", Toast.LENGTH_SHORT).show());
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
