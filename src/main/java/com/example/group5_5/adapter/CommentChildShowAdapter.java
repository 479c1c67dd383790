/*
 * Binds reply comments (CommentChild) into list rows and wires two per-row actions that call
 * CommentServiceImpl on background threads. getView reuses rows through a ViewHolder stored as the
 * view's tag and fills in the user, content, time and like count. It marks the like control
 * selected when the signed-in uid appears in the item's dash-separated like string. Tapping the
 * like count sends a recomputed like string to likeComment and then adjusts the shown count on the
 * UI thread. Tapping the reply count opens a dialog that posts a new reply and asks the hosting
 * CommentChildActivity to reload, so the context must be that activity.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.os.Looper;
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
import com.example.group5_5.entity.CommentChild;
import com.example.group5_5.service.CommentService;
import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyStringSplitUtil;

import java.util.Arrays;
import java.util.List;

public class CommentChildShowAdapter extends ArrayAdapter<CommentChild> {
    private Context context;
    /**
     * The click handlers get and set items here by position, while getItem reads the list given to
     * the ArrayAdapter constructor; they are the same object unless setChildCommentList replaces
     * this field.
     */
    List<CommentChild> commentChildList;
    private int resourceId;
    private int childNum;

    public void setChildCommentList(List<CommentChild> commentChildList) {
        this.commentChildList = commentChildList;
    }

    /**
     * textViewResourceId is used as the layout inflated for each whole row, not as the id of a
     * text view inside it.
     */
    public CommentChildShowAdapter(Context context, int textViewResourceId, List<CommentChild> commentChildList) {
        super(context, textViewResourceId, commentChildList);
        this.context = context;
        this.commentChildList = commentChildList;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommentChild item = getItem(position);
        View view;
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are cached in a ViewHolder tag; later binds of a reused row skip
        // findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.commentUsernameText = view.findViewById(R.id.comment_child_user);
            viewHolder.commentContent = view.findViewById(R.id.comment_child_content);
            viewHolder.commentLikeNumText = view.findViewById(R.id.comment_child_like_num);
            viewHolder.childCommentNumText = view.findViewById(R.id.comment_child_num);
            viewHolder.commentTime = view.findViewById(R.id.comment_child_time);
            viewHolder.report = view.findViewById(R.id.comment_child_report_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.commentUsernameText.setText(item.getCommentUser() + "：");
        viewHolder.commentContent.setText(item.getContent());
        // A like string of "0" or empty means nobody has liked the comment, so the count is left
        // blank instead of showing 0.
        if ("0".equals(item.getLikeNum()) || "".equals(item.getLikeNum())) {
            viewHolder.commentLikeNumText.setSelected(false);
            viewHolder.commentLikeNumText.setText("");
        } else {
            // A uid below 1 is treated as not signed in, so the like control is never shown as
            // selected.
            if (MainActivity.uid < 1) {
                viewHolder.commentLikeNumText.setSelected(false);
            } else {
                // The like string holds uids joined by '-'. For example, "3-7" with uid 7 splits
                // to ["3","7"], which contains "7", so the control is selected.
                boolean contain = Arrays.asList(item.getLikeNum().split("-")).contains(String.valueOf(MainActivity.uid));
                viewHolder.commentLikeNumText.setSelected(contain);
            }
            viewHolder.commentLikeNumText.setText(String.valueOf(MyStringSplitUtil.getCountBySplit(item.getLikeNum())));
        }
        viewHolder.commentTime.setText(MyDateUtil.formatToday(item.getCreatedTime()));
        // Listeners are set again on every bind, so a recycled row drops the handler of the item
        // it showed before; the network call runs on a new thread.
        viewHolder.commentLikeNumText.setOnClickListener(view1 -> new Thread(() -> {
            if (MainActivity.uid < 1) return;
            CommentService commentService = new CommentServiceImpl();
            // Element 0 is the like string to store. Element 1 is "add" when the uid was added;
            // any other value is treated as a removal.
            final String[] splitHandleString = MyStringSplitUtil.getSplitHandleString(MainActivity.uid, item.getLikeNum());
            // false marks this as a reply comment; the top-level adapter passes true for the same
            // call.
            int result = commentService.likeComment(splitHandleString[0], item.getId(), false);
            if (result > 0) {
                ((CommentChildActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new count comes from the text on screen, not from the like string: a
                        // shown "2" becomes 3 on add or 1 on removal, and a result of 0 or less is
                        // shown as blank.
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
                        // Storing the new like string in the item and in the list lets the next
                        // toggle and the next bind of this row start from the updated state.
                        item.setLikeNum(splitHandleString[0]);
                        commentChildList.set(position, item);
                    }
                });
            }
        }).start());

        //回复
        viewHolder.childCommentNumText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view1) {
                // Replying needs a non-empty MainActivity.username; otherwise the tap does
                // nothing.
                if (MainActivity.username == null || "".equals(MainActivity.username)) {
                    return;
                }
                View vie = LayoutInflater.from(getContext()).inflate(R.layout.dialog_reply_comment, null, false);
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(vie).create();
                Button replyBtn = vie.findViewById(R.id.reply_btn);
                // The comment being answered is read from the list when the reply count is tapped,
                // using the position captured when the row was bound.
                final CommentChild comment = commentChildList.get(position);
                TextView replyTitle = vie.findViewById(R.id.reply_title);
                replyTitle.setText("回复 @" + comment.getCommentUser());
                replyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                String replyContent = ((EditText) vie.findViewById(R.id.reply_content)).getText().toString().trim();
                                // Input that is blank after trimming returns before anything is
                                // sent, and the dialog stays open.
                                if (replyContent.isEmpty()) {
                                    return;
                                }
                                CommentChild c = new CommentChild();
                                // The new reply shares the parent id of the reply it answers, so
                                // it joins the same thread. Its text quotes the answered user and
                                // content below a divider line.
                                c.setCommentParentId(comment.getCommentParentId());
                                c.setContent("回复 :\n  " + replyContent + "\n" +
                                        "---------------------------------------------\n" +
                                        "    [ " + comment.getCommentUser() + "：" + comment.getContent() + " ]");
                                c.setCreatedTime(MyDateUtil.getCurrentTime());
                                c.setCommentUser(MainActivity.username);
                                c.setLikeNum("0");
                                c.setTopicId(comment.getTopicId());
                                CommentService commentService = new CommentServiceImpl();
                                // The dialog is dismissed whatever the result. Only a positive
                                // result calls updateChildComment on the UI thread to reload the
                                // list.
                                int result = commentService.replyComment(c);
                                dialog.dismiss();
                                System.out.println("result = " + result);
                                if (result > 0) {
                                    ((CommentChildActivity) getContext()).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((CommentChildActivity) getContext()).updateChildComment();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
                dialog.show();
            }
        });

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holds the row's child views in the inflated view's tag, so reused rows skip the lookups.
     */
    class ViewHolder {
        TextView commentUsernameText;
        TextView commentContent;
        TextView commentLikeNumText;
        TextView childCommentNumText;
        TextView commentTime;
        TextView report;
    }
}
