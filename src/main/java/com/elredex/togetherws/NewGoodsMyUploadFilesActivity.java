/*
 * Screen for editing one goods item, identified by the "seqid" string extra. onCreate loads the
 * goods categories first. Only when they arrive and the adapter is built does it start a
 * background thread to fetch the item, whose result reaches the main thread through a Handler and
 * fills the form. Tapping the image offers camera or gallery, and the chosen file becomes the
 * preview and the picture to send. Submitting checks every field and runs UploadGoodTask. A reply
 * containing the success text returns RESULT_OK and closes the screen.
 */
package com.elredex.togetherws;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.adapter.GoodsTypeAdapter;
import com.elredex.togetherws.db.DatabaseManager;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.entity.GoodsModel;
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.entity.UploadGoodInfo;
import com.elredex.togetherws.service.GoodsService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.task.UploadGoodTask;
import com.elredex.togetherws.util.AppUtils;
import com.elredex.togetherws.util.FileCache;
import com.elredex.togetherws.util.ImageLoader;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.elredex.togetherws.util.reqData;
import com.elredex.togetherws.view.BottomMenuDialog;
import com.elredex.togetherws.view.XHorizontalListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class NewGoodsMyUploadFilesActivity extends BaseActivity implements View.OnClickListener {
    @Bind(R.id.gv_typelist)
    XHorizontalListView gv_typelist;
    /**
     * Created only after the categories load with at least one entry. It stays null when that load
     * fails, and UploadShop checks for that.
     */
    GoodsTypeAdapter goodsTypeAdapter;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.txt_goodsname)
    EditText txt_goodsname;
    @Bind(R.id.txt_scprice)
    EditText txt_scprice;
    @Bind(R.id.txt_price)
    EditText txt_price;
    @Bind(R.id.goodsimageView)
    ImageView goodsimageView;
    @Bind(R.id.txt_basicinfo)
    EditText txt_basicinfo;
    @Bind(R.id.uploadImage)
    Button uploadImage;
    @Bind(R.id.back)
    Button back;
    @Bind(R.id.tv_title)
    TextView tv_title;
    private String orginfile;// 原图文件
    /**
     * Set by Upload from the camera or gallery result. When it is null or empty, the submission
     * carries no picture.
     */
    private String uploadinfo;// 要上传的图片路径
    private List<GoodsTypeModel> typelist;
    int seqid;//商品ID
    GoodsModel goodsModel;// 商品
    Account accout;//用户信息
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgoodsupload);
        ButterKnife.bind(this);
        tv_title.setText("编辑商品");
        iv_back.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        back.setOnClickListener(this);
        goodsimageView.setOnClickListener(this);
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // so the caller must pass a numeric string.
        seqid = Integer.parseInt(getIntent().getStringExtra("seqid"));
        // Must come after ButterKnife.bind, since the category callback writes to gv_typelist.
        LoadType();
        // get(0) takes the first stored Account and throws if none is stored, so a logged-in
        // account must exist before this screen opens.
        accout = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);

    }

    //加载商品信息
    private void LoadGoodsInfo() {
        // The network request runs off the main thread, and the result is handed to
        // handler_adapter. A null or empty list sends message 1, which only closes the HUD.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The channel metadata and version name are sent with the request along with the
                // goods id.
                String jpushId = AppUtils.getAppMetaData(NewGoodsMyUploadFilesActivity.this, "JPUSH_CHANNEL");
                AppUtils appUtils = new AppUtils(NewGoodsMyUploadFilesActivity.this);
                String versionName = appUtils.getVersionName();
                List<GoodsModel> list = reqData.getGoodsInfoList(seqid + "", "", "", "", 1, jpushId, versionName);
                if (list != null && list.size() > 0) {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = list;
                    // handler_adapter was created on the main thread, so the message is handled
                    // there and can touch the views.
                    handler_adapter.sendMessage(message);
                } else {
                    handler_adapter.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it. The field
     * initializer runs while the activity is constructed on the main thread.
     */
    private Handler handler_adapter = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closes the progress indicator opened in LoadType (LoadType closes it itself when the
            // categories fail to load; it stays up when they come back empty).
            closeProgressHUD();
            if (msg.what == 0) {
                List<GoodsModel> list = (List<GoodsModel>) msg.obj;
                // Only the first returned item is bound; message 0 is only sent for a non-empty
                // list.
                BindInfo(list.get(0));
            }
        }
    };

    //绑定信息
    private void BindInfo(GoodsModel info) {
        // Kept for reference only. UploadShop identifies the item by seqid and does not read this
        // field.
        goodsModel = info;
        txt_goodsname.setText(info.getMall_goods_name());
        txt_scprice.setText(info.getMall_goods_scprice() + "");
        txt_price.setText(info.getMall_goods_price() + "");
        txt_basicinfo.setText(info.getMall_goods_basicinfo());
        // Safe to call here because LoadGoodsInfo is only started after goodsTypeAdapter exists.
        // It passes the item's category name instead of a position.
        goodsTypeAdapter.setSel(info.getMall_goods_typename());
        // The goods details value is loaded as the image. add_images shows while loading and on
        // error, and DiskCacheStrategy.ALL caches both the source and the resized image.
        Glide.with(ctx)
                .load(info.getMall_goods_details())
                .error(R.mipmap.add_images)
                .placeholder(R.mipmap.add_images)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(goodsimageView);

    }

    //加载类别
    private void LoadType() {
        // The progress indicator opened here is closed by onError, by the catch block or by
        // handler_adapter.
        showProgressHUD("正在加载类别……");
        GoodsService goodsService = new GoodsService();
        goodsService.goodsType(new ICStringCallback(ctx) {
            @Override
            public void onError(Call call, Exception e) {
                super.onError(call, e);
                closeProgressHUD();
            }

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                LogUtils.i(response);
                try {
                    response = response.trim();
                    // A trimmed response of 20 characters or fewer is treated as no data. For
                    // example "[]", length 2, builds no list and never loads the goods.
                    if (response.length() > 20) {
                        // Every entry needs a numeric "seqid" string and a "mall_goods_typename".
                        // Any parse error is caught and logged, the HUD closes, and no categories
                        // are shown.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() > 0) {
                            typelist = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GoodsTypeModel model = new GoodsTypeModel();
                                model.setSeqid(Integer.parseInt(jsonArray.getJSONObject(i).getString("seqid")));
                                model.setMall_goods_typename(jsonArray.getJSONObject(i)
                                        .getString("mall_goods_typename"));
                                typelist.add(model);
                            }
                            goodsTypeAdapter = new GoodsTypeAdapter(ctx, typelist, gv_typelist);
                            gv_typelist.setAdapter(goodsTypeAdapter);
                            // Position 0 is selected by default, so a category is set even if the
                            // goods info never loads.
                            goodsTypeAdapter.setSel(0);
                            gv_typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });

                            goodsTypeAdapter
                                    .setOnclickListener(new GoodsTypeAdapter.OnItemBtnClickListener() {
                                        @Override
                                        public void OnItemClick(int position, View v) {
                                            goodsTypeAdapter.setSel(position);
                                        }
                                    });
                            // Started only now because BindInfo calls setSel on the adapter built
                            // just above.
                            LoadGoodsInfo();
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.i(ex.getMessage());
                    closeProgressHUD();
                }
            }
        });
    }

    BottomMenuDialog bottomMenuDialog;


    // 显示底部button
    private void showBottom() {
        // Storage permission is checked first. If it is missing, it is requested with code 100 and
        // no dialog appears, so the user has to tap the image again.
        String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(ctx, perms)) {// 没有打开相关权限、申请权限
            EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, perms);
        } else {
            bottomMenuDialog = new BottomMenuDialog.Builder(ctx)
                    .setTitle("上传商品图片")
                    .addMenu(getString(R.string.photograph), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // With no output location given, the camera returns a small bitmap
                                // in the "data" extra, which case 3 in onActivityResult reads.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                startActivityForResult(intent, 3);
                                bottomMenuDialog.dismiss();
                        }
                    })
                    .addMenu(getString(R.string.useralbums), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Picks from the external image store; case 4 turns the returned
                                // content URI into a file path.
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 4); // 打开相册
                                bottomMenuDialog.dismiss();
                        }
                    })
                    .create();
            bottomMenuDialog.show();
        }


    }

    @Override
    public void onClick(View v) {
        // iv_back and back both just close the screen without saving.
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.back:
                finish();
                break;
            case R.id.goodsimageView:
                showBottom();
                break;
            case R.id.uploadImage:
                UploadShop();
                break;
        }
    }

    //提交商品信息
    private void UploadShop() {
        // A null adapter means the categories never loaded, so there is nothing to choose from.
        if (goodsTypeAdapter == null) {
            ToastUtils.show(ctx, "请选择商品类别");
            return;
        }
        if (goodsTypeAdapter.getSel() == null) {
            ToastUtils.show(ctx, "请选择商品类别");
            return;
        }
        // trim makes a field of only spaces count as empty. Each field is checked in turn, and the
        // first empty one shows its own message and stops the submit.
        String goodsname = txt_goodsname.getText().toString().trim();
        if (goodsname == null || goodsname.equals("")) {
            ToastUtils.show(ctx, "商品名称不能为空");
            return;
        }
        String scprice = txt_scprice.getText().toString().trim();
        if (scprice == null || scprice.equals("")) {
            ToastUtils.show(ctx, "市场价格不能为空");
            return;
        }
        String price = txt_price.getText().toString().trim();
        if (price == null || price.equals("")) {
            ToastUtils.show(ctx, "折扣价格不能为空");
            return;
        }
        String basicinfo = txt_basicinfo.getText().toString().trim();
        if (basicinfo == null || basicinfo.equals("")) {
            ToastUtils.show(ctx, "商品简介不能为空");
            return;
        }
        UploadGoodInfo uploadGoodInfo = new UploadGoodInfo();
        if (uploadinfo != null && !uploadinfo.equals("")) {
            // Only runs when a new image was chosen. If the size FileCache reports is above 2048,
            // the submit is refused; otherwise the picture's absolute path is sent.
            long length = FileCache.getFolderSize(new File(uploadinfo));
            LogUtils.i(length + "");
            if (length > 2048) {
                ToastUtils.show(ctx, getString(R.string.uploadpicbig));
                return;
            }
            File directorb = new File(uploadinfo);
            uploadGoodInfo.setGoodspic(directorb.getAbsolutePath());
        }
        // The user is identified by the stored account's phone.
        uploadGoodInfo.setUserid(accout.getPhone());
        uploadGoodInfo.setGoodsname(goodsname);
        uploadGoodInfo.setScprice(scprice);
        uploadGoodInfo.setPrice(price);
        uploadGoodInfo.setBasicinfo(basicinfo);
        // The category is sent by its name, not its seqid.
        uploadGoodInfo.setGoodstypename(goodsTypeAdapter.getSel().getMall_goods_typename());
        // The goods being edited is the one the screen was opened for, whether or not its info
        // has loaded.
        uploadGoodInfo.setGoodsid(seqid + "");
        // The task is given the activity and shows the "submitting" text while it runs.
        UploadGoodTask task = new UploadGoodTask(NewGoodsMyUploadFilesActivity.this, uploadGoodInfo, "正在提交……");
        task.setOnFinishedUploadListener(new UploadGoodTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String result) {
                LogUtils.i(result);
                try {
                    // Success is detected only by the success text appearing anywhere in the
                    // result. Any other result is shown to the user as a toast and the screen
                    // stays open.
                    if (result.indexOf("成功") > -1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(ctx, result);
                    }
                } catch (Exception ex) {

                }
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 3 is the camera, 4 the gallery and 5 reuses orginfile. Each sets the image
        // only when resultCode is RESULT_OK.
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // The camera thumbnail is written to a new file from FileCache, so it has a
                    // path like gallery images do.
                    Bundle extras = intent.getExtras();
                    Bitmap bipmap = (Bitmap) extras.get("data"); // 获取拍摄的照片
                    File directory = FileCache.getNewPicPath(this);
                    File directorb = FileCache.saveBitmapToPath(bipmap, directory);
                    Upload(directorb.getAbsolutePath());
                }
                break;
            case 4:// 访问相册
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData(); // 获取用户选择照片的URI
                    String[]  pathArray  = { MediaStore.Images.Media.DATA };  //将图片URI转换成存储路径
                    @SuppressWarnings("deprecation")
                    Cursor cursor = managedQuery(uri, pathArray, null, null, null);
                    int index = cursor.getColumnIndexOrThrow(pathArray[0]);
                    cursor.moveToFirst();
                    String path = cursor.getString(index);// 获取照片路径
                    Upload(path);
                }
                break;

            case 5:
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
                break;
        }
    }

    private void Upload(String path) {
        // Nothing is sent here. It records the path that UploadShop will submit and shows the
        // decoded file as the preview.
        uploadinfo = path;
        File f = new File(path);
        ImageLoader imageLoader = new ImageLoader(ctx);
        Bitmap bitmap = imageLoader.decodeFile(f);
        goodsimageView.setImageBitmap(bitmap);
    }
}
