package com.example.group5_5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.group5_5.R;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.utils.MyDateUtil;

import java.util.ArrayList;
import java.util.List;

public class UserShowAdapter extends ArrayAdapter<UserInfo> {

    private int resourceId;
    private List<UserInfo> userInfoList;

    // 构造适配器
    public UserShowAdapter(Context context, int resource, List<UserInfo> objects) {
        super(context, resource, objects);
        // ArrayAdapter reads rows from this same list object. setUserInfoList refills that list with
        // the new users, which redraws the rows.
        userInfoList = objects;
        resourceId = resource;
    }

    /**
     * 为 userInfoList 赋值
     * 更新数据时，userInfoList会变，要刷新
     *
     * @param userInfoList data
     */
    public void setUserInfoList(List<UserInfo> userInfoList) {
        // Copied first, because clear() empties the list the rows are read from.
        this.userInfoList = new ArrayList<>(userInfoList);
        clear();
        addAll(this.userInfoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前项的用户实例
        final UserInfo userInfo = getItem(position);
        ViewHolder viewHolder;
        // 加载布局(有缓存就用，没有就新建)
        if (convertView == null) {
            //不存在布局时通过LayoutInflater来加载布局
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            // The holder is kept as the view's tag, so recycled rows skip findViewById.
            viewHolder = new ViewHolder();
            viewHolder.usernameText = convertView.findViewById(R.id.user_item_username);  // 用户名
            viewHolder.lastLoginTimeText = convertView.findViewById(R.id.user_item_last_login_time);  // 最近一次登录时间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 为控件赋值
        viewHolder.usernameText.setText(userInfo.getUsername());
        // Any exception while formatting the last login time shows the no-recent-login text for
        // this row, so the rest of the row still binds.
        try {
            viewHolder.lastLoginTimeText.setText(MyDateUtil.formatToday(userInfo.getLastLoginTime())+"登录过");
        } catch (Exception e) {
            viewHolder.lastLoginTimeText.setText("近期无登录记录");
        }

        // 返回view
        return convertView;
    }

    class ViewHolder{
        TextView usernameText;  // 用户名
        TextView lastLoginTimeText;  // 最近一次登录时间
    }

}
