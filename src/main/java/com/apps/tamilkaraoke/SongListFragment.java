/*
 * Shows the songs of one category, semi-vocal subcategory or movie index entry and starts online
 * playback of a tapped song. onCreateView picks the request URL from the "type" argument and runs
 * LoadSongsTask, which fills songs in the background and then attaches a SongListAdapter. A tap
 * reported as "ll" must pass the recorder and network checks; playWithAd may then show an
 * interstitial first. play copies the full list into AppConfig with playSource "cat" and starts
 * PlayerService. Searching filters only the adapter, so play maps rows back to songs with
 * findPosition.
 */
package com.apps.tamilkaraoke;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.apps.adapters.SongListAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.Listener;
import com.apps.utils.LoadingDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongListFragment extends Fragment {
    /**
     * Filled only by LoadSongsTask; play copies it whole into AppConfig.songs.
     */
    ArrayList<MediaItem> songs;
    /**
     * Null until a download succeeds; the search listener checks it first.
     */
    SongListAdapter adapter;
    LoadingDialog progressDialog;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * type chooses which URL prefix is used, cid is appended to it, and cname becomes the action
     * bar title.
     */
    String type = "", cid = "", cname = "";
    SearchView searchView;
    /**
     * Used here only for the already-recording dialog.
     */
    AudioRecorder helper;

    // Shows an interstitial every adShowInterval plays, starting playback once it is closed
    // Maps an id from the (possibly filtered) adapter back to its index in the full list
    private int findPosition(String id) {
        // Returns the first index whose id equals the adapter's value; with no match it returns 0,
        // so the first song plays.
        for (int i = 0; i < songs.size(); i++) {
            if (id.equals(songs.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * adClickCount is static in AppConfig and shared with ArtistSongsFragment; with adShowInterval
     * 4, the 4th and 8th taps across both screens take the ad branch.
     */
    private void playWithAd(final int position) {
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
            // With no ad loaded, the song plays at once; after a show, the next ad load is
            // requested.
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
        // The tapped row may belong to a filtered list, so it is mapped back to the full list.
        position = findPosition(adapter.getSongPath(position));
        AppConfig.isOnline = true;
        AppConfig.playSource = "cat";
        // Cleared before adding, so the queue is exactly this list in server order, regardless of
        // any search filter.
        AppConfig.songs.clear();
        AppConfig.songs.addAll(songs);
        // count is zero-based; showRemoteSongInfo receives position + 1, so index 4 of 10 songs is
        // passed as 5 and 10.
        AppConfig.count = position;
        MainActivity.updateDescription();
        ((MainActivity) getActivity()).showRemoteSongInfo(songs.get(position).getPath(), songs.get(position).getArtist(),
                position + 1, songs.size(), songs.get(position).getLyrics(), songs.get(position).getGenre(), "cat",
                songs.get(position).getUrl());
        // Queue, index and context are all stored in AppConfig before the service start request is
        // sent.
        AppConfig.appContext = getActivity();
        Intent intent = new Intent(getActivity(), PlayerService.class);
        intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
        getActivity().startService(intent);
        ((MainActivity) getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        helper = new AudioRecorder(getActivity());

        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setStyle(0);
        cid = getArguments().getString("cid");
        type = getArguments().getString("type");
        cname = getArguments().getString("cname");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(cname);

        emptyView = (TextView) rootView.findViewById(R.id.textView_empty_artist);

        // Created before the task starts, so doInBackground has a list to add to.
        songs = new ArrayList<MediaItem>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_songbycat);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // If type matches none of the three cases, url stays empty and is passed to the task
            // as is.
            String url = "";
            // "cat" is a literal, while the other two types are compared against string resources,
            // such as the semi_vocal value CategoryFragment3 sends.
            if (type.equals("cat")) {
                url = AppConfig.CAT_ID_URL + cid;
            } else if (type.equals(getString(R.string.semi_vocal))) {
                url = AppConfig.SEMI_VOCAL_SUB_ID_URL + cid;
            } else if (type.equals(getString(R.string.movie_index))) {
                url = AppConfig.MOVIE_INDEX_SUB_ID_URL + cid;
            }

            new LoadSongsTask().execute(url);
        } else {
            // Offline, no task runs and adapter stays null, so search does nothing.
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // COLLAPSE_ACTION_VIEW lets the box collapse to an icon, which onQueryTextChange checks.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                // When collapsed, the adapter is set again and refreshed instead of being
                // filtered.
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {
                    // The filter acts on the adapter only; songs stays complete for findPosition.
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    /**
     * onPreExecute shows the dialog, doInBackground fills songs and returns "1" or "0", and
     * onPostExecute builds the adapter or reports the error.
     */
    private class LoadSongsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String res;
            try {
                // params[0] is the URL chosen by type in onCreateView.
                String jsonStr = AudioRecorder.downloadText(params[0]);
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing "ONLINE_MP3" array or item field throws JSONException, and the result
                // becomes "0".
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
                    // Only spaces are escaped, so "x y.png" becomes "x%20y.png".
                    String imgL = c.getString("mp3_thumbnail_b")
                            .replace(" ", "%20");
                    String imgS = c.getString("mp3_thumbnail_b")
                            .replace(" ", "%20");

                    MediaItem mediaItem = new MediaItem(id, catId, category, artist,
                            url, imgL, imgS, title, duration, desc, lyrics);

                    // Added as parsed; if a later item throws, the earlier ones remain in songs
                    // though the result is "0".
                    songs.add(mediaItem);
                }
                res = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                res = "0";
            } catch (Exception e) {
                // Any other failure, such as the download throwing, is also reported as "0".
                e.printStackTrace();
                res = "0";
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // No view work is done once the fragment has no activity.
            if (getActivity() != null) {
                if (result.equals("1")) {
                    progressDialog.showSuccess(getResources().getString(R.string.success));
                    adapter = new SongListAdapter(getActivity(), songs, new Listener() {

                        @Override
                        public void onEvent(String action, int position) {
                            switch (action) {
                                // Only "ll" events are handled; any other action is ignored.
                                case "ll":
                                    // While the recorder is open and recording, playback is
                                    // refused with a dialog.
                                    if (AppConfig.isRecorderOpen && AppConfig.isRecording) {
                                        helper.showAlreadyRecordingDialog();
                                    } else {
                                        // The network is checked again at tap time.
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

                // Checked after both branches, so a failed load or an empty array shows the empty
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
            // Shown on the main thread before the download begins.
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
