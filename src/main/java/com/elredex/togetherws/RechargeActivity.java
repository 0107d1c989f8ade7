/*
 * Lets the stored user pick a VIP membership plan and a payment channel, then pays through either
 * the WeChat or the Alipay SDK. On create it binds views, reads the stored Account and loads plan
 * and channel lists from LoginService.hyrecharge into two adapters. The charge button calls pay,
 * which asks PayService for an order and hands it to the chosen SDK. WeChat results arrive as
 * broadcasts to WxPayReceiver and Alipay results as a message to mHandler. On success isupdate is
 * set, and a click on the dialog lets getData refresh and replace the stored Account, then finish
 * with RESULT_OK.
 */
package com.elredex.togetherws;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class RechargeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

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
    @Bind(R.id.tv_title)
    TextView tv_title;
    @Bind(R.id.iv_img)
    ImageView iv_img;
    @Bind(R.id.tv_userstatus)
    TextView tv_userstatus;
    @Bind(R.id.lv_paytype)
    ListView lv_paytype;
    @Bind(R.id.tv_meth)
    TextView tv_meth;
    @Bind(R.id.btn_tq)
    Button btn_tq;


    /**
     * Plans parsed from the "viplist" array; this stays null when that array is empty.
     */
    private List<ChargeEntity> chargeEntityList;
    /**
     * WeChat API handle, created in onCreate and replaced in pay by one registered with the appId
     * that the server returns.
     */
    private IWXAPI api;
    /**
     * Holds the selected plan; pay returns at once while this is null or has no selection.
     */
    VipChargeAdapter vipChargeAdapter;
    /**
     * First stored Account row, set only when one exists; pay reads its phone and tjr_seqid.
     */
    Account account;
    PayTypeAdapter payTypeAdapter;
    List<PayTypeEntity> paytypeList;
    /**
     * Set by the two radio rows, the radio group and the pay-type list; initData overwrites this
     * default with the type of the list's preselected entry. pay acts only on 0 and 1.
     */
    int paytype=0;//0:微信支付  1支付宝支付
    WxPayReceiver wxPayReceiver;
    /**
     * Becomes true once a payment succeeds; the back button and the back key then return RESULT_OK
     * to the caller.
     */
    boolean isupdate=false;
    /**
     * Created on the UI thread, so handleMessage runs there; the payment thread posts the Alipay
     * result here because the dialog and the toast must be shown from the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Set before the dialog, so leaving through back still reports RESULT_OK
                        // even if the dialog is never clicked.
                        isupdate=true;
                        DialogUtils.ShowDialog(ctx, "恭喜您支付成功，如会员未开通成功，请到个人中心下拉刷新查看最新状态！", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getData refreshes the stored account and, on a non-empty reply,
                                // finishes the activity.
                                getData();
                            }
                        });

                    } else {
                        // Every status other than 9000 ends here with the same generic failure
                        // toast.
                        ToastUtils.show(ctx, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before any listener or setText below touches them.
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);

        tv_title.setText("购买VIP会员");


        // This handle serves the WeChat install check in pay; pay builds a new one for the actual
        // request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        main_radiogroup.setOnCheckedChangeListener(this);
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        tv_meth.setOnClickListener(this);
        btn_tq.setOnClickListener(this);
        initData();

        // Checking either radio button unchecks the other, so at most one of the pair is checked.
        radio_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    radio_alipay.setChecked(false);

            }
        });
        radio_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    radio_weixin.setChecked(false);
            }
        });
        iv_back.setOnClickListener(this);
        btn_charge.setOnClickListener(this);

        // Only the first stored Account is used. With none, account stays null and tv_userstatus
        // keeps its layout text. Level 0 shows ordinary user, 1 ordinary member and 2 VIP member;
        // any other level leaves the text unchanged.
        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
            switch (account.getLevel()) {
                case 0:
                    tv_userstatus.setText("您当前为：普通用户");
                    break;
                case 1:
                    tv_userstatus.setText("您当前为：普通会员");
                    break;
                case 2:
                    tv_userstatus.setText("您当前为：VIP会员");
                    break;
            }
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerMessageReceiver();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_weixin:
                // A tap on a row sets paytype and checks that row's radio button, so the radio
                // state and paytype agree.
                paytype=0;
                ((RadioButton)findViewById(R.id.radio_weixin)).setChecked(true);
                ((RadioButton)findViewById(R.id.radio_alipay)).setChecked(false);
                break;
            case R.id.rl_alipay:
                paytype=1;
                ((RadioButton)findViewById(R.id.radio_alipay)).setChecked(true);
                ((RadioButton)findViewById(R.id.radio_weixin)).setChecked(false);
                break;
            case R.id.iv_back:
                // RESULT_OK goes back only if a payment succeeded during this visit.
                if(isupdate)
                    setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_charge:
                pay();
                break;

            case R.id.tv_meth:
            // The text link and the button both open the same web page, built from
            // BaseService.baseUrl.
            case R.id.btn_tq:
                startActivity(new Intent(ctx, WebActivity.class)
                        .putExtra("url", BaseService.baseUrl + "/act?id=16"));
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Keeps paytype in step with the radio group; any other checked id leaves it unchanged.
        switch (i) {
            case R.id.radio_weixin:
                paytype=0;
                break;
            case R.id.radio_alipay:
                paytype=1;
                break;
        }

    }

    /**
     * Fetches plans and channels in a single request; the progress HUD is closed on both the error
     * and the response path.
     */
    private void initData() {
        showProgressHUD("正在加载……");
        new LoginService().hyrecharge(new ICStringCallback(this) {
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
                    JSONObject responseObject = new JSONObject(response);
                    // getString throws when a key is absent, so a reply without appid skips all
                    // parsing and goes straight to the catch block.
                    responseObject.getString("appid");
                    // viplist is read as a string and parsed again, which works whether the server
                    // sends an array or its text form.
                    JSONArray jsonArray = new JSONArray(responseObject.getString("viplist"));
                    if (jsonArray.length() > 0) {
                        chargeEntityList = new ArrayList<ChargeEntity>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ChargeEntity chargeEntity = new ChargeEntity();
                            // Each entry becomes a plan; for example month "3" gives the title
                            // "3个月VIP会员". A plan whose tj is "1" is marked recommended and also
                            // preselected.
                            chargeEntity.setTitle(jsonObject.getString("month") + "个月VIP会员");
                            chargeEntity.setPrice(jsonObject.getString("fee"));
                            chargeEntity.setIstj(jsonObject.getString("tj").equals("1"));
                            chargeEntity.setZhekou(jsonObject.getString("zhekou"));
                            chargeEntity.setDesc(jsonObject.getString("desc"));

                            if (jsonObject.getString("tj").equals("1"))
                                chargeEntity.setIssel(true);
                            chargeEntity.setContent(jsonObject.getString("content"));
                            chargeEntityList.add(chargeEntity);
                        }
                        vipChargeAdapter = new VipChargeAdapter(ctx, chargeEntityList);
                        lv_charge.setAdapter(vipChargeAdapter);
                        lv_charge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                vipChargeAdapter.setSel(i);
                                tv_totalmoney.setText("总计" + vipChargeAdapter.getSel().getPrice() + "元");
                            }
                        });
                        // Shows the total for a preselected plan at once, if the adapter reports
                        // one.
                        if (vipChargeAdapter.getSel() != null)
                            tv_totalmoney.setText("总计" + vipChargeAdapter.getSel().getPrice() + "元");

                    } else {
                        // An empty plan list only shows a toast; parsing still goes on to the pay
                        // types.
                        ToastUtils.show(ctx, "暂无数据");
                    }
                    String payTypes=responseObject.getString("paytype");
                    JSONArray payarr=new JSONArray(payTypes);
                    if (payarr.length() > 0) {
                        paytypeList = new ArrayList<>();
                        for (int i = 0; i < payarr.length(); i++) {
                            PayTypeEntity payTypeEntity = new PayTypeEntity();
                            payTypeEntity.setType(payarr.getJSONObject(i).getInt("type"));
                            payTypeEntity.setDesc(payarr.getJSONObject(i).getString("desc"));
                            payTypeEntity.setTj(payarr.getJSONObject(i).getInt("tj"));
                            payTypeEntity.setIssel(payarr.getJSONObject(i).getInt("tj") == 1);
                            // Type 0 gets the first icon and every other type gets the second.
                            payTypeEntity.setPayicon(payarr.getJSONObject(i).getInt("type") == 0 ? R.mipmap.hy_list_zf01 : R.mipmap.hy_list_zf02);

                            paytypeList.add(payTypeEntity);
                        }
                        payTypeAdapter = new PayTypeAdapter(ctx, paytypeList);
                        // A channel preselected through tj equal to 1 decides paytype before the
                        // user taps anything.
                        if(payTypeAdapter.getSel()!=null)
                            paytype = payTypeAdapter.getSel().getType();
                        lv_paytype.setAdapter(payTypeAdapter);
                        lv_paytype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                payTypeAdapter.setSel(i);
                                // Tapping a channel moves the selection and copies its type into
                                // paytype, which pay reads.
                                paytype = payTypeAdapter.getSel().getType();
                            }
                        });

                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing key in one item, stops parsing at that
                    // point and shows the same "no data" toast.
                    LogUtils.e("er:" + e.getMessage());

                    ToastUtils.show(ctx, "暂无数据");
                }
            }

        });
    }

    private void pay() {
        // Nothing happens without a selected plan, and the WeChat channel also requires the WeChat
        // app to be installed.
        if (vipChargeAdapter == null || vipChargeAdapter.getSel() == null) {
            return;
        }
        if(paytype==0&&!api.isWXAppInstalled()){
            Toast.makeText(ctx, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // The plan price is sent as the fee and is also built into the order texts; for example
        // price "30" gives a body of "在" plus app name plus "下单花费30元购买" plus the plan content.
        final String feeStr = vipChargeAdapter.getSel().getPrice();
        showProgressHUD("正在提交……");
        new PayService().getPrepayid("" + feeStr, "" + "购买" + vipChargeAdapter.getSel().getContent(), "在" + BaseService.app_name + "下单花费" + feeStr + "元" + "购买" + vipChargeAdapter.getSel().getContent(), paytype, account.getPhone(), account.getTjr_seqid(), new ICStringCallback(ctx) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                closeProgressHUD();
            }

            @Override
            public void onLoginAgainSuccess() {
                super.onLoginAgainSuccess();
                pay();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                LogUtils.i(response);

                try {
                    final String orderInfo;
                    JSONObject responseObject = new JSONObject(response);
                    // "000" is the server's success code; any other code shows the server's msg.
                    if (responseObject.getString("code").equals("000")) {
                        // paytype is read when the reply arrives, not when the request was sent,
                        // so it decides which SDK receives the order.
                        if(paytype==0){
                            JSONObject dataobj = new JSONObject(responseObject.getString("data"));
                            PayReq request = new PayReq();
                            JSONObject jsonObject = new JSONObject(dataobj.getString("object"));
                            // result 0 means a prepay order exists. The request fields come from
                            // the nested "object", with packageValue fixed to "Sign=WXPay".
                            if (dataobj.optInt("result") == 0) {
                                request.appId = jsonObject.optString("appId");
                                request.partnerId = jsonObject.optString("mch_id");
                                request.prepayId = jsonObject.optString("prepay_id");
                                request.packageValue = "Sign=WXPay";
                                request.nonceStr = jsonObject.optString("nonceStr");
                                request.timeStamp = jsonObject.optString("timeStamp");
                                request.sign = jsonObject.optString("paySign");
                                // The API is recreated and registered with the server's appId
                                // before sendReq. The HUD stays up in this branch and is closed by
                                // onRestart when the user comes back.
                                api = WXAPIFactory.createWXAPI(RechargeActivity.this, jsonObject.optString("appId"), false);
                                api.registerApp(jsonObject.optString("appId"));
                                api.sendReq(request);
                            } else {
                                closeProgressHUD();
                                // A result other than 0 closes the HUD and shows the server's
                                // description.
                                ToastUtils.show(ctx, dataobj.optString("description"));
                            }
                        }else if(paytype==1){
                            String data=responseObject.getString("data");
                            JSONObject dataobj=new JSONObject(data);
                             // orderInfo is passed unchanged to payV2 and must be final because
                             // the runnable captures it.
                             orderInfo = dataobj.getString("orderInfo");
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // Runs on the new thread. The result map is posted to mHandler
                                    // with what set to 0, the only case mHandler handles.
                                    PayTask alipay = new PayTask(RechargeActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);

                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            // 必须异步调用
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                            // The HUD closes right after the thread starts, without waiting for
                            // the payment result.
                            closeProgressHUD();
                        }
                    } else {
                        closeProgressHUD();
                        ToastUtils.show(ctx, responseObject.getString("msg"));
                    }
                } catch (Exception e) {
                    // Any JSON failure closes the HUD and is only logged, with nothing shown to
                    // the user.
                    closeProgressHUD();
                    LogUtils.i(e.getMessage());

                }
            }
        });
    }


    @Override
    protected void onRestart() {
        // Closes a HUD that was left open while the WeChat payment ran in another app.
        closeProgressHUD();
        super.onRestart();
    }

    public void registerMessageReceiver() {
        wxPayReceiver = new WxPayReceiver();
        IntentFilter filter = new IntentFilter();
        // Registers for exactly the two actions that WxPayReceiver checks.
        filter.addAction("wxsuccess");
        filter.addAction("wxertry");
        registerReceiver(wxPayReceiver, filter);
    }

    /**
     * "wxsuccess" is handled like an Alipay success in mHandler: isupdate is set and getData runs
     * from the dialog. "wxertry" calls pay again with the current plan and paytype.
     */
    public class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wxsuccess".equals(intent.getAction())) {
                isupdate=true;
                DialogUtils.ShowDialog(ctx, "恭喜您支付成功，如会员未开通成功，请到个人中心下拉刷新查看最新状态！", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData();
                    }
                });

            }else if("wxertry".equals(intent.getAction())){
                pay();
            }
        }
    }
    /**
     * Reloads the account from the server and replaces the stored row; it returns quietly when no
     * account is stored.
     */
    private void getData() {
        Account my = null;
        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0)
            my = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        if(my==null)
            return;
        showProgressHUD("正在查询状态……");
        LoginService loginService = new LoginService();
        // Sends the phone, the JPUSH_CHANNEL meta-data value and the app version name.
        loginService.refresh(my.getPhone(), AppUtils.getAppMetaData(RechargeActivity.this,"JPUSH_CHANNEL"),new AppUtils(this).getVersionName(), new ICStringCallback(this) {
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
                    // The reply is a JSON array and only its first element is used; an empty array
                    // changes nothing and leaves the activity open.
                    JSONArray jsonArray = new JSONArray(response);
                    Account myaccount;
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);

                        // The first stored Account is updated through optInt and optString, so
                        // missing keys become 0 or an empty string instead of throwing.
                        myaccount=  DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                        myaccount.setSeqid(jsonObject.optInt("seqid"));
                        myaccount.setLevel(jsonObject.optInt("level"));
                        myaccount.setHit(jsonObject.optInt("hit"));
                        myaccount.setNickname(jsonObject.optString("nickname"));
                        myaccount.setHeadimgurl(jsonObject.optString("headimgurl"));
                        myaccount.setProvince(jsonObject.optString("province"));
                        myaccount.setCity(jsonObject.optString("city"));
                        myaccount.setSex(jsonObject.optString("sex"));
                        myaccount.setWxinewm(jsonObject.optString("wxinewm"));
                        myaccount.setWxinid(jsonObject.optString("wxinid"));
                        myaccount.setMydesc(jsonObject.optString("mydesc"));
                        myaccount.setJifen(jsonObject.optInt("jifen"));
                        myaccount.setBalance(jsonObject.optString("balance"));
                        myaccount.setWxingroupewm(jsonObject.optString("wxingroupewm"));
                        myaccount.setWxingroupewm_desc(jsonObject.optString("wxingroupewm_desc"));
                        myaccount.setLastlogintime(jsonObject.optString("lastlogintime"));
                        myaccount.setAddtime(jsonObject.optString("addtime"));
                        myaccount.setVipendtime(jsonObject.optString("vipendtime"));
                        myaccount.setTjr_seqid(jsonObject.optString("tjr_seqid"));

                        // Every stored Account row is removed before the updated one is inserted.
                        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0)
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                        DatabaseManager.getInstance().insert(myaccount);
                        // Finishes through AppManager with RESULT_OK, whether or not isupdate is
                        // set.
                        setResult(RESULT_OK);
                        AppManager.getAppManager().finishActivity(RechargeActivity.this);
                    }


                } catch (Exception e) {
                    LogUtils.i(e.getMessage());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The receiver registered in onCreate is released here, after super.onDestroy.
        unregisterReceiver(wxPayReceiver);
    }

    //这一段就是物理返回键
    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event ) {
        // The back key behaves like iv_back: RESULT_OK only after a success, then the activity
        // finishes through AppManager.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isupdate)
                setResult(RESULT_OK);
            AppManager.getAppManager().finishActivity(this);
            return false;
        }
        return super.onKeyDown( keyCode, event );
    }
}
