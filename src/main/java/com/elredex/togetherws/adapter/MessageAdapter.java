/*
 * Binds MsgEntity items to rows of the msg_item layout, showing each message's title and add time.
 * It keeps a holder in each row's tag so recycled rows reuse their views, and it reads the
 * caller's list directly for every count and row.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.MsgEntity;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context ctx;

    private LayoutInflater inflater;//动态布局映射

    private List<MsgEntity> messages;

    public MessageAdapter(Context ctx, List<MsgEntity> messages) {
        this.ctx = ctx;
        this.messages = messages;
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getCount() {
        return messages.size();//ListView的长度
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgEntity message = messages.get(position);
        // A new holder is created only when a fresh row is inflated; recycled rows carry theirs in
        // the tag.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_addtime=(TextView) convertView.findViewById(R.id.tv_addtime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both text fields are written on every call, so a recycled row never keeps the previous
        // message's values.
        viewHolder.tv_title.setText(message.getTitle());
        viewHolder.tv_addtime.setText(message.getAddtime());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_title;
        TextView tv_addtime;
    }
}
