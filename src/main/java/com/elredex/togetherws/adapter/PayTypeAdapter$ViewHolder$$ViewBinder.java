/*
 * Connects the four view fields of PayTypeAdapter.ViewHolder to views in a row, and clears them
 * again on unbind.
 */
package com.elredex.togetherws.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class PayTypeAdapter$ViewHolder$$ViewBinder<T extends PayTypeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field is looked up by id as a required view, so a layout missing any of these ids makes
    // binding fail with an error naming the field; castView then casts the view to the field's
    // type.
    view = finder.findRequiredView(source, R.id.rl_weixin, "field 'rl_weixin'");
    target.rl_weixin = finder.castView(view, R.id.rl_weixin, "field 'rl_weixin'");
    view = finder.findRequiredView(source, R.id.iv_weixin, "field 'iv_weixin'");
    target.iv_weixin = finder.castView(view, R.id.iv_weixin, "field 'iv_weixin'");
    view = finder.findRequiredView(source, R.id.iv_payicon, "field 'iv_payicon'");
    target.iv_payicon = finder.castView(view, R.id.iv_payicon, "field 'iv_payicon'");
    view = finder.findRequiredView(source, R.id.tv_paytname, "field 'tv_paytname'");
    target.tv_paytname = finder.castView(view, R.id.tv_paytname, "field 'tv_paytname'");
  }

  @Override public void unbind(T target) {
    // Unbinding sets every field to null, so the holder keeps no references to the row's views.
    target.rl_weixin = null;
    target.iv_weixin = null;
    target.iv_payicon = null;
    target.tv_paytname = null;
  }
}
