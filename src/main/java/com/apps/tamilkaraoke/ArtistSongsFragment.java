/*
 * Shows the songs of one artist as a searchable list and starts online playback of a tapped song.
 * onCreateView reads the "artist" and "image" arguments and sets the action bar title. When a
 * network is available it runs LoadArtistSongsTask, which fills songs off the main thread and then
 * builds the SongListAdapter on the main thread. A tap reported as action "ll" goes through
 * playWithAd to play, which copies the whole list into AppConfig, sets the current index and
 * starts PlayerService. The search box filters only the adapter, so play uses findPosition to map
 * the tapped row back to the full list before reading songs.
 */
package com.apps.tamilkaraoke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.adapters.SongListAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.BlurTransformation;
import com.apps.utils.Listener;
import com.apps.utils.LoadingDialog;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistSongsFragment extends Fragment {
    /**
     * Filled only by LoadArtistSongsTask and empty until it runs; play copies it whole into
     * AppConfig.songs.
     */
    ArrayList<MediaItem> songs;
    /**
     * Null until a download succeeds; the search listener checks it, so typing before then does
     * nothing.
     */
    SongListAdapter adapter;
    LoadingDialog progressDialog;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Both come from the fragment arguments; artist builds the request URL and the title, and
     * image feeds the blurred load.
     */
    String artist = "", image = "";
    SearchView searchView;
    /**
     * Used here only to show the already-recording dialog; network checks and downloads go through
     * static AudioRecorder calls.
     */
    AudioRecorder helper;

    // Maps an id from the (possibly filtered) adapter back to its index in the full list
    private int findPosition(String id) {
        // pos starts at 0, so an id with no match yields index 0 and the first song plays; with
        // duplicate ids the first match wins.
        int pos = 0;
        for (int i = 0; i < songs.size(); i++) {
            // id is whatever the adapter returns for the tapped row, compared against each song's
            // getId; a null there would throw on equals.
            if (id.equals(songs.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    // Shows an interstitial every adShowInterval plays, starting playback once it is closed
    private void playWithAd(final int position) {
        // The counter is a static AppConfig field, so SongListFragment taps count too; with
        // adShowInterval 3, the 3rd, 6th and 9th taps take the ad branch.
        AppConfig.adClickCount++;
        if ((AppConfig.adClickCount % AppConfig.adShowInterval) == 0) {
            ((MainActivity) getActivity()).interstitialAd
                    .setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            play(position);
                            super.onAdClosed();
                        }
                    });
            // With no ad loaded, playback starts at once instead of waiting for an onAdClosed that
            // will not come; after a show, the next ad load is requested.
            if (((MainActivity) getActivity()).interstitialAd.isLoaded()) {
                ((MainActivity) getActivity()).interstitialAd.show();
                ((MainActivity) getActivity()).loadInterstitialAd();
            } else {
                play(position);
            }
        } else {
            play(position);
        }
    }

    private void play(int position) {
        // position arrives as a row of the possibly filtered adapter; from here on it indexes the
        // full songs list.
        position = findPosition(adapter.getSongPath(position));
        AppConfig.isOnline = true;
        // Marks this screen as the play source; SongListFragment sets "cat" instead.
        AppConfig.playSource = "art";
        // Cleared before adding, so the player queue becomes exactly this artist's full list in
        // server order, whatever the search filter shows.
        AppConfig.songs.clear();
        AppConfig.songs.addAll(songs);
        // count is the zero-based queue index; showRemoteSongInfo gets position + 1, so index 0 of
        // 12 songs is passed as 1 and 12.
        AppConfig.count = position;
        MainActivity.updateDescription();
        ((MainActivity) getActivity()).showRemoteSongInfo(songs.get(position).getPath(), songs.get(position).getArtist(),
                position + 1, songs.size(), songs.get(position).getLyrics(), songs.get(position).getGenre(), "artist",
                songs.get(position).getUrl());
        // The queue, index and context are all stored in AppConfig before the service start
        // request is sent.
        AppConfig.appContext = getActivity();
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
        getActivity().startService(intent);
        ((MainActivity) getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout is the one SongListFragment uses, with the same empty-text and list view
        // ids.
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        helper = new AudioRecorder(getActivity());
        emptyView = (TextView) rootView.findViewById(R.id.textView_empty_artist);
        ImageView imageView_back = (ImageView) rootView.findViewById(R.id.imageView_back);
        // The back image is made visible on this screen.
        imageView_back.setVisibility(View.VISIBLE);
        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setStyle(0);

        artist = getArguments().getString("artist");
        image = getArguments().getString("image");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(artist);

        // The image is fetched and blurred, but every Target callback is empty, so the resulting
        // bitmap is not placed in any view.
        Picasso.with(getActivity()).load(image)
                .transform(new BlurTransformation(getActivity()))
                .into(new Target() {

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

        // Created before the task starts, so doInBackground has a list to add to.
        songs = new ArrayList<MediaItem>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_songbycat);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Offline, only a toast is shown: no task runs, adapter stays null and the empty view
        // keeps the visibility the layout gives it.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // The name is percent-encoded; an artist "A & B" is requested as "A%20%26%20B".
            new LoadArtistSongsTask().execute(AppConfig.ARTIST_NAME_URL + Uri.encode(artist));
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        // Needed for onCreateOptionsMenu to be called and add the search item.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the search box shrink back to an icon, which onQueryTextChange
        // checks.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // false leaves submit handling to the SearchView default; filtering happens as the
            // text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (adapter != null) {
                // When the box is collapsed, the same adapter is set again and refreshed instead
                // of being filtered with the new text.
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    // The filter acts on the adapter; songs keeps every item, which is why play
                    // maps rows back with findPosition.
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground fills songs and returns "1"
     * or "0", and onPostExecute turns that code into the adapter or an error.
     */
    private class LoadArtistSongsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String res;
            try {
                // params[0] is the artist URL built in onCreateView.
                String jsonStr = AudioRecorder.downloadText(params[0]);
                JSONObject jsonObj = new JSONObject(jsonStr);
                // The response must be an object holding the array "ONLINE_MP3"; a missing key or
                // item field throws JSONException and the result becomes "0".
                JSONArray jsonArray = jsonObj.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String id = c.getString("id");
                    String catId = c.getString("cat_id");
                    String category = c.getString("category_name");
                    String artist = c.getString("mp3_artist");
                    String title = c.getString("mp3_title");
                    String url = c.getString("mp3_url");
                    String desc = c.getString("mp3_description");
                    String duration = c.getString("mp3_duration");
                    String lyrics = c.getString("mp3_lyrics");
                    // Only spaces are escaped in thumbnail URLs, so "a b.jpg" becomes "a%20b.jpg"
                    // and other characters pass unchanged.
                    String imgL = c.getString("mp3_thumbnail_b")
                            .replace(" ", "%20");
                    String imgS = c.getString("mp3_thumbnail_s")
                            .replace(" ", "%20");

                    MediaItem mediaItem = new MediaItem(id, catId, category, artist,
                            url, imgL, imgS, title, duration, desc, lyrics);

                    // Items are added as they are parsed, so if a later item throws, the earlier
                    // ones stay in songs although the result is "0".
                    songs.add(mediaItem);
                }
                res = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                res = "0";
            } catch (Exception e) {
                e.printStackTrace();
                res = "0";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips all view work once the fragment has no activity.
            if (getActivity() != null) {
                if (result.equals("1")) {
                    progressDialog.showSuccess(getResources().getString(R.string.success));
                    // The adapter is given the same songs list the task filled.
                    adapter = new SongListAdapter(getActivity(), songs, new Listener() {

                        @Override
                        public void onEvent(String action, int position) {
                            switch (action) {
                                // Only "ll" events are acted on; any other action falls to default
                                // and is ignored.
                                case "ll":
                                    // While the recorder is open and recording, playback is not
                                    // started and the dialog is shown instead.
                                    if (AppConfig.isRecorderOpen && AppConfig.isRecording) {
                                        helper.showAlreadyRecordingDialog();
                                    } else {
                                        // The network is checked again at tap time, since it may
                                        // have dropped after loading.
                                        if (AudioRecorder.isNetworkConnected(getActivity())) {
                                            playWithAd(position);
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

                    recyclerView.setAdapter(adapter);

                } else {
                    progressDialog.showError(getResources().getString(R.string.error));
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }

                // Runs after both branches, so a failed load or an empty array shows the empty
                // text.
                if (songs.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
