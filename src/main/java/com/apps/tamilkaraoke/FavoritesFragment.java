/*
 * Shows the favourite songs kept by ContextHelper in a vertical list, filters them from search,
 * and plays a tapped favourite as an online stream through PlayerService. The list is read
 * synchronously in onCreateView via loadFavorites, with no background task. So songAdapter exists
 * as soon as the view does, and search works at once. A tap needs a network connection. It
 * replaces the shared AppConfig queue with all favourites and marks the source "fav".
 */
package com.apps.tamilkaraoke;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.adapters.SongListAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;
import com.apps.utils.Listener;
import com.apps.utils.LoadingDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    ContextHelper songStore;

    ArrayList<MediaItem> songs;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SongListAdapter songAdapter;
    AudioRecorder playerHelper;

    SearchView searchView;
    LoadingDialog progressDialog;


    /**
     * A collapsed search box reattaches the full adapter. An open one filters by the typed text.
     * The null check only matters before loadFavorites has run.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (songAdapter!=null) {
                if(searchView.isIconified()) {
                    recyclerView.setAdapter(songAdapter);
                    songAdapter.notifyDataSetChanged();
                } else{
                    songAdapter.getFilter().filter(query);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fav, container, false);

        songStore = new ContextHelper(getActivity());
        playerHelper = new AudioRecorder(getActivity());

        // Loading dialog
        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setStyle(0);
        songs = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_fav);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        loadFavorites();

        setHasOptionsMenu(true);
        return view;
    }

    private void loadFavorites() {
        // Replaces the empty list created in onCreateView with the store's list. Taps and lookups
        // read this new list.
        songs = songStore.getFavorites();
        songAdapter = new SongListAdapter(getActivity(), songs, new Listener() {
            @Override
            public void onEvent(String type, int position) {
                switch (type) {
                    // Only "ll" is handled. Other event types from the adapter, including any
                    // empty signal, do nothing here.
                    case "ll":
                        if (AppConfig.isRecording && AppConfig.isRecorderOpen) {
                            // A tap during an open recording shows a dialog instead of playing.
                            playerHelper.showAlreadyRecordingDialog();
                        } else {
                            // The connection is checked at tap time. Offline, a toast is shown and
                            // the shared queue is left as it was.
                            if(AudioRecorder.isNetworkConnected(getActivity())) {
                                // isOnline true and playSource "fav" mark the queue as streamed
                                // favourites. The whole list becomes AppConfig.songs.
                                AppConfig.isOnline = true;
                                AppConfig.isPlayerReady = false;
                                AppConfig.playSource = "fav";
                                AppConfig.songs.clear();
                                AppConfig.songs.addAll(songs);
                                // The 0-based index goes into AppConfig.count. showRemoteSongInfo
                                // then gets count + 1, so tapping the third of four songs shows 3
                                // of 4.
                                AppConfig.count = findSongPosition(songAdapter.getSongPath(position));
                                ((MainActivity) getActivity()).showRemoteSongInfo(songs.get(AppConfig.count).getPath(), songs.get(AppConfig.count).getArtist(), AppConfig.count + 1, songs.size(), songs.get(AppConfig.count).getLyrics(), songs.get(AppConfig.count).getGenre(), "fav", songs.get(AppConfig.count).getUrl());
                                AppConfig.appContext = getActivity();

                                // The service is started only after the queue, index and context
                                // are stored.
                                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                                serviceIntent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                                getActivity().startService(serviceIntent);

                                ((MainActivity) getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            } else {
                                Toast.makeText(getActivity(),getResources().getString(R.string.internet_not_conn),Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(songAdapter);

        // No favourites hides the list rather than showing an empty one.
        if (songs.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First index whose id equals the argument. 0 when nothing matches.
     */
    private int findSongPosition(String id) {
        int index = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (id.equals(songs.get(i).getId())){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }
}
