/*
 * Shows a promotion screen of three tabs in a ViewPager, where each tab's seqid decides which
 * fragment it shows, with a header holding back and action buttons. onCreate fills the tab list
 * through LoadType before building the adapter, and reads the first stored Account, if any, as the
 * logged-in user. Clicking the action button without an account opens a login dialog; with one,
 * getData refreshes the account from LoginService, stores it again, and then either offers a VIP
 * recharge or opens NewMallMyGoodsActivity. The login and recharge screens both use request code
 * 1, and onActivityResult reloads the account from the database when either returns RESULT_OK.
 */
package com.elredex.togetherws;

import android.annotation.TargetApi;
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
import com.elredex.togetherws.application.AppManager;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.fragment.PhFragment;
import com.elredex.togetherws.fragment.ShareFragment;
import com.elredex.togetherws.fragment.WebFragment;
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

public class NewShareActivity extends FragmentActivity implements
        View.OnClickListener {
    @Bind(R.id.main_pager)
    ViewPager viewPager;
    @Bind(R.id.main_pager_tabs)
    PagerSlidingTabStrip tabs;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.tv_meth)
    TextView tv_meth;
    @Bind(R.id.tv_title)
    TextView tv_title;

    /**
     * First Account row in the database, or null when none is stored; onClick treats null as not
     * logged in.
     */
    Account account;
    MainPagerAdapter adapter;
    /**
     * Index i becomes seqid i + 1 in LoadType, so the order of these titles decides which fragment
     * each tab shows.
     */
    private String typeNames[] = new String[] { "我要推广", "佣金明细", "佣金排行"};
    /**
     * Null until LoadType runs; onCreate needs it before creating the adapter and setting the
     * offscreen limit.
     */
    private List<GoodsTypeModel> typelist;
    DialogUtils dialogUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_new);
        AppManager.getAppManager().addActivity(this);
        // The @Bind fields are null until this call, so the listener and text setup must come
        // after it.
        ButterKnife.bind(this);
        dialogUtils = new DialogUtils(this);
        iv_back.setOnClickListener(this);
        tv_meth.setOnClickListener(this);
        tv_meth.setVisibility(View.GONE);
        tv_title.setText("我要推广");

        // Only the first stored row is used; with an empty table account stays null.
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }

        tabs.setShouldExpand(true);
        LoadType();
        adapter = new MainPagerAdapter(getSupportFragmentManager(), typelist);
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        // A limit equal to the tab count (3) keeps every page's fragment alive, so switching tabs
        // does not make the state adapter destroy and recreate fragments.
        viewPager.setOffscreenPageLimit(typelist.size());

        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT (API 19), which matches the
        // @TargetApi(19) on setTranslucentStatus.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.wxcolor);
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
        win.setAttributes(winParams);
    }
    /**
     * Page count and titles come straight from the type list, and each page's fragment is picked
     * by the model's seqid rather than its position.
     */
    private class MainPagerAdapter extends FragmentStatePagerAdapter {
        private List<GoodsTypeModel> typeList;
        public MainPagerAdapter(FragmentManager fm,
                                List<GoodsTypeModel> typelist) {
            super(fm);
            this.typeList=typelist;
        }

        // The tab's seqid selects which fragment is shown
        @Override
        public Fragment getItem(int position) {
            Fragment fragment=null;
            Bundle bundle=new Bundle();
            // Only seqids 1 to 3 are handled, and LoadType produces exactly these; any other value
            // would leave fragment null and fail at setArguments.
            switch (typeList.get(position).getSeqid()) {
                case 1:
                    fragment=new ShareFragment();
                    break;
                case 2:
                    fragment=new WebFragment();
                    // Only the web tab receives its model, under the key "threeclass_id"; the
                    // other two fragments get an empty bundle.
                    bundle.putSerializable("threeclass_id", typeList.get(position));
                    break;
                case 3:
                    fragment=new PhFragment();
                    break;
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeList.get(position).getMall_goods_typename();
        }

    }
    /**
     * Rebuilds the list from scratch; for example index 0 gives seqid 1 (ShareFragment), index 1
     * gives seqid 2 (WebFragment) and index 2 gives seqid 3 (PhFragment).
     */
    private void LoadType() {
        typelist=new ArrayList<>();
        for (int i = 0; i < typeNames.length; i++) {
            GoodsTypeModel typeModel = new GoodsTypeModel();
            typeModel.setSeqid(i + 1);
            typeModel.setMall_goods_typename(typeNames[i]);
            typelist.add(typeModel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_meth:
                if (account == null) {
                    // The dialog's confirm action starts LoginActivity with request code 1, so the
                    // account is picked up in onActivityResult after a successful login.
                    DialogUtils.NoLoginDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(NewShareActivity.this, LoginActivity.class), 1);
                        }
                    });
                } else {
                    getData();
                }
                break;
        }
    }

    /**
     * Expects a non-null account; onClick calls this only in its non-null branch, because the
     * phone number is read straight from account.
     */
    private void getData() {
        dialogUtils.showProgressHUD("正在查询……");
        LoginService service = new LoginService();
        // The refresh request sends the phone number together with the JPUSH_CHANNEL manifest
        // metadata value and the app's version name.
        String channel=AppUtils.getAppMetaData(this, "JPUSH_CHANNEL");
        AppUtils appUtils= new AppUtils(this);
        service.refresh(account.getPhone(), channel, appUtils.getVersionName(), new ICStringCallback(this) {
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
            public void onResponse(String response) {
                super.onResponse(response);
                // The progress HUD is closed here as well as in onAfter.
                dialogUtils.closeProgressHUD();
                LogUtils.i(response);
                try {
                    // The response must be a JSON array, and only its first object is used; an
                    // empty array changes nothing and shows nothing.
                    JSONArray array = new JSONArray(response);
                    if (array.length() > 0) {
                        JSONObject json = array.getJSONObject(0);
                        // The optInt and optString calls return defaults for missing keys instead
                        // of throwing, so a partial record still updates the account.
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
                        // Existing Account rows go to deleteList before the refreshed account is
                        // inserted, because onCreate and onActivityResult read the row at index 0.
                        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            DatabaseManager.getInstance().update(Account.class);
                        }
                        DatabaseManager.getInstance().insert(account);
                        // Levels below 2 are not VIP members
                        if (account.getLevel() < 2) {
                            // For example, level 1 gets the VIP prompt, while level 2 or higher
                            // goes straight to NewMallMyGoodsActivity.
                            DialogUtils.ShowDialog(NewShareActivity.this, true,
                                    "该功能仅VIP会员可以使用，是否开通VIP会员？",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Uses the same request code 1 as login, so a
                                            // successful recharge also reloads the account from
                                            // the database.
                                            startActivityForResult(new Intent(NewShareActivity.this, RechargeActivity.class), 1);
                                        }
                                    });
                        } else {
                            Intent intent = new Intent(NewShareActivity.this, NewMallMyGoodsActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    // Any parse or database exception is only logged, so the user sees no message
                    // and no navigation happens.
                    LogUtils.i(e.getMessage());
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 reloads the account; a cancelled login leaves account
        // null, so the next click shows the login dialog again.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                        }
                        break;
                }
                break;
        }
    }
}
