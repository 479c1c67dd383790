/*
 * Shows course discussion messages, one row per message with the poster's UID, content and
 * creation time, and reuses rows through a ViewHolder. Any redraw request becomes a full reload:
 * notifyDataSetChanged fetches every message through UserServiceImpl before refreshing the list.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.group5_5.R;
import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.service.impl.UserServiceImpl;

import java.util.List;

public class CourseDiscussAdapter extends ArrayAdapter<CourseDiscuss> {

    /**
     * This is the list that notifyDataSetChanged clears and refills. It is the same object the
     * ArrayAdapter reads unless setCourseDiscussList replaces this field.
     */
    private List<CourseDiscuss> courseDiscussList;
    private int resourceId;

    public void setCourseDiscussList(List<CourseDiscuss> courseDiscussList) {
        this.courseDiscussList = courseDiscussList;
    }

    public CourseDiscussAdapter(Context context, int textViewResourceId, List<CourseDiscuss> courseDiscussList) {
        super(context, textViewResourceId, courseDiscussList);
        this.courseDiscussList = courseDiscussList;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseDiscuss courseDiscuss = getItem(position);
        View view;
        ViewHolder viewHolder;
        // With no recycled row, the layout is inflated once and its three text views are cached in
        // the tag.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.uidText = view.findViewById(R.id.uid_text);
            viewHolder.contentText = view.findViewById(R.id.content_text);
            viewHolder.createdTimeText = view.findViewById(R.id.created_time_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.uidText.setText("留言人UID:" + courseDiscuss.getUid());
        viewHolder.contentText.setText(courseDiscuss.getContent());
        // The time is turned into text by string concatenation, so it appears in its default form
        // without the date formatting the other adapters use.
        viewHolder.createdTimeText.setText(courseDiscuss.getCreatedTime() + "");
        return view;
    }

    /**
     * This fetches all messages on a worker thread, then refills the list in place and redraws on
     * the main thread. A null or empty result keeps the current contents.
     */
    @Override
    public void notifyDataSetChanged() {
        new Thread(() -> {
            List<CourseDiscuss> freshData = new UserServiceImpl().listAllMessages();
            if (freshData == null || freshData.size() < 1) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                courseDiscussList.clear();
                courseDiscussList.addAll(freshData);
                // Calling super here redraws without re-entering this override, which would start
                // another fetch.
                super.notifyDataSetChanged();
            });
        }).start();
    }

    class ViewHolder {
        TextView uidText;
        TextView contentText;
        TextView createdTimeText;
    }
}
