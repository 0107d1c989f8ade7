/*
 * Shows goods types as buttons in an XHorizontalListView, with the selected type drawn with a
 * different background. Selection lives in each GoodsTypeModel's issel flag. The setSel overloads
 * and clearSel rewrite every flag and call notifyDataSetChanged, so getView repaints the
 * backgrounds. A button click first selects its position and then calls the
 * OnItemBtnClickListener, so setOnclickListener must have been called before any click. getSel
 * returns the flagged model, and getSelEntity returns a model by position.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.GoodsTypeModel;
import com.elredex.togetherws.view.XHorizontalListView;

import java.util.List;

public class GoodsTypeAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater inflater;
	private List<GoodsTypeModel> menus;
	private OnItemBtnClickListener clickListener;
	/**
	 * Used only by setSel(String), to scroll the list to the matching type.
	 */
	private XHorizontalListView gv_typelist;

	public GoodsTypeAdapter(Context ctx, List<GoodsTypeModel> menus,
			XHorizontalListView gv_typelist) {
		this.ctx = ctx;
		this.menus = menus;
		inflater = LayoutInflater.from(this.ctx);
		this.gv_typelist = gv_typelist;
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		GoodsTypeModel typeModel = menus.get(position);
		ViewHolder holder;
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.goodstypp_item, null);
			holder = new ViewHolder();
			holder.btn_platemore = (Button) convertview
					.findViewById(R.id.btn_platemore);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// The background follows the flag on every bind, so a recycled button never keeps an older
		// selection.
		if (typeModel.issel()) {
			holder.btn_platemore
					.setBackgroundResource(R.drawable.plate_more_selected);
		} else {
			holder.btn_platemore
					.setBackgroundResource(R.drawable.plate_more_unselected);
		}
		// An empty name leaves the button empty, also in a reused row.
		if (!TextUtils.isEmpty(typeModel.getMall_goods_typename())) {
			holder.btn_platemore.setText(typeModel.getMall_goods_typename());
		} else {
			holder.btn_platemore.setText("");
		}
		holder.btn_platemore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Selecting before calling the listener lets it read the new choice through
				// getSel.
				setSel(position);
				clickListener.OnItemClick(position, v);
			}
		});
		return convertview;
	}

	static class ViewHolder {
		Button btn_platemore;
	}

	/**
	 * @param clickListener
	 *            the clickListener to set
	 */
	public void setOnclickListener(OnItemBtnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface OnItemBtnClickListener {
		public void OnItemClick(int position, View v);
	}

	/**
	 * Matches by exact name, and every model here needs a non-null name. If several models share
	 * the name, each is flagged and the list scrolls to the last one. If none matches, all flags
	 * are cleared.
	 */
	public void setSel(String typename) {
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i).getMall_goods_typename().equals(typename)) {
				gv_typelist.setSelection(i);
				menus.get(i).setIssel(true);
			} else {
				menus.get(i).setIssel(false);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Exactly one flag is set for an index in range; a position outside 0 to size - 1, e.g. -1,
	 * clears all flags.
	 */
	public void setSel(int position) {
		for (int i = 0; i < menus.size(); i++) {
			if (i == position) {
				menus.get(i).setIssel(true);
			} else {
				menus.get(i).setIssel(false);
			}
		}
		notifyDataSetChanged();
	}

	public void clearSel() {
		for (int i = 0; i < menus.size(); i++) {
			menus.get(i).setIssel(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns menus.get(position) for 0 to size - 1 and null otherwise, whatever the flags are.
	 */
	public GoodsTypeModel getSelEntity(int position) {
		GoodsTypeModel m = null;
		for (int i = 0; i < menus.size(); i++) {
			if (i == position) {
				m = menus.get(i);
				break;
			}

		}
		return m;
	}

	/**
	 * Returns the first model whose flag is set, or null when none is selected or the list is
	 * empty.
	 */
	public GoodsTypeModel getSel() {
		GoodsTypeModel m = null;
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i).issel()) {
				m = menus.get(i);
				break;
			}

		}

		return m;
	}

}
