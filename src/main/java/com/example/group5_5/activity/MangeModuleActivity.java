/*
 * Lists every forum module from the module service and lets an administrator delete one by tapping
 * it. initView binds the views and starts a DBThread for the first load; update reloads after
 * pull-to-refresh or a successful delete. Each loader queries all modules on a worker thread,
 * builds a ModuleShowAdapter directly over the returned list, and then on the UI thread sets the
 * header count, fills outModuleList and attaches the adapter. outModuleList is what onItemClick
 * indexes by row position, so it must mirror the adapter's list order.
 */
package com.example.group5_5.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.group5_5.R;
import com.example.group5_5.adapter.ModuleShowAdapter;
import com.example.group5_5.entity.Module;
import com.example.group5_5.service.impl.ModuleServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class MangeModuleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    TextView title;
    ListView moduleListView;
    /**
     * Holds the same modules as the adapter, in the same order, so a tapped row position resolves
     * to its Module.
     */
    List<Module> outModuleList;
    ModuleShowAdapter moduleShowAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_module);
        initView();
    }

    private void initView(){
        outModuleList = new ArrayList<>();
        // The header is both the back button and the status line for loading text and the module
        // count.
        title = findViewById(R.id.manage_module_back);
        moduleListView = findViewById(R.id.manage_module_list);
        swipeRefreshLayout = findViewById(R.id.manage_module_swipe_refresh);
        DBThread dbThread = new DBThread();
        // The first load is kept off the main thread because queryAllModule is a blocking service
        // call.
        new Thread(dbThread).start();
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_blue);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // update launches its own fetch thread, so the spinner is hidden right
                        // after that launch, before the new data is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                update();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });

        moduleListView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on outModuleList matching the adapter rows position for position.
        Module module = outModuleList.get(position);
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("确定删除？");
        // The confirmation shows the module name, its master UID and its id, and its text warns
        // that all posts and comments of the module go with it.
        alert.setMessage("确定要删除此吧吗？\n" +
                "警告：此操作还会删除关于此吧的所有评论和所有帖子!" +
                "\n\n"+"( 吧名："+module.getModuleName()+")" +
                "\n吧主UID:"+module.getMasterUid()+""+
                "\nID:"+module.getId());
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {//添加取消
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        });
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {//添加确定
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Integer moduleId = module.getId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // deleteModule returns a count; the dialog closes and the list reloads
                        // only when the count is above zero.
                        if (new ModuleServiceImpl().deleteModule(moduleId)>0){
                            alert.dismiss();
                            update();
                        }
                    }
                }).start();
            }
        });
        alert.show();

    }

    private void update(){
        new Thread(()->{
            runOnUiThread(() -> title.setText("刷新中...."));
            List<Module> moduleList = new ModuleServiceImpl().queryAllModule();
            // Unlike the feedback screen, there is no mapping step: the adapter wraps the Module
            // list as returned, and this inside the lambda is the activity.
            moduleShowAdapter = new ModuleShowAdapter(this,R.layout.item_module,moduleList);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: five modules give the header "currently 5 modules"; outModuleList
                    // is cleared only when the fetch returned rows.
                    if (moduleList!=null && moduleList.size()!=0) {
                        outModuleList.clear();
                        title.setText("当前共有" + moduleList.size() + "个吧");
                    } else {
                        title.setText("没有任何吧...");
                    }
                    outModuleList.addAll(moduleList);
                    moduleListView.setAdapter(moduleShowAdapter);
                }
            });
        }).start();
    }
    /**
     * Initial loader: the same query and attach steps as update, appending into the still-empty
     * outModuleList without clearing it.
     */
    class DBThread implements Runnable{
        private List<Module>moduleList;

        @Override
        public void run() {
            title.setText("加载中...");
            moduleList = new ModuleServiceImpl().queryAllModule();
            // Uses the outer activity reference because this inside the Runnable would refer to
            // DBThread.
            moduleShowAdapter = new ModuleShowAdapter(MangeModuleActivity.this,R.layout.item_module,moduleList);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (moduleList!=null && moduleList.size()!=0) {
                        title.setText("当前共有" + moduleList.size() + "个吧");
                    } else {
                        title.setText("没有任何模块..." );
                    }
                    outModuleList.addAll(moduleList);
                    moduleListView.setAdapter(moduleShowAdapter);
                }
            });
        }
    }
}
