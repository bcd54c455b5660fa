/*
 * Shows recent media items as rows with a title and a picture. Each row inflates layout_recent.
 * Binding puts the item's getPath text in the title and has Picasso load an image from the item's
 * getGenre value. There is no search, so the list given to the constructor is the one counted and
 * displayed.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.model.MediaItem;
import com.apps.tamilkaraoke.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter {

    /**
     * The list exactly as the caller supplied it, used for every count and bind.
     */
    private ArrayList<MediaItem> recents;
    private Context context;

    public RecentAdapter(Context context, ArrayList<MediaItem> recents){
        this.context = context;
        this.recents = recents;
    }

    @Override
    public int getItemCount() {
        return recents.size();
    }

    @Override
    public long getItemId(int position) {
        // Row index as id, so it belongs to the position rather than the item.
        return position;
    }

    public RecentViewHolder inflateViewHolder(ViewGroup parent, int position){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent, parent, false);
        RecentViewHolder holder = new RecentViewHolder(layoutView);
        return holder;
    }

    public void bindRecent(RecentViewHolder holder, int position){
        // The title shows whatever getPath returns for this item.
        holder.titleView.setText(recents.get(position).getPath());
        // The value from getGenre is handed to Picasso as the image source and loaded in the
        // background.
        Picasso.with(context).load(recents.get(position).getGenre()).into(holder.imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecent((RecentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView imageView;

        /**
         * The title and picture views are looked up once here, and every later bind of this row
         * reuses them.
         */
        public RecentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView_latest_list);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_latest_list);
        }
    }
}
