/*
 * Posts phone-number queries. checkPhone sends one number under the key "hd" to "/checkhd.jsp",
 * and getHd sends an area code plus a derived count to "/gethd.jsp"; both go through the inherited
 * postMeth with ordered name/val maps.
 */
package com.elredex.togetherws.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneService extends BaseService {


    public void checkPhone(String phone, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_phone = new HashMap<>();
        parameter_phone.put("name", "hd");
        // The number is sent unencoded, and a null phone becomes the text "null".
        parameter_phone.put("val", "" + phone);
        parameters.add(parameter_phone);

        HashMap<String, String> parameter_app_from = new HashMap<>();
        parameter_app_from.put("name", "from");
        // This fixed literal does not depend on BaseService.app_from, so changing that field does
        // not change what these two requests send as "from".
        parameter_app_from.put("val", "android-v1.0.1");
        parameters.add(parameter_app_from);

        postMeth(parameters, baseUrl + "/checkhd.jsp", mStringCall);

    }

    public void getHd(String areacode, String num, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> parameter_areacode = new HashMap<>();
        parameter_areacode.put("name", "areacode");
        // areacode is sent unencoded, and a null becomes "null".
        parameter_areacode.put("val", "" + areacode);
        parameters.add(parameter_areacode);


        // "count" is num/20 by integer division, falling back to num itself when the quotient
        // is zero or negative. So "45" gives 2, "15" gives 15 and "-5" gives -5. A non-numeric
        // num throws NumberFormatException before anything is sent.
        int count = 20;
        int pages = Integer.parseInt(num) / count;
        if (pages <= 0) {
            pages = Integer.parseInt(num);
        }

        HashMap<String, String> parameter_count = new HashMap<>();
        parameter_count.put("name", "count");
        // The derived value, not num itself, is what goes out as "count".
        parameter_count.put("val", "" + pages);
        parameters.add(parameter_count);

        HashMap<String, String> parameter_app_from = new HashMap<>();
        parameter_app_from.put("name", "from");
        parameter_app_from.put("val", "android-v1.0.1");
        parameters.add(parameter_app_from);

        postMeth(parameters, baseUrl + "/gethd.jsp", mStringCall);

    }

}
