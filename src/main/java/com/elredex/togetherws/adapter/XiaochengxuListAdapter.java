/*
 * Lays out a list of XiaochengxuModel entries two per row, in newmall_item rows with a left and a
 * right slot. Row n shows entries 2n and 2n+1. When the count is odd, the last row's right slot is
 * hidden. Both slot containers carry their entry as a tag and share one click listener. That
 * listener forwards to a MyClick callback, which getView installs and which opens
 * NewXiaochengxuInfoActivity with the clicked entry. Entries come from the caller's list, which
 * addItem appends to.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.NewXiaochengxuInfoActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.XiaochengxuModel;
import com.elredex.togetherws.util.ScreenUtils;

import java.util.List;

public class XiaochengxuListAdapter extends BaseAdapter {
	private List<XiaochengxuModel> xiaochengxuList;
	private Context ctx;
	private LayoutInflater inflater;
	public XiaochengxuListAdapter(Context ctx, List<XiaochengxuModel> xiaochengxuList) {
		this.ctx = ctx;
		this.xiaochengxuList = xiaochengxuList;
		inflater = LayoutInflater.from(this.ctx);
	}

	// Two items per row
	@Override
	public int getCount() {
		// Rounds up. For example, 4 entries give 2 rows, and 5 entries give 5 / 2 + 1 = 3 rows,
		// the last with one item.
		if (xiaochengxuList.size() % 2 == 0) {
			return xiaochengxuList.size() / 2;
		} else {
			return xiaochengxuList.size() / 2 + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		// Indexes the flat entry list by the given position.
		return xiaochengxuList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The left entry of row n is at index 2n. Row 2 shows indices 4 and 5.
		XiaochengxuModel rInfo = xiaochengxuList.get(position * 2);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newmall_item, null);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (rInfo != null) {
			// Half the screen width is used as a square size, so each picture is resized to fill
			// one slot.
			int screenWidth = ScreenUtils.getScreenWidth(ctx) / 2;
			String url = rInfo.getMall_xiaochengxu_ewm();
			Glide.with(ctx).load(url).error(R.mipmap.user_pic).placeholder(R.mipmap.user_pic).override(screenWidth, screenWidth).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.goodspic);
			holder.goodsname.setText(rInfo.getMall_xiaochengxu_name());
			// A fixed label plus the nickname goes into tv_price, and the hit count with its label
			// into tv_addtime.
			String str="发布者："+rInfo.getNickname();
			SpannableString sp=new SpannableString(str);
			holder.tv_price.setText(sp);
			holder.tv_addtime.setText("人气："+rInfo.getHit());

			// The tag carries the entry, so the shared listener knows which item was tapped.
			holder.ll_1.setTag(rInfo);
			holder.ll_1.setOnClickListener(listener);
			// The right slot is filled only when an entry exists there. With an odd count, the
			// last row has no right entry, and the slot is hidden.
			if ((position * 2 + 1) < xiaochengxuList.size()) {
				XiaochengxuModel entity1 = xiaochengxuList.get(position * 2 + 1);
				String imgUrl = entity1.getMall_xiaochengxu_ewm();
				Glide.with(ctx).load(imgUrl).error(R.mipmap.user_pic).placeholder(R.mipmap.user_pic).override(screenWidth, screenWidth).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.goodspic1);
				holder.goodsname1.setText(entity1.getMall_xiaochengxu_name());
				String str1="发布者："+entity1.getNickname();
				SpannableString sp1=new SpannableString(str1);
				holder.tv_price1.setText(sp1);
				holder.tv_addtime1.setText("人气："+entity1.getHit());
				holder.ll_2.setTag(entity1);
				holder.ll_2.setOnClickListener(listener);
				holder.ll_2.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the slot's space in the row.
				holder.ll_2.setVisibility(View.INVISIBLE);
			}

			// Each call replaces the single shared callback with one that starts
			// NewXiaochengxuInfoActivity and passes the entry as the "seqid" extra.
			setMyClickListener(new MyClick() {
				@Override
				public void onClick(View v, XiaochengxuModel entity) {
					Intent intent = new Intent(ctx,NewXiaochengxuInfoActivity.class);
 					intent.putExtra("seqid", entity);
					ctx.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	private MyClick mc;
	/**
	 * Shared by both slots of every row. It reads the entry from the tapped view's tag and does
	 * nothing until getView has set a callback.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			XiaochengxuModel entity = (XiaochengxuModel) v.getTag();
			if (mc != null) {
				mc.onClick(v, entity);
			}
		}
	};
	private void setMyClickListener(MyClick mc) {
		this.mc = mc;
	}
	private interface MyClick {

		void onClick(View v, XiaochengxuModel entity);
	}
	/**
	 * Appends to the caller's list without a redraw; notifyDataSetChanged must follow for the new
	 * entry to appear.
	 */
	public void addItem(XiaochengxuModel entity) {
		xiaochengxuList.add( entity);
	}
	static class ViewHolder {
		@Bind(R.id.goodspic)
		ImageView goodspic;
		@Bind(R.id.goodsname)
		TextView goodsname;
		@Bind(R.id.tv_addtime)
		TextView tv_addtime;
		@Bind(R.id.tv_price)
		TextView tv_price;
		@Bind(R.id.ll_1)
		RelativeLayout ll_1;
		@Bind(R.id.goodspic1)
		ImageView goodspic1;
		@Bind(R.id.goodsname1)
		TextView goodsname1;
		@Bind(R.id.tv_addtime1)
		TextView tv_addtime1;
		@Bind(R.id.tv_price1)
		TextView tv_price1;
		@Bind(R.id.ll_2)
		RelativeLayout ll_2;

		public ViewHolder(View view) {
			// Fills all ten @Bind fields from the row through the matching ViewBinder.
			ButterKnife.bind(this, view);
		}
	}
}
