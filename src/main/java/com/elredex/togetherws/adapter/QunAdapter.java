/*
 * Shows one qun_item row per UserInfo card: a rounded avatar, a nickname, a group description, a
 * last-login hint from DateUtils, an area line and an add button. Values that equal or contain the
 * text "null" are blanked before display. Tapping the add button reads the card from the button's
 * tag and hands it through the mc callback, which getView sets to open a ShowMenu for that card.
 * The list is shared with the caller, so addItem and getList change what is shown only after
 * notifyDataSetChanged.
 */
package com.elredex.togetherws.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elredex.togetherws.R;
import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.util.DateUtils;
import com.elredex.togetherws.util.GlideRoundTransform;
import com.elredex.togetherws.util.ShowMenu;

import java.util.List;

public class QunAdapter extends BaseAdapter {
    private Context ctx;
    private List<UserInfo> cards;

    private LayoutInflater inflater;//动态布局映射

    public QunAdapter(Context ctx, List<UserInfo> cards) {
        this.ctx = ctx;
        this.cards = cards;
        inflater = LayoutInflater.from(this.ctx);
    }

    @Override
    public int getCount() {
        return cards.size();//ListView的长度
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the card bound to that button in getView, so the menu opens for the
            // row that was tapped, even on a recycled view.
            UserInfo m = (UserInfo) v.getTag();
            if (mc != null) {
                mc.onClick(v, m);
            }
        }
    };


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserInfo card = cards.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.qun_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null card skips all binding, leaving a recycled row with its earlier content and
        // listener.
        if (card != null) {
            String u_url = card.getHeadimgurl();
            Glide.with(ctx)
                    .load(u_url)
                    .error(R.mipmap.user_default_icon)
                    .placeholder(R.mipmap.user_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(ctx, 10))
                    .into(viewHolder.userheadimg);
            // Only a whole "null" value is blanked; a word that contains those letters stays.
            viewHolder.nickname.setText("null".equals(card.getNick()) ? "" : card.getNick());
            // The description follows the same whole-value "null" rule as the nickname.
            viewHolder.mydesc.setText("null".equals(card.getWxingroupewm_desc()) ? "" : card.getWxingroupewm_desc());
            viewHolder.adduser.setTag(card);
            // Here every "null" substring is removed from the hint, e.g. a hint of "null" becomes
            // empty while any text around it stays.
            viewHolder.tv_addtime.setText(DateUtils.getHintFromDate(card.getLastlogintime()).replace("null", ""));
            // The area is blank when the province is empty or made only of "null" text, e.g.
            // "null" becomes ""; otherwise the city is shown, not the province.
            if(card.getProvince().replace("null","").equals("")){
                viewHolder.tv_area.setText("");
            }else{
                viewHolder.tv_area.setText(card.getCity());
            }
            viewHolder.adduser.setOnClickListener(listener);
            // mc is reassigned for every bound row, always with the same menu-opening action, so
            // it is set before any add button can be tapped.
            this.setMyClickListener(new MyClick() {

                @Override
                public void onClick(View v, UserInfo m) {
                    new ShowMenu(ctx,  m).ShowQunMenuInfo();
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.nickname)
        TextView nickname;
        @Bind(R.id.userheadimg)
        ImageView userheadimg;
        @Bind(R.id.tv_addtime)
        TextView tv_addtime;
        @Bind(R.id.mydesc)
        TextView mydesc;
        @Bind(R.id.adduser)
        Button adduser;
        @Bind(R.id.tv_area)
        TextView tv_area;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    private MyClick mc;

    private interface MyClick {
        void onClick(View v, UserInfo m);
    }

    private void setMyClickListener(MyClick mc) {
        this.mc = mc;
    }

    /**
     * Appends to the shared list without notifying the list widget.
     */
    public void addItem(UserInfo m) {
        cards.add(m);
    }

    public List<UserInfo> getList() {
        return cards;
    }
}
