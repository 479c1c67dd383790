/*
 * Binds top-level comments into list rows for a topic detail screen. When pageState is true it
 * adds a background lookup of each comment's reply count, a like toggle and a reply dialog, all
 * through CommentServiceImpl. Like state is read from a dash-separated uid string and compared
 * with MainActivity.uid, and replies require MainActivity.username. With pageState false, getView
 * shows only the stored data and sets no listeners. In that mode the context must be a
 * TopicDetailActivity, because results are posted through its runOnUiThread; updateComment reloads
 * the whole list for one topic and redraws it.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.activity.CommentChildActivity;
import com.example.group5_5.activity.TopicDetailActivity;
import com.example.group5_5.entity.Comment;
import com.example.group5_5.entity.CommentChild;
import com.example.group5_5.service.CommentService;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyStringSplitUtil;

import java.util.Arrays;
import java.util.List;

public class CommentShowAdapter extends ArrayAdapter<Comment> {

    private Context context;
    /**
     * The reply and like handlers get and set items here by position, while getItem reads the list
     * given to the ArrayAdapter constructor; they are the same object unless setCommentList
     * replaces this field.
     */
    List<Comment> commentList;
    private int resourceId;
    /**
     * True by default. Setting it to false turns off the reply-count lookup and both click
     * handlers for rows bound afterwards.
     */
    private boolean pageState = true;

    /**
     * textViewResourceId is inflated as the whole row layout.
     */
    public CommentShowAdapter(Context context, int textViewResourceId, List<Comment> commentList) {
        super(context, textViewResourceId, commentList);
        this.context = context;
        this.commentList = commentList;
        this.resourceId = textViewResourceId;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public void setPageState(boolean pageState) {
        this.pageState = pageState;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means no recycled row, so the layout is inflated and its views are
        // cached in a ViewHolder tag for later binds.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.commentUsernameText = view.findViewById(R.id.comment_username);
            viewHolder.commentContent = view.findViewById(R.id.comment_content);
            viewHolder.commentLikeNumText = view.findViewById(R.id.comment_like_num);
            viewHolder.childCommentNumText = view.findViewById(R.id.child_comment_num);
            viewHolder.commentTime = view.findViewById(R.id.comment_time);
            viewHolder.idStr = view.findViewById(R.id.comment_id_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.commentUsernameText.setText(comment.getCommentUser()+"：");
        viewHolder.commentContent.setText(comment.getContent());
        viewHolder.idStr.setText("ID:" + comment.getId());

        // Each bind starts one thread to ask for this comment's number of replies; a count of zero
        // is shown as blank. The result is written into the holder captured at bind time.
        if (pageState) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int childNum = new CommentServiceImpl().getChildCommentNum(comment.getId());
                    ((TopicDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.childCommentNumText.setText(childNum > 0 ? String.valueOf(childNum) : "");
                        }
                    });
                }
            }).start();
        }

        //处理点赞部分
        if ("0".equals(comment.getLikeNum()) || "".equals(comment.getLikeNum())) {
            // A like string of "0" or empty means no likes, so the control is unselected and its
            // count is blank.
            viewHolder.commentLikeNumText.setSelected(false);
            viewHolder.commentLikeNumText.setText("");
        } else {
            if (MainActivity.uid < 1) {
                viewHolder.commentLikeNumText.setSelected(false);
            } else {
                // The like string holds uids joined by '-'. For example, "12-5-30" with uid 5
                // contains "5", so the like shows as selected.
                boolean contain = Arrays.asList(comment.getLikeNum().split("-")).contains(String.valueOf(MainActivity.uid));
                viewHolder.commentLikeNumText.setSelected(contain);
            }
            // The shown count is taken from the same like string through getCountBySplit.
            viewHolder.commentLikeNumText.setText(String.valueOf(MyStringSplitUtil.getCountBySplit(comment.getLikeNum())));
        }
        viewHolder.commentTime.setText(MyDateUtil.formatToday(comment.getCreatedTime()));
        if (pageState) {
            //回复
            viewHolder.childCommentNumText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view1) {
                    if (MainActivity.username == null || "".equals(MainActivity.username)) {//未登录
                        return;
                    }
                    View vie = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reply_comment, null, false);
                    final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(vie).create();
                    Button replyBtn = vie.findViewById(R.id.reply_btn);
                    // The comment is read again from commentList by position when tapped; this
                    // local shadows the comment captured at bind time.
                    final Comment comment = commentList.get(position);
                    TextView replyTitle = vie.findViewById(R.id.reply_title);
                    replyTitle.setText("回复 @" + comment.getCommentUser());
                    replyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {//回复
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.prepare();
                                    String replyContent = ((EditText) vie.findViewById(R.id.reply_content)).getText().toString().trim();
                                    // Input that is blank after trimming returns without sending,
                                    // and the dialog stays open.
                                    if (replyContent.isEmpty()) {
                                        return;
                                    }
                                    CommentChild c = new CommentChild();
                                    // The reply's parent is this top-level comment's id, and its
                                    // content is stored as typed. Replies made from the child
                                    // adapter instead quote the text they answer.
                                    c.setCommentParentId(comment.getId());
                                    c.setContent(replyContent);
                                    c.setCreatedTime(MyDateUtil.getCurrentTime());
                                    c.setCommentUser(MainActivity.username);
                                    c.setLikeNum("0");
                                    c.setTopicId(comment.getTopicId());
                                    CommentService commentService = new CommentServiceImpl();
                                    int result = commentService.replyComment(c);
                                    // The dialog is dismissed whatever the result. On success,
                                    // CommentChildActivity opens with this comment as the
                                    // "comment" extra, so the thread containing the new reply is
                                    // shown.
                                    dialog.dismiss();
                                    if (result > 0) {
                                        Intent intent = new Intent(getContext(), CommentChildActivity.class);
                                        intent.putExtra("comment", comment);
                                        getContext().startActivity(intent);
                                    }
                                }
                            }).start();
                        }
                    });
                    dialog.show();
                }
            });
        }
        //点赞
        if (pageState) {
            // This runs off the main thread and does nothing when not signed in. true marks the
            // target as a top-level comment for likeComment.
            viewHolder.commentLikeNumText.setOnClickListener(view1 -> new Thread(() -> {
                if (MainActivity.uid < 1) return;
                CommentService commentService = new CommentServiceImpl();
                final String[] splitHandleString = MyStringSplitUtil.getSplitHandleString(MainActivity.uid, comment.getLikeNum());
                int result = commentService.likeComment(splitHandleString[0], comment.getId(), true);
                if (result > 0) {
                    ((TopicDetailActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The count is derived from the text on screen: blank counts as 0, so
                            // a first like shows 1, and a removal that reaches 0 shows blank.
                            String currentNum = viewHolder.commentLikeNumText.getText().toString();
                            int num = 0;
                            if (currentNum == null || "".equals(currentNum)) {
                                num = 0;
                            } else {
                                num = Integer.parseInt(currentNum);
                            }
                            if ("add".equals(splitHandleString[1])) {
                                num++;
                                viewHolder.commentLikeNumText.setSelected(true);
                            } else {
                                viewHolder.commentLikeNumText.setSelected(false);
                                num--;
                            }
                            if (num > 0) {
                                viewHolder.commentLikeNumText.setText(String.valueOf(num));
                            } else {
                                viewHolder.commentLikeNumText.setText("");
                            }
                            // Storing the new like string in the comment and the list lets the
                            // next toggle and the next bind start from the updated state.
                            comment.setLikeNum(splitHandleString[0]);
                            commentList.set(position, comment);
                        }
                    });
                }
            }).start());
        }
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's views in the tag. idStr shows the comment id after an "ID:" prefix.
     */
    class ViewHolder {
        TextView commentUsernameText;
        TextView commentContent;
        TextView commentLikeNumText;
        TextView childCommentNumText;
        TextView commentTime;
        TextView idStr;
    }

    /**
     * Reloads the comments of topic topicId on a worker thread. The contents of commentList are
     * replaced in place on the main thread, so the same list object is kept, and then redrawn.
     */
    public void updateComment(final int topicId) {
        // The catch covers only creating and starting the thread; anything thrown inside the
        // worker or the posted task is not caught here.
        try {
            new Thread(() -> {
                List<Comment> freshData = new CommentServiceImpl().listComments(topicId);
                new Handler(Looper.getMainLooper()).post(() -> {
                    commentList.clear();
                    commentList.addAll(freshData);
                    // Calls the ArrayAdapter redraw directly; this class's own override only
                    // delegates to it.
                    super.notifyDataSetChanged();
                });
            }).start();
        } catch (AndroidRuntimeException ae) {
        }
    }
}
