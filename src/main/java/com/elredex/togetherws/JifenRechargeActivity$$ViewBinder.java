/*
 * Binds the eleven view fields of JifenRechargeActivity from the inflated layout and clears them
 * again. bind fetches each id from source with findRequiredView and converts it to the field's
 * type with castView, one pair of calls per field. unbind sets the same fields back to null so the
 * activity no longer holds its views.
 */
package com.elredex.togetherws;

import android.view.View;

import butterknife.ButterKnife;

/**
 * T is the activity or a subclass of it, and the fields are written directly, so they must stay
 * visible to this class in the same package.
 */
public class JifenRechargeActivity$$ViewBinder<T extends JifenRechargeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, and the quoted text names the
    // field in that failure; the lookups are independent, so their order does not change the
    // result.
    view = finder.findRequiredView(source, R.id.main_radiogroup, "field 'main_radiogroup'");
    target.main_radiogroup = finder.castView(view, R.id.main_radiogroup, "field 'main_radiogroup'");
    view = finder.findRequiredView(source, R.id.rl_alipay, "field 'rl_alipay'");
    target.rl_alipay = finder.castView(view, R.id.rl_alipay, "field 'rl_alipay'");
    view = finder.findRequiredView(source, R.id.rl_weixin, "field 'rl_weixin'");
    target.rl_weixin = finder.castView(view, R.id.rl_weixin, "field 'rl_weixin'");
    view = finder.findRequiredView(source, R.id.lv_charge, "field 'lv_charge'");
    target.lv_charge = finder.castView(view, R.id.lv_charge, "field 'lv_charge'");
    view = finder.findRequiredView(source, R.id.radio_weixin, "field 'radio_weixin'");
    target.radio_weixin = finder.castView(view, R.id.radio_weixin, "field 'radio_weixin'");
    view = finder.findRequiredView(source, R.id.radio_alipay, "field 'radio_alipay'");
    target.radio_alipay = finder.castView(view, R.id.radio_alipay, "field 'radio_alipay'");
    view = finder.findRequiredView(source, R.id.tv_totalmoney, "field 'tv_totalmoney'");
    target.tv_totalmoney = finder.castView(view, R.id.tv_totalmoney, "field 'tv_totalmoney'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.iv_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.btn_charge, "field 'btn_charge'");
    target.btn_charge = finder.castView(view, R.id.btn_charge, "field 'btn_charge'");
    view = finder.findRequiredView(source, R.id.tv_meth, "field 'tv_meth'");
    target.tv_meth = finder.castView(view, R.id.tv_meth, "field 'tv_meth'");
    view = finder.findRequiredView(source, R.id.lv_paytype, "field 'lv_paytype'");
    target.lv_paytype = finder.castView(view, R.id.lv_paytype, "field 'lv_paytype'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field assigned in bind, so any field added there needs a matching null here.
    target.main_radiogroup = null;
    target.rl_alipay = null;
    target.rl_weixin = null;
    target.lv_charge = null;
    target.radio_weixin = null;
    target.radio_alipay = null;
    target.tv_totalmoney = null;
    target.iv_back = null;
    target.btn_charge = null;
    target.tv_meth = null;
    target.lv_paytype = null;
  }
}
