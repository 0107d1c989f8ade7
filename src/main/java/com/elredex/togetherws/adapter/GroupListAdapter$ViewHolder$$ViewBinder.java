/*
 * Connects a GroupListAdapter.ViewHolder to the widgets of its row. bind looks up each of the
 * eight ids in the source through the ButterKnife finder and casts the view to its field's type;
 * unbind clears the same eight fields.
 */
package com.elredex.togetherws.adapter;

import butterknife.ButterKnife;

import com.elredex.togetherws.R;

public class GroupListAdapter$ViewHolder$$ViewBinder<T extends GroupListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted field description if the id is absent, so every
        // row view handed to ViewHolder, here the inflated newgroup_item layout, must contain all
        // eight ids.
        target.grouppic = finder.castView(finder.findRequiredView(source, R.id.grouppic, "field 'grouppic'"), R.id.grouppic, "field 'grouppic'");
        target.groupname = finder.castView(finder.findRequiredView(source, R.id.groupname, "field 'groupname'"), R.id.groupname, "field 'groupname'");
        target.group_city = finder.castView(finder.findRequiredView(source, R.id.group_city, "field 'group_city'"), R.id.group_city, "field 'group_city'");
        target.tv_addtime = finder.castView(finder.findRequiredView(source, R.id.tv_addtime, "field 'tv_addtime'"), R.id.tv_addtime, "field 'tv_addtime'");
        target.leader_nickname = finder.castView(finder.findRequiredView(source, R.id.leader_nickname, "field 'leader_nickname'"), R.id.leader_nickname, "field 'leader_nickname'");
        target.group_wxinid = finder.castView(finder.findRequiredView(source, R.id.group_wxinid, "field 'group_wxinid'"), R.id.group_wxinid, "field 'group_wxinid'");
        target.groupusercount = finder.castView(finder.findRequiredView(source, R.id.groupusercount, "field 'groupusercount'"), R.id.groupusercount, "field 'groupusercount'");
        target.groupdesc = finder.castView(finder.findRequiredView(source, R.id.groupdesc, "field 'groupdesc'"), R.id.groupdesc, "field 'groupdesc'");
    }

    public void unbind(T target) {
        // Nulling every field drops the holder's references to the row's views, so the fields must
        // not be read again until bind runs.
        target.grouppic = null;
        target.groupname = null;
        target.group_city = null;
        target.tv_addtime = null;
        target.leader_nickname = null;
        target.group_wxinid = null;
        target.groupusercount = null;
        target.groupdesc = null;
    }
}
