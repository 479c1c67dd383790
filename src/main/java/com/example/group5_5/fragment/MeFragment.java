/*
 * Builds the profile tab, which shows either a logged-out layout (login and register buttons) or a
 * logged-in one (profile actions), chosen in onResume from what the host's MessageCallBack
 * returns. onCreateView inflates the layout once and keeps it, initView binds the view fields and
 * loads the head image on a background thread, and onActivityCreated routes every button's clicks
 * to onClick. onClick either starts another activity or opens a dialog for choosing a head image,
 * changing the password, or sending feedback and checking for a new version. Service and network
 * calls run on new threads and post results back with runOnUiThread. The code also reads
 * MainActivity's static username, uid and currentVersion.
 */
package com.example.group5_5.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.group5_5.MainActivity;
import com.example.group5_5.R;
import com.example.group5_5.activity.LoginActivity;
import com.example.group5_5.activity.RegisterActivity;
import com.example.group5_5.activity.TopicFavoriteActivity;
import com.example.group5_5.activity.TopicRecordActivity;
import com.example.group5_5.activity.TopicReplyActivity;
import com.example.group5_5.activity.UserDetailActivity;
import com.example.group5_5.entity.FeedBack;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserInfo;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MessageCallBack;
import com.example.group5_5.utils.MyDateUtil;
import com.example.group5_5.utils.MyResourceIdUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 个人中心UI
 * */
public class MeFragment extends Fragment implements View.OnClickListener{

    /**
     * Cached across onCreateView calls, so the layout is inflated only the first time and the same
     * view is handed back afterwards.
     */
    private View rootView;
    /**
     * Supplies the logged-in username and the user detail list on each resume; while it is null,
     * onResume's first call throws and the catch shows the logged-out layout.
     */
    private MessageCallBack messageCallBack;

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_TEXT = "param1";
    //新版本信息检测地址（系统属性 group5_5.versionInfoUrl 可替换，例如 stubs/ 里的替身服务器）
    private static String newVersionInfoURL = System.getProperty("group5_5.versionInfoUrl", "https://app-updates.example/update-forum-app/new-version-info.txt");

    /**
     * Holds the text passed to newInstance, copied out of the arguments in onCreate.
     */
    private String mTextString;
    private Button loginBtn;
    private Button changeBtn;
    private Button registerBtn;
    private Button updateInfo;
    private Button updatePswBtn;
    private Button feedbackBtn;
    private TextView usernameLabel;
    private ImageView userImg;
    private Button userReplyBtn;
    private Button userTopicRecordBtn;
    private Button userFavorite;
    /**
     * Starts empty and is replaced on every resume; the update_info click reads only its first
     * element.
     */
    private List<UserDetail> userDetailList = new ArrayList<>();

    /**
     * Shows the brief of the first entry in userDetailList.
     */
    private TextView userBrief;

    @Override
    public void onResume() {
        super.onResume();
        // Any exception thrown in here, such as from a null callback, falls to the catch, which
        // switches to the logged-out layout.
        try {
            userDetailList = messageCallBack.activityToFragmentByUserDetail();
            // With neither a username nor any detail, the method returns and leaves visibility as
            // the layout or an earlier resume set it. For example, a null name and an empty list
            // return here, while a null name with one detail entry carries on.
            if(messageCallBack.activityToFragment() == null && (userDetailList == null || userDetailList.size() <= 0)){
                return;
            }
            usernameLabel.setText(messageCallBack.activityToFragment());
            if(userDetailList != null && userDetailList.size() > 0){
                //加载简介
                userBrief.setText(userDetailList.get(0).getUserBrief());
            }
            // Removes any drawables the layout places around the name label once a user is shown.
            usernameLabel.setCompoundDrawables(null,null,null,null);
            // Logged-in state: login and register are hidden, and the switch-account button and
            // profile actions are shown.
            loginBtn.setVisibility(View.GONE);
            registerBtn.setVisibility(View.GONE);
            changeBtn.setVisibility(View.VISIBLE);
            userImg.setVisibility(View.VISIBLE);
            updateInfo.setVisibility(View.VISIBLE);
            userTopicRecordBtn.setVisibility(View.VISIBLE);
            userReplyBtn.setVisibility(View.VISIBLE);
            updatePswBtn.setVisibility(View.VISIBLE);
            feedbackBtn.setVisibility(View.VISIBLE);
            userFavorite.setVisibility(View.VISIBLE);

        }catch (Exception e){
            // Logged-out state: only login and register remain among the action buttons; changeBtn
            // is not touched here.
            userImg.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
            registerBtn.setVisibility(View.VISIBLE);
            updateInfo.setVisibility(View.GONE);
            userTopicRecordBtn.setVisibility(View.GONE);
            userReplyBtn.setVisibility(View.GONE);
            updatePswBtn.setVisibility(View.GONE);
            feedbackBtn.setVisibility(View.GONE);
            userFavorite.setVisibility(View.GONE);
        }

    }

