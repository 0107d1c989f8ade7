package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 互粉接口
 */
public class HuFenService extends BaseService {

    /**
     * 获取好友列表(粉丝)
     *
     * @param province (省)
     * @param city     (市)
     * @param sex      (性别)
     * @param keyword  (关键词)
     * @param userid   用户ID
     */
    public void getFansList(final int cpage, final String province, final String city, final String sex, final String keyword,
                            final String userid, final ICStringCallback iCStringCallback) {
        List<HashMap<String, String>> ppp = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","cpage");
        a.put("val",""+cpage);
        ppp.add(a);
        HashMap<String, String> b = new HashMap<>();
        b.put("name","province");
        b.put("val",URLEncoder.encode(province));
        ppp.add(b);
        HashMap<String, String> c = new HashMap<>();
        c.put("name","city");
        c.put("val",URLEncoder.encode(city));
        ppp.add(c);
        HashMap<String, String> d = new HashMap<>();
        d.put("name","keyword");
        d.put("val",URLEncoder.encode(keyword));
        ppp.add(d);
        HashMap<String, String> e = new HashMap<>();
        e.put("name","sex");
        e.put("val",URLEncoder.encode(sex));
        ppp.add(e);
        HashMap<String, String> f = new HashMap<>();
        f.put("name","userid");
        f.put("val",URLEncoder.encode(userid));
        ppp.add(f);
        HashMap<String, String> g = new HashMap<>();
        g.put("name","app_from");
        g.put("val",URLEncoder.encode(app_from));
        ppp.add(g);
        postMeth(ppp, baseUrl + "/fans.jsp", iCStringCallback);
    }

    /**
     * 获取好友列表(群)
     *
     * @param province (省)
     * @param city     (市)
     * @param sex      (性别)
     * @param keyword  (关键词)
     * @param userid   用户ID
     */
    public void getQunList(final int cpage, final String province, final String city, final String sex, final String keyword,
                            final String userid, final ICStringCallback iCStringCallback) {
        List<HashMap<String, String>> ppp = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","cpage");
        a.put("val",""+cpage);
        ppp.add(a);
        HashMap<String, String> b = new HashMap<>();
        b.put("name","province");
        b.put("val",URLEncoder.encode(province));
        ppp.add(b);
        HashMap<String, String> c = new HashMap<>();
        c.put("name","city");
        c.put("val",URLEncoder.encode(city));
        ppp.add(c);
        HashMap<String, String> d = new HashMap<>();
        d.put("name","keyword");
        d.put("val",URLEncoder.encode(keyword));
        ppp.add(d);
        HashMap<String, String> e = new HashMap<>();
        e.put("name","sex");
        e.put("val",URLEncoder.encode(sex));
        ppp.add(e);
        HashMap<String, String> f = new HashMap<>();
        f.put("name","userid");
        f.put("val",URLEncoder.encode(userid));
        ppp.add(f);
        HashMap<String, String> g = new HashMap<>();
        g.put("name","app_from");
        g.put("val",URLEncoder.encode(app_from));
        ppp.add(g);
        postMeth(ppp, baseUrl + "/qun.jsp", iCStringCallback);
    }
}
