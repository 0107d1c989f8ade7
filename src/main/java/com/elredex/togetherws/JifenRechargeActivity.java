/*
 * Lets a logged-in user buy a package and pay for it with WeChat or Alipay. initData loads the
 * packages and the allowed pay methods in one request, preselects the entries the server marks
 * with tj, and fills both lists. The radio rows, the pay-method list and onCheckedChanged all
 * write the shared paytype field, which pay() reads when it asks PayService for an order. WeChat
 * orders go to the WeChat SDK, and the outcome returns through WxPayReceiver broadcasts. Alipay
 * orders run PayTask on a background thread, and the outcome returns through mHandler. On success
 * isupdate is set, and the dialog's button calls getData, which refreshes the stored Account and
 * closes the screen with RESULT_OK.
 */
package com.elredex.togetherws;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elredex.togetherws.adapter.PayTypeAdapter;
import com.elredex.togetherws.adapter.VipChargeAdapter;
import com.elredex.togetherws.application.AppManager;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.ChargeEntity;
import com.elredex.togetherws.entity.PayResult;
import com.elredex.togetherws.entity.PayTypeEntity;
import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.service.PayService;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.view.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the back arrow, the charge button, both pay rows and
 * tv_meth, and as the RadioGroup listener.
 */
public class JifenRechargeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    @Bind(R.id.main_radiogroup)
    RadioGroup main_radiogroup;
    @Bind(R.id.rl_alipay)
    RelativeLayout rl_alipay;
    @Bind(R.id.rl_weixin)
    RelativeLayout rl_weixin;
    @Bind(R.id.lv_charge)
    MyListView lv_charge;
    @Bind(R.id.radio_weixin)
    RadioButton radio_weixin;
    @Bind(R.id.radio_alipay)
    RadioButton radio_alipay;
    @Bind(R.id.tv_totalmoney)
    TextView tv_totalmoney;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.btn_charge)
    Button btn_charge;
    @Bind(R.id.tv_meth)
    TextView tv_meth;
    VipChargeAdapter vipChargeAdapter;
    private List<ChargeEntity> chargeEntityList;
    Account account;

    private IWXAPI api;
    @Bind(R.id.lv_paytype)
    ListView lv_paytype;
    PayTypeAdapter payTypeAdapter;
    /**
     * Read by pay() and by its response handler; written by the pay rows, onCheckedChanged, the
     * pay-method list and the server default in initData.
     */
    int paytype = 0;//0：微信 1：支付宝
    List<PayTypeEntity> paytypeList;
    WxPayReceiver wxPayReceiver;
    /**
     * Becomes true once a payment is reported successful; after that, leaving by the back arrow or
     * the back key returns RESULT_OK.
     */
    boolean isupdate =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifenrecharge);
        ButterKnife.bind(this);
        // pay() later replaces this instance with one registered under the appId from the order
        // response, and any later install check uses that replacement.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        main_radiogroup.setOnCheckedChangeListener(this);
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        tv_meth.setOnClickListener(this);
        // initData only starts the request, and the lists are filled in its callback, so the
        // listeners below are set before any package data arrives.
        initData();
        // These two listeners keep the buttons exclusive: checking one unchecks the other. They do
        // not change paytype; the row clicks and onCheckedChanged do that.
        radio_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_alipay.setChecked(false);
                }
            }
        });
        radio_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radio_weixin.setChecked(false);
                }
            }
        });
        iv_back.setOnClickListener(this);
        btn_charge.setOnClickListener(this);
        // Uses the first stored Account as the current user. With none, account stays null, and
        // pay() and tv_meth show the login dialog instead.
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        // Registered here and unregistered in onDestroy, so it listens for the wxsuccess and
        // wxertry actions for the whole life of the screen.
        registerMessageReceiver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // RESULT_OK is set only if a payment succeeded during this visit; otherwise the
                // caller gets the default result.
                if(isupdate){
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.btn_charge:
                pay();
                break;
            case R.id.rl_alipay:
                // The row click sets paytype and both radio states itself rather than relying on
                // the radio listeners.
                paytype = 1;
                RadioButton radio_alipay = this.findViewById(R.id.radio_alipay);
                radio_alipay.setChecked(true);
                RadioButton radio_weixin = this.findViewById(R.id.radio_weixin);
                radio_weixin.setChecked(false);
                break;
            case R.id.rl_weixin:
                paytype = 0;
                RadioButton radio_weixin2 = this.findViewById(R.id.radio_weixin);
                radio_weixin2.setChecked(true);
                RadioButton radio_alipay2 = this.findViewById(R.id.radio_alipay);
                radio_alipay2.setChecked(false);
                break;
            case R.id.tv_meth:
                // Without a login, the dialog starts LoginActivity with request code 1, and
                // onActivityResult reloads account when that returns RESULT_OK.
                if (account == null) {
                    DialogUtils.NoLoginDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivityForResult(new Intent(ctx, LoginActivity.class), 1);
                        }
                    });
                    return;
                }
                // The page URL is built from BaseService.baseUrl with app_from and getUserid_aes()
                // as query parameters.
                startActivity(new Intent(this, WebActivity.class).putExtra("url", BaseService.baseUrl + "/dhgoodslist?app_from=" + BaseService.app_from + "&userid=" + account.getUserid_aes()));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.radio_alipay:
                paytype = 1;
                break;
            case R.id.radio_weixin:
                paytype = 0;
                break;
        }
    }

    /**
     * One request loads both the package list and the pay methods. The progress HUD shown here is
     * closed in both callbacks.
     */
    private void initData() {
        showProgressHUD("正在加载……");
        LoginService loginService = new LoginService();
        loginService.jifen(new ICStringCallback(this) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                closeProgressHUD();
            }

            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                closeProgressHUD();
                LogUtils.i(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getJSONArray throws when jifenlist is missing, which also skips the
                    // pay-method parsing and ends in the catch with a no-data toast.
                    JSONArray jsonArray = jsonObject.getJSONArray("jifenlist");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        chargeEntityList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            ChargeEntity chargeEntity = new ChargeEntity();
                            // jifen and fee are kept as strings, so a fee of "30" later appears
                            // unchanged in the total text as 总计30元.
                            chargeEntity.setTitle("购买" + jsonObject1.getString("jifen") + "积分");
                            chargeEntity.setPrice(jsonObject1.getString("fee"));
                            // An entry whose tj is "1" is flagged and preselected. If several are
                            // flagged, which one getSel returns depends on VipChargeAdapter.
                            chargeEntity.setIstj(jsonObject1.getString("tj").equals("1"));
                            if (jsonObject1.getString("tj").equals("1"))
                                chargeEntity.setIssel(true);
                            chargeEntity.setZhekou(jsonObject1.getString("zhekou"));
                            chargeEntity.setDesc(jsonObject1.getString("desc"));
                            chargeEntityList.add(chargeEntity);
                        }
                        // The adapter is created only after the loop finishes, so a parse failure
                        // part way through leaves the package list empty instead of partly filled.
                        vipChargeAdapter = new VipChargeAdapter(ctx, chargeEntityList);
                        lv_charge.setAdapter(vipChargeAdapter);
                        lv_charge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Moves the selection to the tapped row and reprints the total
                                // from its price; tapping an entry with fee "30" shows 总计30元.
                                vipChargeAdapter.setSel(position);
                                tv_totalmoney.setText("总计" + vipChargeAdapter.getSel().getPrice() + "元");
                            }
                        });
                        // Guarded because no entry may be preselected, in which case the total
                        // stays unset until the user taps a package.
                        if (vipChargeAdapter.getSel() != null)
                            tv_totalmoney.setText("总计" + vipChargeAdapter.getSel().getPrice() + "元");
                    } else {
                        ToastUtils.show(ctx, "暂无数据");
                    }

                    // paytype arrives as a string that holds a JSON array, so it is parsed a
                    // second time; if the key is missing, getString throws into the catch after
                    // the package list has already been shown.
                    String paytypeStr = jsonObject.getString("paytype");
                    JSONArray paytypeArr = new JSONArray(paytypeStr);
                    if (paytypeArr.length() > 0) {
                        paytypeList = new ArrayList<>();
                        for (int i = 0; i < paytypeArr.length(); i++) {
                            PayTypeEntity item = new PayTypeEntity();
                            item.setType(paytypeArr.getJSONObject(i).getInt("type"));
                            item.setDesc(paytypeArr.getJSONObject(i).getString("desc"));
                            item.setTj(paytypeArr.getJSONObject(i).getInt("tj"));
                            // tj 1 marks the default pay method. Type 0 gets the first icon, and
                            // every other type gets the second.
                            item.setIssel(paytypeArr.getJSONObject(i).getInt("tj")==1);
                            item.setPayicon(paytypeArr.getJSONObject(i).getInt("type")==0?R.mipmap.hy_list_zf01:R.mipmap.hy_list_zf02);
                            paytypeList.add(item);
                        }
                        payTypeAdapter = new PayTypeAdapter(ctx, paytypeList);
                        // Seeds paytype from the server default so pay() uses it even if the user
                        // never taps the list; with no default, paytype keeps its earlier value.
                        if(payTypeAdapter.getSel()!=null)
                            paytype = payTypeAdapter.getSel().getType();
                        lv_paytype.setAdapter(payTypeAdapter);
                        lv_paytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                payTypeAdapter.setSel(position);
                                // A tap on the list overwrites paytype directly and leaves the
                                // radio buttons as they were.
                                paytype = payTypeAdapter.getSel().getType();
                            }
                        });
                    }

                } catch (Exception er) {
                    // Any parse failure, including a missing key, ends here. The user sees only
                    // the no-data toast.
                    LogUtils.e("er:" + er.getMessage());
                    ToastUtils.show(ctx, "暂无数据");
                }
            }
        });
    }

    // 下单并发起微信或支付宝支付
    private void pay() {
        // Nothing happens until the package list has loaded and an entry is selected.
        if (vipChargeAdapter == null || vipChargeAdapter.getSel() == null) {
            return;
        }
        // The login check comes after the selection check, so the dialog appears only once a
        // package is chosen.
        if (account == null) {
            DialogUtils.NoLoginDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(ctx, LoginActivity.class), 1);
                }
            });
            return;
        }
        // Only a WeChat payment needs the client installed; for Alipay this check is skipped.
        if (paytype == 0 && !api.isWXAppInstalled()) {
            Toast.makeText(ctx, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // The selected price string is sent unchanged. The order description combines
            // app_name, the price and the title, so a price of "30" appears as 30元 in it.
            String feeStr = vipChargeAdapter.getSel().getPrice();
            showProgressHUD("正在提交……");
            PayService payService = new PayService();
            payService.getPrepayid(feeStr + "", vipChargeAdapter.getSel().getTitle() + "  ", "在" + BaseService.app_name + "下单花费" + feeStr + "元" + vipChargeAdapter.getSel().getTitle() + "."
                    , paytype, account.getPhone(), account.getTjr_seqid(), new ICStringCallback(ctx) {
                        @Override
                        public void onError(Call call, Exception e) {
                            super.onError(call, e);
                            closeProgressHUD();
                        }

                        // When ICStringCallback reports a successful re-login, the whole order is
                        // requested again through a fresh pay() call.
                        @Override
                        public void onLoginAgainSuccess() {
                            super.onLoginAgainSuccess();
                            pay();
                        }

                        @Override
                        public void onResponse(String s) {
                            super.onResponse(s);
                            LogUtils.i(s);
                            try {
                                final JSONObject jsonObject = new JSONObject(s);
                                // Only code "000" continues. Any other code closes the HUD and
                                // shows the server's msg.
                                if (jsonObject.getString("code").equals("000")) {
                                    if (paytype == 0) {
                                        // For WeChat, data and its object field are each JSON
                                        // strings and are parsed again; only result 0 leads to
                                        // sendReq, and otherwise the description is shown.
                                        JSONObject orderInfo = new JSONObject(jsonObject.getString("data"));
                                        PayReq request = new PayReq();
                                        final JSONObject result = new JSONObject(orderInfo.getString("object"));
                                        if (orderInfo.optInt("result") == 0) {
                                            // The server's field names differ from the request's,
                                            // such as mch_id for partnerId and paySign for sign.
                                            // optString yields "" for a missing key, so a renamed
                                            // key leaves that request field empty.
                                            request.appId = result.optString("appId");
                                            request.partnerId = result.optString("mch_id");
                                            request.prepayId = result.optString("prepay_id");
                                            request.packageValue = "Sign=WXPay";
                                            request.nonceStr = result.optString("nonceStr");
                                            request.timeStamp = result.optString("timeStamp");
                                            request.sign = result.optString("paySign");
                                            // The API is recreated under the response's appId
                                            // before sendReq. The HUD stays open in this branch,
                                            // and onRestart closes it when the user comes back.
                                            api = WXAPIFactory.createWXAPI(JifenRechargeActivity.this, result.optString("appId"), false);
                                            api.registerApp(result.optString("appId"));
                                            api.sendReq(request);
                                        } else {
                                            closeProgressHUD();
                                            ToastUtils.show(ctx, orderInfo.optString("description"));
                                        }
                                    } else if (paytype == 1) {
                                        // For Alipay, the orderInfo string inside data goes to
                                        // payV2 unchanged.
                                        final String orderInfo = new JSONObject(jsonObject.getString("data")).getString("orderInfo");
                                        Runnable payRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                //该方法是阻塞式的，所以放在线程里运行
                                                PayTask alipay = new PayTask(JifenRechargeActivity.this);
                                                Map<String, String> result = alipay.payV2(orderInfo, true);

                                                // The result map is handed to the main thread
                                                // through mHandler under what 0, because the dialog
                                                // and toasts in handleMessage need the UI thread.
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.obj = result;
                                                mHandler.sendMessage(msg);
                                            }
                                        };
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                        // The HUD closes as soon as the thread starts, not when
                                        // payV2 returns.
                                        closeProgressHUD();
                                    }
                                } else {
                                    closeProgressHUD();
                                    ToastUtils.show(ctx, jsonObject.getString("msg"));
                                }
                            } catch (Exception e) {
                                // A parse failure only closes the HUD and logs; the user sees no
                                // message.
                                closeProgressHUD();
                                LogUtils.i(e.getMessage());
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the login dialogs. After a successful login, the first stored
        // Account becomes the current user.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
    }

    @Override
    protected void onRestart() {
        // Closes any HUD left open, such as the one from the WeChat branch of pay(), when the
        // screen comes back to the front.
        closeProgressHUD();
        super.onRestart();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // Only resultStatus "9000" takes the success path; every other status shows
                    // the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        isupdate = true;
                        // The dialog's button runs getData, which refreshes the account and then
                        // closes this screen.
                        DialogUtils.ShowDialog(ctx, "支付成功，因充值并非实时到账，故支付成功后若未即时更新状态，请到个人中心隔一两分钟下拉刷新查看最新状态！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getData();
                            }
                        });
                    } else {
                        ToastUtils.show(ctx, "支付失败");
                    }
                    break;
            }
        }
    };

    /**
     * wxsuccess follows the same success path as Alipay, and wxertry runs pay() again with the
     * current package and paytype.
     */
    public class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wxsuccess".equals(intent.getAction())) {
                isupdate = true;
                DialogUtils.ShowDialog(ctx, "支付成功，因充值并非实时到账，故支付成功后若未即时更新状态，请到个人中心隔一两分钟下拉刷新查看最新状态！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });
            } else if ("wxertry".equals(intent.getAction())) {
                pay();
            }
        }
    }

    public void registerMessageReceiver() {
        wxPayReceiver = new WxPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("wxsuccess");
        filter.addAction("wxertry");
        // From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED so broadcasts
        // from other apps do not reach it; older versions use the call without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxPayReceiver, filter);
        }
    }

    /**
     * Refreshes the stored Account after a payment, then closes the screen with RESULT_OK. With no
     * stored account it returns without a request.
     */
    private void getData() {
        Account account = null;
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        if (account == null) {
            return;
        } else {
            showProgressHUD("正在查询状态……");
            LoginService loginService = new LoginService();
            loginService.refresh(account.getPhone(), AppUtils.getAppMetaData(this, "JPUSH_CHANNEL"), new AppUtils(JifenRechargeActivity.this).getVersionName(), new ICStringCallback(this) {
                @Override
                public void onError(Call call, Exception e) {
                    super.onError(call, e);
                    closeProgressHUD();
                }

                @Override
                public void onResponse(String s) {
                    super.onResponse(s);
                    closeProgressHUD();
                    LogUtils.i(s);
                    try {
                        // The response is a JSON array and only its first element is used; an
                        // empty array leaves the screen open with nothing changed.
                        JSONArray jsonArray = new JSONArray(s);
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Fields are copied onto the stored Account one by one. optInt and
                            // optString return 0 and "" for missing keys, so a field absent from
                            // the response replaces the old value with those defaults.
                            Account account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                            account.setSeqid(jsonObject.optInt("seqid"));
                            account.setLevel(jsonObject.optInt("level"));
                            account.setHit(jsonObject.optInt("hit"));
                            account.setNickname(jsonObject.optString("nickname"));
                            account.setHeadimgurl(jsonObject.optString("headimgurl"));
                            account.setProvince(jsonObject.optString("province"));
                            account.setCity(jsonObject.optString("city"));
                            account.setSex(jsonObject.optString("sex"));
                            account.setWxinewm(jsonObject.optString("wxinewm"));
                            account.setWxinid(jsonObject.optString("wxinid"));
                            account.setMydesc(jsonObject.optString("mydesc"));
                            account.setJifen(jsonObject.optInt("jifen"));
                            account.setBalance(jsonObject.optString("balance"));
                            account.setWxingroupewm(jsonObject.optString("wxingroupewm"));
                            account.setWxingroupewm_desc(jsonObject.optString("wxingroupewm_desc"));
                            account.setLastlogintime(jsonObject.optString("lastlogintime"));
                            account.setAddtime(jsonObject.optString("addtime"));
                            account.setVipendtime(jsonObject.optString("vipendtime"));
                            account.setTjr_seqid(jsonObject.optString("tjr_seqid"));
                            // Every stored Account is deleted before the updated one is inserted,
                            // so the next get(0) reads the refreshed row.
                            if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
                                DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            }
                            DatabaseManager.getInstance().insert(account);
                            // The result is set before finishing so the caller sees RESULT_OK and
                            // can reload its own data.
                            setResult(RESULT_OK);
                            AppManager.getAppManager().finishActivity(JifenRechargeActivity.this);
                        }
                    } catch (Exception e) {
                        LogUtils.i(e.getMessage());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(wxPayReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same rule as iv_back: RESULT_OK only after a successful
        // payment, then the screen is finished through AppManager. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isupdate){
                setResult(RESULT_OK);
            }
            AppManager.getAppManager().finishActivity(this);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
