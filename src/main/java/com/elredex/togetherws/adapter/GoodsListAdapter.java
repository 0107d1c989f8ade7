/*
 * Shows a flat list of GoodsModel as rows of two goods, where row n holds items 2n and 2n+1.
 * getView inflates a row or reuses one through its ButterKnife ViewHolder. It fills each cell with
 * an image loaded by Glide at half the screen width, the name, a price whose number is red, and
 * the popularity count. Each cell's container carries its GoodsModel in its tag. One shared click
 * listener reads that tag and forwards it to the MyClick held in mc, which getView sets so that a
 * click opens NewGoodsActivity for that item.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.elredex.togetherws.NewGoodsActivity;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.GoodsModel;
import com.elredex.togetherws.util.ScreenUtils;

import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * The constructor keeps the caller's list reference, so addItem and outside changes to that
	 * list both show up in later getCount and getView calls.
	 */
	private List<GoodsModel> goodsList;

	/**
	 * Set by getView on each bind; the shared listener ignores clicks while it is still null.
	 */
	private MyClick mc;
	public GoodsListAdapter(Context ctx, List<GoodsModel> goodsList) {
		this.ctx = ctx;
		this.goodsList = goodsList;
		inflater = LayoutInflater.from(this.ctx);
	
	}

	// Each row shows two goods side by side
	@Override
	public int getCount() {
		// Rounds half the size up, e.g. 5 goods give 5 / 2 + 1 = 3 rows, 4 goods give 2 rows and
		// an empty list gives 0.
		return (goodsList.size() % 2 == 0 ? goodsList.size() / 2
				: goodsList.size() / 2 + 1);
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
		// The row index maps to its left item at index position * 2, e.g. row 2 shows items 4 and
		// 5.
		GoodsModel goods = goodsList.get(position * 2);
		ViewHolder holder;
		// A new row gets its holder stored in the view's tag, and a recycled row takes that holder
		// back instead of looking up its views again.
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.newmall_item, null);
			holder = new ViewHolder(convertview);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		if (goods != null) {
			// Both cells use one square size of half the screen width, e.g. 1080 px gives 540 x
			// 540; centerCrop fills that square and user_pic shows while loading and on failure.
			int size = ScreenUtils.getScreenWidth(ctx)/2;
		    String imgpath = goods.getMall_goods_details();
			Glide.with(ctx)
			.load(imgpath)
			.error(R.mipmap.user_pic)
			.placeholder(R.mipmap.user_pic)
			.override(size, size)
			.centerCrop()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(holder.goodspic);
			holder.goodsname.setText(goods.getMall_goods_name());
			String aa="价格："+goods.getMall_goods_price()+"元";
			SpannableString ss = new SpannableString(aa);
			// The red span covers only the price digits: for price 25 the text is "价格：25元",
			// indexOf gives 3 and end is 3 + 2 = 5.
			int start = aa.indexOf(goods.getMall_goods_price()+"");
			int end=start+(goods.getMall_goods_price()+"").length();
			ss.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.red)),
					start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_price.setText(ss);
			holder.tv_addtime.setText("人气：" + goods.getHit());
			// The listener reads this tag back, so a click always yields the item the cell was
			// last bound to, even after reuse.
			holder.ll_1.setTag(goods);
			holder.ll_1.setOnClickListener(listener);
			// The right cell is bound only when this row has a second item; else it is hidden, so a
			// reused row shows none of another row's item.
			if ((position * 2 + 1) < goodsList.size()) {
				final GoodsModel goods1 = goodsList.get(position * 2 + 1);
				String imgpath1 = goods1.getMall_goods_details();
				Glide.with(ctx)
				.load(imgpath1)
				.error(R.mipmap.user_pic)
				.placeholder(R.mipmap.user_pic)
				.override(size, size)
				.centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.goodspic1);
				holder.goodsname1.setText(goods1.getMall_goods_name());
				String aa1="价格："+goods1.getMall_goods_price()+"元";
				SpannableString ss1 = new SpannableString(aa1);
				int start1 = aa1.indexOf(goods1.getMall_goods_price()+"");
				int end1=start1+(goods1.getMall_goods_price()+"").length();
				ss1.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.red)),
						start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_price1.setText(ss1);
				holder.tv_addtime1.setText("人气：" + goods1.getHit());
				holder.ll_2.setTag(goods1);
				holder.ll_2.setOnClickListener(listener);
				// Needed because a reused row may have been made invisible for an odd last item.
				holder.ll_2.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the space the right cell takes in the layout, unlike GONE.
				holder.ll_2.setVisibility(View.INVISIBLE);
			}
			
			// Each bind replaces mc with a new callback that does the same thing, so the listener
			// always forwards to the latest one. Passing the whole GoodsModel as the "seqid" extra
			// requires it to be Serializable or Parcelable.
			setMyClickListener(new MyClick() {
				@Override
				public void onClick(View v, GoodsModel item) {
					Intent intent = new Intent(ctx,
							NewGoodsActivity.class);
					intent.putExtra("seqid", item);
					ctx.startActivity(intent);
				}
			});
		}
		return convertview;
	}

	/**
	 * One listener instance serves the left and right containers of every row; the item comes only
	 * from the clicked view's tag.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GoodsModel item = (GoodsModel) v.getTag();
			if (mc != null) {
				mc.onClick(v, item);
			}
		}
	};

	private void setMyClickListener(MyClick mc) {
		this.mc = mc;
	}

	/**
	 * Fields without a suffix belong to the left cell; those with a "1" suffix and ll_2 belong to
	 * the right cell.
	 */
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

		public ViewHolder(View root) {
			ButterKnife.bind(this, root);
		}
	}

	private interface MyClick {
		public void onClick(View v, GoodsModel item);
	}
	/**
	 * Appends to the shared list; the row count follows from getCount the next time the list asks
	 * for it.
	 */
	public void addItem(GoodsModel entity) {
		goodsList.add(entity);
	}
}
