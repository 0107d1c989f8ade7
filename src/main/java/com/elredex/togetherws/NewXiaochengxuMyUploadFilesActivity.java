/*
 * Screen for editing an existing entry, picked by the "seqid" intent extra: it loads the category
 * list, then the entry's stored details, lets the user replace its image and resubmits the form.
 * Control runs onCreate, then LoadType, whose network callback builds the category adapter, then
 * LoadGoodsInfo on a background thread, then handler_adapter, then BindInfo. This order makes the
 * adapter exist before BindInfo selects the saved category. Tapping the image opens a camera or
 * gallery menu; the result returns through onActivityResult to Upload, which records the path in
 * uploadinfo. UploadShop then validates the form and sends it with UploadXiaochengxuTask, closing
 * with RESULT_OK on success.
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
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.entity.UploadGoodInfo;
import com.elredex.togetherws.entity.XiaochengxuModel;
import com.elredex.togetherws.service.GoodsService;
import com.elredex.togetherws.service.ICStringCallback;
import com.elredex.togetherws.task.UploadXiaochengxuTask;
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

public class NewXiaochengxuMyUploadFilesActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.gv_typelist)
    XHorizontalListView gv_typelist;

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
    @Bind(R.id.tv_title)
    TextView tv_title;

    /**
     * Path of the image chosen in this session. Only Upload sets it, and UploadShop requires it,
     * so an image shown from the server alone does not pass the check.
     */
    private String uploadinfo;
    private String orginfile;

    GoodsTypeAdapter goodsTypeAdapter;
    private List<GoodsTypeModel> typelist;

    /**
     * Id of the entry being edited; LoadGoodsInfo uses it for the query and UploadShop for the
     * goods id.
     */
    int seqid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newxiaochengxuupload);
        ButterKnife.bind(this);

        tv_title.setText("修改小程序信息");
        iv_back.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        back.setOnClickListener(this);
        goodsimageView.setOnClickListener(this);


        Intent intent = getIntent();
        // The launching intent must carry "seqid" as a numeric string; Integer.parseInt throws on
        // a missing or non-numeric value.
        seqid = Integer.parseInt(intent.getStringExtra("seqid"));
        LoadType();
        // Takes the first stored Account, so at least one must exist in the local database;
        // UploadShop reads it again before sending.
        accout = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
    }

    /**
     * The request runs off the main thread, and the result goes to the handler. An empty or null
     * result posts message 1, which only closes the HUD, so the fields stay blank.
     */
    private void LoadGoodsInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<XiaochengxuModel> xiaochengxuModels = reqData.getXiaochengxuInfoList("", seqid + "", "", "", "", 1);
                if (xiaochengxuModels != null && xiaochengxuModels.size() > 0) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = xiaochengxuModels;
                    handler_adapter.sendMessage(msg);
                } else {
                    handler_adapter.sendEmptyMessage(1);
                }
            }
        });
        thread.start();
    }

    XiaochengxuModel xiaochengxuModel;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views. Every message closes the HUD that LoadType opened; only what == 0
     * carries a list, and only its first element is bound.
     */
    private Handler handler_adapter = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeProgressHUD();
            if (msg.what == 0) {
                List<XiaochengxuModel> xiaochengxuModels = (List<XiaochengxuModel>) msg.obj;
                XiaochengxuModel xiaochengxuModel = xiaochengxuModels.get(0);
                BindInfo(xiaochengxuModel);
            }
        }
    };

    /**
     * Keeps the model in the field and fills the form from it. It does not set uploadinfo, so the
     * shown image cannot be resubmitted without a new pick.
     */
    private void BindInfo(XiaochengxuModel xiaochengxuModel) {
        this.xiaochengxuModel = xiaochengxuModel;
        txt_goodsname.setText(this.xiaochengxuModel.getMall_xiaochengxu_name());
        txt_basicinfo.setText(this.xiaochengxuModel.getMall_xiaochengxu_basicinfo());
        // Uses the adapter's overload that selects by type name, replacing the position-0 default
        // set in LoadType.
        goodsTypeAdapter.setSel(this.xiaochengxuModel.getMall_goods_typename());
        // The image view shows the add_images icon while the image loads and if it fails;
        // DiskCacheStrategy.ALL caches both the source and the resized copy.
        Glide.with(ctx).load(this.xiaochengxuModel.getMall_xiaochengxu_ewm()).
                error(R.mipmap.add_images).placeholder(R.mipmap.add_images).
                diskCacheStrategy(DiskCacheStrategy.ALL).into(goodsimageView);

    }

    /**
     * Shows the HUD, fetches categories, builds the adapter, then chains LoadGoodsInfo.
     */
    private void LoadType() {
        // The HUD opened here is closed by onError, or later by handler_adapter once LoadGoodsInfo
        // finishes.
        showProgressHUD("正在加载类别……");
        GoodsService service = new GoodsService();
        service.xiaochengxuType(new ICStringCallback(ctx) {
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
                    String data = response.trim();
                    // A trimmed response of 20 characters or fewer is treated as holding no
                    // categories. Then nothing is built and goodsTypeAdapter stays null, which
                    // UploadShop rejects.
                    if (data.length() > 20) {
                        JSONArray jsonArray = new JSONArray(data);
                        if (jsonArray.length() > 0) {
                            typelist = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                GoodsTypeModel model = new GoodsTypeModel();
                                // Each array element must have "seqid" as a numeric string and a
                                // "mall_xiaochengxu_typename"; a missing key or non-numeric id
                                // throws and lands in the catch below, leaving the adapter unset.
                                model.setSeqid(Integer.parseInt(jsonArray.getJSONObject(i).
                                        getString("seqid")));
                                model.setMall_goods_typename(jsonArray.getJSONObject(i).
                                        getString("mall_xiaochengxu_typename"));
                                typelist.add(model);
                            }

                            goodsTypeAdapter = new GoodsTypeAdapter(ctx, typelist, gv_typelist);
                            gv_typelist.setAdapter(goodsTypeAdapter);
                            // Defaults the selection to the first category until BindInfo selects
                            // the entry's saved one.
                            goodsTypeAdapter.setSel(0);


                            gv_typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });

                            goodsTypeAdapter.setOnclickListener(new GoodsTypeAdapter.OnItemBtnClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });

                            // Starts the details request only after the adapter is in place,
                            // because BindInfo calls setSel on it.
                            LoadGoodsInfo();
                        }
                    }

                } catch (Exception ex) {
                    LogUtils.i(ex.getMessage());
                }

            }
        });

    }

    BottomMenuDialog bottomMenuDialog;

    private void showBottom() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // When either storage permission is missing, only the request (code 100) is made and the
        // menu is not shown on this tap.
        if (!EasyPermissions.hasPermissions(ctx, perms)) {
            // Ask for both permissions
            EasyPermissions.requestPermissions(ctx,
                    "因为功能需要，需要使用相关权限，请允许", 100, perms);
        } else {

            // Camera uses request code 3 and gallery code 4, matching the cases in
            // onActivityResult; each item dismisses the dialog after starting its activity.
            bottomMenuDialog = new BottomMenuDialog.Builder(ctx)
                    .setTitle("修改小程序二维码").addMenu(getString(R.string.photograph), new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 3);
                            bottomMenuDialog.dismiss();
                        }
                    }).addMenu(getString(R.string.useralbums), new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, 4); // 打开相册
                            bottomMenuDialog.dismiss();
                        }
                    }).create();
            bottomMenuDialog.show();

        }

    }

    @Override
    public void onClick(View v) {
        // Both back controls just finish without setting a result.
        switch (v.getId()) {
            case R.id.back:
            case R.id.iv_back:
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


    Account accout;

    // 上传小程序信息
    private void UploadShop() {
        // Checks run in order (category, name, description, image) and stop at the first failure
        // with a toast; a null adapter means categories never loaded.
        if (goodsTypeAdapter == null) {
            ToastUtils.show(ctx, "请选择小程序类别");
            return;
        }

        if (goodsTypeAdapter.getSel() == null) {
            ToastUtils.show(ctx, "请选择小程序类别");
            return;
        }

        String goodsname = txt_goodsname.getText().toString().trim();
        if (goodsname == null || goodsname.equals("")) {
            ToastUtils.show(ctx, "小程序名称不能为空");
            return;
        }

        String basicinfo = txt_basicinfo.getText().toString().trim();
        if (basicinfo == null || basicinfo.equals("")) {
            ToastUtils.show(ctx, "小程序简介不能为空");
            return;
        }
        if (uploadinfo == null || uploadinfo.equals("")) {
            ToastUtils.show(ctx, "请上传小程序二维码");
            return;
        }

        accout = DatabaseManager.getInstance().getQueryAll(Account.class).get(0);
        UploadGoodInfo shopInfo = new UploadGoodInfo();

        if (uploadinfo != null && !uploadinfo.equals("")) {
            // The value from FileCache.getFolderSize is compared against 2048; anything larger
            // stops the save with the "upload too big" message and leaves uploadinfo unchanged.
            long size = FileCache.getFolderSize(new File(uploadinfo));
            LogUtils.i(size + "");
            if (size > 1024L * 2) {
                ToastUtils.show(ctx, getString(R.string.uploadewmbig));
                return;
            }
            shopInfo.setGoodspic(new File(uploadinfo).getAbsolutePath());
        }

        shopInfo.setUserid(accout.getPhone());
        shopInfo.setGoodsname(goodsname);
        shopInfo.setBasicinfo(basicinfo);

        // Account fields that are null are sent as empty strings.
        String nickname = "";
        String headimgurl = "";
        if (accout.getNickname() != null)
            nickname = accout.getNickname();
        if (accout.getHeadimgurl() != null)
            headimgurl = accout.getHeadimgurl();

        String wxinid = "";
        if (accout.getWxinid() != null) {
            wxinid = accout.getWxinid();
        }

        String wxinewm = "";
        if (accout.getWxinewm() != null) {
            wxinewm = accout.getWxinewm();
        }

        shopInfo.setNickname(nickname);
        shopInfo.setHeadimgurl(headimgurl);
        shopInfo.setWxinid(wxinid);
        shopInfo.setWxinewm(wxinewm);

        // Sends the selected category's name, not its seqid.
        shopInfo.setGoodstypename(goodsTypeAdapter.getSel().getMall_goods_typename());
        // The entry being edited is the one the screen was opened for, whether or not it has
        // loaded.
        shopInfo.setGoodsid(seqid + "");

        UploadXiaochengxuTask uploadShopTask = new
                UploadXiaochengxuTask(this, shopInfo,
                "正在提交……");
        uploadShopTask.setOnFinishedUploadListener(new UploadXiaochengxuTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String result) {
                LogUtils.i(result);
                try {
                    // Any reply containing the success text returns RESULT_OK to the caller and
                    // closes the screen; any other reply is shown as a toast and the form stays
                    // open for another try.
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
        uploadShopTask.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) { // 正常情况下根据发起的请求
            case 3:
                if (resultCode == RESULT_OK) {
                    // The camera intent sets no output file, so the result holds only the small
                    // Bitmap in the "data" extra, which is written to a new path from FileCache
                    // before display.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    File file = FileCache.saveBitmapToPath(bitmap,
                            FileCache.getNewPicPath(this));
                    String picPath = file.getAbsolutePath();
                    Upload(picPath);
                }

                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // Resolves the picked content Uri to a file path through the DATA column,
                    // reading the first row.
                    Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    cursor.moveToFirst();

                    String picPath = cursor.getString(column_index);
                    Upload(picPath);
                }
                break;

            case 5:
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Only records the path and shows a decoded preview; nothing is sent until UploadShop runs.
     */
    private void Upload(String filepath) {
        uploadinfo = filepath;

        File file = new File(uploadinfo);

        ImageLoader imageLoader = new ImageLoader(ctx);
        Bitmap bitmap = imageLoader.decodeFile(file);
        goodsimageView.setImageBitmap(bitmap);
    }
}
