/*
 * Collects a new goods listing (name, market price, discount price, description, category and one
 * picture) and submits it. onCreate binds the views, starts the category load and reads the first
 * stored Account. The category response fills the horizontal list and preselects its first entry.
 * Tapping the image opens a camera-or-gallery menu, and onActivityResult passes the resulting file
 * path to Upload, which keeps it in uploadinfo and shows a preview. UploadShop validates every
 * field and the picture, builds an UploadGoodInfo and runs UploadGoodTask; a reply containing the
 * success text ends the screen with RESULT_OK.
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
import com.elredex.togetherws.task.UploadGoodTask;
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

public class NewGoodsUploadFilesActivity extends BaseActivity implements View.OnClickListener {

    // request codes for onActivityResult
    private static final int PHOTOHRAPH = 3;
    private static final int PHOTOZOOM = 4;
    private static final int CUTIMG = 5;

    @Bind(R.id.gv_typelist)
    XHorizontalListView gv_typelist;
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
    /**
     * First Account row read in onCreate; its phone number becomes the user id of the upload.
     */
    Account accout;
    /**
     * Stays null until the category response parses, and UploadShop refuses to submit while it is
     * null.
     */
    GoodsTypeAdapter goodsTypeAdapter;
    private List<GoodsTypeModel> typelist;
    BottomMenuDialog bottomMenuDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgoodsupload);
        ButterKnife.bind(this);
        iv_back.setOnClickListener(this);
        uploadImage.setOnClickListener(this);
        back.setOnClickListener(this);
        goodsimageView.setOnClickListener(this);
        LoadType();
        List<Account> list = DatabaseManager.getInstance().getQueryAll(Account.class);
        // Assumes at least one Account is stored; an empty list makes get(0) throw
        // IndexOutOfBoundsException during onCreate.
        accout = list.get(0);
    }

    private void LoadType() {
        // The progress HUD is closed in both the error and the response callbacks, so it never
        // outlives the request.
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
                closeProgressHUD();
                LogUtils.i(response);
                try {
                    String str = response.trim();
                    // Trimmed responses of 20 characters or fewer are treated as having no
                    // categories, so "[]" (length 2) leaves the list and adapter unset.
                    if (str.length() > 20) {
                        JSONArray jsonArray = new JSONArray(str);
                        if (jsonArray.length() > 0) {
                            typelist = new ArrayList<GoodsTypeModel>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                GoodsTypeModel goods = new GoodsTypeModel();
                                // seqid arrives as a string; a non-numeric value throws
                                // NumberFormatException. That exception is caught below and
                                // abandons the whole list before the adapter is created.
                                goods.setSeqid(Integer.parseInt(jsonArray.getJSONObject(i).getString("seqid")));
                                goods.setMall_goods_typename(jsonArray.getJSONObject(i).getString("mall_goods_typename"));
                                typelist.add(goods);
                            }
                            goodsTypeAdapter = new GoodsTypeAdapter(ctx, typelist, gv_typelist);
                            gv_typelist.setAdapter(goodsTypeAdapter);
                            // Both a row click here and the adapter's own button callback route to
                            // setSel, so either tap changes the selected category.
                            gv_typelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });
                            // Preselecting index 0 makes getSel non-null as soon as categories
                            // load, so the category check in UploadShop passes by default.
                            goodsTypeAdapter.setSel(0);
                            goodsTypeAdapter.setOnclickListener(new GoodsTypeAdapter.OnItemBtnClickListener() {
                                @Override
                                public void OnItemClick(int position, View v) {
                                    goodsTypeAdapter.setSel(position);
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    // Parse failures are only logged; goodsTypeAdapter then stays null and
                    // submission is blocked with the category toast.
                    LogUtils.i(e.getMessage());
                }


            }

        });
    }


    private void showBottom() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Without both storage permissions, a request is made with code 100 and the menu is not
        // shown in this call.
        if (!EasyPermissions.hasPermissions(ctx, perms)) {
            EasyPermissions.requestPermissions(ctx, "因为功能需要，需要使用相关权限，请允许", 100, perms);
        } else {
            bottomMenuDialog = new BottomMenuDialog.Builder(ctx).setTitle("上传商品图片")
                    .addMenu(getString(R.string.photograph), new View.OnClickListener() {

                        public void onClick(View v) {
                            // No output URI is given, so the camera returns its image as the
                            // "data" extra, which the PHOTOHRAPH branch saves to a file.
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, PHOTOHRAPH);
                            bottomMenuDialog.dismiss();

                        }
                    }).addMenu(getString(R.string.useralbums), new View.OnClickListener() {

                        public void onClick(View v) {
                            // The gallery pick returns a content URI, which the PHOTOZOOM branch
                            // resolves to a file path.
                            Intent picture = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(picture, PHOTOZOOM);
                            bottomMenuDialog.dismiss();


                        }
                    }).create();
            bottomMenuDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls share the same action and only finish the screen.
            case R.id.iv_back:
            case R.id.back:
                finish();
                break;
            case R.id.uploadImage:
                UploadShop();
                break;
            case R.id.goodsimageView:
                showBottom();
                break;
        }
    }

    private void UploadShop() {
        // Checks run in order, and the first failure shows its toast and returns without
        // submitting.
        if (goodsTypeAdapter == null) {
            ToastUtils.show(ctx,"请选择商品类别");
            return;
        }
        if (goodsTypeAdapter.getSel() == null) {
            ToastUtils.show(ctx,"请选择商品类别");
            return;
        }
        // Each text is trimmed, so input consisting only of spaces counts as empty.
        String goodsname = txt_goodsname.getText().toString().trim();
        if (goodsname == null || goodsname.equals("")) {
            ToastUtils.show(ctx,"商品名称不能为空");
            return;
        }
        String scprice = txt_scprice.getText().toString().trim();
        if (scprice == null || scprice.equals("")) {
            ToastUtils.show(ctx,"市场价格不能为空");
            return;
        }
        String price = txt_price.getText().toString().trim();
        if (price == null || price.equals("")) {
            ToastUtils.show(ctx,"折扣价格不能为空");
            return;
        }
        String basicinfo = txt_basicinfo.getText().toString().trim();
        if (basicinfo == null || basicinfo.equals("")) {
            ToastUtils.show(ctx,"商品简介不能为空");
            return;
        }
        // uploadinfo is set only by Upload, so this blocks submission until a picture has been
        // chosen or taken.
        if (uploadinfo == null || uploadinfo.equals("")) {
            ToastUtils.show(ctx,"请上传商品图片");
            return;
        }
        UploadGoodInfo uploadGoodInfo = new UploadGoodInfo();
        if (uploadinfo != null && !uploadinfo.equals("")) {
            long size = FileCache.getFolderSize(new File(uploadinfo));
            LogUtils.i(size + "");
            // Any value above 2048 from FileCache.getFolderSize aborts the upload; for example, a
            // result of 2049 shows the too-big message.
            if (size > 2048L) {
                ToastUtils.show(ctx, getString(R.string.uploadpicbig));
                return;
            }
            uploadGoodInfo.setGoodspic(new File(uploadinfo).getAbsolutePath());
        }
        uploadGoodInfo.setUserid(accout.getPhone());
        uploadGoodInfo.setGoodsname(goodsname);
        uploadGoodInfo.setScprice(scprice);
        uploadGoodInfo.setPrice(price);
        uploadGoodInfo.setBasicinfo(basicinfo);
        // The category is sent by its type name, not by its seqid.
        uploadGoodInfo.setGoodstypename(goodsTypeAdapter.getSel().getMall_goods_typename());
        UploadGoodTask uploadShopTask = new UploadGoodTask(this, uploadGoodInfo, "正在提交……");
        uploadShopTask.setOnFinishedUploadListener(new UploadGoodTask.OnFinishedUploadListener() {
            @Override
            public void onFinishedUpload(String s) {
                LogUtils.i(s);
                try {
                    // Success is detected by substring; any other reply text is shown as a toast,
                    // and exceptions here are ignored.
                    if (s.indexOf("成功") > -1) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.show(ctx, s);
                    }
                } catch (Exception e) {

                }
            }
        });
        // The listener is attached before execute, so the task's result reaches onFinishedUpload.
        uploadShopTask.execute();
    }

    /**
     * Path of the last picture passed to Upload; it is null until a picture arrives.
     */
    private String uploadinfo;
    private String orginfile;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTOZOOM:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The DATA column of the media store row gives the file path behind the picked
                    // URI; the result of moveToFirst is not checked before reading.
                    Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String imgPath = cursor.getString(columnIndex);
                    Upload(imgPath);
                }

                break;
            case PHOTOHRAPH:
                if (resultCode == RESULT_OK) {
                    Bundle extras = data.getExtras();
                    Bitmap bitmap = (Bitmap) extras.get("data");
                    // The camera thumbnail is written to a new path from FileCache, so Upload
                    // always receives a real file path.
                    File file = FileCache.saveBitmapToPath(bitmap, FileCache.getNewPicPath(this));
                    Upload(file.getAbsolutePath());
                }
                break;
            case CUTIMG:
                if (resultCode == RESULT_OK) {
                    Upload(orginfile);
                }
                break;
        }
    }

    private void Upload(String path) {
        // The stored path is what UploadShop later size-checks and sends, while the decoded bitmap
        // only serves as the on-screen preview.
        uploadinfo = path;
        File file = new File(path);
        ImageLoader imageLoader = new ImageLoader(ctx);
        Bitmap bim = imageLoader.decodeFile(file);
        goodsimageView.setImageBitmap(bim);
    }

}
