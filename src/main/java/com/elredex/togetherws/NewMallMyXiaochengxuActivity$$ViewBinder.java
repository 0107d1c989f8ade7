package com.elredex.togetherws;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class NewMallMyXiaochengxuActivity$$ViewBinder<T extends NewMallMyXiaochengxuActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks the id, and castView throws if the view has
        // a different type.
        view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = (ImageView) finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = (View) finder.findRequiredView(source, R.id.store_house_ptr_frame, "field 'mPtrFrame'");
        target.mPtrFrame = (PtrClassicFrameLayout) finder.castView(view, R.id.store_house_ptr_frame, "field 'mPtrFrame'");
        view = (View) finder.findRequiredView(source, R.id.lv_oranList, "field 'lv_oranList'");
        target.lv_oranList = (ListView) finder.castView(view, R.id.lv_oranList, "field 'lv_oranList'");
        view = (View) finder.findRequiredView(source, R.id.tv_uploadshop, "field 'tv_uploadshop'");
        target.tv_uploadshop = (TextView) finder.castView(view, R.id.tv_uploadshop, "field 'tv_uploadshop'");
        view = (View) finder.findRequiredView(source, R.id.ll_nodata, "field 'll_nodata'");
        target.ll_nodata = (LinearLayout) finder.castView(view, R.id.ll_nodata, "field 'll_nodata'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields stops the activity from holding views after unbinding.
        target.iv_back = null;
        target.mPtrFrame = null;
        target.lv_oranList = null;
        target.tv_uploadshop = null;
        target.ll_nodata = null;
    }
}
