/*
 * Shows hot items as rows with an image, title and description. Each row is inflated once, and its
 * views are cached in a ViewHolder tag so recycled rows can be refilled.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.group5_5.R;
import com.example.group5_5.entity.HotInfo;

import java.util.List;

public class HotInfoAdapter extends ArrayAdapter<HotInfo> {

    private List<HotInfo> hotInfoList;
    private int resourceId;

    public void setHotList(List<HotInfo> hotInfoList) {
        this.hotInfoList = hotInfoList;
    }

    /**
     * textViewResourceId is inflated as the whole row layout, and the list goes to the
     * ArrayAdapter, whose getItem feeds getView.
     */
    public HotInfoAdapter(Context context, int textViewResourceId, List<HotInfo> hotInfoList) {
        super(context, textViewResourceId, hotInfoList);
        this.hotInfoList = hotInfoList;
        this.resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotInfo hotInfo = getItem(position);
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.img = view.findViewById(R.id.hot_image);
            viewHolder.title = view.findViewById(R.id.hot_title);
            viewHolder.desc = view.findViewById(R.id.hot_desc);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The image is a bitmap already held by the HotInfo item and is set directly, with no
        // loading step.
        viewHolder.img.setImageBitmap(hotInfo.getImg());
        viewHolder.title.setText(hotInfo.getTitle());
        viewHolder.desc.setText(hotInfo.getDesc());
        return view;
    }

    /**
     * Holds the row's views in the inflated view's tag, so a reused row skips findViewById.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        TextView desc;
    }
}
