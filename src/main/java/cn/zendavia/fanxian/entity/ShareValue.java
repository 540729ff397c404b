/*
 * Serializable share content with title, description, link and image, all strings. ShareToDialog
 * builds its WeChat web-page message from the link, title and description.
 */
package cn.zendavia.fanxian.entity;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareValue implements Serializable {
    private String title;
    private String desc;
    private String link;
    private String image;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
