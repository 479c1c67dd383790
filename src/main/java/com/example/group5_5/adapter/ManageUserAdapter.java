/*
 * Lists users for a management screen, showing each name and a relative last-login time, with rows
 * reused through a ViewHolder.
 */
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

import java.util.List;

public class ManageUserAdapter extends ArrayAdapter<UserInfo> {

    private List<UserInfo> userInfoList;
    private int resourceId;

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    /**
     * textViewResourceId is inflated as the whole row layout, and the list goes to the
     * ArrayAdapter, whose getItem supplies each row.
     */
    public ManageUserAdapter(Context context, int textViewResourceId, List<UserInfo> userInfoList) {
        super(context, textViewResourceId, userInfoList);
        this.userInfoList = userInfoList;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo userInfo = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.usernameText = view.findViewById(R.id.user_item_username);
            viewHolder.lastLoginTimeText = view.findViewById(R.id.user_item_last_login_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.usernameText.setText(userInfo.getUsername());
        // If formatToday throws for this user's last-login value, the row shows the fixed fallback
        // text instead of failing the bind.
        try {
            // On success, the formatted time is followed by a fixed suffix.
            viewHolder.lastLoginTimeText.setText(MyDateUtil.formatToday(userInfo.getLastLoginTime())+"登录过");
        }catch (Exception e){
            viewHolder.lastLoginTimeText.setText("近期未登录");
        }
        return view;
    }

    class ViewHolder {
        TextView usernameText;
        TextView lastLoginTimeText;
    }
}
