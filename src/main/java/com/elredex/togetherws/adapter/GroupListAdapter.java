/*
 * Feeds a list view with one row per GroupModel from a list shared with the caller. getView reuses
 * a recycled row where it can, reaching its widgets through a ViewHolder that ButterKnife binds
 * once per inflated row and that is stored in the row's tag. It then fills the row with the
 * leader's picture, labelled text fields and a member-count line. addItem appends to that same
 * shared list and does not call notifyDataSetChanged itself. Each bound row also replaces the
 * adapter's single stored MyClick callback, which the View.OnClickListener field forwards clicks
 * to.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.GroupActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.GroupModel;
import com.elredex.togetherws.util.DateUtils;
import com.elredex.togetherws.util.GlideRoundTransform;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    private Context ctx;
    private List<GroupModel> groups;
    private LayoutInflater inflater;
    /**
     * Holds only the callback from the most recent getView call that bound a non-null group,
     * because setMyClickListener overwrites it each time.
     */
    private MyClick mc;

    private interface MyClick {
        public void onClick(View v, String str);
    }

    public GroupListAdapter(Context ctx, List<GroupModel> groups) {
        this.ctx = ctx;
        this.groups = groups;
        this.inflater = LayoutInflater.from(this.ctx);
    }

    public int getCount() {
        return this.groups.size();
    }

    public Object getItem(int position) {
        return this.groups.get(position);
    }

    /**
     * The id is just the position, so it does not follow an item if the list is reordered or added
     * to.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupModel group = this.groups.get(position);
        ViewHolder holder;
        // A fresh row is inflated and given its holder only when no recycled view is offered;
        // otherwise the holder comes back from the tag set here, so every row view must carry one.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.newgroup_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled view keeps whatever text and image the
        // previous row put in it.
        if (group != null) {
            String pic = group.getGroup_leader_headimgurl();
            // Shows user_pic while the leader's head image loads and if it fails, keeps all cached
            // variants on disk, and passes 10 to GlideRoundTransform for the displayed bitmap.
            Glide.with(this.ctx).load(pic).error(R.mipmap.user_pic).placeholder(R.mipmap.user_pic).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideRoundTransform(this.ctx, 10)).into(holder.grouppic);
            holder.groupname.setText("团队名称：" + group.getGroup_name());
            holder.group_city.setText("招募区域：" + group.getGroup_city());
            // With a total of 5 and 2 accepted, the line reports both counts; a total of 0 or less
            // shows a fixed welcome text instead.
            if (group.getGroup_user_count_all() > 0) {
                holder.groupusercount.setText(group.getGroup_user_count_all() + "人申请加入该团队，" + group.getGroup_user_count() + "人已通过");
            } else {
                holder.groupusercount.setText("欢迎您加入本团队");
            }
            holder.groupdesc.setText(group.getGroup_desc());
            holder.tv_addtime.setText(DateUtils.getHintFromDate(group.getLastlogintime()));
            holder.leader_nickname.setText("团队老大：" + group.getGroup_leader_nickname());
            holder.group_wxinid.setText("团长微信：" + group.getGroup_wxinid());
            // The callback ignores its seqid argument and opens GroupActivity for the group
            // captured from this call, passed as the "seqid" extra.
            setMyClickListener(new MyClick() {
                public void onClick(View v, String seqid) {
                    Intent intent = new Intent(GroupListAdapter.this.ctx, GroupActivity.class);
                    // Concatenating with "" makes the extra a String whatever type getSeqid
                    // returns.
                    intent.putExtra("seqid", "" + group.getSeqid());
                    GroupListAdapter.this.ctx.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.group_city)
        TextView group_city;
        @Bind(R.id.group_wxinid)
        TextView group_wxinid;
        @Bind(R.id.groupdesc)
        TextView groupdesc;
        @Bind(R.id.groupname)
        TextView groupname;
        @Bind(R.id.grouppic)
        ImageView grouppic;
        @Bind(R.id.groupusercount)
        TextView groupusercount;
        @Bind(R.id.leader_nickname)
        TextView leader_nickname;
        @Bind(R.id.tv_addtime)
        TextView tv_addtime;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private void setMyClickListener(MyClick mc) {
        this.mc = mc;
    }

    public void addItem(GroupModel gm) {
        this.groups.add(gm);
    }

    /**
     * Reads the clicked view's tag through toString, so it requires a tag on any view it is
     * attached to; the click reaches the callback only once getView has stored one.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            String tag = v.getTag().toString();
            if (GroupListAdapter.this.mc != null) {
                GroupListAdapter.this.mc.onClick(v, tag);
            }
        }
    };
}
