/*
 * Requests a prepay id by posting order details to "/apppay" under baseUrl through the inherited
 * postMeth. The fields are added as ordered name/val maps. userid, tjr_seqid and total_amount go
 * in as plain text, and title and body are URL-encoded. type is sent under the key "paytype", and
 * app_from is sent twice, under "app_from" and under "from".
 */
package com.elredex.togetherws.service;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayService extends BaseService {

    public void getPrepayid(String total_amount, String title, String body,int type, String userid, String tjr_seqid, ICStringCallback mStringCall) {

        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        // Concatenating with "" turns a null userid, tjr_seqid or total_amount into the text
        // "null" instead of throwing.
        parameter_userid.put("val", "" + userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_tjr_seqid = new HashMap<String, String>();
        parameter_tjr_seqid.put("name", "tjr_seqid");
        parameter_tjr_seqid.put("val", "" + tjr_seqid);
        parameters.add(parameter_tjr_seqid);


        HashMap<String, String> parameter_total_amount = new HashMap<String, String>();
        parameter_total_amount.put("name", "total_amount");
        // total_amount is passed through as the given text; no number parsing or formatting
        // happens here.
        parameter_total_amount.put("val", "" + total_amount);
        parameters.add(parameter_total_amount);

        HashMap<String, String> parameter_title = new HashMap<>();
        parameter_title.put("name", "title");
        // title and body can hold free text such as spaces or non-ASCII characters, so they are
        // encoded; a null title or body throws NullPointerException before the request is sent.
        parameter_title.put("val", URLEncoder.encode(title));
        parameters.add(parameter_title);

        HashMap<String, String> parameter_body = new HashMap<>();
        parameter_body.put("name", "body");
        parameter_body.put("val", URLEncoder.encode(body));
        parameters.add(parameter_body);


        HashMap<String, String> parameter_type = new HashMap<>();
        parameter_type.put("name", "paytype");
        // type is an int, so 1 is sent as "1".
        parameter_type.put("val", "" + type);
        parameters.add(parameter_type);

        HashMap<String, String> parameter_app_from = new HashMap<>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);

        HashMap<String, String> parameter_from = new HashMap<>();
        parameter_from.put("name", "from");
        parameter_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_from);


        postMeth(parameters, baseUrl + "/apppay", mStringCall);

    }

}
