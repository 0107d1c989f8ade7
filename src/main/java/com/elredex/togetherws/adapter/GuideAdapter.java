package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.BannerEntity;

import java.util.List;

/**
 * 新手指南列表：每行一个 BannerEntity（图标、标题、箭头），布局 guide_item，同 SeeAdapter。
 */
public class GuideAdapter extends BaseAdapter {
	private List<BannerEntity> fusionProInfos;
	private Context ctx;
	private LayoutInflater inflater;

	public GuideAdapter(Context ctx, List<BannerEntity> fusionProInfos) {
		this.ctx = ctx;
		this.fusionProInfos = fusionProInfos;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		return fusionProInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return fusionProInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guide_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BannerEntity rInfo = fusionProInfos.get(position);
		if (rInfo != null) {
			// A row without a picture shows no icon; recycled rows get the icon back.
			if (rInfo.getPicturl() == null || rInfo.getPicturl().equals("")) {
				holder.iv_icon.setVisibility(View.GONE);
			} else {
				holder.iv_icon.setVisibility(View.VISIBLE);
				Glide.with(ctx).load(rInfo.getPicturl()).error(R.drawable.loading).placeholder(R.drawable.loading).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_icon);
			}
			holder.tv_title.setText(rInfo.getTitle());
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		ImageView iv_arrow;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			iv_arrow = (ImageView) view.findViewById(R.id.iv_arrow);
		}
	}
}
