/*
 * Id, title and picture of one tip, filled by Gson and read-only.
 */
package com.sylarel.setting.bean;

/**
 * 小贴士列表的一项
 */
public class TipsListBean {

    private int id;
    private String title;
    private String pic;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }
}
