package com.elredex.togetherws.service;

import android.os.Build;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registration and password reset. In both, yzcode goes out unencoded, while pwd, app_from and
 * installFrom are URL-encoded (pwd as LoginService.login sends it).
 */
public class RegisterService extends BaseService {


    /**
     * 用户注册
     *
     * @param installFrom     安装渠道
     * @param userid          手机号码
     * @param yzcode          验证码
     * @param pwd             密码
     * @param yqm             邀请码
     * @param mStringCall
     */
    public void RegisterUser(String installFrom,String userid, String yzcode, String pwd, String yqm, ICStringCallback mStringCall) {
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        // Concatenating with "" turns a null userid into the text "null".
        parameter_userid.put("val", "" + userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_pwd = new HashMap<String, String>();
        parameter_pwd.put("name", "pwd");
        parameter_pwd.put("val", URLEncoder.encode(pwd));
        parameters.add(parameter_pwd);

        HashMap<String, String> parameter_yzcode = new HashMap<String, String>();
        parameter_yzcode.put("name", "yzcode");
        parameter_yzcode.put("val", yzcode);
        parameters.add(parameter_yzcode);


        HashMap<String, String> parameter_yqm = new HashMap<String, String>();
        parameter_yqm.put("name", "yqm");
        parameter_yqm.put("val", yqm);
        parameters.add(parameter_yqm);

        HashMap<String, String> parameter_mobilemodel = new HashMap<String, String>();
        parameter_mobilemodel.put("name", "mobilemodel");
        // MODEL is a static field read through an instance; VERSION is read through the class.
        // The result is comma-joined, for example "Pixel 5,30,11", so a model name that itself
        // contains a comma cannot be split back apart.
        Build build=new Build();
        parameter_mobilemodel.put("val", build.MODEL+","+Build.VERSION.SDK_INT+","+Build.VERSION.RELEASE);

        parameters.add(parameter_mobilemodel);


        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);


        HashMap<String, String> parameter_install_from = new HashMap<String, String>();
        // The key is "install_from". A null installFrom throws NullPointerException from
        // URLEncoder before the request is sent.
        parameter_install_from.put("name", "install_from");
        parameter_install_from.put("val", URLEncoder.encode(installFrom));
        parameters.add(parameter_install_from);

        postMeth(parameters, baseUrl + "/adduser.jsp", mStringCall);

    }




    /**
     * 重置用户密码
     *
     * @param userid          手机号码
     * @param yzcode          验证码
     * @param pwd             密码
     * @param mStringCall
     */
    public void ResetPwd(String userid, String yzcode, String pwd, ICStringCallback mStringCall) {
        // Unlike RegisterUser, this sends neither mobilemodel nor install_from.
        List<HashMap<String, String>> parameters = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> parameter_userid = new HashMap<String, String>();
        parameter_userid.put("name", "userid");
        parameter_userid.put("val", "" + userid);
        parameters.add(parameter_userid);

        HashMap<String, String> parameter_pwd = new HashMap<String, String>();
        parameter_pwd.put("name", "pwd");
        parameter_pwd.put("val", URLEncoder.encode(pwd));
        parameters.add(parameter_pwd);

        HashMap<String, String> parameter_yzcode = new HashMap<String, String>();
        parameter_yzcode.put("name", "yzcode");
        parameter_yzcode.put("val", yzcode);
        parameters.add(parameter_yzcode);


        HashMap<String, String> parameter_app_from = new HashMap<String, String>();
        parameter_app_from.put("name", "app_from");
        parameter_app_from.put("val", URLEncoder.encode(BaseService.app_from));
        parameters.add(parameter_app_from);


        postMeth(parameters, baseUrl + "/resetpwd.jsp", mStringCall);

    }


}
