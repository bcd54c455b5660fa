/*
 * Shows Category2 entries as a two-column grid of square picture cells with names, and supports
 * narrowing them by a name search. The cell side is fixed in the constructor from the screen
 * width. Binding applies that side, sets the name and starts a Picasso load of the entry's image
 * URL. The Filter scans the full list in filteredArtists and publishes its result into artists,
 * the list that counting, binding and getArtistKey use. Positions therefore always follow the list
 * on screen.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.model.Category2;
import com.apps.tamilkaraoke.R;
import com.apps.utils.AudioRecorder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArtistGridAdapter extends RecyclerView.Adapter {

    /**
     * Entries currently displayed. Each published search result replaces it.
     */
    private ArrayList<Category2> artists;
    /**
     * The list the constructor received, kept whole. Searches read from it, and an empty query
     * hands it back unchanged.
     */
    private ArrayList<Category2> filteredArtists;
    private ArtistGridFilter filter;
    private Context context;
    private int itemSize;

    public ArtistGridAdapter(Context context, ArrayList<Category2> artists){
        this.context = context;
        this.artists = artists;
        filteredArtists = artists;
        // A local helper used only to read the screen width.
        AudioRecorder screenHelper = new AudioRecorder(context);
        final int colCount = 2;
        // square cell side: screen width minus 3dp spacing around each column, split across the columns
        float padding_3dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        // With two columns there are three 3dp gaps. Example: 1080px wide at density 3 gives (1080
        // - 9 * 3) / 2 = 526.5, which the cast truncates to 526px.
        int sampleSize = (int) ((screenHelper.getScreenWidth() - padding_3dp * (colCount+1))/(float)colCount);
        itemSize = sampleSize;
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    @Override
    public long getItemId(int position) {
        // Row index doubles as the id, so ids do not stay with an entry when filtering changes the
        // list.
        return position;
    }

    public ArtistGridViewHolder inflateViewHolder(ViewGroup parent, int position){
        // Uses the same row layout as the three-column artist list. Only the picture size set at
        // bind time differs.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_artist, parent, false);
        ArtistGridViewHolder holder = new ArtistGridViewHolder(layoutView);
        return holder;
    }

    public void bindArtist(ArtistGridViewHolder holder, int position){
        // Resizes the picture on every bind, since a recycled row keeps whatever params it had.
        // The RelativeLayout params assume that parent type.
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(itemSize,itemSize));
        holder.nameView.setText(artists.get(position).getName());
        // The image URL goes straight to Picasso, which fetches it off the UI thread and fills the
        // view when done.
        Picasso.with(context).load(artists.get(position).getImageUrl()).into(holder.imageView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArtist((ArtistGridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is passed as the position argument; every row uses the same layout.
        return inflateViewHolder(parent, viewType);
    }

    class ArtistGridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView;

        ArtistGridViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView_artist_name);
            imageView = (ImageView) itemView.findViewById(R.id.imageView_artist);
        }
    }

    public Filter getFilter(){
        // Built lazily and cached, so repeated calls return the same filter.
        if(filter == null) filter = new ArtistGridFilter();
        return filter;
    }

    private class ArtistGridFilter extends Filter {

        /**
         * Called off the UI thread. A non-empty query gives a new list of entries whose name,
         * lower-cased, contains the lower-cased query. "Ar" would keep "Star Hits" but not
         * "Melody". Null or "" returns the full list object as is.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<Category2> filt = new ArrayList<Category2>();
                for(int i=0,j = filteredArtists.size();i<j;i++){
                    if(filteredArtists.get(i).getName().toLowerCase().contains(filter)){
                        filt.add(filteredArtists.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredArtists;
                    filterResults.count = filteredArtists.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Called on the UI thread with what performFiltering returned. The displayed list
            // becomes that result and all rows are redrawn.
            artists = (ArrayList<Category2>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getArtistKey(int position){
        // Reads the shown list, so a position from a filtered view maps to the filtered entry.
        return artists.get(position).getId();
    }
}
