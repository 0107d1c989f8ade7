/*
 * Binds the ten views of a two-cell goods row to the fields of a GoodsListAdapter.ViewHolder, and
 * clears them again. For each field, bind looks up the id in the source through the Finder and
 * then casts the view to the field's type. The quoted string names the field in the error raised
 * when a required view is missing. unbind nulls the same fields so the holder stops referring to
 * the row's views.
 */
package com.elredex.togetherws.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class GoodsListAdapter$ViewHolder$$ViewBinder<T extends GoodsListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The left cell's views (goodspic to ll_1) are bound first, then the right cell's views, whose
   * names carry a "1" suffix, ending with ll_2; each step is a lookup followed by a cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.goodspic, "field 'goodspic'");
    target.goodspic = finder.castView(view, R.id.goodspic, "field 'goodspic'");
    view = finder.findRequiredView(source, R.id.goodsname, "field 'goodsname'");
    target.goodsname = finder.castView(view, R.id.goodsname, "field 'goodsname'");
    view = finder.findRequiredView(source, R.id.tv_addtime, "field 'tv_addtime'");
    target.tv_addtime = finder.castView(view, R.id.tv_addtime, "field 'tv_addtime'");
    view = finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'");
    target.tv_price = finder.castView(view, R.id.tv_price, "field 'tv_price'");
    // ll_1 is the left cell's container; the adapter stores the cell's GoodsModel in its tag and
    // uses it as the click target.
    view = finder.findRequiredView(source, R.id.ll_1, "field 'll_1'");
    target.ll_1 = finder.castView(view, R.id.ll_1, "field 'll_1'");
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
   * unbind nulls exactly the ten fields that bind sets, in the same order.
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
