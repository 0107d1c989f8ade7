/*
 * Adapts a list of PhEntity entries for a list widget, one ph_item row per entry. Each row shows a
 * circular avatar loaded with Glide, the entry's award after a "佣金：" label, the nickname, and the
 * user id in the description field. Rows reuse a holder whose fields ButterKnife binds from the
 * layout, stored in each row's tag.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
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
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.GoodsModel;
import com.elredex.togetherws.entity.PhEntity;
import com.elredex.togetherws.util.GlideCircleTransform;

import java.util.List;

public class PhAdapter extends BaseAdapter {

    private Context ctx;
    private List<PhEntity> phList;
    private LayoutInflater inflater;//动态布局映射

    public PhAdapter(Context ctx, List<PhEntity> phList) {
        this.ctx = ctx;
        this.phList = phList;
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getCount() {
        return phList.size();//ListView的长度
    }

    @Override
    public Object getItem(int position) {
        return phList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GoodsModel m = (GoodsModel) v.getTag();
            if (mc != null) {
                mc.onClick(v, m);
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhEntity phEntity = phList.get(position);
        ViewHolder viewHolder;
        // Inflation and holder binding happen only for a fresh row; a recycled row returns the
        // holder it was given here.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ph_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the row's views untouched, so a recycled row then still shows the
        // earlier entry.
        if (phEntity != null) {
            String u_url = phEntity.getHeadimgurl();
            // The default icon shows while loading and on failure; the circle transform crops the
            // avatar, and DiskCacheStrategy.ALL keeps both the source and the transformed image on
            // disk.
            Glide.with(ctx)
                    .load(u_url)
                    .error(R.mipmap.user_default_icon)
                    .placeholder(R.mipmap.user_default_icon)
                    .transform(new GlideCircleTransform(ctx))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.userheadimg);
            // String concatenation turns the award value into text after the label.
            viewHolder.tv_addtime.setText("佣金：" + phEntity.getAward());
            viewHolder.nickname.setText(phEntity.getNickname());
            // The view named mydesc here displays the entry's user id.
            viewHolder.mydesc.setText(phEntity.getUserid());
        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.userheadimg)
        ImageView userheadimg;
        @Bind(R.id.tv_addtime)
        TextView tv_addtime;
        @Bind(R.id.nickname)
        TextView nickname;
        @Bind(R.id.mydesc)
        TextView mydesc;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private MyClick mc;

    private interface MyClick {
        void onClick(View v, GoodsModel m);
    }

    private void setMyClickListener(MyClick mc) {
        this.mc = mc;
    }
}
