/*
 * Shows one topic passed in the launching Intent under the key "topic", with its publisher avatar,
 * like count and state, favorite state and comments, and lets a logged-in user like, favorite or
 * comment on it. Database work goes through the service classes on plain background threads, and
 * each result is pushed back to the views through runOnUiThread. The comment list is loaded once
 * by DBThread at start and reloaded by updateComment after a button press, a swipe or a new
 * comment. Both rebuild the adapter and refill outCommentList, which onItemClick reads by position
 * to open CommentChildActivity. Login state is read from MainActivity's static username and uid.
 */
package com.example.group5_5.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.example.group5_5.adapter.CommentShowAdapter;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFavorite;
import com.example.group5_5.service.TopicService;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyResourceIdUtil;
import com.example.group5_5.utils.MyStringSplitUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicDetailActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView publisher, title, content, likeNum, createdTime, back, favorite, commentTitle;
    /**
     * Static, so every instance shares it. It holds the id of the last topic opened and is read by
     * favoriteTopic and updateComment.
     */
    public static int topicId;
    private int uid;
    /**
     * Set from the Intent in initView, and every later handler reads it, so the extra must be
     * present or initView throws at the first getPublisher call.
     */
    private Topic topic;
    private SwipeRefreshLayout swipeRefreshLayout;
    CommentShowAdapter commentShowAdapter;
    ListView commentListView;
    /**
     * Mirror of the rows shown in commentListView. onItemClick indexes it by row position, so it
     * must hold the same comments in the same order as the adapter's list.
     */
    List<Comment> outCommentList;
    /**
     * Empty-state label, made visible when a load returns no comments.
     */
    TextView hasComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        initView();
    }

    private void initView() {
        publisher = findViewById(R.id.topic_detail_publisher);
        title = findViewById(R.id.topic_detail_topic_title);
        commentTitle = findViewById(R.id.comment_title);
        content = findViewById(R.id.topic_detail_topic_content);
        likeNum = findViewById(R.id.topic_detail_like_num);
        createdTime = findViewById(R.id.topic_detail_created_time);
        hasComment = findViewById(R.id.has_comment);
        favorite = findViewById(R.id.topic_detail_favorite);
        back = findViewById(R.id.topic_detail_title_back);

        swipeRefreshLayout = findViewById(R.id.comment_swipe_refresh);

        ImageView publishCommentBtn = findViewById(R.id.btn_publish_comment);
        ImageView refreshCommentBtn = findViewById(R.id.btn_refresh_comment);
        TextView likeNumText = findViewById(R.id.topic_detail_like_num);

        publishCommentBtn.setOnClickListener(this);
        refreshCommentBtn.setOnClickListener(this);
        likeNumText.setOnClickListener(this);
        favorite.setOnClickListener(this);
        publisher.setOnClickListener(this);
        back.setOnClickListener(this);

        outCommentList = new ArrayList<>();

        topic = (Topic) getIntent().getSerializableExtra("topic");

        publisher.setText(topic.getPublisher()+"：");
        title.setText(topic.getTitle());
        content.setText(topic.getContent());

//        获取头像资源
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The avatar lookup and the favorite check call the services, so they run on this
                // worker thread; only the two view updates are posted back to the UI thread.
                UserService userService = new UserServiceImpl();
                String imgName = userService.getHeadImgName(topic.getPublisher());
                Integer idImg = MyResourceIdUtil.getHeadImgId(imgName);
                // Falls back to the boy drawable when the stored image name maps to no resource
                // id.
                int id = idImg != null ? idImg : R.drawable.boy;
                Drawable leftImg = getResources().getDrawable(id);
                // setCompoundDrawables draws a drawable at its current bounds, unlike the
                // WithIntrinsicBounds variant, so without these bounds the avatar would have zero
                // size.
                leftImg.setBounds(0,0,leftImg.getMinimumWidth(),leftImg.getMinimumHeight());

//                收藏款式
                boolean isFavorite = false;
                // Guests skip the query and see the favorite star unselected.
                if (MainActivity.username != null) {
                    TopicService service = new TopicServiceImpl();
                    isFavorite = service.isFavorite(topic.getId(), MainActivity.username);
                }
                // Copied to an effectively final local so the inner Runnable can capture it.
                boolean finalIsFavorite = isFavorite;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        favorite.setSelected(finalIsFavorite);
                        publisher.setCompoundDrawables(leftImg, null, null, null);
                    }
                });

            }
        }).start();

