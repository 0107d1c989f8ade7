/*
 * Builds goods and mini-program requests. Each method fills an ordered name/val list and hands it
 * to postMeth, which adds channel and timestamp and posts to the chosen host. Goods endpoints use
 * baseUrl and mini-program endpoints use baseUrl_public. The ICStringCallback passed in receives
 * the response.
 */
package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品相关 接口
 */
public class GoodsService extends BaseService {

    /**
     * 获取商品类目
     */
    public void goodsType(final ICStringCallback iCStringCallback) {
        // No parameters of its own, so the body is just "channel=android&timestamp=…".
        postMeth(new ArrayList<HashMap<String, String>>(), baseUrl + "/getGoodstype.jsp", iCStringCallback);
    }

    /**
     * 获取小程序类目
     */
    public void xiaochengxuType(final ICStringCallback iCStringCallback) {
        // Same as goodsType but posted to the public host.
        postMeth(new ArrayList<HashMap<String, String>>(), baseUrl_public + "/getXiaochengxutype.jsp", iCStringCallback);
    }

    /**
     * 商品人气
     */
    public void addRenQi(final int seqid, final ICStringCallback iCStringCallback) {
        // Must be a mutable ArrayList because postMeth appends to it.
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","seqid");
        // A decimal int needs no URL encoding; for example, 42 is sent as "42".
        a.put("val",""+seqid);
        parameters.add(a);
        HashMap<String, String> ap = new HashMap<>();
        ap.put("name","app_from");
        // The one-argument URLEncoder.encode uses the platform default charset.
        ap.put("val", URLEncoder.encode(app_from));
        parameters.add(ap);
        postMeth(parameters, baseUrl + "/addhit_goods.jsp", iCStringCallback);
    }

    /**
     * 小程序人气
     */
    public void addRenQi_xiaochengxu(final int seqid, final ICStringCallback iCStringCallback) {
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","seqid");
        a.put("val",""+seqid);
        parameters.add(a);
        // Unlike addRenQi, this request sends no app_from and goes to the public host.
        postMeth(parameters, baseUrl_public + "/addhit_xiaochengxu.jsp", iCStringCallback);
    }

    /**
     * 产品挂机赚钱
     */
    public void Guaji(final String userid,final String hour,final ICStringCallback iCStringCallback){
        // Posts to guaji.jsp, which is a different endpoint from LoginService.guaji
        // (guaji_list.jsp).
        List<HashMap<String, String>> parameters = new ArrayList<>();
        HashMap<String, String> a = new HashMap<>();
        a.put("name","userid");
        // userid and hour are sent without URL encoding, so callers must pass text that is already
        // safe in a form body. A null value becomes the text "null" through string concatenation.
        a.put("val",""+userid);
        parameters.add(a);
        HashMap<String, String> b = new HashMap<>();
        b.put("name","hour");
        b.put("val",""+hour);
        parameters.add(b);
        HashMap<String, String> ap = new HashMap<>();
        ap.put("name","app_from");
        ap.put("val", URLEncoder.encode(app_from));
        parameters.add(ap);
        postMeth(parameters, baseUrl + "/guaji.jsp", iCStringCallback);
    }

}
