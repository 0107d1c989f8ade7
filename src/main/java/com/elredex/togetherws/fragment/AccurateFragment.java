/*
 * Builds the number-segment import screen and wires three buttons to onClick, which passes import
 * and clear to the inherited getData with code 0 or 1. Import then re-checks the prefix and count,
 * asks for confirmation, starts WriteContactTask and sends the prefix to checkPhone. The reply
 * text decides the outcome. A reply with "success" saves only random numbers. A reply containing
 * "|" saves random numbers plus its 11-character pieces. Anything else is shown as a toast.
 */
package com.elredex.togetherws.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elredex.togetherws.R;
import com.elredex.togetherws.WebActivity;
import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.PhoneService;
import com.elredex.togetherws.task.SaveContactsTask;
import com.elredex.togetherws.task.WriteContactTask;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.RandomUtil;
import com.elredex.togetherws.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Number-segment import (page 1 of AccurateActivity), the fragment form of AccurateUserActivity: a
 * 7-digit prefix plus a count of at most 100. Import and clear both need login and, after a refresh,
 * level 2; import checks the prefix with PhoneService.checkPhone and saves prefix + random 4-digit
 * numbers (plus any 11-digit numbers in a "|" reply) as contacts.
 */
public class AccurateFragment extends ContactImportFragment {

    EditText edit_code;
    EditText edit_count;

    /**
     * Both parameters are ignored, and every call returns a fresh fragment with no arguments set.
     */
    public static AccurateFragment newInstance(String param1, String param2) {
        return new AccurateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accurate, container, false);
        edit_code = view.findViewById(R.id.edit_code);
        edit_count = view.findViewById(R.id.edit_count);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_import).setOnClickListener(this);
        view.findViewById(R.id.tv_meth).setOnClickListener(this);
        initAccount();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_import:
                if (!loggedIn()) {
                    return;
                }
                // Only the length is checked: the prefix must be exactly 7 characters after
                // trimming.
                if (edit_code.getText().toString().trim().length() != 7) {
                    ToastUtils.show(getActivity(), "请输入正确的号段！");
                    return;
                }
                String num = edit_count.getText().toString().trim();
                if (num == null || num.equals("")) {
                    ToastUtils.show(getActivity(), "请输入数量！");
                    return;
                }
                // Integer.parseInt throws NumberFormatException for text such as "1a". A count of
                // 0 or a negative count passes this check.
                if (Integer.parseInt(num) > 100) {
                    ToastUtils.show(getActivity(), "一次最多只能导入100条！");
                    return;
                }
                // Code 0 selects import and code 1 selects clear in the inherited getData.
                getData(0);
                break;
            case R.id.btn_clear:
                if (!loggedIn()) {
                    return;
                }
                getData(1);
                break;
            case R.id.tv_meth:
                // Opens the help page in WebActivity, using a URL built from BaseService.baseUrl.
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("url", BaseService.baseUrl + "/act?id=4"));
                break;
            default:
                break;
        }
    }

    /**
     * Validates the inputs again (they may change during the refresh), asks for confirmation, then
     * sends the prefix to checkPhone.
     */
    @Override
    void Import() {
        // code and num are final so the dialog and network callbacks can read them.
        final String code = edit_code.getText().toString().trim();
        if (code.length() != 7) {
            ToastUtils.show(getActivity(), "请输入正确的号段！");
            return;
        }
        final String num = edit_count.getText().toString().trim();
        if (num == null || num.equals("")) {
            ToastUtils.show(getActivity(), "请输入数量！");
            return;
        }
        if (Integer.parseInt(num) > 100) {
            ToastUtils.show(getActivity(), "一次最多只能导入100条！");
            return;
        }
        // Everything below runs only inside the confirm listener.
        DialogUtils.ShowDialog(getActivity(), true, "您确定要执行此操作，此操作不可取消？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressHUD("正在检测……");
                // The contact task is started before the check is sent and is not tied to its
                // result.
                new WriteContactTask(getActivity()).execute();
                PhoneService phoneService = new PhoneService();
                phoneService.checkPhone(code, new ICStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // super.onError runs first and then the progress HUD is closed, so the
                        // indicator does not stay up after a failed request.
                        super.onError(call, e);
                        closeProgressHUD();
                    }

                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        // The HUD closes before the reply is examined, so it disappears even if
                        // the code below throws.
                        closeProgressHUD();
                        LogUtils.i(response);
                        try {
                            // The raw text is searched rather than parsed, so any reply containing
                            // "success" takes this branch, and it is tested before "|".
                            if (response.indexOf("success") > -1) {
                                List<UserInfo> list = new ArrayList<UserInfo>();
                                // For num "3" and code "1381234", this builds three numbers that
                                // each start with "1381234" followed by the 4-character getCode
                                // result.
                                for (int i = 0; i < Integer.parseInt(num); i++) {
                                    String phone = code + new RandomUtil().getCode(4);
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUserid(phone);
                                    list.add(userInfo);
                                }
                                new SaveContactsTask(getActivity(), list).execute();
                            } else if (response.indexOf("|") > -1) {
                                List<UserInfo> list = new ArrayList<UserInfo>();
                                for (int i = 0; i < Integer.parseInt(num); i++) {
                                    String phone = code + new RandomUtil().getCode(4);
                                    UserInfo userInfo = new UserInfo();
                                    userInfo.setUserid(phone);
                                    list.add(userInfo);
                                }
                                // also the 11-digit numbers returned by the server
                                String[] parts = response.split("\\|");
                                for (int i = 0; i < parts.length; i++) {
                                    // Only pieces of exactly 11 characters are kept. For
                                    // "ok|13800000000|x", only the middle piece is added.
                                    if (parts[i].length() == 11) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setUserid(parts[i]);
                                        list.add(userInfo);
                                    }
                                }
                                new SaveContactsTask(getActivity(), list).execute();
                            } else {
                                // Any other reply is shown to the user as-is, and nothing is
                                // saved.
                                ToastUtils.show(getActivity(), response);
                            }
                        } catch (Exception e) {
                            // A failure while building or saving the list is only logged, and the
                            // user sees no message.
                            LogUtils.i(e.getMessage());
                        }
                    }
                });
            }
        });
    }
}
