/*
 * Binds the nine view fields that NewXiaochengxuInfoActivity uses. Each id is found in the source
 * with findRequiredView and cast to the field's declared type, then assigned. ButterKnife throws
 * if any id is missing from the inflated layout, so all nine views must exist. unbind nulls the
 * same fields in the same order.
 */
package com.elredex.togetherws;

import butterknife.ButterKnife;

public class NewXiaochengxuInfoActivity$$ViewBinder<T extends com.elredex.togetherws.NewXiaochengxuInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    
    // The description string only appears in ButterKnife's error message when the lookup or the
    // cast fails.
    target.ll_savepic = finder.castView(finder.findRequiredView(
        source, R.id.ll_savepic, "field 'll_savepic'"), R.id.ll_savepic, "field 'll_savepic'");
    
    target.iv_usericon = finder.castView(finder.findRequiredView(
        source, R.id.iv_usericon, "field 'iv_usericon'"), R.id.iv_usericon, "field 'iv_usericon'");
    
    target.tv_nickname = finder.castView(finder.findRequiredView(
        source, R.id.tv_nickname, "field 'tv_nickname'"), R.id.tv_nickname, "field 'tv_nickname'");
    
    target.tv_addtime = finder.castView(finder.findRequiredView(
        source, R.id.tv_addtime, "field 'tv_addtime'"), R.id.tv_addtime, "field 'tv_addtime'");
    
    target.tv_wxid = finder.castView(finder.findRequiredView(
        source, R.id.tv_wxid, "field 'tv_wxid'"), R.id.tv_wxid, "field 'tv_wxid'");
    
    target.tv_goodstitle = finder.castView(finder.findRequiredView(
        source, R.id.tv_goodstitle, "field 'tv_goodstitle'"), R.id.tv_goodstitle, "field 'tv_goodstitle'");
    
    target.tv_goodsbasicinfo = finder.castView(finder.findRequiredView(
        source, R.id.tv_goodsbasicinfo, "field 'tv_goodsbasicinfo'"), R.id.tv_goodsbasicinfo, "field 'tv_goodsbasicinfo'");
    
    target.iv_goodspic = finder.castView(finder.findRequiredView(
        source, R.id.iv_goodspic, "field 'iv_goodspic'"), R.id.iv_goodspic, "field 'iv_goodspic'");
    
    // Binds the same back-button id, iv_back, that the list screen binds, so both layouts must
    // define it.
    target.iv_back = finder.castView(finder.findRequiredView(
        source, R.id.iv_back, "field 'iv_back'"), R.id.iv_back, "field 'iv_back'");
  }

  /**
   * Drops the activity's references to every bound view.
   */
  @Override
  public void unbind(T target) {
    target.ll_savepic = null;
    target.iv_usericon = null;
    target.tv_nickname = null;
    target.tv_addtime = null;
    target.tv_wxid = null;
    target.tv_goodstitle = null;
    target.tv_goodsbasicinfo = null;
    target.iv_goodspic = null;
    target.iv_back = null;
  }
}
