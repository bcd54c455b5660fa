/*
 * Lists languages as text rows, with a name search to narrow them. Each row is layout_cat, and
 * binding copies the language name into it from languages. The Filter matches against the full
 * list in filteredLanguages and hands the result to publishResults, which makes it the displayed
 * list. getItemCount, binding and getLanguageKey then work on that displayed list.
 */
package com.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.apps.model.Language;
import com.apps.tamilkaraoke.R;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * languages is what is shown and is replaced after each search. filteredLanguages stays the
     * full list passed in.
     */
    private ArrayList<Language> languages,filteredLanguages;
    private LanguageFilter filter;
    private Context context;

    public LanguageAdapter(Context context, ArrayList<Language> languages){
        this.context = context;
        this.languages = languages;
        this.filteredLanguages = languages;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public long getItemId(int position) {
        // Id equals the row index, so it does not follow a language through filtering.
        return position;
    }

    public LanguageViewHolder inflateViewHolder(ViewGroup parent, int position){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        LanguageViewHolder holder = new LanguageViewHolder(layoutView);
        return holder;
    }

    public void bindLanguage(LanguageViewHolder holder, int position){
        // The name comes from the displayed list, which a search may have narrowed.
        holder.nameView.setText(languages.get(position).getName());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLanguage((LanguageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        LanguageViewHolder(View itemView) {
            super(itemView);
            // Same view id as the other layout_cat rows.
            nameView = (TextView) itemView.findViewById(R.id.textView_cat_name);
        }
    }

    public Filter getFilter(){
        // Lazily built; the one instance is returned on every later call.
        if(filter == null) filter = new LanguageFilter();
        return filter;
    }

    private class LanguageFilter extends Filter {

        /**
         * Runs off the UI thread. For a non-empty query it returns a new list, in original order,
         * of languages whose lower-cased name contains the lower-cased query; "ta" keeps "Tamil".
         * Null or empty input returns the full list object.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<Language> filt = new ArrayList<Language>();
                for(int i=0,j = filteredLanguages.size();i<j;i++){
                    if(filteredLanguages.get(i).getName().toLowerCase().contains(filter)){
                        filt.add(filteredLanguages.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredLanguages;
                    filterResults.count = filteredLanguages.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // On the UI thread, the result replaces the shown list and all rows refresh.
            languages = (ArrayList<Language>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getLanguageKey(int position){
        // Indexes the shown list, so a position taken during a search maps to the filtered
        // language.
        return languages.get(position).getId();
    }
}
