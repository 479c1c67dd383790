/*
 * Shows a list of notices in a swipe-to-refresh list and offers dialogs for leaving a message,
 * publishing a notice, opening management screens and browsing popular videos. onCreateView
 * inflates the layout once and calls initView, which looks up the views, installs the refresh
 * listener and starts a notice fetch; onActivityCreated then registers this fragment as click
 * listener on four of those views. Service calls and HTTP requests run on new threads, and the
 * toasts, list updates and title changes they cause are posted back through runOnUiThread or
 * View.post. Login and admin checks read the static MainActivity.uid, username and isAdmin, while
 * the uid attached to a left message comes from the MessageCallBack read in onResume.
 */
package com.example.group5_5.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.activity.MangeFeedbackActivity;
import com.example.group5_5.activity.MangeModuleActivity;
import com.example.group5_5.activity.MangeTopicActivity;
import com.example.group5_5.activity.MangeUserActivity;
import com.example.group5_5.adapter.HotInfoAdapter;
import com.example.group5_5.adapter.MessageNoticeAdapter;
import com.example.group5_5.entity.CourseDiscuss;
import com.example.group5_5.entity.HotInfo;
import com.example.group5_5.entity.MessageInfo;
import com.example.group5_5.service.MessageService;
import com.example.group5_5.service.impl.MessageServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MessageCallBack;
import com.example.group5_5.utils.MyDateUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiscussFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiscussFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Bundle key under which newInstance stores its argument and onCreate reads it back.
     */
    private static final String ARG_TEXT = "param1";
    private View rootView;
    private String mTextString;
    private Button btnMessage;
    private ImageView btnRefresh;
    /**
     * User id sent with each left message; it stays 0 until onResume parses a number from the
     * callback, and keeps its previous value when parsing fails.
     */
    private int uid = 0;
    private boolean isAdmin = false;

    /**
     * Backing list of the first notice adapter; updateNotice replaces its contents only when a
     * fetch returns at least one message.
     */
    List<MessageInfo> messageInfoList;
    MessageNoticeAdapter messageNoticeAdapter;     // 布局，展示留言

    ListView noticeListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView sendMessage;
    private ImageView hotInfoMessage;

    /**
     * Popular-video items in the order the dialog shows them, so onItemClick can map a row
     * position straight to its item.
     */
    private List<HotInfo> outHotInfoList;
    private ListView hotInfoListView;

    /**
     * The hot-video dialog requests this address each time it opens. The system property
     * group5_5.hotVideoUrl replaces it (e.g. the stand-in server in stubs/).
     */
    String url = System.getProperty("group5_5.hotVideoUrl", "https://api.bilibili.com/x/web-interface/popular?ps=15&pn=1");

    /**
     * Supplies the uid string in onResume; it has to be set through setMessageCallBack before the
     * fragment resumes, because onResume dereferences it without a null check.
     */
    private MessageCallBack messageCallBack;

    public void setMessageCallBack(MessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    public DiscussFragment() {
        // Required empty public constructor
    }


    /**
     * Stores param1 in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can read it back in either case.
     */
    public static DiscussFragment newInstance(String param1) {
        DiscussFragment fragment = new DiscussFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the public constructor instead of
        // newInstance, and mTextString then stays null.
        if (getArguments() != null) {
            mTextString = getArguments().getString(ARG_TEXT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a uid changed in the activity while this fragment was paused is
        // picked up again; for example "42" sets uid to 42, while "abc" only prints a stack trace
        // and leaves uid unchanged.
        String str = messageCallBack.activityToFragment();
        if (str != null) {
            try {
                uid = Integer.parseInt(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // When the fragment's view is recreated, the view tree inflated the first time is returned
        // again instead of inflating a new one.
        if (rootView == null) {
            // 避免重复绘制布局
            rootView = inflater.inflate(R.layout.fragment_discuss, container, false);
        }
        // Each initView call creates fresh lists and a new adapter and starts another background
        // notice fetch.
        initView();
        initView();     // 初始化各种控件
        return rootView;
    }

    /**
     * Listeners are attached here, after onCreateView, because the buttons are only looked up by
     * initView; before that the fields are null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnMessage.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        hotInfoMessage.setOnClickListener(this);
    }

    private void initView(){

        // New lists on each call; the adapter built next wraps messageInfoList, so later clear and
        // addAll calls on it change what the list shows.
        messageInfoList = new ArrayList<>();
        outHotInfoList = new ArrayList<>();
        btnRefresh = rootView.findViewById(R.id.btn_admin_home);
        noticeListView = rootView.findViewById(R.id.course_message_list);
        sendMessage = rootView.findViewById(R.id.fragment_btn_send_message);
        hotInfoMessage = rootView.findViewById(R.id.btn_hot_info);
        swipeRefreshLayout = rootView.findViewById(R.id.notice_swipe_refresh);
        // 自定义布局及适配器
        messageNoticeAdapter = new MessageNoticeAdapter(getContext(), R.layout.item_message_notice, messageInfoList);
        noticeListView.setAdapter(messageNoticeAdapter);

        btnMessage = rootView.findViewById(R.id.btn_message);
        // Installs the swipe listener, then starts the first fetch; the list stays empty until
        // updateNotice posts its result.
        refreshNotice();   // 下拉刷新
        updateNotice();
    }

    /**
     * 下拉刷新的实现方法
     */
    public void refreshNotice() {
        // Each swipe starts a new background fetch, and a separate thread stops the spinner right
        // away without waiting for it; the list changes later when updateNotice posts its result.
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateNotice();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 取消刷新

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
        // Publishing a notice and leaving a message need a logged-in user (MainActivity.uid of 1
        // or more); the popular-video dialog needs no login, and the management menu checks login
        // inside showAdminHome.
        switch (v.getId()) {
            case R.id.fragment_btn_send_message:
                if(MainActivity.uid < 1){
                    Toast.makeText(getContext(),"请先登录！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showMessage();
                break;

            case R.id.btn_message:      // 留言
                if(MainActivity.uid < 1){
                    Toast.makeText(getContext(),"请先登录！", Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog();
                break;
            case R.id.btn_hot_info:
                biliTopVideoInfo();
                break;

            case R.id.btn_admin_home:                   // 后台管理
                showAdminHome();
                break;
            default:
                break;
        }
    }

    /**
     * 后台首页
     */
    private void showAdminHome(){
        // 状态判断
        if(MainActivity.uid < 1){
            Toast.makeText(getContext(),"请先登录！", Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示页面
        View view_admin_home = LayoutInflater.from(getContext()).inflate(R.layout.dialog_admin_home, null, false);
        // The menu opens for any logged-in user; admin rights are checked per button when it is
        // pressed, so a non-admin gets a toast and the dialog stays open.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view_admin_home).create();
        // 获取页面上组件引用
        Button button_admin_home_user = view_admin_home.findViewById(R.id.admin_home_user);
        Button button_admin_home_topic = view_admin_home.findViewById(R.id.admin_home_topic);
        Button button_admin_home_module = view_admin_home.findViewById(R.id.admin_home_module);
        Button button_admin_home_feedback = view_admin_home.findViewById(R.id.admin_home_feedback);
        // 设置监听
        button_admin_home_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // MainActivity.isAdmin is read at click time; the dialog is dismissed before the
               // management activity starts, so it is closed when the user comes back.
               if(!MainActivity.isAdmin){
                   Toast.makeText(getContext(), "您没有权限进入后台管理!", Toast.LENGTH_SHORT).show();
               }else {
                   Intent intent = new Intent(getContext(), MangeUserActivity.class);
                   dialog.dismiss();
                   startActivity(intent);
               }

            }
        });
        button_admin_home_topic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.isAdmin){
                    Toast.makeText(getContext(), "您没有权限进入后台管理!", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getContext(), MangeTopicActivity.class);
                    dialog.dismiss();
                    startActivity(intent);
                }
            }
        });
        button_admin_home_module.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.isAdmin){
                    Toast.makeText(getContext(), "您没有权限进入后台管理!", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getContext(), MangeModuleActivity.class);
                    dialog.dismiss();
                    startActivity(intent);
                }

            }
        });
        button_admin_home_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!MainActivity.isAdmin){
                    Toast.makeText(getContext(), "您没有权限进入后台管理!", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(getContext(), MangeFeedbackActivity.class);
                    dialog.dismiss();
                    startActivity(intent);
                }

            }
        });
        dialog.show();
    }

    /**
     * 发布通知
     */
    private void showMessage(){
        // 显示发送通知的页面
        View view_send_notice = LayoutInflater.from(getContext()).inflate(R.layout.dialog_send_notice, null, false);
        // Pressing send runs every check and the insert on a new thread; whenever a check fails
        // the thread returns early and the dialog stays open.
        final AlertDialog message_dialog = new AlertDialog.Builder(getContext()).setView(view_send_notice).create();

        Button button_dialog_message_send = view_send_notice.findViewById(R.id.dialog_message_btn_send);
        // 页面监听
        button_dialog_message_send.setOnClickListener(v -> {
            new Thread(() -> {
                // The admin check goes through MessageService on this worker thread, and a null
                // MainActivity.username short-circuits it so the service is not asked for a user
                // who is not logged in.
                MessageService messageService = new MessageServiceImpl();

                // 如果不是管理员或未登录，无法发布通知
                if(MainActivity.username == null || !messageService.isAdmin()){
                    // Toasts are shown on the main thread, so this worker thread can end at the
                    // return below.
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "您没有权限发布!", Toast.LENGTH_SHORT).show());
                    return;
                }

                // 获取页面中的文本编辑框引用
                EditText editText_message_content = view_send_notice.findViewById(R.id.message_content_text);
                // Both fields are read only after the permission check passes; if either is blank
                // after trimming, the thread returns with no toast and the dialog stays open.
                EditText editText_message_target_uid = view_send_notice.findViewById(R.id.message_target_uid_text);

                // 内容为空无法发布
                if("".equals(editText_message_content.getText().toString().trim()) || "".equals(editText_message_target_uid.getText().toString().trim()))
                    return;

                // Target uid 0 is kept for an input of exactly "0"; any other input is parsed, so
                // "17" targets uid 17 while "1a" shows a toast and aborts.
                int userUid = 0;
                if(!"0".equals(editText_message_target_uid.getText().toString().trim())){
                    try{
                        userUid = Integer.parseInt(editText_message_target_uid.getText().toString().trim());
                    }catch (NumberFormatException e){
                        getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "请输入正确的UID!", Toast.LENGTH_SHORT).show());
                        return;
                    }
                }

                // 设置通知对象
                MessageInfo messageInfo = new MessageInfo();
                // Content is stored untrimmed, so "  hi " is saved with its spaces even though
                // blankness was checked on the trimmed text.
                messageInfo.setAcceptUid(userUid);
                messageInfo.setAdminName(MainActivity.username);
                messageInfo.setCreatedTime(MyDateUtil.getCurrentTime());
                messageInfo.setContent(editText_message_content.getText().toString());

                // 发布
                int res = messageService.insertMessage(messageInfo);

                // The dialog is closed once insertMessage has returned, whatever its result.
                message_dialog.dismiss();

                // Result 1 means published and triggers a new fetch so the notice appears in the
                // list; 0 is a failure, and any other value is reported as not logged in or a
                // network error.
                if(res == 1){
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "发布成功!", Toast.LENGTH_SHORT).show());
                    updateNotice();   // 更新通知
                }else if(res == 0){
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "发布失败！", Toast.LENGTH_SHORT).show());
                }else {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "未登录 或 网络连接失败！", Toast.LENGTH_SHORT).show());
                }
            }).start();
        });

        message_dialog.show();
    }

    /**
     * 展示留言页面
     */
    public void showDialog() {
        // Submit inserts the message on a new thread; cancel only closes the dialog.
        View messageView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_leave_message, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(messageView).create();
        Button button_submitMessage = messageView.findViewById(R.id.submitMessage);
        Button button_cancelMessage = messageView.findViewById(R.id.cancelMessage);
        button_submitMessage.setOnClickListener(v -> {
            new Thread(() -> {

                // 获取页面中的文本编辑框的引用，并获取输入的数据
                EditText editText_message_content = messageView.findViewById(R.id.message_content);
                System.out.println(editText_message_content.getText());
                // Content is trimmed before it is stored, so "  hi " is saved as "hi".
                String content = editText_message_content.getText().toString().trim();
                // 设置留言消息
                CourseDiscuss courseDiscuss = new CourseDiscuss();
                // Uses the uid field set in onResume rather than MainActivity.uid, so it is 0 if
                // the callback never returned a number.
                courseDiscuss.setUid(this.uid);
                System.out.println("uid ================= "+this.uid);
                courseDiscuss.setContent(content);
                courseDiscuss.setCreatedTime(MyDateUtil.getCurrentTime());
                // Result codes follow the same scheme as in showMessage: 1 success, 0 failure,
                // anything else not logged in or a network error; the dialog closes in every case.
                int res = new UserServiceImpl().insertMessage(courseDiscuss);

                dialog.dismiss();

                if(res == 1){
                    // 弹窗提示留言成功
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "留言成功!", Toast.LENGTH_SHORT).show());
                }else if(res == 0){
                    // 弹窗提示留言失败
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "留言失败！", Toast.LENGTH_SHORT).show());
                }else {
                    // 弹窗提示留言失败
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "未登录 或 网络连接失败！", Toast.LENGTH_SHORT).show());
                }
            }).start();

        });

        button_cancelMessage.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * 更新通知内容
     */
    private void updateNotice(){
        // Fetches all messages on a new thread and swaps them into the list on the main thread.
        new Thread(() -> {
            MessageServiceImpl messageService = new MessageServiceImpl();

            List<MessageInfo> res = messageService.listAllMessages();
            // A fragment that has left its activity by now has nothing to show the result on.
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            // The new adapter wraps the fetched list itself rather than messageInfoList; it
            // replaces the field at once but is attached to the ListView only when the result is
            // non-empty.
            messageNoticeAdapter = new MessageNoticeAdapter(activity, R.layout.item_message_notice, res);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty result leaves the notices already shown in place, so such a
                    // fetch never blanks the list.
                    if(res == null || res.size() == 0){
                        return;
                    }
                    // messageInfoList is refilled too, keeping it in step with what the new
                    // adapter shows.
                    messageInfoList.clear();
                    messageInfoList.addAll(res);
                    noticeListView.setAdapter(messageNoticeAdapter);
                }
            });

        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes outHotInfoList, which biliTopVideoInfo fills in the same order as the
        // list it hands to the adapter; the item's short link is opened with ACTION_VIEW by
        // whichever app handles it.
        HotInfo hotInfo = outHotInfoList.get(position);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(hotInfo.getVideoURL()));
        startActivity(intent);
    }

    /**
     * 获取B站热门视频并在对话框中展示
     */
    public void biliTopVideoInfo() {

        // Shows a loading title at once, fetches and parses the video list on a new thread, and
        // lets getImg download each row's thumbnail on its own thread.
        View popular_dialog = LayoutInflater.from(getContext()).inflate(R.layout.dialog_hot_info, null, false);
        final AlertDialog dialog =
                new AlertDialog.Builder(getContext()).setView(popular_dialog).create();
        TextView title = popular_dialog.findViewById(R.id.hot_info_title);

        // Kept in a field so the getImg threads refresh the list of the dialog opened most
        // recently.
        hotInfoListView = popular_dialog.findViewById(R.id.hot_info_list);

        hotInfoListView.setOnItemClickListener(this);

        title.setText("加载中...");
        // 构建请求
        new Thread(() -> {
            // call.execute blocks until the response arrives, which is why the request runs on
            // this worker thread and not on the main thread; reads time out after 5 seconds.
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
            Request request = new Request.Builder().url(url).build();
            Call call = client.newCall(request);

            try {
                // 连接成功发请求
                Response response = call.execute();

                // 失败提示
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    getActivity().runOnUiThread(()->{
                        title.setText("获取状态异常！");
                    });
                }
                // 正常解析JSON
                JSONObject oData = new JSONObject(response.body().string());
                // Expects a top-level object whose data.list is an array; a missing key throws
                // JSONException, which ends in the failure toast below.
                JSONArray jsonArray = oData.getJSONObject("data").getJSONArray("list");

                List<HotInfo> hotInfoList = new ArrayList<>();
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONObject stat = jsonObject.getJSONObject("stat");
                    JSONObject owner = jsonObject.getJSONObject("owner");
                    HotInfo one_hot_info = new HotInfo();
                    one_hot_info.setVideoURL(String.valueOf(jsonObject.get("short_link")));
                    getImg(one_hot_info, String.valueOf(jsonObject.get("pic")).replaceFirst("http", "https"));
                    // Row title joins the owner name and the video title, e.g. owner "abc" and
                    // title "xyz" give "abc: xyz".
                    one_hot_info.setTitle(owner.get("name") + ": " + jsonObject.get("title"));

                    // The description has four lines: views, coins, replies, and likes followed by
                    // favorites on the same line; coins use get, so they print as stored, while
                    // getInt throws for a missing or non-numeric count.
                    stringBuilder.append("播放量：" + stat.getInt("view"));
                    stringBuilder.append("\n投币量：" + stat.get("coin"));
                    stringBuilder.append("\n评论量：" + stat.getInt("reply"));
                    stringBuilder.append("\n点赞量：" + stat.getInt("like"));
                    stringBuilder.append("  收藏量：" + stat.getInt("favorite"));

                    one_hot_info.setDesc(stringBuilder.toString());
                    hotInfoList.add(one_hot_info);

                    // The builder is emptied after each item so the next description starts from
                    // nothing.
                    stringBuilder.delete(0,stringBuilder.length());
                }

                // outHotInfoList is refilled before the adapter is attached, so by the time rows
                // can be tapped it matches their order.
                outHotInfoList.clear();
                outHotInfoList.addAll(hotInfoList);

                // 定义适配器
                final HotInfoAdapter hotInfoAdapter =
                        new HotInfoAdapter(getContext(), R.layout.item_hot_info, hotInfoList);

                // 主线程加载UI
                getActivity().runOnUiThread(() -> {
                    hotInfoListView.setAdapter(hotInfoAdapter);
                    title.setText("B站实时热门视频");
                });
            } catch (Exception e) {
                // 失败提示
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "热门信息获取失败！" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();

        // 关闭页面
        title.setOnClickListener(v -> dialog.dismiss());

        // 显示对话框
        dialog.show();
    }

    /**
     * 获取图像的内容
     * @param one_hot_info
     * @param url
     */
    private void getImg(HotInfo one_hot_info, String url) {
        // Each thumbnail downloads on its own thread, so rows appear first and images fill in as
        // downloads finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
                final Request request = new Request.Builder().url(url).build();
                Call call = okHttpClient.newCall(request);

                Bitmap bit = null;
                try {
                    // decodeByteArray returns null when the bytes cannot be decoded as an image,
                    // which also leaves the item without a thumbnail.
                    byte[] bytes = call.execute().body().bytes();
                    bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On an IOException, bit stays null and the item gets a null image. Other
                // exceptions end this thread before setImg is reached. The shown rows are then
                // bound again, so a thumbnail that arrives after the list shows up.
                one_hot_info.setImg(bit);
                hotInfoListView.post(hotInfoListView::invalidateViews);
            }
        }).start();
    }


    private void getUserInfo() {
    }
}
