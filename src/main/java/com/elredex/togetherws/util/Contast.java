/*
 * Holds shared keys and server addresses and builds the guide list shown to new users. The address
 * fields are built from BaseService.baseUrl once, when the class is first loaded, while getGuides
 * reads it on every call.
 */
package com.elredex.togetherws.util;

import com.elredex.togetherws.entity.BannerEntity;
import com.elredex.togetherws.service.BaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * 常量
 */
public class Contast {

    /**
     * 选择城市返回时 Bundle 里 City 的 key
     */
    public static String cityparam = "cityparam";

    /**
     * 版本检查地址，返回 {version, description, url}
     */
    public static String updateVersion = BaseService.baseUrl + "/version.jsp";

    /**
     * 资讯阅读页，%s 为资讯 id
     */
    public static String newsreadurl = BaseService.baseUrl + "/newsread?id=%s";

    /**
     * 新手指南列表，第 i 行对应 act?id=i+2
     */
    public static List<BannerEntity> getGuides() {
        // The order of titles matters, because each title's position decides the id in its link.
        String[] titles = new String[]{
                "如何快速加粉",
                "如何使用微信群",
                "精准加粉说明",
                "地区加粉说明",
                "商城使用说明",
                "团队使用说明"
        };
        List<BannerEntity> list = new ArrayList<BannerEntity>();
        for (int i = 0; i < titles.length; i++) {
            BannerEntity entity = new BannerEntity();
            entity.setTitle(titles[i]);
            // Example: index 0, "如何快速加粉", gets id=2, and the last title, index 5, gets id=7.
            entity.setUrl(BaseService.baseUrl + "/act?app_from=" + BaseService.app_from + "&id=" + (i + 2));
            list.add(entity);
        }
        return list;
    }
}
