/*
 * Binds the four view fields that NewXiaochengxuActivity uses. Each id is looked up in the source
 * and cast to the field's declared type. ButterKnife's findRequiredView throws if an id is absent,
 * so the layout must contain all four views.
 */
package com.elredex.togetherws;

import butterknife.ButterKnife;

public class NewXiaochengxuActivity$$ViewBinder<T extends com.elredex.togetherws.NewXiaochengxuActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    
    target.viewPager = finder.castView(finder.findRequiredView(
        source, R.id.main_pager, "field 'viewPager'"), R.id.main_pager, "field 'viewPager'");
    
    target.tabs = finder.castView(finder.findRequiredView(
        source, R.id.main_pager_tabs, "field 'tabs'"), R.id.main_pager_tabs, "field 'tabs'");
    
    target.iv_back = finder.castView(finder.findRequiredView(
        source, R.id.iv_back, "field 'iv_back'"), R.id.iv_back, "field 'iv_back'");
    
    target.tv_meth = finder.castView(finder.findRequiredView(
        source, R.id.tv_meth, "field 'tv_meth'"), R.id.tv_meth, "field 'tv_meth'");
  }

  /**
   * Clears every field that bind set, so the target no longer holds the view tree after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.tabs = null;
    target.iv_back = null;
    target.tv_meth = null;
  }
}