    //接口定义
    public void setMessageCallBack(MessageCallBack callBack){
        // Read again on every onResume, so a callback set later takes effect on the next resume.
        messageCallBack = callBack;
    }

    /**
     * Stores the text in the fragment's arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static MeFragment newInstance(String text) {
        MeFragment fragment = new MeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance, and mTextString then
        // stays null.
        if (getArguments() != null) {
            mTextString = getArguments().getString(ARG_TEXT);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When the view is made again, the cached rootView is returned, but initView still runs
        // each time and rebinds the fields and reloads the image.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_me,container,false);
        }
        initView();
        return rootView;
    }

    /**
     * Must run before onActivityCreated and onResume, because both use the fields bound here.
     */
    private void initView() {
        usernameLabel = rootView.findViewById(R.id.username);
        loginBtn = rootView.findViewById(R.id.enter_login);
        registerBtn = rootView.findViewById(R.id.enter_register);
        changeBtn = rootView.findViewById(R.id.change_btn);
        updateInfo = rootView.findViewById(R.id.update_info);
        userBrief = rootView.findViewById(R.id.user_brief);
        userImg = rootView.findViewById(R.id.user_img);
        userTopicRecordBtn = rootView.findViewById(R.id.user_topic);
        userReplyBtn = rootView.findViewById(R.id.user_reply);
        updatePswBtn = rootView.findViewById(R.id.update_psw);
        feedbackBtn = rootView.findViewById(R.id.feedback);
        userFavorite = rootView.findViewById(R.id.user_favorite);

        // With no username set, no lookup is made and the image defined in the layout stays.
        if(MainActivity.username != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The service call runs off the main thread; the name it returns is mapped to
                    // a drawable id, which may be null.
                    Integer imageId = MyResourceIdUtil.getHeadImgId(new UserServiceImpl().getHeadImgName(MainActivity.username));
                    // A fragment that has left its activity by now has nothing to show the image on.
                    MainActivity activity = (MainActivity) getContext();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null id falls back to the boy128 drawable.
                            userImg.setImageResource(imageId != null ? imageId : R.drawable.boy128);
                        }
                    });
                }
            }).start();
        }

        initHeadImg();
    }

    private void initHeadImg() {
    }


    /**
     * Runs after onCreateView, so the buttons are already bound; each click then goes to this
     * fragment's onClick.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        updateInfo.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        updatePswBtn.setOnClickListener(this); //修改密码
        userReplyBtn.setOnClickListener(this); //个人回复历史
        userTopicRecordBtn.setOnClickListener(this);
        userImg.setOnClickListener(this);
        userFavorite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; enter_login and change_btn both open the login
        // screen.
        switch (v.getId()){
            case R.id.enter_login:
            case R.id.change_btn:
                startActivity(new Intent(getContext(), LoginActivity.class));
                break;
            case R.id.enter_register:
                startActivity(new Intent(getContext(), RegisterActivity.class));
                break;
            case R.id.user_topic:
                showUserTopicRecord();
                break;
            case R.id.user_reply:
                showUserReply();
                break;
            case R.id.update_psw:
                updatePsw();
                break;
            case R.id.update_info:
                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                //传值
                UserDetail userDetail;
                // An empty list throws IndexOutOfBoundsException and a null one throws
                // NullPointerException; both lead to an empty UserDetail being sent.
                try {
                    UserDetail stored = userDetailList.get(0);
                    // The suffix goes on a copy, so the stored detail keeps its plain real name.
                    userDetail = new UserDetail(stored.getId(), stored.getUid(), stored.getRealName(), stored.getUserBrief(),
                            stored.getGender(), stored.getHomeAddress(), stored.getPhone());
                    // The username is appended with four dashes, so a real name X shown for user Y
                    // becomes "X----Y".
                    userDetail.setRealName(userDetail.getRealName() + "----" + usernameLabel.getText().toString());
                }catch (Exception e){
                    userDetail = new UserDetail();
                }
                // UserDetailActivity receives the copy under the key userDetail.
                intent.putExtra("userDetail",userDetail);
                startActivity(intent);
                break;
            case R.id.feedback:
                feedback();
                break;
            case R.id.user_img:
                updateHeadImg();
                break;
            case R.id.user_favorite:
                showUserFavorite();
                break;
        }
    }

    private void showUserFavorite() {
        startActivity(new Intent(getContext(),TopicFavoriteActivity.class));
    }

    /**
     * Opens a dialog of twelve head images; tapping one saves its name for the current user and
     * shows it if the save succeeds.
     */
    private void updateHeadImg() {
        try {
            // A uid below 1 means no user is logged in, so the method returns without a dialog.
            if(MainActivity.uid < 1) return;
            // The list order matches the names: index i stands for "head" + (i + 1), so the third
            // view is head3.
            List<ImageView> headImgList = new ArrayList<>();
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_choose_head_img,null,false);
            headImgList.add((ImageView) view.findViewById(R.id.head_img_1));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_2));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_3));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_4));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_5));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_6));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_7));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_8));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_9));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_10));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_11));
            headImgList.add((ImageView) view.findViewById(R.id.head_img_12));

            // The dialog is created before the listeners are attached so that each listener can
            // dismiss it.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setView(view)
                    .create();
            for(int i = 0;i < headImgList.size();i++){
                // Names are numbered from 1, and the listener needs a copy of the index because a
                // captured variable must be effectively final.
                int finalI = i + 1;
                headImgList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The drawable id is resolved on the main thread before the upload, and it
                        // is used only if the upload reports success.
                        Integer headImgId = MyResourceIdUtil.getHeadImgId("head"+ finalI);
                        //上传头像
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Saves the chosen name for MainActivity.username; a positive
                                // result counts as success.
                                int result = new UserServiceImpl().updateHeadImg("head"+ finalI,MainActivity.username);
                                // The choice is stored either way; a fragment that has left its
                                // activity by now shows it when its view is made again.
                                FragmentActivity activity = getActivity();
                                if (activity == null) return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the image is left unchanged and no message is
                                        // shown.
                                        if(result > 0){
                                            userImg.setImageResource(headImgId);
                                        }
                                    }
                                });
                            }
                        }).start();

                    }
                });


            }
            dialog.show();
        }catch (Exception e){
            // Any failure while building or showing the dialog ends in a retry toast.
            Toast.makeText(getContext(), "请稍后再试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void showUserReply() {
        startActivity(new Intent(getContext(),TopicReplyActivity.class));
    }

    private void showUserTopicRecord() {
        startActivity(new Intent(getContext(), TopicRecordActivity.class));
    }

    //意见反馈
    private void feedback() {
        // One dialog holds both the feedback form and the version-check button.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_feedback,null,false);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        Button feedbackButton = view.findViewById(R.id.submit_feedback);
        //检测版本
        Button detectionBtn = view.findViewById(R.id.btn_update_version);
        // Each click starts a new thread that reads the form and calls the service.
        feedbackButton.setOnClickListener(v -> new Thread(() -> {
            EditText feedbackContent = view.findViewById(R.id.feedback_content);
            EditText contactWayText = view.findViewById(R.id.user_contact_way);
            String content = feedbackContent.getText().toString().trim();
            String contactWay = contactWayText.getText().toString().trim();
            // Empty content or an empty contact field ends the thread with no message, and the
            // dialog stays open.
            if(content.isEmpty()) return;
            if(contactWay.isEmpty()) return;
            FeedBack feedBack = new FeedBack();
            feedBack.setContent(content);
            feedBack.setContactWay(contactWay);
            // The creation time comes from MyDateUtil at submit time.
            feedBack.setCreatedTime(MyDateUtil.getCurrentTime());
            UserService userService = new UserServiceImpl();
            int status = userService.feedbackByUser(feedBack);
            dialog.dismiss();
            // Status 1 means success and 0 means a failed save; any other value is reported as not
            // logged in or a network failure.
            if(status == 1){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "提交成功!感谢您的反馈~", Toast.LENGTH_SHORT).show());
            }else if(status == 0){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "反馈失败！", Toast.LENGTH_SHORT).show());
            }else {
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "未登录 或 网络连接失败！", Toast.LENGTH_SHORT).show());
            }
        }).start());

        // Fetches the version-info JSON on a background thread and compares it with
        // MainActivity.currentVersion.
        detectionBtn.setOnClickListener(v -> {
            new Thread(()->{
                try {
                    // Only the read timeout is set, to 5 seconds; the other timeouts keep the
                    // client's defaults.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                            .build();
                    Request request = new Request.Builder()
                            .url(newVersionInfoURL)
                            .build();
                    Call call = client.newCall(request);
                    Response response = call.execute();
                    // The body must be a JSON object with version, message, detail, pubTime and
                    // downloadPath; a missing version fails here, and the other keys fail in the
                    // dialog thread.
                    String jsonStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The check is exact string equality, so any difference counts as an update,
                    // even an older remote version; "1.2" against "1.10" shows the dialog.
                    if(MainActivity.currentVersion.equals(String.valueOf(jsonObject.get("version")))){
                        getActivity().runOnUiThread(() -> Toast.makeText(getContext(),"当前APP已是最新版本！",Toast.LENGTH_LONG).show());
                    }else {
                        // The dialog is built on a new thread that prepares its own Looper, so the
                        // dialog has a thread to handle its messages without using the HTTP
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Looper.prepare();
                                    AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                                    dialog.setTitle("新版本更新");
                                    dialog.setMessage("版本：" + jsonObject.getString("version") + "\n提示："
                                            + jsonObject.getString("message") + "\n更新详情：\n" + jsonObject.getString("detail")
                                            + "\n\n发布时间:" + jsonObject.getString("pubTime"));
                                    String downloadUrl = jsonObject.getString("downloadPath");
                                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // pubTime must match this pattern and is read in the device's
                                    // default time zone; a parse failure comes before show, so no
                                    // dialog appears and the catch shows a toast instead.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date pubDate = format.parse(jsonObject.getString("pubTime"));
                                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "下载新版本APP", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //判断是否到新版本发布时间
                                            if (System.currentTimeMillis() < pubDate.getTime()) {
                                                // Before the publish time, the download is refused
                                                // and only a toast is shown.
                                                Toast.makeText(getContext(), "还没到新版本的发布时间，无法下载哦！", Toast.LENGTH_LONG).show();
                                            } else {
                                                // After the publish time, downloadPath is opened
                                                // with ACTION_VIEW in whatever app handles the link.
                                                Intent urlIntent = new Intent();
                                                urlIntent.setAction(Intent.ACTION_VIEW);//表示我们要打开一个网页
                                                Uri uri = Uri.parse(downloadUrl);//表示网页的地址
                                                urlIntent.setData(uri);//绑定数据
                                                startActivity(urlIntent);
                                            }
                                        }
                                    });
                                    // The thread's looper serves this dialog alone, so it ends with it.
                                    dialog.setOnDismissListener(d -> Looper.myLooper().quitSafely());
                                    dialog.show();

                                    // Blocks this thread until the dismiss listener quits the
                                    // looper.
                                    Looper.loop();
                                }catch (Exception e){
                                    // Covers missing JSON keys, a date parse failure and dialog
                                    // errors; the toast can be shown here because this thread has
                                    // a prepared Looper.
                                    Toast.makeText(getContext(),"系统异常，暂时不可更新！" + e.getMessage(),Toast.LENGTH_LONG).show();
                                }
                            }
                        }).start();
                    }
                }catch (Exception e){
                    // Connection failures, timeouts, a missing body or invalid JSON all end here,
                    // with the exception message added to the toast.
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(),"检测版本失败，请稍后再试" + e.getMessage(),Toast.LENGTH_LONG).show());
                }

            }).start();
        });

        // The version-check and submit listeners are attached before show, so both work as soon as
        // the dialog appears.
        dialog.show();
    }

    /**
     * Checks the old password with a login attempt, then saves the new password for
     * MainActivity.username.
     */
    private void updatePsw() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_psw,null,false);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        Button updateBtn = view.findViewById(R.id.btn_update_psw);
        // Each click starts a new thread, so the service calls stay off the main thread.
        updateBtn.setOnClickListener(v -> new Thread(() -> {
            EditText old_psw = view.findViewById(R.id.old_psw);
            EditText new_psw = view.findViewById(R.id.new_psw);
            EditText new_psw_again = view.findViewById(R.id.new_psw_again);
            String oldPsw = old_psw.getText().toString().trim();
            String newPsw = new_psw.getText().toString().trim();
            String newPswAgain = new_psw_again.getText().toString().trim();
            // Any empty field ends the attempt with no message and leaves the dialog open.
            if(oldPsw.isEmpty()) return;
            if(newPsw.isEmpty()) return;
            if(newPswAgain.isEmpty()) return;
            // The two new entries are compared before any service call, so a mismatch never
            // reaches the server.
            if(!newPsw.equals(newPswAgain)){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(),"两次输入的密码不一致!",Toast.LENGTH_SHORT).show());
                return;
            }
            UserService userService = new UserServiceImpl();
            // The old password is checked by running the login check with the current username; a
            // result below 1 stops the change.
            if(userService.checkLogin(new UserInfo(MainActivity.username,oldPsw)) < 1){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(),"原密码错误!",Toast.LENGTH_SHORT).show());
                return;
            }
            // Status codes follow the feedback form's: 1 means saved, 0 means failed, and any
            // other value means not logged in or a network failure.
            int status = userService.updateUserPassword(newPsw,MainActivity.username);
            dialog.dismiss();
            if(status == 1){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "修改成功!请重新登录~", Toast.LENGTH_SHORT).show());
                // After a successful change, the login screen is opened so the user signs in with
                // the new password.
                startActivity(new Intent(getContext(), LoginActivity.class));
            }else if(status == 0){
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "修改失败！", Toast.LENGTH_SHORT).show());
            }else {
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "未登录 或 网络连接失败！", Toast.LENGTH_SHORT).show());
            }
        }).start());
        dialog.show();
    }

}
