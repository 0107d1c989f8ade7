/*
 * Wires the six fields of QunAdapter.ViewHolder, which are the avatar, the add button and four
 * text views, to views found by id in a row, and releases them again in unbind.
 */
package com.elredex.togetherws.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class QunAdapter$ViewHolder$$ViewBinder<T extends QunAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when an id is absent, naming the field in the message; castView then
    // casts the found view to the field's declared type, so the adduser view must be a Button.
    view = finder.findRequiredView(source, R.id.userheadimg, "field 'userheadimg'");
    target.userheadimg = finder.castView(view, R.id.userheadimg, "field 'userheadimg'");
    view = finder.findRequiredView(source, R.id.adduser, "field 'adduser'");
    target.adduser = finder.castView(view, R.id.adduser, "field 'adduser'");
    view = finder.findRequiredView(source, R.id.tv_addtime, "field 'tv_addtime'");
    target.tv_addtime = finder.castView(view, R.id.tv_addtime, "field 'tv_addtime'");
    view = finder.findRequiredView(source, R.id.nickname, "field 'nickname'");
    target.nickname = finder.castView(view, R.id.nickname, "field 'nickname'");
    view = finder.findRequiredView(source, R.id.mydesc, "field 'mydesc'");
    target.mydesc = finder.castView(view, R.id.mydesc, "field 'mydesc'");
    view = finder.findRequiredView(source, R.id.tv_area, "field 'tv_area'");
    target.tv_area = finder.castView(view, R.id.tv_area, "field 'tv_area'");
  }

  @Override public void unbind(T target) {
    // All six fields are reset to null so the holder keeps no views after unbinding.
    target.userheadimg = null;
    target.adduser = null;
    target.tv_addtime = null;
    target.nickname = null;
    target.mydesc = null;
    target.tv_area = null;
  }
}
