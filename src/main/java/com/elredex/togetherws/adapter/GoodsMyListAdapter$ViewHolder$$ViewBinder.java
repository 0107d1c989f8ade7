/*
 * Binds the eight views of one goods row, an image, four texts and three buttons, to the fields of
 * a GoodsMyListAdapter.ViewHolder, and clears them again. bind looks up each id in the source
 * through the Finder and then casts the view to the field's type. The quoted field description is
 * used in the error raised when a required view is missing. unbind nulls the same eight fields.
 */
package com.elredex.togetherws.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class GoodsMyListAdapter$ViewHolder$$ViewBinder<T extends GoodsMyListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.goodspic1, "field 'goodspic1'");
    target.goodspic1 = finder.castView(view, R.id.goodspic1, "field 'goodspic1'");
    view = finder.findRequiredView(source, R.id.goodsname1, "field 'goodsname1'");
    target.goodsname1 = finder.castView(view, R.id.goodsname1, "field 'goodsname1'");
    view = finder.findRequiredView(source, R.id.scprice1, "field 'scprice1'");
    target.scprice1 = finder.castView(view, R.id.scprice1, "field 'scprice1'");
    view = finder.findRequiredView(source, R.id.price1, "field 'price1'");
    target.price1 = finder.castView(view, R.id.price1, "field 'price1'");
    view = finder.findRequiredView(source, R.id.contact1, "field 'contact1'");
    target.contact1 = finder.castView(view, R.id.contact1, "field 'contact1'");
    // The three buttons are bound last; the adapter attaches the modify, delete and
    // btn_updategoods actions to them.
    view = finder.findRequiredView(source, R.id.btn_modify, "field 'btn_modify'");
    target.btn_modify = finder.castView(view, R.id.btn_modify, "field 'btn_modify'");
    view = finder.findRequiredView(source, R.id.btn_del, "field 'btn_del'");
    target.btn_del = finder.castView(view, R.id.btn_del, "field 'btn_del'");
    view = finder.findRequiredView(source, R.id.btn_updategoods, "field 'btn_updategoods'");
    target.btn_updategoods = finder.castView(view, R.id.btn_updategoods, "field 'btn_updategoods'");
  }

  /**
   * Nulls exactly the fields bind sets, so the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.goodspic1 = null;
    target.goodsname1 = null;
    target.scprice1 = null;
    target.price1 = null;
    target.contact1 = null;
    target.btn_modify = null;
    target.btn_del = null;
    target.btn_updategoods = null;
  }
}
