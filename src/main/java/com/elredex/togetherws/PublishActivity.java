/*
 * Lets a user edit and publish a profile made of an avatar, a QR image, a nickname, the text in
 * edit_wx, a city and a description. onCreate reads the first stored Account and shows its head
 * image. It then fetches the server record on a worker thread, and infoHandler fills the form on
 * the main thread. Tapping publish first refreshes the account through LoginService and may stop
 * to ask a level-below-2 user to share. Otherwise the form is validated and sent with UploadTask;
 * on success the record is reloaded and the screen closes with RESULT_OK. Camera or gallery images
 * go to the avatar or the QR view according to type.
 */
package com.elredex.togetherws;

import android.Manifest;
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
import android.view.KeyEvent;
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
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.service.LoginService;
import com.elredex.togetherws.task.UploadTask;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.DialogUtils;
import com.elredex.togetherws.util.FileCache;
import com.elredex.togetherws.util.GlideCircleTransform;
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

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields are set by ButterKnife.bind in onCreate through the generated binder, so they
     * are null before that call and must not be private.
     */
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.iv_qrcode)
    ImageView iv_qrcode;
    @Bind(R.id.edit_nickname)
    EditText edit_nickname;
    @Bind(R.id.edit_wx)
    EditText edit_wx;
    @Bind(R.id.edit_selectcity)
    EditText edit_selectcity;
    @Bind(R.id.edit_desc)
    EditText edit_desc;
    @Bind(R.id.btn_publish)
    Button btn_publish;
    @Bind(R.id.iv_usericon)
    ImageView iv_usericon;



    UserInfo userInfo;
    /**
     * erwmapath is the local path of a QR image the user picked on this screen; it stays null
     * until then, and Publish uploads it only when it is set.
     */
    private String erwmapath;
    private String orginfile;
    /**
     * usericon holds either the server's head image URL, starting with http, or a local file path
     * the user picked; Publish uploads only a local path.
     */
    private String usericon;
    /**
     * erwmaurl is the QR URL from the server record, and Publish accepts it in place of a newly
     * picked image.
     */
    private String erwmaurl;
    Account account;
    WxPayReceiver wxPayReceiver;
    BottomMenuDialog bottomMenuDialog;


    /**
     * issave caches the isshare preference read in onResume, which defaults to true; getData reads
     * this cached value, not the preference.
     */
    boolean issave=false;
    /**
     * isfinish makes the next BindInfo close the screen, and isupdate makes every exit path set
     * RESULT_OK; both are set only after a successful upload.
     */
    boolean isfinish=false;
    boolean isupdate=false;
    /**
     * type selects where a returned image goes: 0 for the avatar and 1 for the QR view. onClick
     * sets it before showBottom, and Upload reads it once the image comes back.
     */
    int type=0;


    /**
     * Created on the main thread, so handleMessage runs there and may touch views that the worker
     * in LoadInfo must not. Every message closes the progress HUD first. Code 0 carries a
     * non-empty List of UserInfo; code 1 carries a Bitmap for the QR view.
     */
    private Handler infoHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            closeProgressHUD();
            switch (msg.what) {
                case 0:
                    List<UserInfo> userInfoList= (List<UserInfo>) msg.obj;
                    BindInfo(userInfoList.get(0));
                    break;
                case 1://二维码图片
                    Bitmap bitmap= (Bitmap) msg.obj;
                    iv_qrcode.setImageBitmap(bitmap);
                    break;
                case 2://错误提示
                    ToastUtils.show(ctx,"请上传正确的二维码图片");
                    break;
                // Code 3 means the lookup found no record. After a successful upload the screen
                // still closes with RESULT_OK; otherwise the empty form stays open.
                case 3:
                    if(isupdate){
                        setResult(RESULT_OK);
                        AppManager.getAppManager().finishActivity(PublishActivity.this);
                    }
                    break;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_publish);
        ButterKnife.bind(this);
        // Requires at least one stored Account, since get(0) throws on an empty table; every later
        // method uses this account.
        account=DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        iv_qrcode.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_publish.setOnClickListener(this);
        edit_selectcity.setOnClickListener(this);
        iv_usericon.setOnClickListener(this);
        // The stored head image is shown at once; BindInfo may replace it with the server's once
        // the record loads.
        if(account.getHeadimgurl()!=null&&!account.getHeadimgurl().equals("")){
            Glide.with(ctx)
                    .load(account.getHeadimgurl())
                    .error(R.mipmap.user_default_icon)
                    .placeholder(R.mipmap.user_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_usericon);
            usericon=account.getHeadimgurl();
        }
        LoadInfo();
        // The receiver is unregistered in onDestroy, so it must be registered exactly once per
        // instance, after the account is loaded.
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(wxPayReceiver);
        super.onDestroy();
    }

    public void registerMessageReceiver() {
        wxPayReceiver = new WxPayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("sharesuccess");
        registerReceiver(wxPayReceiver, filter);
    }

    /**
     * On the sharesuccess broadcast the account is re-read from the database, so the next level
     * check in onResume or getData sees the stored row, not the old in-memory copy.
     */
    public class WxPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("sharesuccess".equals(intent.getAction())) {
                account=DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accounts below level 2 must share first. For example, level 1 with isshare never set
        // reads true and gets the dialog, while level 2 skips the check entirely.
        if(account.getLevel()<2){
            issave=(boolean)SharedPreferencesUtils.getParam(ctx,"isshare",true);
            if(issave){
                DialogUtils.ShowDialog(ctx,true,"您需要分享才可以使用该功能，是否前往分享？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storage permissions are requested with request code 100 when missing;
                        // ShareFriendQ runs from this dialog only when both are already granted.
                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if(!EasyPermissions.hasPermissions(PublishActivity.this, perms)) {
                            EasyPermissions.requestPermissions(PublishActivity.this, "因为功能需要，需要使用相关权限，请允许", 100, perms);
                        }else {
                            ShareFriendQ(account.getPhone());
                        }
                    }
                });
                return;
            }
        }
    }

    /**
     * Fetches the user's published info by phone on a background thread. Views are touched only
     * through infoHandler on the main thread.
     */
    private void LoadInfo() {
        showProgressHUD("正在加载……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> lis= reqData.getUserInfoList("", "", "", "",account.getPhone(),1);
                // A null or empty result sends code 3 instead of 0, so BindInfo only ever gets a
                // list with at least one entry and uses the first.
                if(lis!=null&&lis.size()>0){
                    Message msg=new Message();
                    msg.what=0;
                    msg.obj=lis;
                    infoHandler.sendMessage(msg);
                }else {
                    infoHandler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * Fills the form from the server record and copies its QR and id fields into the in-memory
     * Account, then saves it. After a successful upload (isfinish) it also closes the screen.
     */
    private void BindInfo(UserInfo info){
        //erwma
        Glide.with(ctx)
                .load(info.getWxinewm())
                .error(R.mipmap.user_default_icon)
                .placeholder(R.mipmap.user_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iv_qrcode);
        // Keeping the server URL lets Publish pass the QR check without the user picking a new
        // image.
        erwmaurl = info.getWxinewm();
        edit_nickname.setText(info.getNick());
        // Every occurrence of the text null is removed, so a stored value "null" shows as an empty
        // field rather than the word.
        edit_wx.setText(info.getWxinid().replace("null",""));
        edit_selectcity.setText(info.getCity().replace("null",""));
        edit_desc.setText(info.getMydesc());
        if(info.getHeadimgurl()!=null&&!info.getHeadimgurl().equals("")){
            Glide.with(ctx)
                    .load(info.getHeadimgurl())
                    .error(R.mipmap.user_default_icon)
                    .placeholder(R.mipmap.user_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideCircleTransform(this))
                    .into(iv_usericon);
            // A server URL in usericon satisfies Publish's avatar check, and when it starts with
            // http Publish does not upload it again.
            usericon=info.getHeadimgurl();
        }



        if(account!=null){
            account.setWxingroupewm(info.getWxingroupewm());
            account.setWxingroupewm_desc(info.getWxingroupewm_desc());
            account.setWxinid(info.getWxinid());
            account.setWxinewm(info.getWxinewm());
            DatabaseManager.getInstance().update(account);
        }

        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0){
            Account account2=DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
            account2.setWxingroupewm(info.getWxingroupewm());
            account2.setWxingroupewm_desc(info.getWxingroupewm_desc());
            account2.setWxinid(info.getWxinid());
            account2.setWxinewm(info.getWxinewm());
        }
        // isfinish is set only after a successful upload, so this path runs once the post-upload
        // reload finishes; isupdate tells the caller the data changed.
        if(isfinish){
            if(isupdate){
                setResult(RESULT_OK);
            }
            AppManager.getAppManager().finishActivity(this);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                if(isupdate){
                    setResult(RESULT_OK);
                }
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.btn_publish:
                getData();
                break;
            case R.id.iv_usericon:
                // type must be set before showBottom because the chosen image returns later in
                // onActivityResult, which routes it by this value.
                type=0;
                showBottom();
                break;
            case R.id.iv_qrcode:
                type=1;
                showBottom();
                break;
            case R.id.edit_selectcity:
                // Request code 1. SelectCityActivity's reply is handled under case 1 in
                // onActivityResult.
                startActivityForResult(new Intent(ctx, SelectCityActivity.class),1);
                break;
        }
    }

    /**
     * Refreshes the account from the server before publishing, so the level check and the saved
     * row use current data. Publish runs only from the response callback.
     */
    private void getData(){
        showProgressHUD("正在查询……");
        LoginService loginService = new LoginService();
        AppUtils appUtils=new AppUtils(PublishActivity.this);
        // The JPUSH_CHANNEL manifest meta-data value and the version name are sent with the phone
        // in the refresh request.
        String jpush_channel= AppUtils.getAppMetaData(PublishActivity.this, "JPUSH_CHANNEL");
        loginService.refresh(account.getPhone(), jpush_channel,appUtils.getVersionName(),new ICStringCallback(this) {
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
            public void onResponse(String s) {
                super.onResponse(s);
                closeProgressHUD();
                LogUtils.i(s);
                try{
                    // The response must be a JSON array and only its first object is read. An
                    // empty array does nothing at all: no toast and no publish.
                    JSONArray array = new JSONArray(s);
                    if (array.length() > 0) {
                        JSONObject obj=array.getJSONObject(0);
                        // optInt and optString return 0 and an empty string for missing keys, so
                        // any field the server omits overwrites the stored value with that
                        // default.
                        account.setSeqid(obj.optInt("seqid"));
                        account.setLevel(obj.optInt("level"));
                        account.setHit(obj.optInt("hit"));
                        account.setNickname(obj.optString("nickname"));
                        account.setHeadimgurl(obj.optString("headimgurl"));
                        account.setProvince(obj.optString("province"));
                        account.setCity(obj.optString("city"));
                        account.setSex(obj.optString("sex"));
                        account.setWxinewm(obj.optString("wxinewm"));
                        account.setWxinid(obj.optString("wxinid"));
                        account.setMydesc(obj.optString("mydesc"));
                        account.setJifen(obj.optInt("jifen"));
                        account.setBalance(obj.optString("balance"));
                        account.setWxingroupewm(obj.optString("wxingroupewm"));
                        account.setWxingroupewm_desc(obj.optString("wxingroupewm_desc"));
                        account.setLastlogintime(obj.optString("lastlogintime"));
                        account.setAddtime(obj.optString("addtime"));
                        account.setVipendtime(obj.optString("vipendtime"));
                        account.setTjr_seqid(obj.optString("tjr_seqid"));

                        // All stored Account rows are deleted before the insert, so later get(0)
                        // calls read this refreshed record.
                        if(DatabaseManager.getInstance().getQueryAll(Account.class).size()>0){
                            DatabaseManager.getInstance().deleteList(DatabaseManager.getInstance().getQueryAll(Account.class));
                            DatabaseManager.getInstance().update(Account.class);
                        }
                        DatabaseManager.getInstance().insert(account);
                        // Uses issave from the last onResume. With level 1 and isshare still true,
                        // publishing is blocked and the share dialog appears; with level 2 or
                        // above it proceeds.
                        if (account.getLevel() < 2 && issave) {
                            DialogUtils.ShowDialog(ctx, true, "您需要分享才可以使用该功能，是否前往分享？", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    if(!EasyPermissions.hasPermissions(PublishActivity.this, perms)) {
                                        EasyPermissions.requestPermissions(PublishActivity.this, "因为功能需要，需要使用相关权限，请允许", 100, perms);
                                    }else {
                                        ShareFriendQ(account.getPhone());
                                    }
                                }
                            });
                            return;
                        }
                        Publish();
                    }
                }catch (Exception e){
                    LogUtils.i(e.getMessage());
                    ToastUtils.show(ctx,getResources().getString(R.string.dataerr));
                }

            }
        });
    }

    /**
     * Checks the avatar, the QR, the nickname, the edit_wx text and the city in that order. The
     * first failure shows one toast and returns, so nothing is uploaded. The description may be
     * empty.
     */
    public void Publish(){
        if(usericon==null||usericon.equals("")){
            ToastUtils.show(ctx,"请上传头像！");
            return;
        }
        // A QR is accepted if either a newly picked local file or the server URL exists; only the
        // local file is put into UpLoadInfo.
        if((erwmapath==null||erwmapath.equals(""))&&(erwmaurl==null||erwmaurl.equals(""))){
            ToastUtils.show(ctx,"请上传二维码！");
            return;
        }

        final String nick=edit_nickname.getText().toString().trim();
        if(nick==null||nick.equals("")){
            ToastUtils.show(ctx,"请输入昵称！");
            return;
        }
        final String wxid=edit_wx.getText().toString().trim();
        if(wxid==null||wxid.equals("")){
            ToastUtils.show(ctx,"请输入微信号！");
            return;
        }
        final String city=edit_selectcity.getText().toString().trim();
        if(city==null||city.equals("")){
            ToastUtils.show(ctx,"请选择所在城市！");
            return;
        }
        String desc=edit_desc.getText().toString().trim();
        UpLoadInfo info=new UpLoadInfo();
        if(erwmapath!=null&&!erwmapath.equals("")){
            // A picked QR file whose size from FileCache.getFolderSize exceeds 2048 is rejected
            // before anything is sent.
            long size=FileCache.getFolderSize(new File(erwmapath));
            LogUtils.i(size+"");
            if(size>2048){
                ToastUtils.show(ctx,getString(R.string.uploadewmbig));
                return;
            }
            info.setWxinewm(new File(erwmapath).getAbsolutePath());
        }
        // An avatar starting with http is the server's existing image and is left out of
        // UpLoadInfo. Any other value is a local path, which is size-checked against 2048 and then
        // uploaded.
        if(!usericon.startsWith("http")){
            long size=FileCache.getFolderSize(new File(usericon));
            LogUtils.i(size+"");
            if(size>2048){
                ToastUtils.show(ctx,getString(R.string.uploadpicbig));
                return;
            }
            info.setHeadimgurl(usericon);
        }
        info.setUserid(account.getPhone());
        info.setCity(city);
        info.setWxinid(wxid);
        info.setNickname(nick);
        info.setMydesc(desc);
        UploadTask task=new UploadTask(PublishActivity.this,info);
        task.setOnFinishedUploadListener(new UploadTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String result) {
                LogUtils.i(result);
                try {
                    // Success is detected by the result text containing a fixed marker; any other
                    // text is shown to the user as it is, and the form stays open.
                    if (result.indexOf("成功") > -1) {
                        account.setNickname(nick);
                        account.setCity(city);
                        DatabaseManager.getInstance().update(account);
                        // isshare is set back to true, so an account below level 2 is asked to
                        // share again the next time onResume runs.
                        SharedPreferencesUtils.setParam(ctx, "isshare", true);
                        isfinish=true;
                        isupdate=true;
                        // Reloads the profile; with isfinish set, BindInfo then closes the
                        // screen.
                        LoadInfo();
                    } else {
                        ToastUtils.show(ctx, result);
                        return;
                    }
                } catch (Exception e) {
                }

            }
        });
        task.execute();
    }

    /**
     * Both menu entries start an activity for a result: the camera with request code 3 and the
     * gallery with code 4. Both go through onActivityResult, which routes the image by type.
     */
    private void showBottom(){
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission, the permissions are requested with code 100 and no menu is
        // shown.
        if(!EasyPermissions.hasPermissions(ctx, perms)) {
            EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, perms);
        }else {
            bottomMenuDialog = new BottomMenuDialog.Builder(ctx)
                    .setTitle("上传二维码")
                    .addMenu(getString(R.string.photograph), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no output Uri given, the camera returns only a small thumbnail
                            // Bitmap in the data extra, which case 3 reads.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 3);
                            bottomMenuDialog.dismiss();
                        }
                    })
                    .addMenu(getString(R.string.useralbums), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 4);
                            bottomMenuDialog.dismiss();
                        }
                    })
                    .create();
            bottomMenuDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // The city reply uses result code 1 with a city extra. RESULT_OK is -1, so it is a
                // separate case, and it re-reads the stored account instead.
                if(resultCode==1){
                    edit_selectcity.setText(data.getStringExtra("city"));
                }
                if (resultCode == RESULT_OK) {
                    account=DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Bundle b = data.getExtras(); // 获得包含所有返回数据的Bundle 对象
                    Bitmap img = (Bitmap) b.get("data"); // 获取Bitmap缩略图
                    // The thumbnail is written to a new picture path, so Upload can decode it from
                    // a file the same way as a gallery pick.
                    File file = FileCache.saveBitmapToPath(img, FileCache.getNewPicPath(this));
                    if(type==0){
                        Upload(file.getAbsolutePath());
                    }
                    if(type==1){
                        Upload(file.getAbsolutePath());
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Turns the gallery content Uri into a file path through the MediaStore DATA
                    // column. managedQuery ties the cursor to the activity's lifecycle.
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String path = cursor.getString(column_index);
                    if(type==0){
                        Upload(path);
                    }
                    if(type==1){
                        Upload(path);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
                break;
        }
    }

    /**
     * Only records the path and shows a preview decoded from the file; nothing is sent until
     * Publish. type decides whether the path becomes erwmapath or usericon.
     */
    private void Upload(String file){
        Bitmap bitmap= BitmapFactory.decodeFile(file);
        if(type==1){
            erwmapath=file;
            iv_qrcode.setImageBitmap(bitmap);
        }
        if(type==0){
            usericon=file;
            iv_usericon.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes through AppManager and passes RESULT_OK if an upload succeeded.
        // super.onKeyDown still runs afterwards with the same key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isupdate){
                setResult(RESULT_OK);
            }
            AppManager.getAppManager().finishActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