//        判断是否点赞 包括未登陆情况
        if (!"0".equals(topic.getLikeNum()) && !"".equals(topic.getLikeNum())) {
            // A uid below 1 is treated as not logged in, so the like icon stays unselected.
            if (MainActivity.uid < 1) {
                likeNumText.setSelected(false);
            } else {
            // likeNum holds liker uids joined by '-'. For example, "3-7-12" with uid 7 splits to
            // [3, 7, 12] and selects the icon. Matching is on whole strings, so uid 1 does not
            // match "12".
            boolean contains = Arrays.asList(
                    topic.getLikeNum().split("-"))
                    .contains(String.valueOf(MainActivity.uid));
                likeNumText.setSelected(contains);
            }
            likeNumText.setText(String.valueOf(MyStringSplitUtil.getCountBySplit(topic.getLikeNum())));

        } else {
            // A likeNum of "0" or "" means nobody has liked the topic, so the count is left blank
            // rather than showing 0.
            likeNumText.setSelected(false);
            likeNumText.setText("");
        }
        createdTime.setText(MyDateUtil.formatToday(topic.getCreatedTime()));

        commentListView = findViewById(R.id.comment_list);
        commentListView.setOnItemClickListener(this);
        if (topic != null) {
            topicId = topic.getId();
        }

        // Initial comment load. The id is copied into DBThread before its thread starts.
        DBThread thread = new DBThread();
        thread.setTopicId(topicId);
        new Thread(thread).start();

        commentSwipeRefresh();
    }

    /**
     * Wires the pull-to-refresh gesture. updateComment reloads on its own thread, and the spinner
     * is stopped by a separately posted runnable, so it can disappear before the new comments
     * arrive.
     */
    private void commentSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateComment();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes each view registered in initView by id. Publishing and liking check for a
        // non-empty username here, while favoriteTopic does its own login check.
        switch (view.getId()) {
            case R.id.btn_publish_comment:
                if (MainActivity.username != null && !"".equals(MainActivity.username)) {
                    createComment();
                } else {
                    Toast.makeText(TopicDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_refresh_comment:
                refreshComment();
                break;
            case R.id.topic_detail_like_num:
                if (MainActivity.username != null && !"".equals(MainActivity.username)) {
                    like();
                } else {
                    Toast.makeText(TopicDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.topic_detail_title_back:
                finish();
                break;
            case R.id.topic_detail_favorite:
                favoriteTopic();
                break;
            case R.id.topic_detail_publisher:
                showUserInfo();
                break;
        }
    }

//    获取用户信息
    private void showUserInfo() {
        // The dialog is shown at once and its fields are filled when the background lookup
        // returns, so it first appears with the layout's own text. The publisher's account name is
        // resolved to a uid, then to detail rows, and only the first row is used.
        View viewUser = LayoutInflater.from(this).inflate(R.layout.dialog_show_user_info, null, false);
        AlertDialog dialog =new AlertDialog.Builder(this).setView(viewUser).create();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String accountName = topic.getPublisher();
                ImageView userImg = viewUser.findViewById(R.id.dialog_user_img);
                Button button = viewUser.findViewById(R.id.dialog_ok_btn);
                TextView headInfoText = viewUser.findViewById(R.id.dialog_head);
                TextView usernameText = viewUser.findViewById(R.id.dialog_username);
                TextView briefText = viewUser.findViewById(R.id.dialog_user_brief);
                TextView addressText = viewUser.findViewById(R.id.dialog_user_address);
                TextView phoneText = viewUser.findViewById(R.id.dialog_user_phone);
                TextView genderText = viewUser.findViewById(R.id.dialog_user_gender);

                UserService service = new UserServiceImpl();
                int userID = service.getUID(topic.getPublisher());
                List<UserDetail> list = service.getUserDetailInfo(userID);

                Integer headImgId = MyResourceIdUtil.getHeadImgId(new UserServiceImpl().getHeadImgName(accountName));

                if (list.size() > 0) {
                    UserDetail userDetail = list.get(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            headInfoText.setText(accountName +" 的信息");
                            usernameText.setText("真实姓名：" + userDetail.getRealName());
                            briefText.setText("个人简介：" + userDetail.getUserBrief());
                            addressText.setText("来自：" + userDetail.getHomeAddress());
                            phoneText.setText("手机：" + userDetail.getPhone());
                            // Gender code 1 and code 0 each map to their own label, and any other
                            // value falls to the third label.
                            genderText.setText("性别：" + (userDetail.getGender() == 1 ? "男" : (userDetail.getGender() == 0 ? "女" : "保密")));
                            userImg.setImageResource(headImgId != null ? headImgId : R.drawable.boy);
                        }
                    });
                } else {
                    // With no detail rows only a toast appears. The dialog stays open with its
                    // layout text, and the OK button still closes it because its listener is set
                    // below.
                    runOnUiThread(() -> Toast.makeText(TopicDetailActivity.this, "信息获取失败，请稍后再试！", Toast.LENGTH_SHORT).show());
                }

                // The listener is attached from the worker thread, so the OK button does nothing
                // until the lookups above have finished.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        }).start();
        dialog.show();
    }

    /**
     * Sends a favorite request for the static topicId under the current username. On a positive
     * service result the star is toggled: a selected star is cleared without a message, and an
     * unselected one is set with a success toast. A result of zero or less leaves the view
     * unchanged.
     */
    private void favoriteTopic() {
        if (MainActivity.username != null && !"".equals(MainActivity.username)) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserFavorite userFavorite = new UserFavorite();
                    userFavorite.setTargetId(topicId);
                    userFavorite.setApplyUser(MainActivity.username);

                    TopicService topicService = new TopicServiceImpl();
                    int favoriteTopic = topicService.favoriteTopic(userFavorite);
                    if (favoriteTopic > 0) {
                        runOnUiThread(() -> {
                            if (favorite.isSelected()) {
                                favorite.setSelected(false);
                            } else {
                                favorite.setSelected(true);
                                Toast.makeText(TopicDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }).start();

        } else {
            Toast.makeText(TopicDetailActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 创建评论方法
     */
    public void createComment() {
        // Opens the comment dialog. The submit handler reads the text, builds the Comment and
        // inserts it off the main thread.
        View createCommentDialog = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null, false);
        AlertDialog commentDialog = new AlertDialog.Builder(this).setView(createCommentDialog).create();

        Button submitComment = createCommentDialog.findViewById(R.id.submit_comment);

//        提交评论
        submitComment.setOnClickListener(v -> {
            new Thread(() -> {
                EditText contentText = createCommentDialog.findViewById(R.id.create_comment_content_text);
                String commentContent = contentText.getText().toString().trim();
                // Blank or whitespace-only input is dropped without any message, and the dialog
                // stays open.
                if (commentContent.isEmpty()) return;

                Comment postComment = new Comment();
                postComment.setContent(commentContent);
                postComment.setCreatedTime(MyDateUtil.getCurrentTime());
                postComment.setCommentUser(MainActivity.username);
                // A new comment starts with the same "0" like value that the topic uses for
                // nobody.
                postComment.setLikeNum("0");
                postComment.setTopicId(topic.getId());

                CommentServiceImpl commentService = new CommentServiceImpl();
                int res = commentService.insertComment(postComment);

                // The dialog closes whatever the insert returned, but the list reloads only when
                // res is positive.
                commentDialog.dismiss();

                if (res > 0) {
                   updateComment();
                }
            }).start();
        });

        commentDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reloads the comments for the static topicId and swaps in a new adapter. The title shows a
     * refreshing message until the list arrives, then either the count, e.g. 3 rows give 评论区（3）,
     * or the empty-state text.
     */
    private void updateComment() {
        new Thread(() -> {
            TextView text = findViewById(R.id.comment_title);
            runOnUiThread(() -> text.setText("刷新中...."));

            CommentServiceImpl commentService = new CommentServiceImpl();
            List<Comment> commentList = commentService.listComments(topicId);

            // A fresh adapter is built on each reload and set on the list view below, replacing
            // the previous one.
            commentShowAdapter = new CommentShowAdapter(TopicDetailActivity.this, R.layout.item_comment, commentList);
            commentShowAdapter.setPageState(true);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (commentList != null && commentList.size() != 0) {
                        outCommentList.clear();
                        hasComment.setVisibility(View.GONE);
                        commentTitle.setText("评论区（" + commentList.size() + "）");
                    } else {
                        commentTitle.setText("暂无评论");
                        hasComment.setVisibility(View.VISIBLE);
                    }
                    outCommentList.addAll(commentList);
                    commentListView.setAdapter(commentShowAdapter);
                }
            });

        }).start();
    }

    /**
     * 刷新评论方法
     */
    public void refreshComment() {
        updateComment();
    }

    /**
     * Reads the current liker string and lets MyStringSplitUtil.getSplitHandleString derive, from
     * this uid, a new string and an action tag. The new string is then written back with
     * likeTopic, and only a result of exactly 1 changes the view.
     */
    public void like() {
        TextView likeNumText = findViewById(R.id.topic_detail_like_num);


        new Thread(new Runnable() {
            @Override
            public void run() {
                TopicService topicService = new TopicServiceImpl();
                String likePeople = topicService.queryLikedUid(topic.getId());
                String[] resultArray = MyStringSplitUtil.getSplitHandleString(MainActivity.uid, likePeople);

                int res = topicService.likeTopic(resultArray[0], topic.getId());

                if (res == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is adjusted from the text already on screen rather than
                            // reloaded. For example, "4" becomes 5 on "add" and 3 otherwise; blank
                            // text counts as 0, and a result of 0 or less is shown blank.
                            String s = likeNumText.getText().toString();
                            Integer num = 0;
                            if (s != null && !"".equals(s)) {
                                num = Integer.parseInt(s);
                            }
                            if ("add".equals(resultArray[1])) {
                                ++num;
                                likeNumText.setSelected(true);
                            } else {
                                likeNumText.setSelected(false);
                                --num;
                            }
                            if (num > 0) {
                                likeNumText.setText(String.valueOf(num));
                            } else {
                                likeNumText.setText("");
                            }

                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into outCommentList, which each load refills along with the
        // adapter.
        Comment comment = outCommentList.get(position);
        Intent intent = new Intent(TopicDetailActivity.this, CommentChildActivity.class);
        intent.putExtra("comment", comment);
        startActivity(intent);
    }


    /**
     * The initial load, run once from initView. It does the same work as updateComment, but uses
     * the id given through setTopicId instead of the static field, and keeps the fetched list in
     * commentList.
     */
    class DBThread implements Runnable {
        private int topicId;
        public List<Comment> commentList;

        public List<Comment> getCommentList() {
            return commentList;
        }

        public void setTopicId(int topicId) {
            this.topicId = topicId;
        }

        @Override
        public void run() {
            CommentServiceImpl commentService = new CommentServiceImpl();
            commentList = commentService.listComments(topicId);
            commentShowAdapter = new CommentShowAdapter(TopicDetailActivity.this, R.layout.item_comment, commentList);
            commentShowAdapter.setPageState(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (commentList != null && commentList.size() != 0) {
                        hasComment.setVisibility(View.GONE);
                    } else {
                        hasComment.setVisibility(View.VISIBLE);
                    }
                    if (commentList != null && commentList.size() != 0) {
                        outCommentList.clear();
                        commentTitle.setText("评论区（" + commentList.size() + "）");
                    } else {
                        commentTitle.setText("暂无评论");
                    }
                    outCommentList.addAll(commentList);
                    commentListView.setAdapter(commentShowAdapter);
                }
            });
        }
    }
}
