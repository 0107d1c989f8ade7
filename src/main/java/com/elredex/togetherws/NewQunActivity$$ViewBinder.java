/*
 * Looks up each of the activity's bound views by id in the source, casts it to the field's type
 * and stores it on the activity. Unbind clears the same six fields. Each lookup passes a
 * description naming the field, which the finder uses to report a view that is absent.
 */
package com.elredex.togetherws;

import android.view.View;

import butterknife.ButterKnife;

public class NewQunActivity$$ViewBinder<T extends NewQunActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_meth, "field 'tv_meth'");
    target.tv_meth = finder.castView(view, R.id.tv_meth, "field 'tv_meth'");
    view = finder.findRequiredView(source, R.id.re_bottom, "field 're_bottom'");
    target.re_bottom = finder.castView(view, R.id.re_bottom, "field 're_bottom'");
    view = finder.findRequiredView(source, R.id.store_house_ptr_frame, "field 'mPtrFrame'");
    target.mPtrFrame = finder.castView(view, R.id.store_house_ptr_frame, "field 'mPtrFrame'");
    view = finder.findRequiredView(source, R.id.lv_oranList, "field 'lv_oranList'");
    target.lv_oranList = finder.castView(view, R.id.lv_oranList, "field 'lv_oranList'");
    // headerView is declared as a plain View, so it is assigned without the cast step the other
    // fields use.
    view = finder.findRequiredView(source, R.id.headview, "field 'headerView'");
    target.headerView = view;
  }

  @Override
  public void unbind(T target) {
    // Each field that bind assigned is set back to null here, so the activity no longer holds the
    // views after unbinding.
    target.iv_back = null;
    target.tv_meth = null;
    target.re_bottom = null;
    target.mPtrFrame = null;
    target.lv_oranList = null;
    target.headerView = null;
  }
}
