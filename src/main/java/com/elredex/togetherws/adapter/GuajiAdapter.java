/*
 * Lists ChargeEntity options, one vip_charge_item row each, showing price, title and the tv_tj
 * badge, and highlighting the selected entry. Selection state lives in the entities themselves.
 * setSel rewrites it for the whole list and redraws, and getSel scans for it. The list is shared
 * with the caller, so flags set here are visible to it.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.ChargeEntity;

import java.util.List;

public class GuajiAdapter extends BaseAdapter {
    private Context ctx;
    private List<ChargeEntity> chargeList;
    private LayoutInflater inflater;
    private OnSelListener onSelListener;

    public interface OnSelListener {
        void OnSel(int i, ChargeEntity chargeEntity);
    }

    public GuajiAdapter(Context ctx, List<ChargeEntity> chargeList) {
        this.ctx = ctx;
        this.chargeList = chargeList;
        this.inflater = LayoutInflater.from(this.ctx);
    }

    public int getCount() {
        return this.chargeList.size();
    }

    public Object getItem(int position) {
        return this.chargeList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.vip_charge_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChargeEntity ce = this.chargeList.get(position);
        if (ce != null) {
            // The price is followed by a fixed unit suffix.
            holder.tv_price.setText(ce.getPrice() + "积分");
            holder.tv_member.setText(ce.getTitle());
            // Both branches set the background and colour, because a recycled row still carries
            // the previous entry's highlight.
            if (ce.issel()) {
                holder.rl_parent.setBackgroundResource(R.drawable.charge_sel_bg);
                holder.tv_member.setTextColor(this.ctx.getResources().getColor(R.color.appcolor));
            } else {
                holder.rl_parent.setBackgroundResource(R.drawable.allview_selector);
                holder.tv_member.setTextColor(this.ctx.getResources().getColor(R.color.black));
            }
            // Visibility is set in both cases for the same recycling reason.
            if (ce.istj()) {
                holder.tv_tj.setVisibility(View.VISIBLE);
            } else {
                holder.tv_tj.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Marks only the entry at pos as selected; with 3 entries and pos 1, entries 0 and 2 are
     * cleared. A pos outside the list clears every entry. notifyDataSetChanged then reruns getView
     * so the highlight moves.
     */
    public void setSel(int pos) {
        for (int i = 0; i < this.chargeList.size(); i++) {
            if (i == pos) {
                this.chargeList.get(i).setIssel(true);
            } else {
                this.chargeList.get(i).setIssel(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first selected entry in list order, or null when the list is empty or nothing is
     * selected.
     */
    public ChargeEntity getSel() {
        for (int i = 0; i < this.chargeList.size(); i++) {
            if (this.chargeList.get(i).issel()) {
                return this.chargeList.get(i);
            }
        }
        return null;
    }

    static class ViewHolder {
        @Bind(R.id.rl_parent)
        RelativeLayout rl_parent;
        @Bind(R.id.tv_member)
        TextView tv_member;
        @Bind(R.id.tv_price)
        TextView tv_price;
        @Bind(R.id.tv_tj)
        TextView tv_tj;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setOnSelListener(OnSelListener onSelListener) {
        this.onSelListener = onSelListener;
    }
}
