package com.elredex.togetherws.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elredex.togetherws.LoginActivity;
import com.elredex.togetherws.RechargeActivity;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.task.ClearContactTask;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * What the two import pages of AccurateActivity (AreaUserFragment, AccurateFragment) share: the
 * stored account, the contacts permission, the login gate, and the account refresh after which
 * level 2 lets the import (type 0) or the clearing of the contacts (type 1) go on.
 */
public abstract class ContactImportFragment extends BaseFragment {

    /**
     * The first stored Account row, or null when none is stored (treated as not logged in).
     */
    Account account;

    /**
     * Reads the stored account and asks for the contacts permissions; called from onCreateView.
     */
    void initAccount() {
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(getActivity(), "因为功能需要，需要使用相关权限，请允许", 100, perms);
        }
    }

    /**
     * True when an account is stored; else offers the login screen (request code 1).
     */
    boolean loggedIn() {
        if (account == null) {
            DialogUtils.NoLoginDialog(getActivity(), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                }
            });
        }
        return account != null;
    }

    /**
     * Validates the inputs again (they may change during the refresh) and runs the import.
     */
    abstract void Import();

    /**
     * 0 导入，1 清理通讯录. Refreshes the account first; below level 2 only the VIP offer is shown.
     * account must be non-null.
     */
    void getData(final int type) {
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
                        } else if (type == 0) {
                            Import();
                        } else {
                            DialogUtils.ShowDialog(getActivity(), true, "您确定要清理通讯录？", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    new ClearContactTask(getActivity()).execute();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i(e.getMessage());
                }
            }
        });
    }

    /**
     * Request code 1 with RESULT_OK comes from login or recharge; both reload the stored account.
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
}
