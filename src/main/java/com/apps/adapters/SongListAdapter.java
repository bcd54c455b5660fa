/*
 * Lists songs as rows with a title, a duration line and a category line, and supports a title
 * search. A tap on a row reports the current adapter position to the Listener under the key "ll".
 * For songs whose getAlbum path lies in external storage, a menu button opens a popup with delete
 * and share. Delete asks for confirmation, deletes the file and removes the song from the lists,
 * then reports "empty" once no rows are left. Share sends the file with a store link. The Filter
 * matches against getPath and swaps its result into songs, which every position-based method
 * reads.
 */
package com.apps.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.model.MediaItem;
import com.apps.tamilkaraoke.R;
import com.apps.utils.Listener;

import java.io.File;
import java.util.ArrayList;

public class SongListAdapter extends RecyclerView.Adapter{

    /**
     * Songs currently displayed. After a non-empty search it is a separate list holding the
     * matches.
     */
    private ArrayList<MediaItem> songs;
    /**
     * This is the full list the caller passed in, and every search scans it. While no filter is
     * applied, songs is this same object, and a delete always shrinks it.
     */
    private ArrayList<MediaItem> filteredSongs;
    private SongFilter filter;
    private Context context;
    /**
     * Receives row taps and the "empty" notice after the last displayed song is deleted.
     */
    private Listener eventTracker;

    public SongListAdapter(Context context, ArrayList<MediaItem> songs, Listener eventTracker){
        this.songs = songs;
        this.filteredSongs = songs;
        this.context = context;
        this.eventTracker = eventTracker;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SongViewHolder inflateViewHolder(ViewGroup parent, int position){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_songlist, parent, false);
        SongViewHolder holder = new SongViewHolder(layoutView);
        return holder;
    }

    public void bindSong(final SongViewHolder holder, final int position){
        // The menu button appears only when the getAlbum path contains the external storage root
        // path anywhere in it. Other songs cannot be deleted or shared from here.
        holder.deleteButton.setVisibility(songs.get(position).getAlbum().contains(Environment.getExternalStorageDirectory().getAbsolutePath()) ? View.VISIBLE : View.GONE);
        holder.titleView.setText(songs.get(position).getPath());
        holder.durationView.setText(songs.get(position).getLyrics());
        // Falls back to getTitle2 when the song has no artist.
        if(songs.get(position).getArtist() != null) holder.categoryView.setText(songs.get(position).getArtist());
        else holder.categoryView.setText(songs.get(position).getTitle2());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the reported index matches the row's
                // current place. RecyclerView gives NO_POSITION (-1) for a row that is being
                // removed.
                eventTracker.onEvent("ll",holder.getAdapterPosition());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound. Every change here calls
                // notifyDataSetChanged, which rebinds the rows.
                showPopupMenu(v, position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSong((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so the view type is passed where the position argument goes.
        return inflateViewHolder(parent, viewType);
    }

    class SongViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, durationView, categoryView;
        ImageView deleteButton;
        LinearLayout container;

        SongViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView_songname);
            durationView = (TextView) itemView.findViewById(R.id.textView_songduration);
            categoryView = (TextView) itemView.findViewById(R.id.textView_catname);
            deleteButton = (ImageView) itemView.findViewById(R.id.imageView_delete);
            // The row's outer container takes the tap listener set in bindSong.
            container = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    public Filter getFilter(){
        // Created on first use and reused.
        if(filter == null) filter = new SongFilter();
        return filter;
    }

    private class SongFilter extends Filter {

        /**
         * Runs on a worker thread. A non-empty query keeps, in order, the songs whose lower-cased
         * getPath contains the lower-cased query, so "love" matches "Endless Love". A null or
         * empty query returns filteredSongs itself, so songs and filteredSongs become one object
         * again.
         */
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults filterResults = new FilterResults();
            if(constraint != null && constraint.toString().length()>0){
                String filter = constraint.toString().toLowerCase();
                ArrayList<MediaItem> filt = new ArrayList<MediaItem>();
                for(int i=0,j = filteredSongs.size();i<j;i++){
                    if(filteredSongs.get(i).getPath().toLowerCase().contains(filter)){
                        filt.add(filteredSongs.get(i));
                    }
                }
                filterResults.count = filt.size();
                filterResults.values = filt;
            }
            else{
                synchronized(this){
                    filterResults.values = filteredSongs;
                    filterResults.count = filteredSongs.size();
                }
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // On the UI thread, the matches become the displayed list and every row is rebound.
            songs = (ArrayList<MediaItem>) results.values;
            notifyDataSetChanged();
        }
    }

    public String getSongPath(int position){
        // Returns getId of the song at this displayed position.
        return songs.get(position).getId();
    }

    /**
     * The popup is anchored to the tapped button, with Gravity.BOTTOM and the items of
     * popup_delete. position indexes songs as it was at bind time.
     */
    private void showPopupMenu(View view, final int position) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view, Gravity.BOTTOM);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_popup_delete:
                        // ask for confirmation, then delete the file
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // Nothing is deleted until the positive button is pressed.
                        alert.setMessage(context.getResources().getString(R.string.sure_delete));
                        alert.setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The file to delete is the one named by the getAlbum path.
                                File file = new File(songs.get(position).getAlbum());
                                // A file that cannot be deleted keeps its row. Otherwise the row
                                // leaves the displayed list and, while a search shows a copy, the
                                // full list as well.
                                if (!file.delete()) return;
                                // remove(int) returns the removed song, which is then passed to
                                // remove(Object) on the full list. While a search shows a separate
                                // list, this takes the same song out of the full one too.
                                filteredSongs.remove(songs.remove(position));
                                notifyDataSetChanged();
                                // Only the displayed list is checked, so during a search this
                                // fires once the last match is gone, even if other songs remain.
                                if(songs.size() == 0) eventTracker.onEvent("empty",0);
                            }
                        });
                        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        });
                        alert.show();
                        break;
                    case R.id.item_popup_share:
                        // share item
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        // Lets startActivity run even when context is not an Activity.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.setType("audio/*");
                        // A file URI built from the getAlbum path, the same file that delete would
                        // remove.
                        Uri uri = Uri.fromFile(new File(songs.get(position).getAlbum()));
                        // Adds the app name and a Play Store link built from this package name as
                        // text beside the audio file.
                        shareIntent.putExtra(Intent.EXTRA_TEXT,context.getString(R.string.app_name)+" - http://play.google.com/store/apps/details?id=" + context.getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        try {
                            // If no app can take the share, ActivityNotFoundException is caught
                            // and only printed; the user sees nothing.
                            context.startActivity(shareIntent);
                        } catch(ActivityNotFoundException e) { e.printStackTrace(); }     break;
                    default:
                        break;
                }
                // Returns true for every item, so each click counts as handled.
                return true;
            }
        });
        popup.show();
    }
}
