/*
 * Generated view binding for the goods-editing activity. bind looks up each of the ten views by
 * resource id in the source, then casts it to the type of the matching activity field and stores
 * it there. unbind sets the same ten fields back to null. ButterKnife.bind in the activity runs
 * bind, so the fields are only usable after that call.
 */
package com.elredex.togetherws;

import android.view.View;

import butterknife.ButterKnife;

public class NewGoodsMyUploadFilesActivity$$ViewBinder<T extends NewGoodsMyUploadFilesActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text passed with each lookup names the field, so a failed lookup or cast reports
        // which field it was. Any view id missing from the layout stops binding.
        view = finder.findRequiredView(source, R.id.gv_typelist, "field 'gv_typelist'");
        // castView takes its target type from the field it is assigned to, so a layout view of
        // another type fails here and not later.
        target.gv_typelist = finder.castView(view, R.id.gv_typelist, "field 'gv_typelist'");
        view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = finder.findRequiredView(source, R.id.txt_goodsname, "field 'txt_goodsname'");
        target.txt_goodsname = finder.castView(view, R.id.txt_goodsname, "field 'txt_goodsname'");
        view = finder.findRequiredView(source, R.id.txt_scprice, "field 'txt_scprice'");
        target.txt_scprice = finder.castView(view, R.id.txt_scprice, "field 'txt_scprice'");
        view = finder.findRequiredView(source, R.id.txt_price, "field 'txt_price'");
        target.txt_price = finder.castView(view, R.id.txt_price, "field 'txt_price'");
        view = finder.findRequiredView(source, R.id.goodsimageView, "field 'goodsimageView'");
        target.goodsimageView = finder.castView(view, R.id.goodsimageView, "field 'goodsimageView'");
        view = finder.findRequiredView(source, R.id.txt_basicinfo, "field 'txt_basicinfo'");
        target.txt_basicinfo = finder.castView(view, R.id.txt_basicinfo, "field 'txt_basicinfo'");
        view = finder.findRequiredView(source, R.id.uploadImage, "field 'uploadImage'");
        target.uploadImage = finder.castView(view, R.id.uploadImage, "field 'uploadImage'");
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = finder.castView(view, R.id.back, "field 'back'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
        target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the activity's references to the views; any use of them after
        // unbind sees null.
        target.gv_typelist = null;
        target.iv_back = null;
        target.txt_goodsname = null;
        target.txt_scprice = null;
        target.txt_price = null;
        target.goodsimageView = null;
        target.txt_basicinfo = null;
        target.uploadImage = null;
        target.back = null;
        target.tv_title = null;
    }
}
