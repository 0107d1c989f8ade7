/*
 * Binds the eight views of the PublishActivity layout to the activity's fields and clears them
 * again. bind looks each id up in source through the finder, which treats every view as required,
 * and casts it to the field's declared type. unbind nulls the same eight fields, so the two
 * methods must list the same fields.
 */
package com.elredex.togetherws;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class PublishActivity$$ViewBinder<T extends PublishActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup passes a description naming the field, which the finder puts in its error when
     * the id is absent or the cast fails. One local view is reused for every pair, so each lookup
     * must be followed directly by its assignment.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
        target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
        view = finder.findRequiredView(source, R.id.iv_qrcode, "field 'iv_qrcode'");
        target.iv_qrcode = finder.castView(view, R.id.iv_qrcode, "field 'iv_qrcode'");
        view = finder.findRequiredView(source, R.id.edit_nickname, "field 'edit_nickname'");
        target.edit_nickname = finder.castView(view, R.id.edit_nickname, "field 'edit_nickname'");
        view = finder.findRequiredView(source, R.id.edit_wx, "field 'edit_wx'");
        target.edit_wx = finder.castView(view, R.id.edit_wx, "field 'edit_wx'");
        view = finder.findRequiredView(source, R.id.edit_selectcity, "field 'edit_selectcity'");
        target.edit_selectcity = finder.castView(view, R.id.edit_selectcity, "field 'edit_selectcity'");
        view = finder.findRequiredView(source, R.id.edit_desc, "field 'edit_desc'");
        target.edit_desc = finder.castView(view, R.id.edit_desc, "field 'edit_desc'");
        view = finder.findRequiredView(source, R.id.btn_publish, "field 'btn_publish'");
        target.btn_publish = finder.castView(view, R.id.btn_publish, "field 'btn_publish'");
        view = finder.findRequiredView(source, R.id.iv_usericon, "field 'iv_usericon'");
        target.iv_usericon = finder.castView(view, R.id.iv_usericon, "field 'iv_usericon'");
    }

    /**
     * Only the activity's references are cleared, so the activity stops holding its views after
     * unbinding; the views themselves are not changed.
     */
    @Override public void unbind(T target) {
        target.iv_back = null;
        target.iv_qrcode = null;
        target.edit_nickname = null;
        target.edit_wx = null;
        target.edit_selectcity = null;
        target.edit_desc = null;
        target.btn_publish = null;
        target.iv_usericon = null;
    }
}
