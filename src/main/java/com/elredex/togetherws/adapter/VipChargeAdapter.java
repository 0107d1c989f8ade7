/*
 * Shows a list of ChargeEntity plans and tracks which one is selected. The selection lives in each
 * entity's issel flag, not in the adapter. setSel writes the flags and triggers a redraw, getView
 * reads them to style each row, and getSel scans them back out. The recommended badge tv_tj
 * follows each entity's istj flag.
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

public class VipChargeAdapter extends BaseAdapter {
	private List<ChargeEntity> chargeList;
	private Context ctx;
	private LayoutInflater inflater;
	private OnSelListener onSelListener;

	public VipChargeAdapter(Context ctx, List<ChargeEntity> chargeList) {
		this.ctx = ctx;
		this.chargeList = chargeList;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		// One row per entry in the caller's list.
		return chargeList.size();
	}

	@Override
	public Object getItem(int position) {
		return chargeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and bound once; recycled rows reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.vip_charge_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChargeEntity charge = chargeList.get(position);
		if(charge!=null){
			// The zhekou value is what fills the price text view.
			holder.tv_price.setText(charge.getZhekou());
			// The plan name falls back to the title when there is no content text.
			if(charge.getContent()==null){
				holder.tv_member.setText(charge.getTitle());
			}else{
				holder.tv_member.setText(charge.getContent());
			}
			// The description text is set only when it is not null.
			if(charge.getDesc()!=null){
				holder.tv_desc.setText(charge.getDesc());
			}
			// A selected plan gets the charge_sel_bg background and app-colored name, others the
			// selector background and black.
			if (charge.issel()) {
				holder.rl_parent.setBackgroundResource(R.drawable.charge_sel_bg);
				holder.tv_member.setTextColor(ctx.getResources().getColor(R.color.appcolor));
			} else {
				holder.rl_parent.setBackgroundResource(R.drawable.allview_selector);
				holder.tv_member.setTextColor(ctx.getResources().getColor(R.color.black));
				holder.tv_tj.setVisibility(View.GONE);
			}
			// Decided after the selection branch, so the badge depends only on istj and overrides
			// the GONE set above.
			if(charge.istj()){
				holder.tv_tj.setVisibility(View.VISIBLE);
			}else{
				holder.tv_tj.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Leaves at most one entry selected. For example, pos 1 in a list of three gives false, true,
	 * false. A pos outside the list clears every flag. The redraw call makes the rows pick up the
	 * new flags.
	 */
	public void setSel(int pos) {
		for (int i = 0; i < chargeList.size(); i++) {
			if (i == pos) {
				chargeList.get(i).setIssel(true);
			} else {
				chargeList.get(i).setIssel(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the first flagged entry, or null when none is selected or the list is empty.
	 */
	public ChargeEntity getSel() {
		for (int i = 0; i < chargeList.size(); i++) {
			if (chargeList.get(i).issel()) {
				return chargeList.get(i);
			}
		}
		return null;
	}

	public void setOnSelListener(OnSelListener onSelListener) {
		this.onSelListener = onSelListener;
	}

	public interface OnSelListener {
		void OnSel(int position, ChargeEntity charge);
	}

	static class ViewHolder {
		@Bind(R.id.rl_parent)
		RelativeLayout rl_parent;
		@Bind(R.id.tv_price)
		TextView tv_price;
		@Bind(R.id.tv_member)
		TextView tv_member;
		@Bind(R.id.tv_tj)
		TextView tv_tj;
		@Bind(R.id.tv_desc)
		TextView tv_desc;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
