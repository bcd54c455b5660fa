/*
 * Lists genres as one-line text rows in the shared layout_cat layout, with a search that narrows
 * them by name. Rows are created by onCreateViewHolder and filled by onBindViewHolder from genres.
 * The Filter searches the full list in filteredGenres, and publishResults puts the matches into
 * genres. Positions given to binding and getGenreKey therefore refer to the list on screen.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.model.Genre;
import com.apps.tamilkaraoke.R;

import java.util.ArrayList;

public class GenreAdapter extends RecyclerView.Adapter {

    /**
     * genres holds the rows being displayed and changes with each search. filteredGenres keeps the
     * full list from the constructor for searches to scan.
     */
    private ArrayList<Genre> genres,filteredGenres;
    private GenreFilter filter;
    private Context context;

    public GenreAdapter(Context context, ArrayList<Genre> genres){
        this.context = context;
        this.genres = genres;
        this.filteredGenres = genres;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public long getItemId(int position) {
        // Index-based id, so it moves to another genre when the list is filtered.
        return position;
    }

    public GenreViewHolder inflateViewHolder(ViewGroup parent, int position){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        GenreViewHolder holder = new GenreViewHolder(layoutView);
        return holder;
    }

    public void bindGenre(GenreViewHolder holder, int position){
        // Fills the single text field from the displayed list at this position.
        holder.nameView.setText(genres.get(position).getName());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGenre((GenreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class GenreViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        GenreViewHolder(View itemView) {
            super(itemView);
            // Shares the text view id with the category row, since both inflate layout_cat.
            nameView = (TextView) itemView.findViewById(R.id.textView_cat_name);
        }
    }

    public Filter getFilter(){
        // Made on first use; later calls get the same instance.
        if(filter == null) filter = new GenreFilter();
        return filter;
    }

    private class GenreFilter extends Filter {

        /**
         * Background-thread matching. Each genre whose lower-cased name contains the lower-cased
         * query goes into a new list in original order, so "roc" keeps "Rock" and "Soft Rock". A
         * blank or null query returns the full list object itself.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<Genre> filt = new ArrayList<Genre>();
                for(int i=0,j = filteredGenres.size();i<j;i++){
                    if(filteredGenres.get(i).getName().toLowerCase().contains(filter)){
                        filt.add(filteredGenres.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredGenres;
                    filterResults.count = filteredGenres.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // UI-thread step: the matches become the shown list and every row is rebound.
            genres = (ArrayList<Genre>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getGenreKey(int position){
        // Uses the shown list, so after a search it returns the id of a matching genre.
        return genres.get(position).getId();
    }
}
