/*
 * Lists goods one per row, each with an image, name, market price, price, seller nickname and
 * three buttons. The modify button starts NewGoodsMyUploadFilesActivity for a result. The delete
 * and btn_updategoods buttons pass the row's GoodsModel to the MyClick callbacks that the caller
 * sets through setMyClickListener and setZhiDingClickListener. While a callback is null, its
 * button does nothing. Button listeners are replaced on every bind, so a recycled row acts on the
 * item it currently shows.
 */
package com.elredex.togetherws.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.NewGoodsMyUploadFilesActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.GoodsModel;

import java.util.List;

public class GoodsMyListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<GoodsModel> goodsList;
	private MyClick mc;
	/**
	 * Callback for btn_updategoods, set through setZhiDingClickListener.
	 */
	private MyClick zhiding;

	public GoodsMyListAdapter(Context ctx, List<GoodsModel> goodsList) {
		this.ctx = ctx;
		this.goodsList = goodsList;
		inflater = LayoutInflater.from(this.ctx);
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// final so the anonymous button listeners below capture this row's item.
		final GoodsModel goods = goodsList.get(position);
		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.newmallmygoods_item, null);
			holder = new ViewHolder(convertview);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		if (goods != null) {

			String imgpath = goods.getMall_goods_details();
			// Without override, Glide sizes the image to the target view; user_default_icon shows
			// while loading and on failure.
			Glide.with(ctx).load(imgpath).error(R.mipmap.user_default_icon)
					.placeholder(R.mipmap.user_default_icon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.goodspic1);
			holder.goodsname1.setText(goods.getMall_goods_name());
			holder.scprice1.setText("市场价:"
					+ goods.getMall_goods_scprice());
			holder.price1.setText("惊喜价:" + goods.getMall_goods_price());
			holder.contact1.setText("掌　柜:" + goods.getNickname());
			holder.btn_modify.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The context must be an Activity, because the cast below needs one to start
					// the activity for a result with request code 1. The seqid is sent as a String
					// by appending "".
					Intent intent = new Intent(ctx,
							NewGoodsMyUploadFilesActivity.class);
					intent.putExtra("seqid", goods.getSeqid() + "");
					((Activity) ctx).startActivityForResult(intent, 1);
				}
			});
			holder.btn_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mc != null) {
						mc.onClick(v, goods);
					}

				}
			});
			holder.btn_updategoods.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zhiding != null) {
						zhiding.onClick(v, goods);
					}
				}
			});
		}
		return convertview;
	}

	/**
	 * Sets the delete callback; it applies to rows bound before and after the call, because the
	 * listeners read mc at click time.
	 */
	public void setMyClickListener(MyClick mc) {
		this.mc = mc;
	}

	public void setZhiDingClickListener(MyClick zhiding) {
		this.zhiding = zhiding;
	}

	static class ViewHolder {

		@Bind(R.id.goodspic1)
		ImageView goodspic1;
		@Bind(R.id.goodsname1)
		TextView goodsname1;
		@Bind(R.id.scprice1)
		TextView scprice1;
		@Bind(R.id.price1)
		TextView price1;
		@Bind(R.id.contact1)
		TextView contact1;
		@Bind(R.id.btn_modify)
		Button btn_modify;
		@Bind(R.id.btn_del)
		Button btn_del;
		@Bind(R.id.btn_updategoods)
		Button btn_updategoods;

		public ViewHolder(View root) {
			ButterKnife.bind(this, root);
		}
	}

	/**
	 * Public so callers outside the adapter can supply both callbacks.
	 */
	public interface MyClick {
		public void onClick(View v, GoodsModel item);
	}

	public void addItem(GoodsModel entity) {
		goodsList.add(entity);
	}
}
