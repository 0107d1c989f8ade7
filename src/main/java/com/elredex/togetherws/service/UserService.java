/*
 * Posts user actions through the inherited postMeth: sign-in, pinning and deleting goods and
 * xiaochengxu entries, a share level, a hit counter and a share score query. Each method builds an
 * ordered list of name/val maps; ints become decimal text by concatenation, and userid is stored
 * as given. The goods, sign-in, share and hit requests go to baseUrl and add the URL-encoded
 * app_from, while the two xiaochengxu requests go to baseUrl_public and send no app_from.
 */
package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserService extends BaseService {

    //用户签到
    public void SignIn(String userid,ICStringCallback mStringCall) {
        // The ArrayList keeps insertion order, so userid is the first field sent.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        // userid is neither encoded nor converted, so a null stays null in the map, unlike the ""
        // + userid form used in other services.
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        // Encoding app_from here means a null BaseService.app_from throws NullPointerException
        // before the request is posted.
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);

        postMeth(parameters, baseUrl + "/qiandao.jsp", mStringCall);
    }

    public void zhiding(String userid,int goodsid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> goodsid_para = new HashMap<>();
        goodsid_para.put("name", "goodsid");
        // goodsid is an int, so 42 is sent as "42".
        goodsid_para.put("val", "" + goodsid);
        parameters.add(goodsid_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);

        // Pinning and deleting goods (zhiding and delgoods) send identical fields; only the path
        // tells them apart.
        postMeth(parameters, baseUrl + "/goodszhiding.jsp", mStringCall);
    }

    public void zhiding_xiaochengxu(String userid,int xiaochengxuid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> xiaochengxuid_para = new HashMap<>();
        xiaochengxuid_para.put("name", "xiaochengxuid");
        // xiaochengxuid is an int and becomes its decimal text, for example 7 becomes "7".
        xiaochengxuid_para.put("val", "" + xiaochengxuid);
        parameters.add(xiaochengxuid_para);

        postMeth(parameters, baseUrl_public + "/xiaochengxuzhiding.jsp", mStringCall);
    }

    public void delgoods(String userid,int goodsid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> goodsid_para = new HashMap<>();
        goodsid_para.put("name", "goodsid");
        goodsid_para.put("val", "" + goodsid);
        parameters.add(goodsid_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);

        // Same three fields as zhiding; only the path differs.
        postMeth(parameters, baseUrl + "/goodsdel.jsp", mStringCall);
    }

    public void delxiaochengxu(String userid,int xiaochengxuid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> xiaochengxuid_para = new HashMap<>();
        xiaochengxuid_para.put("name", "xiaochengxuid");
        xiaochengxuid_para.put("val", "" + xiaochengxuid);
        parameters.add(xiaochengxuid_para);

        // Same two fields as zhiding_xiaochengxu, posted to a different path under baseUrl_public.
        postMeth(parameters, baseUrl_public + "/xiaochengxudel.jsp", mStringCall);
    }

    public void ShareBack(String userid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> share_para = new HashMap<>();
        share_para.put("name", "level");
        // level is always "1".
        share_para.put("val", "1");
        parameters.add(share_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);

        postMeth(parameters, baseUrl + "/addlevel.jsp", mStringCall);
    }

    public void addRenQi(int seqid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> seqid_para = new HashMap<>();
        seqid_para.put("name", "seqid");
        // seqid is the only caller-supplied field, and no userid is sent with it.
        seqid_para.put("val", "" + seqid);
        parameters.add(seqid_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);

        postMeth(parameters, baseUrl + "/addhit_user.jsp", mStringCall);
    }

    public void getShareScore(String ym,String userid,ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> userid_para = new HashMap<>();
        userid_para.put("name", "userid");
        userid_para.put("val", userid);
        parameters.add(userid_para);

        HashMap<String, String> para_app_from = new HashMap<>();
        para_app_from.put("name", "app_from");
        para_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(para_app_from);
        // The request carries userid and app_from, in that order, to "/fenxiang.jsp".
        postMeth(parameters, baseUrl + "/fenxiang.jsp", mStringCall);
    }

}
