package com.example.group5_5.utils;

import com.example.group5_5.entity.UserDetail;

import java.util.List;

/**
 * Fragment 与 MainActivity 之间传值的回调
 */
public interface MessageCallBack {

    // fragment 向 activity 传递消息
    void fragmentToActivity(String message);

    void fragmentToActivityByUserDetail(UserDetail userDetailInfo);

    // activity 向 fragment 传递数据
    String activityToFragment();

    List<UserDetail> activityToFragmentByUserDetail();
}
