/*
 * Lists audio files from a download folder on external storage, with tags, cover art and optional
 * lyrics, and plays a tapped song locally. onCreateView starts DownloadsLoadTask with no network
 * check. Its background step calls scanDownloads, which fills songs using MediaMetadataRetriever
 * and readLyrics. Its UI step builds songAdapter, whose Listener loads the shared AppConfig queue
 * and starts PlayerService. Search filtering works only after songAdapter exists.
 */
package com.apps.tamilkaraoke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import com.apps.adapters.SongListAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;
import com.apps.utils.Listener;
import com.apps.utils.LoadingDialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadsFragment extends Fragment {

    ContextHelper songStore;

    ArrayList<MediaItem> songs;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    SongListAdapter songAdapter;
    /**
     * Used here only to show the already-recording dialog when a song is tapped during recording.
     */
    AudioRecorder playerHelper;

    SearchView searchView;
    LoadingDialog progressDialog;


    /**
     * songAdapter is null until the load task finishes, so queries typed during the scan are
     * ignored. A collapsed search box reattaches the unfiltered adapter; an open one filters it.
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
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);

        songStore = new ContextHelper(getActivity());
        playerHelper = new AudioRecorder(getActivity());

        // Loading dialog
        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setStyle(0);
        songs = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_downloads);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // songs is recreated just above and the folder is scanned each time the view is created,
        // so returning to this screen lists the folder afresh.
        new DownloadsLoadTask().execute();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Runs on the background thread. Every entry in the folder is handed to
     * MediaMetadataRetriever, and entries it cannot read are left out. Each song's id is its index
     * in the listing, so the third file gets "2".
     */
    private void scanDownloads() {

        // Path is the external storage root, a separator, then the download_desti string. If that
        // folder is missing, listFiles returns null and songs stays empty.
        String path  = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.download_desti);

        File directory = new File(path);
        File[] files = directory.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {

                // A fresh retriever per file, released once the tags and picture are read.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(files[i].getAbsolutePath());

                    String name = files[i].getName();
                    // A file without a duration tag, or not a media file, throws here or above,
                    // and the catch below then skips only that file.
                    String duration = AudioRecorder.formatDuration(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    String filePath = files[i].getAbsolutePath();

                    Bitmap bitmap;
                    // The embedded cover art is decoded when present. Otherwise the app icon
                    // bitmap stands as the thumbnail.
                    byte[] data = mmr.getEmbeddedPicture();
                    mmr.release();
                    if (data != null) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    } else {
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.app_icon);
                    }

                    // Lyrics are looked up by the media file's own name, so each song's lyrics
                    // depend on a matching .txt existing.
                    String lyrics = readLyrics(name);

                    MediaItem song = new MediaItem(String.valueOf(i), artist, filePath, bitmap, name, duration, lyrics);
                    songs.add(song);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds a .txt file with the same base name in the lyrics folder under app_name, so
     * "track.mp3" maps to "track.txt". Returns "" when no such file exists.
     */
    private String readLyrics(String name) {

        StringBuilder text = new StringBuilder();
        String lyrics = "";
        // A name with no dot gives lastIndexOf -1, and substring then throws
        // StringIndexOutOfBoundsException. This method does not catch it; the catch in
        // scanDownloads does, so that file is left out.
        String name2 = name.substring(0, name.lastIndexOf("."));
        String name3 = name2 + ".txt";
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getActivity().getString(R.string.app_name) + AppConfig.LYRICS_DIR, name3);

        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                // Each line gets a trailing '\n', so lines "a" and "b" become "a\nb\n".
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                // Assigned only after the whole file is read, so an IOException partway through
                // leaves the result as "".
                lyrics = text.toString();

            } catch (IOException e) {
            }
        }
        return lyrics;
    }

    /**
     * Returns the index of the first song whose id equals the argument, or 0 when none does.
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

    /**
     * The background step only scans. Its result is always null, and showDownloads does not branch
     * on it.
     */
    private class DownloadsLoadTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            return loadDownloads(param);
        }

        protected String loadDownloads(String[] params) {
            scanDownloads();
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            showDownloads(result);
        }

        protected void showDownloads(String result) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;
            // Success is shown even when the folder held no playable files. The empty case is
            // handled by hiding the list below.
            progressDialog.showSuccess(getResources().getString(R.string.success));
            songAdapter = new SongListAdapter(getActivity(), songs, new Listener() {
                @Override
                public void onEvent(String type, int position) {
                    // "ll" starts playback and "empty" hides the list. Any other type is ignored.
                    switch (type) {
                        case "ll":

                            // While recording with the recorder open, a tap only shows a dialog
                            // and leaves the queue and player untouched.
                            if (AppConfig.isRecording && AppConfig.isRecorderOpen) {
                                playerHelper.showAlreadyRecordingDialog();
                            } else {
                                // isOnline false marks this queue as local files. isPlayerReady is
                                // cleared before the new start.
                                AppConfig.isOnline = false;
                                AppConfig.isPlayerReady = false;
                                AppConfig.playSource = "download";
                                // The whole downloaded list replaces the shared queue. The player
                                // then starts from the tapped song, and showSongInfo gets a
                                // 1-based position, so the first of 5 songs shows as 1 of 5.
                                AppConfig.songs.clear();
                                AppConfig.songs.addAll(songs);
                                AppConfig.count = findSongPosition(songAdapter.getSongPath(position));
                                ((MainActivity)getActivity()).showSongInfo(songs.get(AppConfig.count).getPath(), songs.get(AppConfig.count).getTitle2(), AppConfig.count + 1, songs.size(), songs.get(AppConfig.count).getLyrics(), songs.get(AppConfig.count).getThumbnail(), songs.get(AppConfig.count).getUrl(), "download");
                                AppConfig.appContext = getActivity();

                                // The service is started last, after the queue, index and context
                                // have been stored in AppConfig.
                                Intent serviceIntent = new Intent(getActivity(), PlayerService.class);
                                serviceIntent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                                getActivity().startService(serviceIntent);

                                ((MainActivity)getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                            }
                            break;

                        case "empty":
                            recyclerView.setVisibility(View.GONE);
                            break;
                    }
                }
            });
            recyclerView.setAdapter(songAdapter);

            // An empty folder hides the list entirely instead of showing an empty one.
            if (songs.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }

            super.onPostExecute(result);
        }
    }
}
