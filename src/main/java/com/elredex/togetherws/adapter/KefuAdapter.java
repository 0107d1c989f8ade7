/*
 * Shows one row per KefuEntity, each a single text line holding that entry's QQ number; the view
 * holder stored in the row's tag lets recycled rows skip the view lookup.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.KefuEntity;

import java.util.List;

public class KefuAdapter extends BaseAdapter {
    private Context ctx;

    private LayoutInflater inflater;//动态布局映射

    private List<KefuEntity> kefuList;

    public KefuAdapter(Context ctx, List<KefuEntity> kefuList) {
        this.ctx = ctx;
        this.kefuList = kefuList;
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getCount() {
        return kefuList.size();//ListView的长度
    }

    @Override
    public Object getItem(int position) {
        return kefuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KefuEntity kefuEntity = kefuList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kefu_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_kefu=convertView.findViewById(R.id.tv_kefu);
            // The holder rides on the row's tag, so the else branch can recover it when the view
            // is recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label numbers rows from one: position 0 shows "客服QQ1：" followed by the QQ value.
        viewHolder.tv_kefu.setText("客服QQ"+(position+1)+"："+kefuEntity.getQq());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_kefu;
    }
}
