/*
 * Looks up each of the five views that NewShareActivity binds, by resource id within the given
 * source, casts it to its field's type and assigns it to the target, while unbind sets the same
 * five fields back to null.
 */
package com.elredex.togetherws;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;

public class NewShareActivity$$ViewBinder<T extends com.elredex.togetherws.NewShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description passed with each id is used to report a missing view or a wrong view
    // type against the named field, so a layout lacking one of these ids fails here instead of
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.main_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.main_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.main_pager_tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.main_pager_tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.tv_meth, "field 'tv_meth'");
    target.tv_meth = finder.castView(view, R.id.tv_meth, "field 'tv_meth'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
  }

  /**
   * Clearing every bound field lets the target stop holding its views once the binding is
   * released.
   */
  @Override
  public void unbind(T target) {
    target.viewPager = null;
    target.tabs = null;
    target.iv_back = null;
    target.tv_meth = null;
    target.tv_title = null;
  }
}
