/*
 * Shows the details of one mini-program passed in through the Intent. onCreate binds views, reads
 * the model, loads the stored account and fills the text and images in BindInfo. It then calls
 * AddRenqi, which reports the model's seqid to the server and only logs the reply. Tapping
 * ll_savepic checks the storage permissions first. Only when both are already granted does it
 * offer to save the model's QR image URL or share it to WeChat.
 */
package com.elredex.togetherws;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.XiaochengxuModel;
import com.elredex.togetherws.service.GoodsService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.task.SaveImageTask;
import com.elredex.togetherws.util.GlideCircleTransform;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ScreenUtils;
import com.elredex.togetherws.util.ShareUtil;
import com.elredex.togetherws.view.BottomMenuDialog;

import okhttp3.Call;

import pub.devrel.easypermissions.EasyPermissions;

public class NewXiaochengxuInfoActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.ll_savepic)
    LinearLayout ll_savepic;

    /**
     * 用户基本信息
     * */
    @Bind(R.id.iv_usericon)
    ImageView iv_usericon;
    @Bind(R.id.tv_nickname)
    TextView tv_nickname;
    @Bind(R.id.tv_addtime)
    TextView tv_addtime;
    @Bind(R.id.tv_wxid)
    TextView tv_wxid;
    /**
     * 商品信息
     * */
    @Bind(R.id.tv_goodstitle)
    TextView tv_goodstitle;
    @Bind(R.id.tv_goodsbasicinfo)
    TextView tv_goodsbasicinfo;
    @Bind(R.id.iv_goodspic)
    ImageView iv_goodspic;

    @Bind(R.id.iv_back)
    ImageView iv_back;

    /**
     * Loaded from the first stored Account row; null when none is stored.
     */
    Account account;
    /**
     * Must be present in the Intent under the key "seqid", because BindInfo and AddRenqi
     * dereference it without a check.
     */
    XiaochengxuModel xiaochengxuModel;
    BottomMenuDialog bottomMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newxiaochengxuinfo);
        ButterKnife.bind(this);
        // The extra keyed "seqid" holds the whole serialized XiaochengxuModel, not a numeric id.
        xiaochengxuModel=(XiaochengxuModel) getIntent().getSerializableExtra("seqid");
        if (DatabaseManager.getInstance().getQueryAll(Account.class).size() > 0) {
            account = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        }
        BindInfo();

        ll_savepic.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        AddRenqi();
    }
    /**
     * Sends the model's seqid through addRenQi_xiaochengxu. The response is only logged and the
     * screen is not changed.
     */
    private void AddRenqi(){
        GoodsService goodsService=new GoodsService();
        goodsService.addRenQi_xiaochengxu(xiaochengxuModel.getSeqid(), new ICStringCallback(ctx) {
            @Override
            public void onError(Call call, Exception e){
                super.onError(call,e);
                closeProgressHUD();
            }

            @Override
            public void onResponse(String response){
                super.onResponse(response);
                closeProgressHUD();
                LogUtils.i(response);
            }
        });
    }

    /**
     * Text fields are prefixed with fixed labels. Two Glide requests fill the QR image and a
     * round-cropped avatar, each showing a local placeholder while loading and on failure.
     */
    private void BindInfo(){
        /**
         * 商品信息
         * */
        tv_goodstitle.setText("小程序名称："+xiaochengxuModel.getMall_xiaochengxu_name());
        tv_goodsbasicinfo.setText("小程序简介："+xiaochengxuModel.getMall_xiaochengxu_basicinfo());
        tv_wxid.setText("微信号："+xiaochengxuModel.getWxinid());
        /**
         * 用户信息
         * */
        tv_nickname.setText(xiaochengxuModel.getNickname());
        tv_addtime.setText(xiaochengxuModel.getAddtime());


        Glide
                .with(ctx)
                .load(xiaochengxuModel.getMall_xiaochengxu_ewm())
                .error(R.mipmap.user_pic)
                .placeholder(R.mipmap.user_pic)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_goodspic);
        // Forces the QR image to the full screen width with its height wrapped to the content.
        int windowwidth = ScreenUtils.getScreenWidth(ctx);
        iv_goodspic.setLayoutParams(new LinearLayout.LayoutParams(windowwidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        // GlideCircleTransform is applied only to the avatar; the QR image keeps its own shape.
        Glide
                .with(ctx)
                .load(xiaochengxuModel.getHeadimgurl())
                .error(R.mipmap.user_default_icon)//添加异常图片
                .placeholder(R.mipmap.user_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(ctx))
                .into(iv_usericon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.ll_savepic:
                String[] perms = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                // If either storage permission is missing, this tap only requests both with
                // request code 100 and does not open the menu.
                if (!EasyPermissions.hasPermissions(ctx, perms)) {
                    EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, perms);
                } else {
                    bottomMenuDialog = new BottomMenuDialog.Builder(ctx)
                            .setTitle("请选择你要操作的项")
                            .addMenu("保存二维码到相册", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SaveImageTask si=new SaveImageTask(ctx);
                                    // Passes the QR image URL as the single argument to
                                    // SaveImageTask, then dismisses the menu without waiting for
                                    // the task.
                                    si.execute(new String[]{xiaochengxuModel.getMall_xiaochengxu_ewm()});

                                    bottomMenuDialog.dismiss();
                                }
                            })
                            .addMenu("发送到微信扫码", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ShareUtil shareUtil = new ShareUtil(ctx);
                                    // Shares the same QR image URL through ShareUtil, then closes
                                    // the menu.
                                    shareUtil.sharePicToWeixin(0,xiaochengxuModel.getMall_xiaochengxu_ewm());
                                    bottomMenuDialog.dismiss();
                                }
                            })
                            .create();

                    bottomMenuDialog.show();
                }
                break;
        }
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

}
