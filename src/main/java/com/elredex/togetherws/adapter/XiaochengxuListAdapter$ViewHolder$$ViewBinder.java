/*
 * Connects the ten fields of XiaochengxuListAdapter.ViewHolder to views with matching ids in a
 * two-slot row. The first five cover the left slot: picture, name, added-time text, price text and
 * the container ll_1. The next five are the same set for the right slot, with ids ending in 1, and
 * its container ll_2. Each id is looked up as required and cast to the field's declared type, so a
 * row layout missing any of them fails at bind time with that field's name. unbind nulls the same
 * ten fields.
 */
package com.elredex.togetherws.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

/**
 * Used for each newly inflated newmall_item row, through the holder's constructor.
 */
public class XiaochengxuListAdapter$ViewHolder$$ViewBinder<T extends XiaochengxuListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The left slot's views come first.
    view = finder.findRequiredView(source, R.id.goodspic, "field 'goodspic'");
    target.goodspic = finder.castView(view, R.id.goodspic, "field 'goodspic'");
    view = finder.findRequiredView(source, R.id.goodsname, "field 'goodsname'");
    target.goodsname = finder.castView(view, R.id.goodsname, "field 'goodsname'");
    view = finder.findRequiredView(source, R.id.tv_addtime, "field 'tv_addtime'");
    target.tv_addtime = finder.castView(view, R.id.tv_addtime, "field 'tv_addtime'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.tv_price, "field 'tv_price'");
    view = finder.findRequiredView(source, R.id.ll_1, "field 'll_1'");
    target.ll_1 = finder.castView(view, R.id.ll_1, "field 'll_1'");
    // The right slot repeats the same views with ids ending in 1.
    view = finder.findRequiredView(source, R.id.goodspic1, "field 'goodspic1'");
    target.goodspic1 = finder.castView(view, R.id.goodspic1, "field 'goodspic1'");
    view = finder.findRequiredView(source, R.id.goodsname1, "field 'goodsname1'");
    target.goodsname1 = finder.castView(view, R.id.goodsname1, "field 'goodsname1'");
    view = finder.findRequiredView(source, R.id.tv_addtime1, "field 'tv_addtime1'");
    target.tv_addtime1 = finder.castView(view, R.id.tv_addtime1, "field 'tv_addtime1'");
    view = finder.findRequiredView(source, R.id.tv_price1, "field 'tv_price1'");
    target.tv_price1 = finder.castView(view, R.id.tv_price1, "field 'tv_price1'");
    view = finder.findRequiredView(source, R.id.ll_2, "field 'll_2'");
    target.ll_2 = finder.castView(view, R.id.ll_2, "field 'll_2'");
  }

  /**
   * Nulls all ten references so the holder stops pointing at the row's views.
   */
  @Override public void unbind(T target) {
    target.goodspic = null;
    target.goodsname = null;
    target.tv_addtime = null;
    target.tv_price = null;
    target.ll_1 = null;
    target.goodspic1 = null;
    target.goodsname1 = null;
    target.tv_addtime1 = null;
    target.tv_price1 = null;
    target.ll_2 = null;
  }
}
