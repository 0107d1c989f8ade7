/*
 * Shows a list of NewsModel entries as rows with an optional icon and a title, using the
 * video_item layout. Each new row looks up its two views once and keeps them in a ViewHolder
 * stored as the row's tag. Recycled rows reuse that holder. An entry's icon is loaded with Glide
 * only when its URL is present. Otherwise the icon view is hidden, so the title row needs no space
 * for an image.
 */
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
import com.elredex.togetherws.entity.NewsModel;

import java.util.List;

public class VideoAdapter extends BaseAdapter{
	
	private List<NewsModel> videos;
	private Context ctx;
	private LayoutInflater inflater;
	public VideoAdapter(Context ctx,List<NewsModel> videos) {
		this.ctx = ctx;
		this.videos = videos;
		inflater = LayoutInflater.from(this.ctx);
	}
	
	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read before the recycling branch; an index outside the list throws here.
		NewsModel rInfo = videos.get(position);
		ViewHolder holder;
		// New rows find their views by id once; reused rows take the holder back from the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.video_item, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_icon =  (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		// Null, an empty string and the literal text "null" all count as having no icon.
		if (rInfo.getIcon()!=null&&!rInfo.getIcon().equals("")&&!rInfo.getIcon().equals("null")){
			holder.iv_icon.setVisibility(View.VISIBLE);
			// asBitmap with centerCrop fills the view with a static image, and ALL caches both the
			// original and the resized result.
			Glide.with(ctx).load(rInfo.getIcon()).asBitmap().centerCrop().error(R.drawable.loading).placeholder(R.drawable.loading).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL) .into(holder.iv_icon);
		}else{
			// GONE also clears a recycled row that last showed an icon.
			holder.iv_icon.setVisibility(View.GONE);
		}
		holder.tv_title.setText(rInfo.getTitle());
		
		return convertView;
	}
	
	static class ViewHolder {
		ImageView iv_icon;//视频图标
		TextView tv_title;//视频标题
	}

}
