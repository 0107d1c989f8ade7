/*
 * Supplies a list widget with one row per BannerEntity, inflating guide_item and caching a
 * ViewHolder in each row's tag so recycled rows skip the view lookups. getView picks between two
 * looks. An entry with an empty picture URL becomes a flat row with no padding, a transparent
 * background and hidden icon and arrow. Any other entry gets 12dp padding, visible icon and arrow,
 * and its picture loaded through Glide. The adapter keeps the caller's list object itself, so each
 * call reads whatever that list holds at that moment.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.elredex.togetherws.entity.BannerEntity;

import java.util.List;

public class SeeAdapter extends BaseAdapter {
	private List<BannerEntity> items;
	private Context ctx;
	private LayoutInflater inflater;

	public SeeAdapter(Context ctx, List<BannerEntity> items) {
		this.ctx = ctx;
		this.items = items;
		inflater = LayoutInflater.from(this.ctx);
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
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row; otherwise the holder stored on an earlier call is
		// reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.guide_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BannerEntity rInfo = items.get(position);
		// A null entry leaves the row's views as they were set for the last entry shown in them.
		if(rInfo!=null){
			// An empty picture URL selects the flat look.
			if(rInfo.getPicturl().equals("")){
				convertView.setPadding(0, 0, 0, 0);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder.iv_arrow.setVisibility(View.GONE);
				holder.iv_icon.setVisibility(View.GONE);
			}else{
				// A recycled header row gets the layout's 12dp padding, arrow and icon back.
				int padding = (int) (12 * ctx.getResources().getDisplayMetrics().density);
				convertView.setPadding(padding, padding, padding, padding);
				holder.iv_arrow.setVisibility(View.VISIBLE);
				holder.iv_icon.setVisibility(View.VISIBLE);
			}
			// The loading drawable is both placeholder and error image. dontAnimate skips the
			// fade-in. SOURCE keeps the downloaded original in the disk cache.
			Glide.with(ctx).load(rInfo.getPicturl()).error(R.drawable.loading).placeholder(R.drawable.loading).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.iv_icon);
			holder.tv_title.setText(rInfo.getTitle());
		}
		return convertView;
	}

	static class ViewHolder {
		@Bind(R.id.iv_icon)
		ImageView iv_icon;
		@Bind(R.id.tv_title)
		TextView tv_title;
		@Bind(R.id.iv_arrow)
		ImageView iv_arrow;
		public ViewHolder(View view) {
			// Fills the three @Bind fields from this row through the matching ViewBinder.
			ButterKnife.bind(this, view);
		}
	}
}
