/*
 * Shows modules as list rows with a name, a brief, and a background and logo picked from five
 * styles by row position. getView binds rows, reusing recycled views through a ViewHolder stored
 * in each row's tag. notifyDataSetChanged reloads every module from ModuleServiceImpl on a
 * background thread, then refills the list on the main thread before redrawing. The list is held
 * in a static field, so all instances share whichever list was set last.
 */
package com.example.group5_5.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.group5_5.R;
import com.example.group5_5.entity.Module;
import com.example.group5_5.service.impl.ModuleServiceImpl;
import com.example.group5_5.utils.MyResourceIdUtil;

import java.util.List;

public class ModuleShowAdapter extends ArrayAdapter<Module> {

    private int resourceId;
    /**
     * Static: each constructor call and each setModuleList call overwrite it for all instances,
     * and every instance's reload refills that one list, while ArrayAdapter reads rows from the
     * list passed to its own constructor.
     */
    private static List<Module> moduleList;
    /**
     * Reassigned on every getView call, so after a bind it refers to the holder of the row bound
     * last.
     */
    public ViewHolder viewHolder;

    // 构造适配器
    public ModuleShowAdapter(Context context, int resource, List<Module> objects) {
        super(context, resource, objects);
        moduleList = objects;
        resourceId = resource;
    }

    /**
     * 为 moduleList 赋值
     * 更新数据时，moduleList会变，要刷新
     *
     * @param moduleList data
     */
    public void setModuleList(List<Module> moduleList) {
        ModuleShowAdapter.moduleList = moduleList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取当前项的模块实例
        Module module = getItem(position);
        // 加载布局(有缓存就用，没有就新建)
        if (convertView == null) {
            //不存在布局时通过LayoutInflater来加载布局
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.moduleNameText = convertView.findViewById(R.id.module_name);
            viewHolder.moduleBg = convertView.findViewById(R.id.module_bg);
            viewHolder.moduleBriefText = convertView.findViewById(R.id.module_brief);
            viewHolder.moduleLogo = convertView.findViewById(R.id.module_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // If any step throws, a message is printed and the views not yet set keep what a recycled
        // row showed before.
        try {
            // Position modulo 5 cycles the style: rows 0 to 4 get styles 0 to 4, and row 7 gets
            // style 2 again.
            Integer backgroundId = MyResourceIdUtil.getModuleBackGroundId(position % 5);
            Integer logoId = MyResourceIdUtil.getModuleLogoId(position % 5);

            viewHolder.moduleBg.setBackgroundResource(backgroundId);
            viewHolder.moduleLogo.setImageResource(logoId);
            viewHolder.moduleNameText.setText(module.getModuleName());
            viewHolder.moduleBriefText.setText(module.getModuleBrief());
        } catch (Exception e){
            System.out.println("Error - moduleNameText.setText(module.getModuleName()) ");
        }

        // 返回view
        return convertView;
    }

    // 局部刷新
    @Override
    public void notifyDataSetChanged() {
        //重写此方法，重新载入数据库中数据
        Thread mThread = new Thread(() -> {
            // 子线程中更新数据库数据
            ModuleServiceImpl service = new ModuleServiceImpl();
            // The query runs on this background thread; only the list change below runs on the
            // main thread.
            List<Module> moduleLists = service.queryAllModule();
            // The refill and the notification run on the main thread, where the list view reads
            // the list. Clearing and refilling is guarded, so a failure such as a null query
            // result is printed and the rows are still redrawn.
            new Handler(Looper.getMainLooper()).post(() -> {
                try{
                    moduleList.clear();
                    moduleList.addAll(moduleLists);
                } catch (Exception e){
                    e.printStackTrace();
                }
                // Calls the base method, not the override, so the redraw does not start another
                // reload.
                super.notifyDataSetChanged();
            });
        });
        // Returns at once; rows change only after the posted refill.
        mThread.start();
    }

    class ViewHolder{
        LinearLayout moduleBg;  // 背景
        TextView moduleNameText; // 模块名称
        TextView moduleBriefText;  // 模块简介
        ImageView moduleLogo;  // 模块logo
    }
}
