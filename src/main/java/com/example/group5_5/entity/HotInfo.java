/*
 * Holds one entry of a video list: the display title, a statistics line, the link and the cover as
 * a decoded Bitmap. Because the cover is kept as a Bitmap rather than a path or URL, each entry
 * carries its image in memory for as long as the entry lives.
 */
package com.example.group5_5.entity;

import android.graphics.Bitmap;

/**
 * 热门视频信息实体类
 */
public class HotInfo {
    // 标题（UP主: 视频标题）
    private String title;
    // 播放、投币等统计描述
    private String desc;
    // 视频链接
    private String videoURL;
    // 封面图
    private Bitmap img;

    public HotInfo() {}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public Bitmap getImg() {
        return img;
    }

    public void setImg(Bitmap img) {
        this.img = img;
    }
}
