package com.elredex.togetherws;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.application.AppManager;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.UpLoadInfo;
import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.service.BaseService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.task.UploadTask;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.FileCache;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.SharedPreferencesUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.util.reqData;
import com.elredex.togetherws.view.BottomMenuDialog;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen for publishing a group QR code image with a description. Publishing needs a complete
 * profile, and accounts below level 2 must share first while the "issharegroup" preference is
 * true.
 */
public class PublishGroupActivity  extends BaseActivity implements
        View.OnClickListener {

    /**
     * Holds the last read of "issharegroup", which defaults to true when unset.
     */
    boolean issave = false;
    /**
     * Set after a successful upload, so the next profile reload closes the screen.
     */
    boolean isfinisih = false;
    /**
     * When set, every way of closing this screen returns RESULT_OK to the caller.
     */
    boolean isupdate = false;

    @Bind(R.id.iv_back)
    ImageView iv_back;

    @Bind(R.id.iv_qrcode)//添加二维码
    ImageView iv_qrcode;

    @Bind(R.id.edit_desc)
            //添加二维码描述
    EditText edit_desc;

    @Bind(R.id.btn_publish)
    Button btn_publish;

    private String usericon;
    private String erwmaurl;

    Account accout;
    BottomMenuDialog d5;
    WxPayReceiver wxPayReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_publishgroup);
        ButterKnife.bind(this);
        // Assumes the local Account table has at least one row; get(0) throws on an empty table.
        accout = (Account) DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        iv_qrcode.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        if(accout.getHeadimgurl()!=null&&!accout.getHeadimgurl().equals("")) {
            usericon=accout.getHeadimgurl();
        }
        LoadInfo();
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registration made in onCreate.
        this.unregisterReceiver(wxPayReceiver);
        super.onDestroy();

    }

    public void registerMessageReceiver() {
        wxPayReceiver=new WxPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sharesuccess");
        registerReceiver(wxPayReceiver, filter);
    }

    public class WxPayReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("sharesuccess".equals(intent.getAction())) {
                // Re-reads the stored account after a share, so later level checks see the stored
                // values.
                accout = (Account) DatabaseManager.getInstance().getQueryAll(Account.class).get(0);

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // The share prompt appears on every resume while the level is below 2 and the preference
        // is still true.
        if(accout.getLevel()<2) {
            issave = (boolean) SharedPreferencesUtils.getParam(ctx, "issharegroup", true);
            if (issave) {
                DialogUtils.ShowDialog(ctx, true, "您需要分享才可以使用该功能，是否前往分享？",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ShareFriendQ(accout.getPhone());
                            }
                        });
            }
        }
    }

    //载入名片
    private void LoadInfo(){
        this.showProgressHUD("正在加载……");
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Network lookup runs off the main thread. The handler, created on the main
                // thread, gets what=0 with a non-empty list, or what=3 when nothing is found.
                List<UserInfo> adapter=reqData.getUserInfoList("", "", "", "", accout.getPhone(), 1);
                if(adapter!=null&&adapter.size()>0){
                    Message message = new Message();
                    message.what = 0;
                    message.obj = adapter;
                    handler_adapter.sendMessage(message);
                } else {
                    handler_adapter.sendEmptyMessage(3);
                }

            }
        }).start();

    }

    private Handler handler_adapter = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressHUD();
            switch (msg.what) {
                case 0:
                    List<UserInfo> adapter = (List<UserInfo>) msg.obj;
                    BindInfo(adapter.get(0));
                    break;
                case 3:
                    // With no profile returned after a successful publish, the screen still closes
                    // and reports RESULT_OK.
                    if(isupdate) {
                        setResult(RESULT_OK);
                        AppManager.getAppManager().finishActivity(PublishGroupActivity.this);
                    }
                    break;
            }
        }
    };

    private void BindInfo(UserInfo adapter){
            if (adapter.getWxingroupewm()!=null&&!adapter.getWxingroupewm().equals("")){
                Glide.with(ctx).load(adapter.getWxingroupewm()).error(R.mipmap.add_images).placeholder(R.mipmap.add_images)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_qrcode);
            }

        // The existing server image URL lets Publish proceed without a newly picked file.
        erwmaurl=adapter.getWxingroupewm();
        // Only a value that is exactly "null" is blanked; other text is kept whole.
        edit_desc.setText("null".equals(adapter.getWxingroupewm_desc()) ? "" : adapter.getWxingroupewm_desc());
        usericon=adapter.getHeadimgurl();
        if(accout!=null) {
            accout.setWxingroupewm(adapter.getWxingroupewm());
            accout.setWxingroupewm_desc(adapter.getWxingroupewm_desc());
            DatabaseManager.getInstance().update(accout);
        }

        List<Account> list=DatabaseManager.getInstance().getQueryAll(Account.class);
        Account account;
        if(list.size()>0) {
            account=list.get(0);
            account.setWxingroupewm(adapter.getWxingroupewm());
            account.setWxingroupewm_desc(adapter.getWxingroupewm_desc());
            account.setWxinid(adapter.getWxinid());
            account.setWxinewm(adapter.getWxinewm());
            DatabaseManager.getInstance().update(account);



        }
        // Only true after a successful upload, so the first load never closes the screen.
        if(isfinisih){
            if(isupdate)setResult(RESULT_OK);
            AppManager.getAppManager().finishActivity(this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qrcode:
                showBottom();
                break;
            case R.id.btn_publish:
                getData();
                break;
            case R.id.iv_back:
                if(isupdate)setResult(RESULT_OK);
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }
    /**
     * Refreshes the account from the server before publishing, so the level and avatar checks use
     * current values. The response is a JSON array and only its first element is read.
     */
    private void getData(){
        this.showProgressHUD("正在查询……");
        LoginService service=new LoginService();
        String m=AppUtils.getAppMetaData(PublishGroupActivity.this, "JPUSH_CHANNEL");
        AppUtils appUtils=new AppUtils(PublishGroupActivity.this);
        service.refresh(accout.getPhone(), m,appUtils.getVersionName(), new ICStringCallback(this) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);

            }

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
                    JSONArray jsonArray=new JSONArray(response);
                    if (jsonArray.length()>0){
                        JSONObject jsonObject=jsonArray.getJSONObject(0);
                        accout.setSeqid(jsonObject.optInt("seqid"));
                        accout.setLevel(jsonObject.optInt("level"));
                        accout.setHit(jsonObject.optInt("hit"));
                        accout.setNickname(jsonObject.optString("nickname"));
                        accout.setHeadimgurl(jsonObject.optString("headimgurl"));
                        accout.setProvince(jsonObject.optString("province"));
                        accout.setCity(jsonObject.optString("city"));
                        accout.setSex(jsonObject.optString("sex"));
                        accout.setWxinewm(jsonObject.optString("wxinewm"));
                        accout.setWxinid(jsonObject.optString("wxinid"));
                        accout.setMydesc(jsonObject.optString("mydesc"));
                        accout.setJifen(jsonObject.optInt("jifen"));
                        accout.setBalance(jsonObject.optString("balance"));
                        accout.setWxingroupewm(jsonObject.optString("wxingroupewm"));
                        accout.setWxingroupewm_desc(jsonObject.optString("wxingroupewm_desc"));
                        accout.setLastlogintime(jsonObject.optString("lastlogintime"));
                        accout.setAddtime(jsonObject.optString("addtime"));
                        accout.setVipendtime(jsonObject.optString("vipendtime"));
                        accout.setTjr_seqid(jsonObject.optString("tjr_seqid"));

                        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0) {
                            // Clears all stored accounts before the insert below, which leaves
                            // exactly one row for the get(0) calls elsewhere.
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            DatabaseManager.getInstance().update(Account.class);
                        }
                        DatabaseManager.getInstance().insert(accout);

                        // An avatar equal to BaseService.baseUrl alone counts as missing. For
                        // example, if headimgurl is exactly baseUrl, stripping it leaves "", and
                        // the user is sent to complete the profile.
                        if(accout.getHeadimgurl()==null||
                                accout.getHeadimgurl().equals("")||
                                accout.getHeadimgurl().replace(BaseService.baseUrl,"").equals("")){
                            DialogUtils.ShowDialog(ctx, true, "请完善用户信息后再发布名片！",
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ((Activity) ctx).startActivityForResult(new Intent(ctx,MyInfoActivity.class),1);
                                        }
                                    });
                            return ;
                        }

                        if(accout.getLevel()<2) {
                            issave = (boolean) SharedPreferencesUtils.getParam(ctx, "issharegroup", true);
                            if (issave) {
                                DialogUtils.ShowDialog(ctx, true, "您需要分享才可以使用该功能，是否前往分享？",
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Marks the share as one that should earn points
                                                // before leaving to share.
                                                SharedPreferencesUtils.setParam(ctx,"getShareScore",true);
                                                ShareFriendQ(accout.getPhone());
                                            }
                                        });
                            }else{
                                Publish();
                            }
                        }else{
                            Publish();
                        }

                    }


                } catch (Exception e) {
                    // Parse failures are logged and shown; the progress indicator is already
                    // closed at this point.
                    LogUtils.i(e.getMessage());
                    ToastUtils.show(ctx,"出错了");
                }
            }


        });

    }
    //发布名片
    public void Publish(){

        // A QR code is required: either a newly picked local file or an image already on the
        // server.
        if(uploadinfo==null||uploadinfo.equals("")){
            if(erwmaurl==null||erwmaurl.equals("")){
                ToastUtils.show(ctx, "请上传二维码！");
                return;
            }
        }

        // The description is trimmed, so whitespace-only input is rejected.
        final String desc=edit_desc.getText().toString().trim();
        if(desc==null||desc.equals("")){
            ToastUtils.show(ctx, "请输入二维码描述！");
            return;
        }

        UpLoadInfo info=new UpLoadInfo();

        if(uploadinfo!=null&&!uploadinfo.equals("")) {
            // A picked file whose getFolderSize result exceeds 2048 is refused before any upload
            // starts.
            long f= FileCache.getFolderSize(new File(uploadinfo));
            LogUtils.i(f+"");
            if(f>2048){
                ToastUtils.show(ctx, getString(R.string.uploadpicbig));
                return;
            }
            // Without a newly picked file, no image path is set and only the description is sent.
            info.setWxingroupewm(new File(uploadinfo).getAbsolutePath());
        }
        info.setUserid(accout.getPhone());
        info.setWxingroupewm_desc(desc);
        UploadTask task=new UploadTask(this,info);
        task.setOnFinishedUploadListener(new UploadTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String result) {
                LogUtils.i(result);
                try {
                    // Success is judged by the result text containing the marker string. Any other
                    // text is shown to the user unchanged.
                    if(result.indexOf("成功")>-1) {
                        accout.setWxingroupewm_desc(desc);
                        DatabaseManager.getInstance().update(accout);
                        // Resets the preference to true, so a level-below-2 user must share again
                        // before the next publish.
                        SharedPreferencesUtils.setParam(ctx,"issharegroup",true);
                        // Both flags are set before the reload, so BindInfo, or the empty case 3,
                        // then closes the screen with RESULT_OK.
                        isfinisih=true;
                        isupdate=true;
                        LoadInfo();
                    }else{
                        ToastUtils.show(ctx,result);
                    }
                } catch (Exception e) {
                    ToastUtils.show(ctx,"出错了");
                }

            }
        });
        task.execute();
    }
    private void showBottom(){
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permissions this only requests them; tapping the image again after
        // granting opens the menu.
        if (!EasyPermissions.hasPermissions(ctx, permissions)) {
            EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, permissions);
        }else {
            d5 = new BottomMenuDialog.Builder(ctx)
                    .setTitle("上传二维码")
                    .addMenu(getString(R.string.photograph), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 3 is the camera and request code 4 is the gallery; both
                            // are handled in onActivityResult.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 3);
                            d5.dismiss();
                        }
                    })
                    .addMenu(getString(R.string.useralbums), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 4);
                            d5.dismiss();
                        }
                    })
                    .create();
            d5.show();
        }

    }
    private String uploadinfo;
    private String orginfile;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    accout = (Account) DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                    LoadInfo();
                }

                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    // Without EXTRA_OUTPUT, the camera returns only a small Bitmap in the "data"
                    // extra. It is saved to a file so Publish can upload it by path.
                    Bitmap b=(Bitmap) bundle.get("data");
                    File f=FileCache.getNewPicPath(this);
                    File file=FileCache.saveBitmapToPath(b, f);
                    Upload(file.getAbsolutePath());
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA };
                    // Resolves the gallery content Uri to a file path through the DATA column,
                    // using the first row. An image with no local file (no row, or no path) is
                    // not taken.
                    Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
                    if (actualimagecursor == null || !actualimagecursor.moveToFirst()) {
                        ToastUtils.show(ctx, "请上传二维码！");
                        break;
                    }
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    String img_path = actualimagecursor.getString(actual_image_column_index);
                    if (img_path == null) {
                        ToastUtils.show(ctx, "请上传二维码！");
                        break;
                    }
                    Upload(img_path);

                }
                break;
            default:
                break;

        }

    }
    /**
     * Only records the path and shows a preview; the actual upload happens when publishing.
     */
    private void Upload(String file){
        uploadinfo=file;
        Bitmap b= BitmapFactory.decodeFile(file);
        iv_qrcode.setImageBitmap(b);
    }
}
