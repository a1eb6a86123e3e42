/*
 * Feeds a RecyclerView with at most six say-hello profiles, each shown as an avatar and a nickname
 * inflated from recommend_girl_item_b.
 */
package com.zenvidor.hongyan.android.function.sayhello;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.utils.AvatarLoader;
import com.joooonho.SelectableRoundedImageView;

import java.util.List;

public class SayHelloBeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list is held by reference; setBeauties swaps it and refreshes every row.
     */
    private List<SayHelloBeautyBean> beauties;

    public SayHelloBeautyAdapter(Context context, List<SayHelloBeautyBean> beauties) {
        this.context = context;
        this.beauties = beauties;
    }

    public void setBeauties(List<SayHelloBeautyBean> beauties) {
        this.beauties = beauties;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count is capped at six: 9 entries show 6, 4 show 4, and null or empty shows 0. Since
        // the count never exceeds the list size, binding by position stays in range.
        int ret = 0;
        if(beauties != null) {
            if(beauties.size() >= 6) {
                ret = 6;
            } else if (beauties.size() > 0) {
                ret = beauties.size();
            }
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BeautyViewHolder(LayoutInflater.from(context).inflate(R.layout.recommend_girl_item_b, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BeautyViewHolder)holder).bind(beauties.get(position));
    }

    /**
     * Looks up the avatar and nickname views once per row, and rebinds them each time the row
     * shows a new profile.
     */
    class BeautyViewHolder extends RecyclerView.ViewHolder {

        SelectableRoundedImageView avatarView;
        TextView nicknameView;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            avatarView = (SelectableRoundedImageView) itemView.findViewById(R.id.pic);
            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
        }

        public void bind(SayHelloBeautyBean beauty) {
            // The header value is handed to AvatarLoader, which fills the rounded image view.
            AvatarLoader.loadAvatar(beauty.getHeader(), avatarView);
            nicknameView.setText(beauty.getNickname());
        }
    }
}
