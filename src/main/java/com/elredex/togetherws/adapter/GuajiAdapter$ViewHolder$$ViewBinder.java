/*
 * Connects a GuajiAdapter.ViewHolder to its row's widgets. bind finds each of the four ids, which
 * must all exist in the row view, and casts it to its field type; unbind nulls the same four
 * fields.
 */
package com.elredex.togetherws.adapter;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class GuajiAdapter$ViewHolder$$ViewBinder<T extends GuajiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.rl_parent = finder.castView(finder.findRequiredView(source, R.id.rl_parent, "field 'rl_parent'"), R.id.rl_parent, "field 'rl_parent'");
        target.tv_price = finder.castView(finder.findRequiredView(source, R.id.tv_price, "field 'tv_price'"), R.id.tv_price, "field 'tv_price'");
        target.tv_member = finder.castView(finder.findRequiredView(source, R.id.tv_member, "field 'tv_member'"), R.id.tv_member, "field 'tv_member'");
        target.tv_tj = finder.castView(finder.findRequiredView(source, R.id.tv_tj, "field 'tv_tj'"), R.id.tv_tj, "field 'tv_tj'");
    }

    public void unbind(T target) {
        target.rl_parent = null;
        target.tv_price = null;
        target.tv_member = null;
        target.tv_tj = null;
    }
}
