/*
 * A RecyclerView adapter over a list of video-authenticated girls. Each row shows the girl's
 * picture and nickname, and a tap passes the row's current position to the listener. setData swaps
 * the whole list and redraws every row.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.VideoAuthenticateGirlBean;
import com.zenvidor.hongyan.android.utils.AvatarLoader;

import java.util.List;

/**
 * The strip of video-authenticated girls: picture and nickname, a tap reports its position.
 */
public class VideoGirlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    /**
     * May be null; the adapter then counts zero rows.
     */
    private List<VideoAuthenticateGirlBean> girls;
    private OnItemClickListener listener;

    public VideoGirlAdapter(Context context, List<VideoAuthenticateGirlBean> girls) {
        this.context = context;
        this.girls = girls;
    }

    /**
     * Keeps the list reference rather than copying it. notifyDataSetChanged rebinds every row.
     */
    public void setData(List<VideoAuthenticateGirlBean> girls) {
        this.girls = girls;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null for a position with no girl.
     */
    public VideoAuthenticateGirlBean getItem(int position) {
        // With three girls, positions 0 to 2 return a girl, while 3 or -1 (the position a click
        // reports before layout settles) return null.
        return girls != null && position >= 0 && position < girls.size() ? girls.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return girls == null ? 0 : girls.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View item = LayoutInflater.from(context).inflate(R.layout.recommend_girl_item_b, parent, false);
        // ViewHolder is abstract, hence the empty subclass.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
        };
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, so a recycled view reports its current
                    // row. It can be -1, which getItem maps to null.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView binds only positions below getItemCount, so girls is non-null here.
        AvatarLoader.loadAvatar(girls.get(position).getHeader(), (ImageView) holder.itemView.findViewById(R.id.pic));
        ((TextView) holder.itemView.findViewById(R.id.nickname)).setText(girls.get(position).getNickname());
    }
}
