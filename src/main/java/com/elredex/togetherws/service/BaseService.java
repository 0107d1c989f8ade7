/*
 * Shared base for the request classes. It holds the server addresses and app identifiers as
 * mutable statics. postMeth turns an ordered list of name/val maps into a form-encoded POST body,
 * appends channel and, if missing, timestamp, logs it with the password masked, and sends it
 * through OkHttpUtils to the given callback. getJson separately turns the instance's params map
 * into URL-encoded JSON and empties the map.
 */
package com.elredex.togetherws.service;

import com.elredex.togetherws.util.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求统一入口
 */
public class BaseService {

    /**
     * Subclasses join these with an endpoint path on each call, so reassigning the static changes
     * where every later request goes.
     */
    public static String baseUrl = "https://main-api.example";  //主域名
    public static String baseUrl_public = "https://shared-api.example"; //public域名
    public static String package_name = "com.elredex.togetherws"; //包名（android）
    public static String app_name = "一起微商"; //产品名称
    /**
     * Sent as the "app_from" value by most subclass requests.
     */
    public static String app_from = "yiqiweishang"; //产品标示符

    /**
     * Returns 17 digits: yyyy, MM, dd, 24-hour HH, mm, ss and milliseconds SSS, in the device time
     * zone. A new formatter is made on each call because SimpleDateFormat instances must not be
     * shared between threads.
     */
    public static String getTimestamp() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return f.format(new Date());
    }

    /**
     * Per-instance scratch map that getJson reads and then empties.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();

    protected String getJson() {

        String json = "";
        JSONObject map = new JSONObject();
        try {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                map.put(key.toString(), val);
            }
            // The whole JSON text is URL-encoded so it can be placed directly into a form value.
            // If an exception is caught, the method returns "".
            json = URLEncoder.encode(map.toString(),"utf-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            // The map is cleared even when encoding fails, so stale entries never carry into the
            // next getJson call.
            params.clear();
        }
        return json;
    }

    /**
     * Each map must have a "name" key and a "val" key, and values go into the body exactly as
     * given, so callers URL-encode them first. The list itself is appended to, so it must be
     * mutable, and the caller's list holds channel and timestamp afterwards.
     */
    public void postMeth(List<HashMap<String, String>> parameters,String url,StringCallback s){
        OkHttpUtils.getInstance();
        PostStringBuilder builder = OkHttpUtils.postString();
        boolean hasTimestamp = false;
        // Scans for a timestamp the caller already supplied, so a second one is not added.
        for (HashMap<String, String> v : parameters) {
            if(v.get("name").equals("timestamp")){
                hasTimestamp = true;
            }
        }
        HashMap<String, String> a1 = new HashMap<>();
        a1.put("name","channel");
        a1.put("val","android");
        // channel=android is appended every time, after all caller parameters.
        parameters.add(a1);
        if(!hasTimestamp){
            HashMap<String, String> a = new HashMap<>();
            a.put("name","timestamp");
            a.put("val",BaseService.getTimestamp());
            parameters.add(a);
        }
        // Example: [seqid=5] becomes "seqid=5&channel=android&timestamp=<17 digits>&". The list
        // always has at least the channel entry, so there is always a trailing '&' to trim.
        String body = "";
        for (HashMap<String, String> v : parameters) {
            body = body + v.get("name") + "=" + v.get("val") + "&";
        }
        // The masking below replaces only a value whose key is exactly "pwd" at the start or after
        // '&'. For example, "userid=a&pwd=x&channel=android" is logged as
        // "userid=a&pwd=***&channel=android".
        body = body.substring(0,body.length() - 1);
        // 日志中隐藏密码
        LogUtils.i(body.replaceAll("(^|&)pwd=[^&]*", "$1pwd=***"));

        // The charset in the content type tells the server how to decode the body. The callback
        // gets the response or error from OkHttpUtils.
        builder.url(url).mediaType(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8")).content(body).build().execute(s);
    }
}
