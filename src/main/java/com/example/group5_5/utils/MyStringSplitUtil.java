/*
 * Parses a like string into a list of user-id strings. The count is the list's size, and toggling
 * rebuilds the string from the changed list.
 */
package com.example.group5_5.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 点赞字符串工具类。点赞字符串是用“-”连接的用户ID，“0”或空串表示无人点赞
 */
public class MyStringSplitUtil {

    // 拆出点赞的用户ID
    private static List<String> split(String likeStr) {
        List<String> list = new ArrayList<>();
        // For example, "3-7" gives ["3", "7"] and a count of 2, while null, "" and "0" all give an
        // empty list and a count of 0.
        if (likeStr != null && !"".equals(likeStr) && !"0".equals(likeStr)) {
            list.addAll(Arrays.asList(likeStr.split("-")));
        }
        return list;
    }

    /**
     * 点赞人数
     */
    public static int getCountBySplit(String likeStr) {
        return split(likeStr).size();
    }

    /**
     * 切换 uid 的点赞状态
     *
     * @return {新的点赞字符串, "add"（点赞）或 "remove"（取消点赞）}，无人点赞时新字符串为 "0"
     */
    public static String[] getSplitHandleString(int uid, String likeStr) {
        List<String> list = split(likeStr);
        String id = String.valueOf(uid);
        String flag;
        // Ids are compared as strings, so "07" does not match uid 7, and list.remove drops only
        // the first equal entry. For example, uid 7 with "3-7" gives {"3", "remove"}, uid 7 with
        // "3" gives {"3-7", "add"}, and uid 3 with "3" gives {"0", "remove"}.
        if (list.contains(id)) {
            list.remove(id);
            flag = "remove";
        } else {
            list.add(id);
            flag = "add";
        }
        // An empty list is written as "0" rather than "", which keeps the stored no-likes marker.
        // The comment tests expect exactly "0" after a like is undone.
        String res = list.isEmpty() ? "0" : String.join("-", list);
        return new String[]{res, flag};
    }
}
