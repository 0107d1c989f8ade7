/*
 * Wires the upload activity's seven bound views from its inflated layout. bind looks up each id
 * through the finder and casts it to the declared field type, and unbind clears the same fields so
 * the activity drops its view references. ButterKnife.bind in the activity's onCreate drives this
 * class, so the layout must already be set by then.
 */
package com.elredex.togetherws;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.elredex.togetherws.view.XHorizontalListView;

public class NewXiaochengxuUploadFilesActivity$$ViewBinder<T extends com.elredex.togetherws.NewXiaochengxuUploadFilesActivity > implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required: if the layout lacks one of these ids, the finder fails with the
     * quoted field name in its message instead of leaving the field null. Each view is found and
     * then cast to the type of the field it fills, for example the horizontal category list or the
     * submit button.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.gv_typelist, "field 'gv_typelist'");
        target.gv_typelist = finder.castView(view, R.id.gv_typelist, "field 'gv_typelist'");
        view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = finder.findRequiredView(source, R.id.txt_goodsname, "field 'txt_goodsname'");
        target.txt_goodsname = finder.castView(view, R.id.txt_goodsname, "field 'txt_goodsname'");
        view = finder.findRequiredView(source, R.id.goodsimageView, "field 'goodsimageView'");
        target.goodsimageView = finder.castView(view, R.id.goodsimageView, "field 'goodsimageView'");
        view = finder.findRequiredView(source, R.id.txt_basicinfo, "field 'txt_basicinfo'");
        target.txt_basicinfo = finder.castView(view, R.id.txt_basicinfo, "field 'txt_basicinfo'");
        view = finder.findRequiredView(source, R.id.uploadImage, "field 'uploadImage'");
        target.uploadImage = finder.castView(view, R.id.uploadImage, "field 'uploadImage'");
        view = finder.findRequiredView(source, R.id.back, "field 'back'");
        target.back = finder.castView(view, R.id.back, "field 'back'");
    }

    /**
     * Nulls exactly the seven fields that bind filled, in the same order, so no view outlives the
     * binding.
     */
    @Override
    public void unbind(T target) {
        target.gv_typelist = null;
        target.iv_back = null;
        target.txt_goodsname = null;
        target.goodsimageView = null;
        target.txt_basicinfo = null;
        target.uploadImage = null;
        target.back = null;
    }
}
