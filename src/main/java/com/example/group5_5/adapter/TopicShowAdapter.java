/*
 * Shows topics as list rows: the publisher with a head image, the title, the content, a like count
 * and the creation time. getView binds rows through a ViewHolder kept in each row's tag, marking
 * the like count selected when the current MainActivity.uid is among the ids that liked the topic.
 * notifyDataSetChanged reloads the topics of TopicShowActivity.moduleId on a background thread and
 * refills the list on the main thread before redrawing. Head image names come from a separate list
 * matched to topics by position, which must be set before any row is drawn.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.activity.TopicShowActivity;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyResourceIdUtil;
import com.example.group5_5.utils.MyStringSplitUtil;

import java.util.Arrays;
import java.util.List;

// 主题显示适配器
public class TopicShowAdapter extends ArrayAdapter<Topic> {

    private int resourceId;
    /**
     * Static, so each construction or setTopicList call changes it for every instance; the reload
     * refills whichever list it holds at that time.
     */
    private static List<Topic> topicList;
    /**
     * Reassigned on every getView call, so after a bind it refers to the holder of the row bound
     * last.
     */
    public ViewHolder viewHolder;
    /**
     * Static and indexed by row position in step with the topics; it needs a name at every shown
     * position, and notifyDataSetChanged does not reload it.
     */
    private static List<String> headImgNameList;
    private Drawable leftImg;
    private int headImgResourceId;

    // 构造适配器
    public TopicShowAdapter(Context context, int resource, List<Topic> objects) {
        super(context, resource, objects);
        topicList = objects;
        resourceId = resource;
    }

    /**
     * 为 topicList 赋值
     * 更新数据时，topicList会变，要刷新
     *
     * @param topicList data
     */
    public void setTopicList(List<Topic> topicList) {
        // Assigns the static field through this, so the change is seen by every instance.
        this.topicList = topicList;
    }
    /**
     * Also static; the names must stay in the same order as the topics the rows show.
     */
    public void setHeadImgNameList(List<String> headImgNameList) {
        this.headImgNameList = headImgNameList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前项的主题实例
        final Topic topic = getItem(position);
        // 加载布局(有缓存就用，没有就新建)
        if (convertView == null) {
            //不存在布局时通过LayoutInflater来加载布局
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.publisherText = convertView.findViewById(R.id.publisher);  // 发布者
            viewHolder.titleText = convertView.findViewById(R.id.topic_title);  // 主题行1
            viewHolder.contentText = convertView.findViewById(R.id.topic_content);  // 主题行2
            viewHolder.likeNumText = convertView.findViewById(R.id.like_num);  // 点赞数量
            viewHolder.createdTimeText = convertView.findViewById(R.id.created_time);  // 发布时间
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 为控件赋值
        viewHolder.publisherText.setText(topic.getPublisher()+"：");
        viewHolder.titleText.setText(topic.getTitle());
        viewHolder.contentText.setText(topic.getContent());
        // An empty or "0" like string means nobody liked the topic, so the count text is blanked
        // and the view unselected.
        if ("0".equals(topic.getLikeNum()) || "".equals(topic.getLikeNum())) {
            viewHolder.likeNumText.setSelected(false);
            viewHolder.likeNumText.setText("");
        } else {
            // With a uid below 1 the count is still shown but never marked selected.
            if (MainActivity.uid < 1) viewHolder.likeNumText.setSelected(false);
            else {
                // Example: like string "3-12-7" with uid 12 gives [3, 12, 7], which contains "12",
                // so the count is selected; uid 1 does not match "12" because whole elements are
                // compared.
                List<String> splitList = Arrays.asList(topic.getLikeNum().split("-"));  // 使用 -分隔符分割已点赞用户的id列表
                viewHolder.likeNumText.setSelected(splitList.contains(String.valueOf(MainActivity.uid)));
            }
            // 获取已点赞的用户个数
            viewHolder.likeNumText.setText(String.valueOf(MyStringSplitUtil.getCountBySplit(topic.getLikeNum())));
        }
        // 设置头像
        Integer headImgId = MyResourceIdUtil.getHeadImgId(headImgNameList.get(position));
        // A null id, when the name maps to no resource, falls back to the boy drawable.
        if (headImgId == null) headImgId = R.drawable.boy;
        leftImg = getContext().getResources().getDrawable(headImgId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its size
        // first; without this the image would have zero size.
        leftImg.setBounds(0, 0, leftImg.getMinimumWidth(), leftImg.getMinimumHeight());
        viewHolder.publisherText.setCompoundDrawables(leftImg, null, null, null);

        viewHolder.createdTimeText.setText(MyDateUtil.formatToday(topic.getCreatedTime()));
        // 返回view
        return convertView;
    }

    // 局部刷新
    @Override
    public void notifyDataSetChanged() {
        //重写此方法，重新载入数据库中数据
        Thread mThread = new Thread(() -> {
            // 子线程中更新数据库数据
            TopicServiceImpl topicService = new TopicServiceImpl();
            // moduleId is read when the thread runs, so the reload uses whatever module that
            // static holds at that moment.
            List<Topic> topics = topicService.queryTopicByModuleId(TopicShowActivity.moduleId);
            // The list view reads the list on the main thread, so it is refilled and notified
            // there, after the reload.
            new Handler(Looper.getMainLooper()).post(() -> {
                try{
                    topicList.clear();
                    topicList.addAll(topics);
                } catch (Exception e){
                    // If topics is null, clear has already run, so the list stays empty and the
                    // redraw shows no rows.
                    System.out.println("error notifyDataSetChanged");
                }
                // Calls the base method, so the redraw does not start another reload.
                super.notifyDataSetChanged();
            });
        });
        // Returns at once; rows change only after the posted refill.
        mThread.start();
    }

    class ViewHolder{
        TextView publisherText;  // 发布者
        TextView titleText;  // 主题行1
        TextView contentText;  // 主题行2
        TextView likeNumText;   // 点赞数量
        TextView createdTimeText;   // 发布时间
    }

}
