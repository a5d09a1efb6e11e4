/*
 * Gson-filled reply for one tip. It has no setters, and a field stays null when the reply omits
 * it.
 */
package com.sylarel.setting.bean;

/**
 * 一篇小贴士：标题、图片和HTML正文
 */
public class TipContent {

    private String title;
    private String pic;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getContent() {
        return content;
    }
}
