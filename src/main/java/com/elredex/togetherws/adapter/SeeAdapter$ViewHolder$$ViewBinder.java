/*
 * Connects SeeAdapter.ViewHolder's three view fields to the views with matching ids inside a row,
 * and clears them again. bind looks up each id as required and casts it to the field's type, so a
 * row layout without one of these ids fails at bind time with the quoted field name.
 */
package com.elredex.togetherws.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class SeeAdapter$ViewHolder$$ViewBinder<T extends SeeAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_icon, "field 'iv_icon'");
    target.iv_icon = finder.castView(view, R.id.iv_icon, "field 'iv_icon'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.iv_arrow, "field 'iv_arrow'");
    target.iv_arrow = finder.castView(view, R.id.iv_arrow, "field 'iv_arrow'");
  }

  /**
   * Drops all three view references, so the holder no longer points into the row.
   */
  @Override public void unbind(T target) {
    target.iv_icon = null;
    target.tv_title = null;
    target.iv_arrow = null;
  }
}
