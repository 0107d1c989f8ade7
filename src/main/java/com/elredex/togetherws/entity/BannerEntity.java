package com.elredex.togetherws.entity;

/**
 * A grid/menu item: title, picture URL and target (a link or a numeric code).
 */
public class BannerEntity {

    private String title = "";
    private String picturl = ""; //空表示分组标题行
    private String url = ""; //http 链接或功能编号

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicturl() {
        return picturl;
    }

    public void setPicturl(String picturl) {
        this.picturl = picturl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
