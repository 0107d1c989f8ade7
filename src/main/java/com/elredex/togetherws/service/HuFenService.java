/*
 * Two paged list queries, fans and groups, that build the same seven fields and differ only in
 * endpoint. The body order is cpage, province, city, keyword, sex, userid, app_from, then channel
 * and timestamp added by postMeth. The code is duplicated, so any change to one field list has to
 * be copied to the other method.
 */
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
        // Must be a mutable list because postMeth appends channel and timestamp.
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","cpage");
        // The page number is sent as plain decimal text.
        a.put("val",""+cpage);
        parameters.add(a);
        HashMap<String, String> b = new HashMap<>();
        b.put("name","province");
        // Text filters are URL-encoded, for example "a b" becomes "a+b". URLEncoder.encode throws
        // NullPointerException on null, so callers pass "" for an unused filter, which encodes to
        // "".
        b.put("val",URLEncoder.encode(province));
        parameters.add(b);
        HashMap<String, String> c = new HashMap<>();
        c.put("name","city");
        c.put("val",URLEncoder.encode(city));
        parameters.add(c);
        HashMap<String, String> d = new HashMap<>();
        d.put("name","keyword");
        // Keyword comes before sex in the body, which differs from the parameter order of the
        // method.
        d.put("val",URLEncoder.encode(keyword));
        parameters.add(d);
        HashMap<String, String> e = new HashMap<>();
        e.put("name","sex");
        e.put("val",URLEncoder.encode(sex));
        parameters.add(e);
        HashMap<String, String> f = new HashMap<>();
        f.put("name","userid");
        // userid is encoded here, while GoodsService.Guaji sends it unencoded.
        f.put("val",URLEncoder.encode(userid));
        parameters.add(f);
        HashMap<String, String> g = new HashMap<>();
        g.put("name","app_from");
        g.put("val",URLEncoder.encode(app_from));
        parameters.add(g);
        // LoginService.refresh also posts to this endpoint, with a different parameter set and no
        // cpage.
        postMeth(parameters, baseUrl + "/fans.jsp", iCStringCallback);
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
        // Same parameters and encoding as getFansList, built in the same order.
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","cpage");
        a.put("val",""+cpage);
        parameters.add(a);
        HashMap<String, String> b = new HashMap<>();
        b.put("name","province");
        b.put("val",URLEncoder.encode(province));
        parameters.add(b);
        HashMap<String, String> c = new HashMap<>();
        c.put("name","city");
        c.put("val",URLEncoder.encode(city));
        parameters.add(c);
        HashMap<String, String> d = new HashMap<>();
        d.put("name","keyword");
        d.put("val",URLEncoder.encode(keyword));
        parameters.add(d);
        HashMap<String, String> e = new HashMap<>();
        e.put("name","sex");
        e.put("val",URLEncoder.encode(sex));
        parameters.add(e);
        HashMap<String, String> f = new HashMap<>();
        f.put("name","userid");
        f.put("val",URLEncoder.encode(userid));
        parameters.add(f);
        HashMap<String, String> g = new HashMap<>();
        g.put("name","app_from");
        g.put("val",URLEncoder.encode(app_from));
        parameters.add(g);
        // Only the endpoint differs from getFansList.
        postMeth(parameters, baseUrl + "/qun.jsp", iCStringCallback);
    }
}
