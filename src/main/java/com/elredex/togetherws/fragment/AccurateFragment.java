package com.elredex.togetherws.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.elredex.togetherws.LoginActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.RechargeActivity;
import com.elredex.togetherws.WebActivity;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.service.PhoneService;
import com.elredex.togetherws.task.ClearContactTask;
import com.elredex.togetherws.task.SaveContactsTask;
import com.elredex.togetherws.task.WriteContactTask;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.RandomUtil;
import com.elredex.togetherws.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Number-segment import (page 1 of AccurateActivity), the fragment form of AccurateUserActivity: a
 * 7-digit prefix plus a count of at most 100. Import and clear both need login and, after a refresh,
 * level 2; import checks the prefix with PhoneService.checkPhone and saves prefix + random 4-digit
 * numbers (plus any 11-digit numbers in a "|" reply) as contacts.
 */
public class AccurateFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    EditText edit_code;
    EditText edit_count;

    /**
     * The first stored Account row, or null when none exists (treated as not logged in).
     */
    Account account;

    public static AccurateFragment newInstance(String param1, String param2) {
        return new AccurateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accurate, container, false);
        edit_code = (EditText) view.findViewById(R.id.edit_code);
        edit_count = (EditText) view.findViewById(R.id.edit_count);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        view.findViewById(R.id.btn_import).setOnClickListener(this);
        view.findViewById(R.id.tv_meth).setOnClickListener(this);
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        initPermission();
        return view;
    }

    private void initPermission() {
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(getActivity(), "因为功能需要，需要使用相关权限，请允许", 100, perms);
        }
    }

    /**
     * Refreshes the account before a VIP-only action: type 0 runs the import check, type 1 asks to
     * clear the contacts. account must be non-null.
     */
    private void getData(final int type) {
        showProgressHUD("正在查询……");
        LoginService loginService = new LoginService();
        String channelNumber = AppUtils.getAppMetaData(getActivity(), "JPUSH_CHANNEL");
        AppUtils appUtils = new AppUtils(getActivity());
        loginService.refresh(account.getPhone(), channelNumber, appUtils.getVersionName(), new ICStringCallback(getActivity()) {

            @Override
            public void onAfter() {
                super.onAfter();
                closeProgressHUD();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                closeProgressHUD();
                LogUtils.i(response);
                try {
                    JSONArray ja = new JSONArray(response);
                    if (ja.length() > 0) {
                        JSONObject json = ja.getJSONObject(0);
                        account.setSeqid(json.optInt("seqid"));
                        account.setLevel(json.optInt("level"));
                        account.setHit(json.optInt("hit"));
                        account.setNickname(json.optString("nickname"));
                        account.setHeadimgurl(json.optString("headimgurl"));
                        account.setProvince(json.optString("province"));
                        account.setCity(json.optString("city"));
                        account.setSex(json.optString("sex"));
                        account.setWxinewm(json.optString("wxinewm"));
                        account.setWxinid(json.optString("wxinid"));
                        account.setMydesc(json.optString("mydesc"));
                        account.setJifen(json.optInt("jifen"));
                        account.setBalance(json.optString("balance"));
                        account.setWxingroupewm(json.optString("wxingroupewm"));
                        account.setWxingroupewm_desc(json.optString("wxingroupewm_desc"));
                        account.setLastlogintime(json.optString("lastlogintime"));
                        account.setAddtime(json.optString("addtime"));
                        account.setVipendtime(json.optString("vipendtime"));
                        account.setTjr_seqid(json.optString("tjr_seqid"));
                        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            DatabaseManager.getInstance().update(Account.class);
                        }
                        DatabaseManager.getInstance().insert(account);
                        if (account.getLevel() < 2) {
                            DialogUtils.ShowDialog(getActivity(), true, "该功能仅VIP会员可以使用，是否开通VIP会员？", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivityForResult(new Intent(getActivity(), RechargeActivity.class), 1);
                                }
                            });
                        } else {
                            switch (type) {
                                case 0:
                                    Check();
                                    break;
                                case 1:
                                    DialogUtils.ShowDialog(getActivity(), true, "您确定要清理通讯录？", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            new ClearContactTask(getActivity()).execute();
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_import:
                if (account == null) {
                    DialogUtils.NoLoginDialog(getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                        }
                    });
                    return;
                }
                if (edit_code.getText().toString().trim().length() != 7) {
                    ToastUtils.show(getActivity(), "请输入正确的号段！");
                    return;
                }
                String num = edit_count.getText().toString().trim();
                if (num == null || num.equals("")) {
                    ToastUtils.show(getActivity(), "请输入数量！");
                    return;
                }
                if (Integer.parseInt(num) > 100) {
                    ToastUtils.show(getActivity(), "一次最多只能导入100条！");
                    return;
                }
                getData(0);
                break;
            case R.id.btn_clear:
                if (account == null) {
                    DialogUtils.NoLoginDialog(getActivity(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                        }
                    });
                    return;
                }
                getData(1);
                break;
            case R.id.tv_meth:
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
    private void Check() {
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
        DialogUtils.ShowDialog(getActivity(), true, "您确定要执行此操作，此操作不可取消？", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressHUD("正在检测……");
                new WriteContactTask(getActivity()).execute();
                PhoneService phoneService = new PhoneService();
                phoneService.checkPhone(code, new ICStringCallback(getActivity()) {
                    @Override
                    public void onError(Call call, Exception e) {
                        super.onError(call, e);
                        closeProgressHUD();
                    }

                    @Override
                    public void onResponse(String response) {
                        super.onResponse(response);
                        closeProgressHUD();
                        LogUtils.i(response);
                        try {
                            if (response.indexOf("success") > -1) {
                                List<UserInfo> list = new ArrayList<UserInfo>();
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
                                    if (parts[i].length() == 11) {
                                        UserInfo userInfo = new UserInfo();
                                        userInfo.setUserid(parts[i]);
                                        list.add(userInfo);
                                    }
                                }
                                new SaveContactsTask(getActivity(), list).execute();
                            } else {
                                ToastUtils.show(getActivity(), response);
                            }
                        } catch (Exception e) {
                            LogUtils.i(e.getMessage());
                        }
                    }
                });
            }
        });
    }

    /**
     * Request code 1 is shared by login and recharge; both reload the stored account.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(getActivity(), "您拒绝了相关权限，可能会导致相关功能不可用", Toast.LENGTH_LONG).show();
    }
}
