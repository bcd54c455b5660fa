/*
 * Lists categories as plain text rows and lets a name search narrow them. RecyclerView inflates
 * layout_cat for each row, and binding writes the category name into its single TextView. The
 * Filter reads the full list in filteredCategories and publishes the matches into categories.
 * getItemCount, binding and getCategoryKey read categories, so positions match what is on screen.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.model.Category;
import com.apps.tamilkaraoke.R;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter{

    /**
     * categories is what the RecyclerView shows and is replaced by each search result.
     * filteredCategories is the constructor's full list and is never reassigned.
     */
    private ArrayList<Category> categories,filteredCategories;
    private CategoryFilter filter;
    private Context context;

    public CategoryAdapter(Context context, ArrayList<Category> categories){
        this.context = context;
        this.categories = categories;
        this.filteredCategories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it refers to another category once filtering changes the
        // rows.
        return position;
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int position){
        // Passing false leaves attaching the row to RecyclerView itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(layoutView);
        return holder;
    }

    public void bindCategory(CategoryViewHolder holder, int position){
        // A recycled row is overwritten with the name at this position of the displayed list.
        holder.nameView.setText(categories.get(position).getName());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.textView_cat_name);
        }
    }

    public Filter getFilter(){
        // Created once on demand and then reused.
        if(filter == null) filter = new CategoryFilter();
        return filter;
    }

    private class CategoryFilter extends Filter {

        /**
         * Runs on a background thread. A non-empty query yields a new list, in original order, of
         * categories whose lower-cased name contains the lower-cased query, so "pop" matches
         * "K-Pop". An empty or null query yields the full list object, which restores every row.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<Category> filt = new ArrayList<Category>();
                for(int i=0,j = filteredCategories.size();i<j;i++){
                    if(filteredCategories.get(i).getName().toLowerCase().contains(filter)){
                        filt.add(filteredCategories.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredCategories;
                    filterResults.count = filteredCategories.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the UI thread, swapping in the result and refreshing all rows.
            categories = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getCategoryKey(int position){
        // The position indexes the displayed list, which after a search is the filtered one.
        return categories.get(position).getId();
    }
}
