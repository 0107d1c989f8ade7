/*
 * Submits a listing made of a category picked from a server-loaded horizontal list, a name, an
 * introduction and a QR-code image taken with the camera or chosen from the gallery. onCreate
 * binds the views and starts the category download. Tapping the image opens a bottom menu whose
 * choices come back through onActivityResult, which hands a file path to Upload to preview and
 * remember. The submit button runs UploadShop, which checks every input and builds an
 * UploadGoodInfo from the form and the first stored Account. It then runs an
 * UploadXiaochengxuTask, and the task's reply decides whether the screen closes with RESULT_OK.
 */
package com.elredex.togetherws;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elredex.togetherws.adapter.GoodsTypeAdapter;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.entity.UploadGoodInfo;
import com.elredex.togetherws.service.GoodsService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.task.UploadXiaochengxuTask;
import com.elredex.togetherws.util.FileCache;
import com.elredex.togetherws.util.ImageLoader;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.view.BottomMenuDialog;
import com.elredex.togetherws.view.XHorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * NewXiaochengxuUploadFilesActivity 上传小程序二维码
 */
public class NewXiaochengxuUploadFilesActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.gv_typelist)
    XHorizontalListView gv_typelist;
    /**
     * Created only after a usable category reply arrives. It stays null when loading fails or
     * returns nothing, and UploadShop treats that as no category chosen.
     */
    GoodsTypeAdapter goodsTypeAdapter;
    private List<GoodsTypeModel> typelist;

    @Bind(R.id.iv_back)
    ImageView iv_back;

    @Bind(R.id.txt_goodsname)
    EditText txt_goodsname;

    @Bind(R.id.goodsimageView)
    ImageView goodsimageView;

    @Bind(R.id.txt_basicinfo)
    EditText txt_basicinfo;

    @Bind(R.id.uploadImage)
    Button uploadImage;

    @Bind(R.id.back)
    Button back;

    BottomMenuDialog bottomMenuDialog;
    /**
     * Read here in onCreate and read again from the database in UploadShop before it is used.
     */
    Account accout;

    /**
     * Local path of the chosen image, set by Upload. While it is null or empty, submission is
     * refused.
     */
    private String uploadinfo;
    private String orginfile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newxiaochengxuupload);
        ButterKnife.bind(this);
        iv_back.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        back.setOnClickListener(this);
        goodsimageView.setOnClickListener(this);
        LoadType();
        // Takes the first stored Account, so at least one account row must exist when this screen
        // opens.
        accout = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
    }

    /**
     * Fetches the categories and, on a usable reply, builds typelist, the adapter and both click
     * paths. The progress overlay shown first is closed in both the error and the response
     * callbacks.
     */
    private void LoadType() {
        showProgressHUD("正在加载类别……");
        GoodsService gs = new GoodsService();
        gs.xiaochengxuType(new ICStringCallback(ctx) {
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
                    String strdata = response.trim();
                    // A trimmed reply of 20 characters or fewer is ignored without parsing, so no
                    // adapter is created.
                    if (strdata.length() > 20) {

                        // Expects a JSON array of objects whose seqid is a numeric string. A parse
                        // error anywhere jumps to the catch, which only logs, and no adapter is
                        // set.
                        JSONArray ary = new JSONArray(strdata);
                        if (ary.length() > 0) {
                            typelist = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                GoodsTypeModel m = new GoodsTypeModel();
                                m.setSeqid(Integer.parseInt(ary.getJSONObject(i).getString("seqid")));
                                // The server's type-name key is stored in the goods-type name
                                // field, so GoodsTypeAdapter can show it without changes.
                                m.setMall_goods_typename(ary.getJSONObject(i).getString("mall_xiaochengxu_typename"));
                                typelist.add(m);
                            }
                            goodsTypeAdapter = new GoodsTypeAdapter(ctx, typelist, gv_typelist);
                            gv_typelist.setAdapter(goodsTypeAdapter);
                            // Preselects the first category, so a submit succeeds even if the user
                            // never taps a category.
                            goodsTypeAdapter.setSel(0);

                            // Both the row click and the adapter's own button callback move the
                            // selection to the same position, so either tap path selects a
                            // category.
                            gv_typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });
                            goodsTypeAdapter.setOnclickListener(new GoodsTypeAdapter.OnItemBtnClickListener() {
                                @Override
                                public void OnItemClick(int position, View childview) {
                                    goodsTypeAdapter.setSel(position);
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
     * Needs both storage permissions. Without them it only requests them with code 100 and shows
     * no menu, so the user has to tap the image again after granting.
     */
    private void showBottom() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(ctx, perms)) {
            // 没有权限，现在去申请
            EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, perms);
        } else {
            bottomMenuDialog = new BottomMenuDialog.Builder(ctx)
                    .setTitle("上传小程序二维码")
                    .addMenu(getString(R.string.photograph), new View.OnClickListener() {
                        //拍照
                        @Override
                        public void onClick(View v) {
                            Intent openCameraForStorageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Request code 3 returns a thumbnail bitmap in the result extras,
                            // which onActivityResult saves to a file.
                            startActivityForResult(openCameraForStorageIntent, 3);
                            bottomMenuDialog.dismiss();
                        }
                    })
                    .addMenu(getString(R.string.useralbums), new View.OnClickListener() {
                        //相簿
                        @Override
                        public void onClick(View v) {
                            Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 4 returns a content Uri, which onActivityResult
                            // resolves to a file path.
                            startActivityForResult(pickPhotoIntent, 4);
                            bottomMenuDialog.dismiss();
                        }
                    })
                    .create();
            bottomMenuDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            // Both back controls close the screen without setting a result.
            case R.id.back:
                finish();
                break;
            case R.id.uploadImage:
                //上传
                UploadShop();
                break;
            case R.id.goodsimageView:
                //上传图片
                showBottom();
                break;
        }
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns. They require an
     * adapter, a selected category, a non-empty trimmed name, a non-empty trimmed introduction and
     * then an image path.
     */
    private void UploadShop() {
        if (goodsTypeAdapter == null) {
            ToastUtils.show(ctx, "请选择小程序类别");
            return;
        }
        if (goodsTypeAdapter.getSel() == null) {
            ToastUtils.show(ctx, "请选择小程序类别");
            return;
        }

        String mall_goods_name = txt_goodsname.getText().toString().trim();
        if (mall_goods_name == null || mall_goods_name.equals("")) {
            ToastUtils.show(ctx, "小程序名称不能为空");
            return;
        }
        String mall_basic_info = txt_basicinfo.getText().toString().trim();
        if (mall_basic_info == null || mall_basic_info.equals("")) {
            ToastUtils.show(ctx, "小程序简介不能为空");
            return;
        }
        if (uploadinfo == null || uploadinfo.equals("")) {
            ToastUtils.show(ctx, "请上传小程序二维码");
            return;
        }
        // Reloads the first account so the values sent match the row stored at submit time.
        List<Account> acoutList = DatabaseManager.getInstance().getQueryAll(Account.class);
        accout = acoutList.get(0);
        UploadGoodInfo goodinfo = new UploadGoodInfo();
        if (uploadinfo != null && !uploadinfo.equals("")) {
            long filesize = FileCache.getFolderSize(new File(uploadinfo));
            LogUtils.i(filesize + "");
            // A size from FileCache.getFolderSize above 2048 shows the too-big message and stops
            // the submit before any upload.
            if (filesize > 2048) {
                ToastUtils.show(ctx, getString(R.string.uploadewmbig));
                return;
            }
            goodinfo.setGoodspic(new File(uploadinfo).getAbsolutePath());
        }
        goodinfo.setUserid(accout.getPhone());
        goodinfo.setGoodsname(mall_goods_name);
        goodinfo.setBasicinfo(mall_basic_info);
        // Account fields that are null are sent as empty strings instead.
        String nickname = "";
        String headimgurl = "";
        String wxinid = "";
        String wxinewm = "";
        if (accout.getNickname() != null)
            nickname = accout.getNickname();
        if (accout.getHeadimgurl() != null)
            headimgurl = accout.getHeadimgurl();
        if (accout.getWxinid() != null)
            wxinid = accout.getWxinid();
        if (accout.getWxinewm() != null)
            wxinewm = accout.getWxinewm();
        goodinfo.setNickname(nickname);
        goodinfo.setHeadimgurl(headimgurl);
        goodinfo.setWxinid(wxinid);
        goodinfo.setWxinewm(wxinewm);
        // Sends the selected category's name, not its seqid.
        goodinfo.setGoodstypename(goodsTypeAdapter.getSel().getMall_goods_typename());
        UploadXiaochengxuTask task = new UploadXiaochengxuTask(this, goodinfo, "正在提交……");
        task.setOnFinishedUploadListener(new UploadXiaochengxuTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String value) {
                LogUtils.i(value);
                try {
                    // Success is recognised only by the reply containing 成功. Any other reply is
                    // shown as a toast, and the form stays open for another try.
                    if (value.indexOf("成功") > -1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(ctx, value);
                    }
                } catch (Exception e) {
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case acts only on RESULT_OK, so a cancelled camera or gallery leaves the previous
        // preview and uploadinfo unchanged.
        switch (requestCode) {
            case 3: {
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    // The camera thumbnail is written to a new file so that, as with the gallery
                    // route, Upload receives a file path.
                    File file = FileCache.saveBitmapToPath(bitmap,
                            FileCache.getNewPicPath(this));
                    Upload(file.getAbsolutePath());
                }
            }
            break;
            case 4: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();

                    // Asks the media provider for only the DATA column, which holds the image's
                    // file path.
                    String[] proj = {MediaStore.Images.Media.DATA};

                    //好像是android多媒体数据库的封装接口，具体的看Android文档
                    Cursor cursor = managedQuery(uri, proj, null, null, null);
                    //获取图片路径所在列的索引
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    //将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    //最后根据索引值获取图片路径
                    String return_path = cursor.getString(column_index);
                    Upload(return_path);
                }
            }
            break;
            case 5: {
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
            }
            break;

        }
    }

    /**
     * Stores the path for UploadShop first, then decodes the file with ImageLoader to show the
     * preview.
     */
    private void Upload(String path) {
        uploadinfo = path;
        ImageLoader  imageLoader =new ImageLoader(ctx);
        File file = new File(path);
        Bitmap bitmap=imageLoader.decodeFile(file);
        goodsimageView.setImageBitmap(bitmap);
    }
}
