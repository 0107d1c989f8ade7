/*
 * Shows mini-program categories as tabs over a ViewPager. onCreate binds views, loads the stored
 * account, styles the status bar and starts LoadType. LoadType fetches the category list and
 * builds the adapter and tabs once the response parses. Each tab page is a XiaochengxuListFragment
 * built from one GoodsTypeModel. The tv_meth click requires a stored account, then refreshes it
 * from the server through getData. Depending on the account level, it either opens
 * NewMallMyXiaochengxuActivity or offers VIP recharge. Login and recharge are both started with
 * request code 1, and onActivityResult reloads the account from the database after either.
 */
package com.elredex.togetherws;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.fragment.XiaochengxuListFragment;
import com.elredex.togetherws.service.GoodsService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewXiaochengxuActivity extends FragmentActivity implements View.OnClickListener {
    @Bind(R.id.main_pager)
    ViewPager viewPager;
    @Bind(R.id.main_pager_tabs)
    PagerSlidingTabStrip tabs;

    @Bind(R.id.iv_back)
    ImageView iv_back;

    @Bind(R.id.tv_meth)
    TextView tv_meth;

    DialogUtils dialogUtils;

    /**
     * Null until LoadType gets a usable response; index 0 is always the local "全部" entry and the
     * server types follow in response order.
     */
    private List<GoodsTypeModel> typelist;

    MainPagerAdapter adapter;
    /**
     * Stays null when the database has no Account row; onClick tests for null before getData
     * dereferences it.
     */
    Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newxiaochengxu);
        // Must run before the listeners are attached, because the view fields stay null until bind
        // assigns them.
        ButterKnife.bind(this);
        dialogUtils=new DialogUtils(this);
        iv_back.setOnClickListener(this);
        tv_meth.setOnClickListener(this);
        // Only the first stored Account is used; getData keeps the table down to that single
        // refreshed row.
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        LoadType();

        // 以下代码是为了实现沉浸式状态栏(4.4及以上版本才有这个功能,4.3及以前版本没办法操作系统状态栏)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
        }
        // 状态栏颜色
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // The tint is enabled on every API level, while the translucent flag above is set only
        // from KitKat (API 19) on.
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.wxcolor );
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The flags were changed on a LayoutParams object, so they take effect only once they are
        // written back to the window.
        win.setAttributes(winParams);
    }


    /**
     * The progress HUD is closed on both error and response. A successful parse replaces typelist
     * and the adapter, then wires the tab strip to the pager.
     */
    private void LoadType() {
        dialogUtils.showProgressHUD("正在加载类别……");
        new GoodsService().xiaochengxuType(new ICStringCallback(NewXiaochengxuActivity.this) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                dialogUtils.closeProgressHUD();
            }

            @Override
            public void onResponse(String response){
                super.onResponse(response);
                dialogUtils.closeProgressHUD();
                LogUtils.i(response);
                try{
                    String res=response.trim();
                    // A trimmed response of 20 characters or fewer is skipped entirely, and no
                    // adapter is set. An empty JSON array is skipped as well.
                    if(res.length()>20){
                        JSONArray jsonArray=new JSONArray(res);
                        if(jsonArray.length()>0){
                            // The "All" entry is prepended with seqid 0. For example, a response
                            // of 3 types gives typelist a size of 4 and four tabs.
                            typelist =new ArrayList<>();
                            GoodsTypeModel goodsTypeModel=new GoodsTypeModel();
                            goodsTypeModel.setSeqid(0);
                            goodsTypeModel.setMall_goods_typename("全部");
                            typelist.add(goodsTypeModel);
                            for (int i=0;i<jsonArray.length();i++){
                                GoodsTypeModel goodsTypeModel1=new GoodsTypeModel();
                                // The server sends seqid as a string. A non-numeric value throws
                                // NumberFormatException, which the catch below only logs, leaving
                                // the pager without an adapter.
                                goodsTypeModel1.setSeqid(Integer.parseInt(jsonArray.getJSONObject(i).getString("seqid")));
                                goodsTypeModel1.setMall_goods_typename(jsonArray.getJSONObject(i).getString("mall_xiaochengxu_typename"));
                                typelist.add(goodsTypeModel1);
                            }
                            /**
                             * 分类数据准备完毕
                             * */
                            adapter = new MainPagerAdapter(getSupportFragmentManager(), typelist);
                            viewPager.setAdapter(adapter);
                            tabs.setViewPager(viewPager);
                            // The limit equals the page count, so every category fragment stays
                            // alive while the user switches tabs. With 4 entries, all 4 pages are
                            // kept.
                            viewPager.setOffscreenPageLimit(typelist.size());
                        }
                    }

                }catch (Exception e){
                    // Parse failures, including missing keys, are only logged; the screen keeps
                    // whatever pager state it had.
                    LogUtils.i(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_meth:
                // Without a stored account, the login prompt is shown and getData is not called.
                if (account == null) {
                    DialogUtils.NoLoginDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1 makes onActivityResult reload the account once login
                            // returns RESULT_OK.
                            startActivityForResult(new Intent(NewXiaochengxuActivity.this, LoginActivity.class), 1);
                        }
                    });
                    return;
                }
                getData();
                break;
        }
    }

    /**
     * Requires account to be non-null, since account.getPhone() is read immediately. The request
     * sends the phone, the JPUSH_CHANNEL meta-data value and the app's version name.
     */
    private void getData() {
        dialogUtils.showProgressHUD("正在查询……");
        LoginService loginService = new LoginService();
       String channelid=AppUtils.getAppMetaData(NewXiaochengxuActivity.this, "JPUSH_CHANNEL");
       AppUtils au=new AppUtils(this);
        loginService.refresh(account.getPhone(),channelid, au.getVersionName(), new ICStringCallback(this) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
            }
            @Override
            public void onAfter() {
                super.onAfter();
                dialogUtils.closeProgressHUD();
            }

            @Override
            public void onResponse(String response){
                super.onResponse(response);
                dialogUtils.closeProgressHUD();
                LogUtils.i(response);
                try {
                    // Only the first object of the array is read, and its fields are copied onto
                    // the existing account instance. optInt and optString fall back to 0 or an
                    // empty string for missing keys.
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0) {
                        JSONObject jo = jsonArray.getJSONObject(0);
                        account.setSeqid(jo.optInt("seqid"));
                        account.setLevel(jo.optInt("level"));
                        account.setHit(jo.optInt("hit"));
                        account.setNickname(jo.optString("nickname"));
                        account.setHeadimgurl(jo.optString("headimgurl"));
                        account.setProvince(jo.optString("province"));
                        account.setCity(jo.optString("city"));
                        account.setSex(jo.optString("sex"));
                        account.setWxinewm(jo.optString("wxinewm"));
                        account.setWxinid(jo.optString("wxinid"));
                        account.setMydesc(jo.optString("mydesc"));
                        account.setJifen(jo.optInt("jifen"));
                        account.setBalance(jo.optString("balance"));
                        account.setWxingroupewm(jo.optString("wxingroupewm"));
                        account.setWxingroupewm_desc(jo.optString("wxingroupewm_desc"));
                        account.setLastlogintime(jo.optString("lastlogintime"));
                        account.setAddtime(jo.optString("addtime"));
                        account.setVipendtime(jo.optString("vipendtime"));
                        account.setTjr_seqid(jo.optString("tjr_seqid"));
                        // All stored Account rows are deleted before the insert, so the table ends
                        // with just the refreshed account. That keeps get(0) in onCreate and
                        // onActivityResult pointing at it.
                        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            DatabaseManager.getInstance().update(Account.class);
                        }
                        DatabaseManager.getInstance().insert(account);
                        // Levels below 2 stop here with the VIP prompt. For example, level 1 shows
                        // the dialog and return skips the navigation below, while level 2 or above
                        // opens NewMallMyXiaochengxuActivity.
                        if (account.getLevel() < 2) {
                            DialogUtils.ShowDialog(NewXiaochengxuActivity.this, true, "该功能仅VIP会员可以使用，是否开通VIP会员？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(NewXiaochengxuActivity.this, RechargeActivity.class);
                                    // Shares request code 1 with login, so a RESULT_OK from
                                    // recharge also reloads the account.
                                    startActivityForResult(intent, 1);
                                }
                            });
                            return;
                        }
                        Intent intent=new Intent( NewXiaochengxuActivity.this, NewMallMyXiaochengxuActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    LogUtils.i(e.getMessage());
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                        }
                        break;
                }
                break;
            default:

                break;
        }
    }


    /**
     * Holds the same list instance that LoadType built, so the page count, titles and fragments
     * all come from typelist.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        private List<GoodsTypeModel> tlist;

        public MainPagerAdapter(FragmentManager fm, List<GoodsTypeModel> itemlist) {
            super(fm);
            this.tlist = itemlist;

        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new XiaochengxuListFragment();
            bundle.putSerializable("threeclass_id", tlist.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tlist.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tlist.get(position).getMall_goods_typename();
        }
    }

}
