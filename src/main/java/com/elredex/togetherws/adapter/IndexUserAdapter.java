/*
 * Feeds a list widget with one row per UserInfo, building each row from the userinfo_item layout:
 * a rounded avatar loaded through Glide, the hit count, a nickname coloured by level, a city and
 * contact line, and a short description. Taps on a row go through the ll_1 container, whose tag
 * holds that row's UserInfo. The shared listener reads that tag and forwards it to the MyClick
 * held in mc, which getView sets to open NewUserInfoActivity with the user passed as the "wxinewm"
 * extra. The list is shared with the caller, so changes made through addItem or getList appear
 * only after notifyDataSetChanged.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.NewUserInfoActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.util.GlideRoundTransform;

import java.util.List;

public class IndexUserAdapter extends BaseAdapter {

    /**
     * List shared with the caller; every count and row lookup reads it directly.
     */
    private List<UserInfo> items;

    private Context parentContext;

    private LayoutInflater inflater;

    public IndexUserAdapter(Context ctx, List<UserInfo> items) {
        this.items = items;
        this.inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.parentContext = ctx;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift when items are inserted or removed ahead
        // of a row.
        return position;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag was set to this row's UserInfo in getView, so a tap delivers the item the
            // row currently shows, even after the view has been recycled.
            UserInfo m = (UserInfo) v.getTag();
            if (mc != null) {
                mc.onClick(v, m);
            }
        }
    };

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are recycled but not cached in a holder, so each call below repeats the
            // findViewById lookups.
            convertView = inflater.inflate(R.layout.userinfo_item, null);
        }
        RelativeLayout lly1 = (RelativeLayout) convertView.findViewById(R.id.ll_1);
        UserInfo m = items.get(position);
        ImageView img = (ImageView) convertView.findViewById(R.id.userheadimg);
        TextView tv_renqi = (TextView) convertView.findViewById(R.id.tv_renqi);
        // Concatenating with an empty string turns the hit value into a String for setText.
        tv_renqi.setText("" + m.getHit());
        ImageView iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
        String u_url = m.getHeadimgurl();
        Glide.with(parentContext)
                .load(u_url)
                .error(R.drawable.uface)
                .placeholder(R.drawable.uface)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideRoundTransform(parentContext, 10))
                .into(img);

        TextView nickname = (TextView) convertView.findViewById(R.id.nickname);
        // Both branches set the colour and the badge visibility, because a recycled row may still
        // carry the previous user's settings; only level 2 gets the red name and the visible VIP
        // badge.
        if (m.getLevel() == 2) {
            nickname.setTextColor(parentContext.getResources().getColor(R.color.redcolor));
            iv_vip.setVisibility(View.VISIBLE);
        } else {
            iv_vip.setVisibility(View.GONE);
            nickname.setTextColor(parentContext.getResources().getColor(R.color.userinfotitlecolor));
        }
        nickname.setText(m.getNick());

        TextView tv_wxinid = (TextView) convertView.findViewById(R.id.wxinid);
        tv_wxinid.setText("来自：" + m.getCity() + "，微信号：" + m.getWxinid());

        TextView mydesc = (TextView) convertView.findViewById(R.id.mydesc);
        // A null or empty description falls back to a greeting built from the nickname, e.g. nick
        // "Ann" gives "简介：大家好，我是Ann".
        if (m.getMydesc() != null && !m.getMydesc().equals("")) {
            mydesc.setText("简介：" + m.getMydesc());
        } else {
            mydesc.setText("简介：大家好，我是" + m.getNick());
        }

        lly1.setTag(m);
        lly1.setOnClickListener(listener);

        // mc is replaced on every getView with an equivalent callback, so it is set before any row
        // can be tapped.
        this.setMyClickListener(new MyClick() {

            @Override
            public void onClick(View v, UserInfo m) {
                Intent intent = new Intent(parentContext, NewUserInfoActivity.class);
                intent.putExtra("wxinewm", m);
                parentContext.startActivity(intent);
            }
        });
        return convertView;

    }

    private MyClick mc;

    private interface MyClick {
        void onClick(View v, UserInfo m);
    }

    private void setMyClickListener(MyClick mc) {
        this.mc = mc;
    }

    public void addItem(UserInfo m) {
        items.add(m);
    }

    public List<UserInfo> getList() {
        return items;
    }
}
