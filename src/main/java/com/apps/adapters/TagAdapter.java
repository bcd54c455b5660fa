/*
 * Lists Link entries as text rows showing each entry's URL, and lets a search narrow them by that
 * URL. Rows use layout_cat, bound from tags. The Filter scans the full list in filteredTags and
 * publishes matches into tags. getTagKey returns the entry's name, not the URL shown on screen.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.model.Link;
import com.apps.tamilkaraoke.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter{

    /**
     * tags is the displayed list and changes with each search. filteredTags is the full list from
     * the constructor and stays put.
     */
    private ArrayList<Link> tags, filteredTags;
    private TagFilter filter;
    private Context context;

    public TagAdapter(Context context, ArrayList<Link> tags){
        this.context = context;
        this.tags = tags;
        this.filteredTags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it points at another tag after filtering.
        return position;
    }

    public TagViewHolder inflateViewHolder(ViewGroup parent, int position){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        TagViewHolder holder = new TagViewHolder(layoutView);
        return holder;
    }

    public void bindTag(TagViewHolder holder, int position){
        // The row text is the entry's URL.
        holder.nameView.setText(tags.get(position).getUrl());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTag((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        TagViewHolder(View itemView) {
            super(itemView);
            // Shares the layout_cat text view id with the category, genre and language rows.
            nameView = (TextView) itemView.findViewById(R.id.textView_cat_name);
        }
    }

    public Filter getFilter(){
        // Lazily created and then reused.
        if(filter == null) filter = new TagFilter();
        return filter;
    }

    private class TagFilter extends Filter {

        /**
         * Runs on a background thread. With a non-empty query it collects, in order, the tags
         * whose lower-cased URL contains the lower-cased query, so "hit" keeps "Top Hits". Null or
         * empty input returns the full list object.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<Link> filt = new ArrayList<Link>();
                for(int i=0,j = filteredTags.size();i<j;i++){
                    if(filteredTags.get(i).getUrl().toLowerCase().contains(filter)){
                        filt.add(filteredTags.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredTags;
                    filterResults.count = filteredTags.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // On the UI thread, the matches become the shown list and all rows refresh.
            tags = (ArrayList<Link>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getTagKey(int position){
        // The key is getName while the row shows getUrl. The position indexes the shown, possibly
        // filtered, list.
        return tags.get(position).getName();
    }
}
