/*
 * Sends login, user refresh, domain lookup and list requests. Each method builds an ordered list
 * of name/val maps and passes it to postMeth, which adds channel and timestamp and posts to a
 * baseUrl endpoint. userid, pwd, app_from and installfrom are URL-encoded with the platform
 * default charset. version and the device model string are sent as given. The order of additions
 * sets the field order in the body.
 */
package com.elredex.togetherws.service;

import android.os.Build;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录相关 & 常用 接口
 */
public class LoginService extends BaseService {

    /**
     * 登录
     */
    public void login(final String userid,final String pwd,final String installfrom,final String version,final ICStringCallback iCStringCallback) {
        // Must be mutable because postMeth appends channel and timestamp to it.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","userid");
        a.put("val",URLEncoder.encode(userid));
        parameters.add(a);
        HashMap<String, String> b = new HashMap<String, String>();
        b.put("name","pwd");
        // The key must stay exactly "pwd" for postMeth's log masking to hide the value.
        b.put("val",URLEncoder.encode(pwd));
        parameters.add(b);
        HashMap<String, String> c = new HashMap<String, String>();
        c.put("name","app_from");
        c.put("val",URLEncoder.encode(app_from));
        parameters.add(c);
        HashMap<String, String> d = new HashMap<String, String>();
        d.put("name","mobilemodel");
        Build bd = new Build();
        // Joins the model, SDK level and release with commas, giving for example "<model>,33,13".
        // It is not URL-encoded, unlike the neighbouring fields.
        d.put("val",bd.MODEL+","+Build.VERSION.SDK_INT+","+Build.VERSION.RELEASE);
        parameters.add(d);
        HashMap<String, String> e = new HashMap<String, String>();
        e.put("name","installfrom");
        e.put("val", URLEncoder.encode(installfrom));
        parameters.add(e);
        HashMap<String, String> f = new HashMap<String, String>();
        f.put("name","version");
        // version is added without encoding, so callers pass form-safe text.
        f.put("val", version);
        parameters.add(f);
        postMeth(parameters,baseUrl + "/checkpwdnew.jsp", iCStringCallback);
    }

    /**
     * 更新用户数据
     */
    public void refresh(final String userid,final String installfrom,final String version,final ICStringCallback iCStringCallback) {
        // Posts to the same fans.jsp endpoint as HuFenService.getFansList, but with a fixed hasewm
        // of "0" and no page or filter fields.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","userid");
        a.put("val",URLEncoder.encode(userid));
        parameters.add(a);
        HashMap<String, String> b = new HashMap<String, String>();
        b.put("name","hasewm");
        // Always the literal "0"; callers cannot change it.
        b.put("val","0");
        parameters.add(b);
        HashMap<String, String> c = new HashMap<String, String>();
        c.put("name","app_from");
        c.put("val",URLEncoder.encode(app_from));
        parameters.add(c);
        HashMap<String, String> e = new HashMap<String, String>();
        e.put("name","installfrom");
        e.put("val", URLEncoder.encode(installfrom));
        parameters.add(e);
        HashMap<String, String> f = new HashMap<String, String>();
        f.put("name","version");
        f.put("val", version);
        parameters.add(f);
        postMeth(parameters,baseUrl + "/fans.jsp", iCStringCallback);
    }

    /**
     * 获取域名
     */
    public void getYm(final ICStringCallback iCStringCallback) {
        // Sends only app_from, plus the channel and timestamp that postMeth adds.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","app_from");
        a.put("val",URLEncoder.encode(app_from));
        parameters.add(a);
        postMeth(parameters,baseUrl + "/domain.jsp", iCStringCallback);
    }

    /**
     * 获取域名
     */
    public void getYm_new(final String installfrom, final ICStringCallback iCStringCallback) {
        // Same endpoint as getYm but also sends install_from and the device model. The key is
        // spelled "install_from" here and "installfrom" elsewhere, and its value is not encoded.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","app_from");
        a.put("val",URLEncoder.encode(app_from));
        parameters.add(a);
        HashMap<String, String> b = new HashMap<String, String>();
        b.put("name","install_from");
        b.put("val",installfrom);
        parameters.add(b);
        HashMap<String, String> d = new HashMap<String, String>();
        d.put("name","mobilemodel");
        Build bd = new Build();
        d.put("val",bd.MODEL+","+Build.VERSION.SDK_INT+","+Build.VERSION.RELEASE);
        parameters.add(d);
        postMeth(parameters,baseUrl + "/domain.jsp", iCStringCallback);
    }

    /**
     * 获取挂机列表
     */
    public void guaji(final String installfrom, final String version,final ICStringCallback iCStringCallback) {
        // Posts to guaji_list.jsp, which is a different endpoint from GoodsService.Guaji
        // (guaji.jsp).
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","app_from");
        a.put("val",URLEncoder.encode(app_from));
        parameters.add(a);
        HashMap<String, String> b = new HashMap<String, String>();
        b.put("name","installfrom");
        b.put("val",URLEncoder.encode(installfrom));
        parameters.add(b);
        HashMap<String, String> c = new HashMap<String, String>();
        c.put("name","version");
        c.put("val", version);
        parameters.add(c);
        postMeth(parameters,baseUrl + "/guaji_list.jsp", iCStringCallback);
    }

    /**
     * 获取积分列表
     */
    public void jifen(final ICStringCallback iCStringCallback) {
        // Sends only app_from; the server endpoint chooses the list.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","app_from");
        a.put("val",URLEncoder.encode(app_from));
        parameters.add(a);
        postMeth(parameters,baseUrl + "/jifen_list_new.jsp", iCStringCallback);
    }

    /**
     * 获取贵宾充值列表
     */
    public void hyrecharge(final ICStringCallback iCStringCallback) {
        // Same single-parameter shape as jifen, posted to the VIP list endpoint.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> a = new HashMap<String, String>();
        a.put("name","app_from");
        a.put("val",URLEncoder.encode(app_from));
        parameters.add(a);
        postMeth(parameters,baseUrl + "/vip_list_new.jsp", iCStringCallback);
    }

}
