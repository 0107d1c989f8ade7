/*
 * Lists payment types, each row showing the type's icon, its description and a marker image that
 * switches between two mipmaps depending on whether that entry is selected. Selection lives in the
 * entities themselves: setSel marks exactly one index and redraws, and getSel scans for the first
 * marked entry. Rows reuse a ButterKnife-bound holder kept in the view tag.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.ChargeEntity;
import com.elredex.togetherws.entity.PayTypeEntity;

import java.util.List;

public class PayTypeAdapter extends BaseAdapter {
    private Context ctx;

    private LayoutInflater inflater;//动态布局映射

    private List<PayTypeEntity> payTypeList;

    public PayTypeAdapter(Context ctx, List<PayTypeEntity> payTypeList) {
        this.ctx = ctx;
        this.payTypeList = payTypeList;
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getCount() {
        return payTypeList.size();//ListView的长度
    }

    @Override
    public Object getItem(int position) {
        return payTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.paytype_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PayTypeEntity payTypeEntity = payTypeList.get(position);
        // For a null entry nothing is written, so the row keeps whatever an earlier binding left
        // in its views.
        if (payTypeEntity != null) {
            viewHolder.iv_payicon.setImageResource(payTypeEntity.getPayicon());
            viewHolder.tv_paytname.setText(payTypeEntity.getDesc());
            // The marker is set in both branches so that recycled rows reflect the current
            // selection flag, not the last one drawn.
            if (payTypeEntity.issel()) {
                viewHolder.iv_weixin.setImageResource(R.mipmap.hy_list_zficon_h);
            } else {
                viewHolder.iv_weixin.setImageResource(R.mipmap.hy_list_zficon);
            }
        }


        return convertView;
    }

    /**
     * Clears the flag on every entry except index sel, e.g. setSel(1) on three items leaves
     * [false, true, false]; an index outside the list clears them all. Every entry must be
     * non-null here.
     */
    public void setSel(int sel) {
        for (int i = 0; i < payTypeList.size(); i++) {
            if (i == sel) {
                payTypeList.get(i).setIssel(true);
            } else {
                payTypeList.get(i).setIssel(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first entry whose flag is set, or null when none is marked, as after setSel with
     * an out-of-range index.
     */
    public PayTypeEntity getSel() {
        for (int i = 0; i < payTypeList.size(); i++) {
            if (payTypeList.get(i).issel()) {
                return payTypeList.get(i);
            }
        }
        return null;
    }

    static class ViewHolder {
        @Bind(R.id.iv_payicon)
        ImageView iv_payicon;
        @Bind(R.id.tv_paytname)
        TextView tv_paytname;
        @Bind(R.id.iv_weixin)
        ImageView iv_weixin;
        @Bind(R.id.rl_weixin)
        RelativeLayout rl_weixin;

        /**
         * Binding fills the annotated fields from the row's views through the matching ViewBinder.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private OnSelListener onSelListener;

    public void setOnSelListener(OnSelListener onSelListener) {
        this.onSelListener = onSelListener;
    }

    public interface OnSelListener {
        void OnSel(int sel, ChargeEntity chargeEntity);
    }
}
