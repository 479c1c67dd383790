/*
 * Turns avatar names and module indexes into drawable resource ids. Names go through an
 * exact-match switch that returns null for anything else. Indexes look up one of two five-entry
 * arrays, so 0 to 4 are the only valid module indexes.
 */
package com.example.group5_5.utils;

import com.example.group5_5.R;

/**
 * 图片名称 / 序号 与 drawable 资源id 的对应
 */
public class MyResourceIdUtil {

    /**
     * Background drawables in module order; index i here pairs with index i of MODULE_LOGO_IDS.
     */
    private static final int[] MODULE_BACKGROUND_IDS = {
            R.drawable.module_bg_0, R.drawable.module_bg_1, R.drawable.module_bg_2,
            R.drawable.module_bg_3, R.drawable.module_bg_4};

    private static final int[] MODULE_LOGO_IDS = {
            R.drawable.module_logo_0, R.drawable.module_logo_1, R.drawable.module_logo_2,
            R.drawable.module_logo_3, R.drawable.module_logo_4};

    /**
     * 头像名称 head1 ... head12 对应的资源id，其他名称（如 "default"、null）返回 null
     */
    public static Integer getHeadImgId(String name) {
        // A switch on a null String throws NullPointerException, so null has to be turned away
        // before the switch.
        if (name == null) {
            return null;
        }
        switch (name) {
            case "head1": return R.drawable.head1;
            case "head2": return R.drawable.head2;
            case "head3": return R.drawable.head3;
            case "head4": return R.drawable.head4;
            case "head5": return R.drawable.head5;
            case "head6": return R.drawable.head6;
            case "head7": return R.drawable.head7;
            case "head8": return R.drawable.head8;
            case "head9": return R.drawable.head9;
            case "head10": return R.drawable.head10;
            case "head11": return R.drawable.head11;
            case "head12": return R.drawable.head12;
            // Matching is exact and case-sensitive, so "Head1" or "head13" also land here. A
            // caller must handle null before using the result as a resource id.
            default: return null;
        }
    }

    // 第 i 个（0 ~ 4）板块背景
    public static Integer getModuleBackGroundId(int i) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException; nothing clamps or wraps
        // it. The int is boxed into the Integer that is returned.
        return MODULE_BACKGROUND_IDS[i];
    }

    // 第 i 个（0 ~ 4）板块logo
    public static Integer getModuleLogoId(int i) {
        return MODULE_LOGO_IDS[i];
    }
}
