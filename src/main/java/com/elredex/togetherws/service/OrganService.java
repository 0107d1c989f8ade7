/*
 * Builds requests for featured listings, ads and a see list, each posted through the inherited
 * postMeth to a path under baseUrl. Every method fills an ordered list of maps keyed "name" and
 * "val", one map per form field. Values that may hold arbitrary characters (app_from, installFrom)
 * are URL-encoded with the platform default charset before they are stored, while version and
 * numeric values go in as they are. getNewAd and getSeeList share userid, app_from, installfrom,
 * version and a fixed state, and getNewAd adds a "from" field.
 */
package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrganService extends BaseService {

    /**
     * 精选列表
     * @param cpage            起始页
     * @param state            类型
     */
    public void getRecommend(int cpage, int state,String installFrom,String version,ICStringCallback mStringCall) {

        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_cpage = new HashMap<>();
        parameter_cpage.put("name", "cpage");
        // cpage and state are ints, so concatenation yields their decimal text; state 2 becomes
        // "2".
        parameter_cpage.put("val", "" + cpage);
        parameters.add(parameter_cpage);

        HashMap<String, String> parameter_state = new HashMap<>();
        parameter_state.put("name", "state");
        parameter_state.put("val", "" + state);
        parameters.add(parameter_state);

        HashMap<String, String> parameter_app_from = new HashMap<>();
        parameter_app_from.put("name", "app_from");
        // URLEncoder.encode turns spaces into "+" and other reserved characters into %XX escapes,
        // so "a b" is sent as "a+b".
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);

        HashMap<String, String> parameter_installFrom = new HashMap<>();
        parameter_installFrom.put("name", "installfrom");
        // A null installFrom throws NullPointerException here, before anything is posted.
        parameter_installFrom.put("val", URLEncoder.encode(installFrom));
        parameters.add(parameter_installFrom);

        HashMap<String, String> parameter_version = new HashMap<>();
        parameter_version.put("name", "version");
        // version is stored without encoding.
        parameter_version.put("val", version);
        parameters.add(parameter_version);


        postMeth(parameters, baseUrl + "/fans.jsp", mStringCall);
    }

    public void getNewAd(String userid, String installFrom,String version, ICStringCallback mStringCall) {

        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        // userid is stored as given, without the "" + concatenation used elsewhere, so a null
        // stays null in the map.
        parameter_userid.put("val", userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);


        HashMap<String, String> parameter_from = new HashMap<String, String>();
        parameter_from.put("name", "from");
        // "from" carries the same encoded app_from value as the "app_from" field above.
        parameter_from.put("val",  URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_from);


        HashMap<String, String> parameter_installFrom = new HashMap<String, String>();
        parameter_installFrom.put("name", "installfrom");
        parameter_installFrom.put("val",  URLEncoder.encode(installFrom));
        parameters.add(parameter_installFrom);

        HashMap<String, String> parameter_version = new HashMap<String, String>();
        parameter_version.put("name", "version");
        parameter_version.put("val",  version);
        parameters.add(parameter_version);


        HashMap<String, String> parameter_state = new HashMap<String, String>();
        parameter_state.put("name", "state");
        // state is the fixed literal "thirdopen" here, not a caller value as in getRecommend.
        parameter_state.put("val", "thirdopen");
        parameters.add(parameter_state);


        postMeth(parameters, baseUrl + "/ads_new.jsp", mStringCall);
    }

    public void getSeeList(String userid, String installFrom,String version, ICStringCallback mStringCall) {

        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        parameter_userid.put("val", userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);

        HashMap<String, String> parameter_installFrom = new HashMap<String, String>();
        parameter_installFrom.put("name", "installfrom");
        parameter_installFrom.put("val",  URLEncoder.encode(installFrom));
        parameters.add(parameter_installFrom);

        HashMap<String, String> parameter_version = new HashMap<String, String>();
        parameter_version.put("name", "version");
        parameter_version.put("val",  version);
        parameters.add(parameter_version);

        HashMap<String, String> parameter_state = new HashMap<String, String>();
        parameter_state.put("name", "state");
        parameter_state.put("val", "thirdopen");
        parameters.add(parameter_state);


        // Sends the same fields as getNewAd except "from", to a different path.
        postMeth(parameters, baseUrl + "/see_list.jsp", mStringCall);
    }
}
