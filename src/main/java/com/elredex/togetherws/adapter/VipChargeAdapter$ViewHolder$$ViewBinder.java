/*
 * Connects VipChargeAdapter.ViewHolder's five fields to the container and four text views with
 * matching ids in a charge row. Each id is looked up as required and cast to the field's type, so
 * a layout lacking one fails with that field's name. unbind nulls the same five fields.
 */
package com.elredex.togetherws.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

/**
 * Holds the bind and unbind steps for the holder that VipChargeAdapter builds for each new row.
 */
public class VipChargeAdapter$ViewHolder$$ViewBinder<T extends VipChargeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_parent, "field 'rl_parent'");
    target.rl_parent = finder.castView(view, R.id.rl_parent, "field 'rl_parent'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.tv_price, "field 'tv_price'");
    view = finder.findRequiredView(source, R.id.tv_member, "field 'tv_member'");
    target.tv_member = finder.castView(view, R.id.tv_member, "field 'tv_member'");
    view = finder.findRequiredView(source, R.id.tv_tj, "field 'tv_tj'");
    target.tv_tj = finder.castView(view, R.id.tv_tj, "field 'tv_tj'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tv_desc'");
    target.tv_desc = finder.castView(view, R.id.tv_desc, "field 'tv_desc'");
  }

  /**
   * Clears each field bind set, releasing the row's views from the holder.
   */
  @Override public void unbind(T target) {
    target.rl_parent = null;
    target.tv_price = null;
    target.tv_member = null;
    target.tv_tj = null;
    target.tv_desc = null;
  }
}
