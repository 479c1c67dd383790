/*
 * Shows one parent comment, passed in through the intent extra "comment", together with its
 * replies, and lets a logged-in user like the parent, post a reply, reload the list and delete
 * their own replies. onCreate calls initView, which fills the header from the comment, loads the
 * poster's head image in the background and starts a DBThread for the first load of replies. Every
 * later reload (swipe, refresh button, after a reply or a deletion) goes through
 * updateChildComment, which repeats the same pattern: fetch on a worker thread, then update the
 * views on the UI thread. The static commentId holds the parent id that both loaders query. Login
 * state is read from MainActivity.username and MainActivity.uid.
 */
package com.example.group5_5.activity;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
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
import com.example.group5_5.adapter.CommentChildShowAdapter;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.service.CommentService;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyResourceIdUtil;
import com.example.group5_5.utils.MyStringSplitUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentChildActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so it is shared by every instance; initView and DBThread.setCommentId write it, and
     * updateChildComment reads it for each reload.
     */
    public static int commentId;
    private TextView title;
    private TextView back;
    private TextView publisher;
    private TextView content;
    private TextView likeNum;
    private TextView createdTime;
    private int uid;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Mirrors the rows currently shown, so onItemClick can map a list position back to its reply;
     * it is only changed on the UI thread.
     */
    List<CommentChild> outCommentChildList;
    CommentChildShowAdapter commentChildShowAdapter;
    Comment comment;
    TextView commentChildTitle, hasChildComment;
    ListView commentChildListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_child);

        // 加载控件
        initView();
    }

    private void initView() {
        // 加载控件
        publisher = findViewById(R.id.comment_parent_user);
        title = findViewById(R.id.comment_parent_title);
        commentChildTitle = findViewById(R.id.comment_child_title);
        content = findViewById(R.id.comment_parent_content);
        likeNum = findViewById(R.id.comment_parent_like_num);
        createdTime = findViewById(R.id.comment_parent_created_time);
        hasChildComment = findViewById(R.id.has_comment_child);
        swipeRefreshLayout = findViewById(R.id.comment_child_swipe_refresh);
        ImageView btnReply = findViewById(R.id.btn_publish_comment_child);
        ImageView btnRefresh = findViewById(R.id.btn_refresh_comment_child);

        likeNum.setOnClickListener(this);
        title.setOnClickListener(this);
        btnReply.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        publisher.setOnClickListener(this);

        outCommentChildList = new ArrayList<>();
        // The parent comment from the launching intent; its fields fill the header below, and its
        // id, like string and topic id are reused by like and createChildComment.
        comment  = (Comment) getIntent().getSerializableExtra("comment");
        System.out.println("comment = " + comment);
        publisher.setText(comment.getCommentUser());
        title.setText("回复详情");
        content.setText(comment.getContent());
        String likeNumStr = comment.getLikeNum();
        // The like field is a string split on "-" whose parts are compared with user ids; "0" or
        // an empty string means nobody liked it, so the count label stays blank and unselected.
        if ("0".equals(likeNumStr) || "".equals(likeNumStr)) {
            likeNum.setSelected(false);
            likeNum.setText("");
        } else {
            // 设置差异点赞状态
            boolean contain = MainActivity.uid < 1 ? false : Arrays.asList(comment.getLikeNum().split("-")).contains(String.valueOf(MainActivity.uid));
            likeNum.setSelected(contain);
            likeNum.setText(String.valueOf(MyStringSplitUtil.getCountBySplit(comment.getLikeNum())));
        }
        commentChildTitle.setText("回复详情");
        createdTime.setText(MyDateUtil.formatToday(comment.getCreatedTime()));
        commentChildListView = findViewById(R.id.comment_child_list);
        commentChildListView.setOnItemClickListener(this);

        if (comment != null) {
            commentId = comment.getId();
        }

        // 获取头像id
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The head image name comes through the user service, so the lookup runs off the
                // main thread and only the final setCompoundDrawables is posted back to the UI
                // thread.
                UserService userService = new UserServiceImpl();
                // 设置左边用户头像
                Integer imageId = MyResourceIdUtil.getHeadImgId(userService.getHeadImgName(comment.getCommentUser()));
                // getHeadImgId may return null, for example for an unknown image name;
                // R.drawable.boy is then the fallback.
                imageId = imageId != null ? imageId : R.drawable.boy;
                Drawable leftImg = getResources().getDrawable(imageId);
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be
                // set first or the image has no size.
                leftImg.setBounds(0, 0, leftImg.getMinimumWidth(), leftImg.getMinimumHeight());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        publisher.setCompoundDrawables(leftImg, null, null, null);
                    }
                });
            }
        }).start();

        // The first load of replies; setCommentId also copies the id into the static field that
        // later reloads query.
        DBThread dbThread = new DBThread();
        dbThread.setCommentId(commentId);
        new Thread(dbThread).start();

        commentSwipeRefresh();
    }

    /**
     * Pull-down starts updateChildComment, which fetches on its own thread, and then stops the
     * spinner in a separate post, so the spinner stops without waiting for the fetch to finish.
     */
    private void commentSwipeRefresh() {
        // 设置下拉刷新控件的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 异步刷新
                updateChildComment();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设置下拉刷新完成
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tapping the title closes the screen. Replying and liking need a non-empty
        // MainActivity.username; otherwise only a login toast is shown.
        switch (v.getId()) {
            case R.id.comment_parent_title:
                finish();
                break;
            case R.id.btn_refresh_comment_child:
                refreshChildComment();
                break;
            case R.id.btn_publish_comment_child:
                if (MainActivity.username != null && !"".equals(MainActivity.username)) {
                    createChildComment();
                } else {
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.comment_parent_like_num:
                // 如果没有登录，则无法点赞
                if (MainActivity.username != null && !"".equals(MainActivity.username)) {
                    like();
                } else {
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.comment_parent_user:
                //展示他人信息
                showUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown at once while a worker thread resolves the commenter's name to a uid and
     * then to a detail list, and posts the filled fields back to the UI thread.
     */
    private void showUserInfo() {
        View viewUser = LayoutInflater.from(this).inflate(R.layout.dialog_show_user_info, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(viewUser)
                .create();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String accountName = comment.getCommentUser();
                ImageView userImg;
                Button okBtn;
                TextView headInfoText;
                TextView usernameText;
                TextView brief;
                TextView address;
                TextView phone;
                TextView gender;
                userImg = viewUser.findViewById(R.id.dialog_user_img);
                okBtn = viewUser.findViewById(R.id.dialog_ok_btn);
                headInfoText = viewUser.findViewById(R.id.dialog_head);
                usernameText = viewUser.findViewById(R.id.dialog_username);
                brief = viewUser.findViewById(R.id.dialog_user_brief);
                address = viewUser.findViewById(R.id.dialog_user_address);
                phone = viewUser.findViewById(R.id.dialog_user_phone);
                gender = viewUser.findViewById(R.id.dialog_user_gender);
                // 获取个人信息
                UserService userService = new UserServiceImpl();
                List<UserDetail> userDetailList = userService.getUserDetailInfo(userService.getUID(comment.getCommentUser()));
                // Only the first detail entry is used; an empty list leaves the dialog fields
                // unfilled and shows a failure toast instead.
                UserDetail userDetail = userDetailList.size() > 0 ? userDetailList.get(0) : null;
                Integer imageId = MyResourceIdUtil.getHeadImgId(new UserServiceImpl().getHeadImgName(accountName));
                if (userDetailList.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headInfoText.setText(accountName + " 的信息");
                            usernameText.setText("真实姓名：" + userDetail.getRealName() );
                            brief.setText("个人简介：" + userDetail.getUserBrief());
                            address.setText("来自：" + userDetail.getHomeAddress());
                            phone.setText("手机：" + userDetail.getPhone());
                            // Gender 1 is shown as "男", 0 as "女", and any other value as "保密".
                            gender.setText("性别：" + (userDetail.getGender() == 1 ? "男" : userDetail.getGender() == 0 ? "女" : "保密"));
                            userImg.setImageResource(imageId != null ? imageId : R.drawable.boy);
                        }
                    });
                } else {
                    runOnUiThread(() -> Toast.makeText(CommentChildActivity.this, "信息获取失败，请稍后再试！", Toast.LENGTH_SHORT).show());
                }
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }).start();
        dialog.show();
    }

    /**
     * Toggles the current user's like on the parent comment. A uid below 1 stops it before any
     * service call.
     */
    private void like() {
        new Thread(() -> {
            if (MainActivity.uid < 1) {
                return;
            }

            CommentService commentService = new CommentServiceImpl();
            // 拼接点赞字符串，并返回点赞或取消点赞的标志
            String [] splitHandleString = MyStringSplitUtil.getSplitHandleString(MainActivity.uid, comment.getLikeNum());
            // 记录点赞情况
            int result = commentService.likeComment(splitHandleString[0], comment.getId(), true);
            if (result > 0) {
                // 设置差异点赞状态
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String likeNumStr = likeNum.getText().toString();
                        int likeNumInt = 0;
                        // Starts from the number already on the label, with a blank label counting
                        // as 0, rather than recounting the like string.
                        likeNumInt = "".equals(likeNumStr) || likeNumStr == null ? likeNumInt : Integer.parseInt(likeNumStr);
                        if ("add".equals(splitHandleString[1])) {
                            ++likeNumInt;
                            likeNum.setSelected(true);
                        } else {
                            likeNum.setSelected(false);
                            --likeNumInt;
                        }
                        // A count that drops to 0 or below shows a blank label, matching how
                        // initView displays no likes; e.g. label "1" plus a removal gives 0, which
                        // shows as "".
                        if (likeNumInt > 0) {
                            likeNum.setText(String.valueOf(likeNumInt));
                        } else {
                            likeNum.setText("");
                        }
                        // Storing the new string on the local comment lets the next toggle build
                        // on this state instead of on the value from the intent.
                        comment.setLikeNum(splitHandleString[0]);
                    }
                });
            }
        }).start();
    }

    /**
     * Target of the refresh button; it shares its reload path with swipe, reply and delete.
     */
    private void refreshChildComment() {
        updateChildComment();
    }

    /**
     * The reply button's work runs on a worker thread. Trimmed empty text does nothing and leaves
     * the dialog open; otherwise it saves a reply and closes the dialog whatever the service
     * returns.
     */
    private void createChildComment() {
        View vie = LayoutInflater.from(this).inflate(R.layout.dialog_reply_comment, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(vie)
                .create();
        Button replyBtn = vie.findViewById(R.id.reply_btn);
        TextView textView = vie.findViewById(R.id.reply_title);
        textView.setText("回复 @" + comment.getCommentUser());
        replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        EditText editText = vie.findViewById(R.id.reply_content);
                        String content = editText.getText().toString().trim();
                        if (!content.isEmpty()) {
                            // 创建回复对象
                            CommentChild commentChild = new CommentChild();
                            commentChild.setCommentParentId(comment.getId());
                            commentChild.setContent(content);
                            commentChild.setCreatedTime(MyDateUtil.getCurrentTime());
                            commentChild.setCommentUser(MainActivity.username);
                            // A new reply starts with "0", the same value the header treats as
                            // having no likes.
                            commentChild.setLikeNum("0");
                            // 设置话题id
                            commentChild.setTopicId(comment.getTopicId());
                            // 添加进数据库，并判断是否成功
                            int result = new CommentServiceImpl().replyComment(commentChild);
                            dialog.dismiss();
                            System.out.println("result = " + result);
                            // The list reloads only when the service reports a positive result.
                            if (result > 0) {
                                updateChildComment();
                            }
                        }
                    }
                }).start();
            }
        });
        dialog.show();
    }

    /**
     * Only a logged-in user can delete, and only replies whose commentUser equals
     * MainActivity.username; clicks on other rows are ignored without a message.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (MainActivity.username != null && !"".equals(MainActivity.username)) {
            // 非发布者，则无权限删除
            if (!outCommentChildList.get(position).getCommentUser().equals(MainActivity.username)) {
                return;
            }

            final AlertDialog alert = new AlertDialog.Builder(this).create();
            // onItemClick already runs on the UI thread, so this posted block runs at once and the
            // dialog is fully set up before alert.show below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alert.setTitle("确定删除？");
                    String msg = "确定要删除这条回复吗？\n( 内容：" + outCommentChildList.get(position).getContent() +  ")";
                    alert.setMessage(msg);
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.dismiss();
                        }
                    });
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 获取id
                            Integer id = outCommentChildList.get(position).getId();
                            CommentService commentService = new CommentServiceImpl();
                            // 删除
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The delete goes through the service on a worker thread;
                                    // success reloads the list and failure shows a toast.
                                    int result = commentService.deleteChildComment(id);
                                    if (result > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                updateChildComment();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(() -> Toast.makeText(CommentChildActivity.this, "删除失败！", Toast.LENGTH_SHORT).show());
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

    /**
     * Shows "刷新中..." in the title while fetching, then, on the UI thread, either the "暂无回复"
     * placeholder or the count, e.g. 5 replies give "共有5条回复". A new adapter is set over the fresh
     * list each time.
     */
    public void updateChildComment() {
        new Thread(() -> {
            runOnUiThread(() -> commentChildTitle.setText("刷新中..."));
            // 重新获取评论数据
            List<CommentChild> freshData = new CommentServiceImpl().listChildComments(commentId);
            // 刷新
            commentChildShowAdapter = new CommentChildShowAdapter(this,R.layout.item_comment_child, freshData);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 查看是否存在回复
                    if (freshData == null || freshData.size() == 0) {
                        commentChildTitle.setText("暂无回复");
                        // 显示暂无回复
                        hasChildComment.setVisibility(View.VISIBLE);
                    } else {
                        // 隐藏暂无回复
                        hasChildComment.setVisibility(View.GONE);
                        // 清空旧数据
                        outCommentChildList.clear();
                        commentChildTitle.setText("共有" + freshData.size() + "条回复");
                    }
                    // outCommentChildList gets the same rows the adapter shows, so positions in
                    // onItemClick match the visible list.
                    outCommentChildList.addAll(freshData);
                    // 设置适配器
                    commentChildListView.setAdapter(commentChildShowAdapter);
                }
            });
        }).start();
    }

    /**
     * Does the first load of replies. It follows the same steps as updateChildComment but leaves
     * out the "刷新中..." title, and it keeps the fetched list in its public field commentChildList.
     */
    class DBThread implements Runnable {

        public List<CommentChild> getCommentChildList() {
            return commentChildList;
        }

        public List<CommentChild> commentChildList;
        private int commentId;

        /**
         * Writes both this runnable's id and the activity's static commentId, so later reloads
         * query the same parent.
         */
        public void setCommentId(int commentId) {
            this.commentId = commentId;
            CommentChildActivity.commentId = commentId;
        }

        @Override
        public void run() {
            CommentService commentService = new CommentServiceImpl();
            commentChildList = commentService.listChildComments(commentId);
            commentChildShowAdapter = new CommentChildShowAdapter(CommentChildActivity.this,R.layout.item_comment_child, commentChildList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 查看是否存在回复
                    if (commentChildList == null || commentChildList.size() == 0) {
                        // 显示暂无回复
                        hasChildComment.setVisibility(View.VISIBLE);
                    } else {
                        // 隐藏暂无回复
                        hasChildComment.setVisibility(View.GONE);
                    }
                    if (commentChildList == null || commentChildList.size() == 0) {
                        commentChildTitle.setText("暂无回复");
                    } else {
                        // 清空旧数据
                        outCommentChildList.clear();
                        commentChildTitle.setText("共有" + commentChildList.size() + "条回复");
                    }
                    outCommentChildList.addAll(commentChildList);
                    // 设置适配器
                    commentChildListView.setAdapter(commentChildShowAdapter);
                }
            });
        }
    }
}
