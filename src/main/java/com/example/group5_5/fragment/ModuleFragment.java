/*
 * Shows the forum's boards in a list and lets a signed-in user create new ones. Each query to
 * ModuleServiceImpl runs on a worker thread and hands its result to the main thread, where it
 * fills outModuleList, the list behind the adapter and the one that item clicks index into.
 * initView starts the first load through DBThread and attaches the pull-to-refresh listener. A
 * pull, or a successful creation from the dialog opened by tapping the title, calls updateModule
 * to reload. The login check reads MainActivity.username, and a new board's owner comes from
 * MainActivity.uid.
 */
package com.example.group5_5.fragment;

import android.content.Intent;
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
import com.example.group5_5.activity.TopicShowActivity;
import com.example.group5_5.adapter.ModuleShowAdapter;
import com.example.group5_5.entity.Module;
import com.example.group5_5.service.impl.ModuleServiceImpl;
import com.example.group5_5.utils.MessageCallBack;

import java.util.ArrayList;
import java.util.List;

public class ModuleFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 模板的标识（string类型）
    private static final String ARG_TEXT = "param1";

    // 存放通过参数传入的标识
    private String mTextString;

    // ModuleList实体Adapter
    ModuleShowAdapter moduleShowAdapter;
    // 存放加载进来的Module数据，与moduleShowAdapter绑定
    List<Module> outModuleList;
    // 板块列表
    ListView moduleListView;
    // 刷新和发布按钮
    private ImageView btnRefreshModule;
    private ImageView btnPublishModule;
    // 标题
    TextView title;
    // 滚动刷新组件
    private SwipeRefreshLayout swipeRefreshLayout;

    // 用户id
    private int uid;

    // 根视图
    private View rootView;

    // 回调接口
    private MessageCallBack messageCallBack;

    public void setMessageCallBack (MessageCallBack messageCallBack) {
        this.messageCallBack = messageCallBack;
    }

    // 使用传递过来的字符串值创建新的ModuleFragment实例
    public static ModuleFragment newInstance(String text) {
        // The text goes into the arguments Bundle under ARG_TEXT, which onCreate reads back into
        // mTextString; arguments are kept when the system recreates the fragment.
        ModuleFragment fragment = new ModuleFragment();

        // 有参数时使用bundle
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);

        return fragment;
    }

    public ModuleFragment() {
        // 构造器应该是公开的,并且不带参数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTextString = getArguments().getString(ARG_TEXT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // uid is copied from MainActivity each time the fragment comes to the front, so it follows
        // a login made while the fragment was hidden.
        uid = MainActivity.uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 解决重复加载子布局
         * */
        if (rootView == null) {
            // The layout is inflated once and reused on later calls, but initView still runs every
            // time, building a fresh list and adapter and starting another load.
            rootView = inflater.inflate(R.layout.fragment_module_home, container, false);
        }

        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick has a case only for the title, so taps on the publish and refresh icons reach
        // onClick and change nothing.
        btnPublishModule.setOnClickListener(this);
        btnRefreshModule.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    private void initView() {
        // A fresh empty list on each call; the adapter built below is bound to it, and DBThread
        // and updateModule fill it in place rather than replacing it.
        outModuleList = new ArrayList<>();
        System.out.println("username = ========================" + MainActivity.username);
        btnRefreshModule = rootView.findViewById(R.id.btn_refresh_module);

        moduleListView = rootView.findViewById(R.id.module_list);
        title = rootView.findViewById(R.id.module_title);
        moduleShowAdapter = new ModuleShowAdapter(getContext(), R.layout.item_module, outModuleList);
        moduleListView.setAdapter(moduleShowAdapter);

        btnPublishModule = rootView.findViewById(R.id.btn_publish_module);

        moduleListView.setOnItemClickListener(this);

        swipeRefreshLayout = rootView.findViewById(R.id.module_swipe_refresh);

        // DBThread does the first load off the main thread because the service call can block on
        // the network or server; refreshModule loads nothing itself and only attaches the pull
        // listener.
        DBThread dbThread = new DBThread();
        new Thread(dbThread).start();
        refreshModule();
    }

    public void refreshModule() {
        // 设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateModule();
                // updateModule starts its own worker and returns at once, so this posts the
                // spinner stop straight away, usually before the reload ends; the title text
                // ("刷新中..." then "逛逛吧") marks the real progress.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 根据点击的position取得对应的板块
                Module module = outModuleList.get(position);

                Intent intent = new Intent(getContext(), TopicShowActivity.class);
                intent.putExtra("moduleId", module.getId());
                intent.putExtra("moduleName", module.getModuleName());
                startActivity(intent);
            }
        }).start();
    }

    /**
     * 点击事件监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            /**
             * 添加板块按钮
             */
            case R.id.module_title:
                // 判断当前是否登录
                if (MainActivity.username == null || "".equals(MainActivity.username)) {
                    Toast.makeText(getContext(), "请先登录!", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }
                break;
        }
    }

    /**
     * 点击创建板块之后的弹窗
     */
    private void showDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_module, null, false);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        Button ok = view.findViewById(R.id.btn_create_module);

        ok.setOnClickListener(v -> {

            new Thread(() -> {
                EditText moduleName = view.findViewById(R.id.create_module_name);
                EditText moduleBrief = view.findViewById(R.id.create_module_brief);
                String mName = moduleName.getText().toString().trim();
                String mBrief = moduleBrief.getText().toString().trim();

                // A blank name or brief ends the worker silently: no toast is shown and the dialog
                // stays open for another try.
                if (mName.isEmpty()) {
                    return;
                }
                if (mBrief.isEmpty()) {
                    return;
                }

                Module module = new Module();

                // The owner is read straight from MainActivity.uid rather than the uid field, and
                // every new board starts in the state 正常.
                module.setMasterUid(MainActivity.uid);
                module.setModuleName(mName);
                module.setModuleBrief(mBrief);
                module.setModuleState("正常");

                // 返回1表示添加成功，0表示添加失败，其他值表示连接失败
                int res = new ModuleServiceImpl().addModule(module);
                // The dialog closes once the service call returns, whatever its result.
                dialog.dismiss();

                // Only a result of 1 reloads the list; updateModule is called inside runOnUiThread
                // because its first step sets the title text.
                if (res == 1) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getContext(), "创建成功!", Toast.LENGTH_SHORT).show();
                        updateModule();
                    });
                } else if (res == 0) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "创建失败！", Toast.LENGTH_SHORT).show());
                } else {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "网络或服务器连接失败！", Toast.LENGTH_SHORT).show());
                }
            }).start();

        });

        dialog.show();
    }

    /**
     * 更新模块
     */
    private void updateModule() {
        title.setText("刷新中...");

        new Thread(() -> {
            ModuleServiceImpl moduleService = new ModuleServiceImpl();
            List<Module> list = moduleService.queryAllModule();
            // A fragment that has left its activity by now has nothing to show the result on.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // The new adapter wraps the fetched list itself, while outModuleList receives a copy
            // in the same order, so rows and click positions stay aligned.
            moduleShowAdapter = new ModuleShowAdapter(activity, R.layout.item_module, list);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText("逛逛吧");
                    // A null or empty result keeps the old rows and the old adapter on screen;
                    // only the title switches back from the refreshing text.
                    if (list != null && list.size() != 0) {
                        outModuleList.clear();
                        outModuleList.addAll(list);
                        moduleListView.setAdapter(moduleShowAdapter);
                    }
                }
            });
        }).start();
    }






    // 实现Runnable接口的线程
    class DBThread implements Runnable {

        // 存放板块实体的List
        public List<Module> moduleList;

        public DBThread() {}

        public List<Module> getModuleList() {
            return moduleList;
        }

        @Override
        public void run() {

            // Same query as updateModule, but the result is appended to outModuleList without
            // clearing it; initView makes that list empty just before starting this thread, so the
            // append fills it.
            ModuleServiceImpl moduleService = new ModuleServiceImpl();
            // The result may be null, and the check in the UI callback covers that case.
            moduleList = moduleService.queryAllModule();
            // A fragment that has left its activity by now has nothing to show the result on.
            FragmentActivity activity = getActivity();
            if (activity == null) return;

            // The adapter is swapped on the worker, but it is attached to the ListView only on the
            // main thread, and only when the result has rows.
            moduleShowAdapter = new ModuleShowAdapter(activity, R.layout.item_module, moduleList);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (moduleList != null && moduleList.size() != 0) {
                        outModuleList.addAll(moduleList);
                        moduleListView.setAdapter(moduleShowAdapter);
                    }
                }
            });
        }
    }
}
