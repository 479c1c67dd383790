/*
 * Shows admin notices as list rows: the admin name followed by a full-width colon, the content,
 * and the creation time formatted by MyDateUtil. getView binds each row and reuses recycled rows
 * through a ViewHolder kept in the row's tag. Calling notifyDataSetChanged starts a reload: a
 * background thread fetches all messages from MessageServiceImpl, then the main thread refills the
 * list shared with ArrayAdapter and redraws.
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
import com.example.group5_5.entity.MessageInfo;
import com.example.group5_5.service.impl.MessageServiceImpl;
import com.example.group5_5.utils.MyDateUtil;

import java.util.List;

// 管理员信息通知适配器
public class MessageNoticeAdapter extends ArrayAdapter<MessageInfo> {

    /**
     * Layout inflated for each new row; set once in the constructor.
     */
    private int resourceId;
    /**
     * The constructor stores the same list object it hands to ArrayAdapter, so refilling it
     * changes what getItem returns.
     */
    private List<MessageInfo> messageInfoList;  // 保存通知列表

    /**
     * Only swaps this field: ArrayAdapter keeps reading the constructor's list, and the next
     * reload refills the list passed here.
     */
    public void setMessageNoticeList(List<MessageInfo> messageInfoList) {
        this.messageInfoList = messageInfoList;
    }

    // 构造适配器
    public MessageNoticeAdapter(Context context, int resource, List<MessageInfo> objects) {
        super(context, resource, objects);
        messageInfoList = objects;
        resourceId = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前项的通知实例
        final MessageInfo messageInfo = getItem(position);
        ViewHolder viewHolder;
        // 加载布局(有缓存就用，没有就新建)
        if (convertView == null) {
            //不存在布局时通过LayoutInflater来加载布局
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            // A holder is created only for a freshly inflated row, so the three view lookups
            // happen once per row view and later binds read them from the tag.
            viewHolder = new ViewHolder();
            viewHolder.adminName = convertView.findViewById(R.id.notice_admin_name);  // 管理员名称
            viewHolder.content = convertView.findViewById(R.id.notice_content);  // 信息内容
            viewHolder.createdTimeText = convertView.findViewById(R.id.notice_created_time);  // 创建时间
            convertView.setTag(viewHolder);
        } else {
            // The cast expects every recycled row to carry a ViewHolder tag, which holds for rows
            // inflated by this method.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 为控件赋值
        viewHolder.adminName.setText(messageInfo.getAdminName()+"：");
        // Every view is set on each bind, so no text from a recycled row's previous item remains.
        viewHolder.content.setText(messageInfo.getContent());
        viewHolder.createdTimeText.setText(MyDateUtil.formatToday(messageInfo.getCreatedTime()));
        // 返回view
        return convertView;
    }

    // 局部刷新
    @Override
    public void notifyDataSetChanged() {
        //重写此方法，重新载入数据库中数据
        Thread mThread = new Thread(new Runnable() {    // 强制数据更新
            @Override
            public void run() {
                // 子线程中更新数据库数据
                MessageServiceImpl messageService = new MessageServiceImpl();
                // All messages are reloaded through the service each time, and the list is
                // refilled in place so the adapter keeps the same list object. The refill and the
                // notification run on the main thread, where the list view reads the list.
                List<MessageInfo> messageInfos = messageService.listAllMessages();
                new Handler(Looper.getMainLooper()).post(() -> {
                    messageInfoList.clear();
                    messageInfoList.addAll(messageInfos);
                    // Calls the base method directly, because calling this class's override here
                    // would start another reload thread, looping without end.
                    MessageNoticeAdapter.super.notifyDataSetChanged();
                });
            }
        });
        // Returns at once; the rows change only after the posted refill runs.
        mThread.start();
    }

    class ViewHolder{
        TextView adminName;  // 发布者
        TextView content;  // 信息内容
        TextView createdTimeText;   // 发布时间
    }

}
