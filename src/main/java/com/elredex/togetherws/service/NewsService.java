/*
 * Builds paged list requests for news, notices and videos and hands them to the inherited
 * postMeth. Each method collects its form fields as an ordered list of two-entry maps, one map per
 * field with the keys "name" and "val". It then posts that list to a path appended to baseUrl,
 * together with the caller's callback.
 */
package com.elredex.togetherws.service;

import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsService extends BaseService {


    /**
     * 获取新闻列表
     *
     * @param cpage
     * @param mStringCall
     */
    public void getNewsList(int cpage, StringCallback mStringCall) {
        // Each map holds the parameter key under "name" and its text under "val"; fields keep the
        // order in which they are added to the list.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_cpage = new HashMap<String, String>();
        parameter_cpage.put("name", "page");
        // The value is sent under the key "page", not "cpage"; concatenating with "" gives the
        // decimal text, so 3 becomes "3".
        parameter_cpage.put("val", "" + cpage);
        parameters.add(parameter_cpage);

        postMeth(parameters, baseUrl + "/news/fansbangdata", mStringCall);

    }


    /**
     * 获取通知列表
     *
     * @param mStringCall
     */
    public void getMsgList(String userid, int pages, StringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_pages = new HashMap<String, String>();
        parameter_pages.put("name", "pages");
        parameter_pages.put("val", "" + pages);
        parameters.add(parameter_pages);

        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        // Concatenation turns a null userid into the text "null" instead of throwing.
        parameter_userid.put("val", "" + userid);
        parameters.add(parameter_userid);

        postMeth(parameters, baseUrl + "/noticelist.jsp", mStringCall);

    }


    /**
     * 获取视频列表
     *
     * @param mStringCall
     */
    public void getVideoList(String userid, int pages, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_pages = new HashMap<String, String>();
        parameter_pages.put("name", "pages");
        parameter_pages.put("val", "" + pages);
        parameters.add(parameter_pages);

        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        parameter_userid.put("val", "" + userid);
        parameters.add(parameter_userid);

        // Sends the same fields as getMsgList; only the path and the callback type differ.
        postMeth(parameters, baseUrl + "/videolist.jsp", mStringCall);

    }
}
