/*
 * Requests verification codes by posting a userid and the URL-encoded app_from to "/getyzcode.jsp"
 * through the inherited postMeth, using ordered name/val maps.
 */
package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmsService extends BaseService {

    public void sendSmsCode(String userid, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        // userid is stored as given and unencoded, so a null stays null in the map.
        parameter_userid.put("val", userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_type = new HashMap<String, String>();
        parameter_type.put("name", "type");
        // The fixed type "0" is the only field that sets this request apart from sendResetSmsCode;
        // both post to the same path.
        parameter_type.put("val", "0");
        parameters.add(parameter_type);

        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        // A null BaseService.app_from throws NullPointerException here, before anything is posted.
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);

        postMeth(parameters, baseUrl + "/getyzcode.jsp", mStringCall);
    }

    public void sendResetSmsCode(String userid, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        parameter_userid.put("val", userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);

        postMeth(parameters, baseUrl + "/getyzcode.jsp", mStringCall);
    }


}
