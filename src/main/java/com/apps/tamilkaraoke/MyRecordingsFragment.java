/*
 * Scans the app's recordings folder on a background task, turns each readable audio file into a
 * MediaItem with its duration and cover art, and shows the items in a searchable list.
 * onCreateView starts LoadRecordingsTask; its doInBackground fills recordings through
 * loadRecordings, and its onPostExecute builds the adapter. Tapping a row copies the whole list
 * into AppConfig.songs, sets AppConfig.count, shows the song in MainActivity's panel and starts
 * PlayerService with its first-play action. The search menu filters the adapter once it exists.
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
import android.view.MenuInflater;
import android.view.MenuItem;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the audio files in the app's recordings folder and hands the chosen one to PlayerService
 * as part of a playlist.
 */
public class MyRecordingsFragment extends Fragment {

    LinearLayoutManager layoutManager;
    SearchView searchView;
    /**
     * Attached to the search view in onCreateOptionsMenu. Returning false from submit leaves
     * submit handling to the search view itself.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        // With the search view collapsed, the unfiltered adapter is attached again; otherwise the
        // query filters the current adapter. Until the load task has built the adapter, this does
        // nothing.
        public boolean onQueryTextChange(String query) {
            if (recordingsAdapter != null) {
                if (searchView.isIconified()) {

                    recordingsList.setAdapter(recordingsAdapter);
                    recordingsAdapter.notifyDataSetChanged();

                } else {

                    recordingsAdapter.getFilter().filter(query);
                    recordingsAdapter.notifyDataSetChanged();

                }
            }
            return true;
        }
    };
    ContextHelper preferenceStore;
    LoadingDialog loadingDialog;
    /**
     * Shows the already-recording dialog when a row is tapped during a take.
     */
    AudioRecorder appHelper;
    /**
     * Created anew in each onCreateView. The background load appends to it, the adapter is given
     * this same list, and the tap handler copies it into AppConfig.songs.
     */
    ArrayList<MediaItem> recordings;
    RecyclerView recordingsList;
    /**
     * Stays null until the load task ends, which is why the query listener checks it first.
     */
    SongListAdapter recordingsAdapter;

    /**
     * Returns the position whose id equals the given value, or 0 when nothing matches, so a failed
     * lookup starts playback at the first recording.
     */
    private int findRecordingIndex(String path) {
        // A linear scan over the sorted list. For example, with ids ordered "2", "0", "5", a
        // lookup of "0" returns 1 and a lookup of "7" returns 0.
        for (int i = 0; i < recordings.size(); i++) {
            if (path.equals(recordings.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Runs on the background thread and appends to recordings, which onPostExecute reads only
     * after this returns. A missing or unreadable folder makes listFiles return null, which leaves
     * the list empty.
     */
    private void loadRecordings() {
        // The path puts a separator only between the storage root and the app name, so any further
        // separator has to come from RECORDINGS_DIR.
        File filesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + AppConfig.RECORDINGS_DIR);
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                try {
                    long modified = files[i].lastModified();
                    // A new retriever is made for each file. setDataSource throws on a file it
                    // cannot open, and the catch below then skips that file.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(files[i].getAbsolutePath());

                    String dTitle = files[i].getName();
                    // A file without a duration tag makes parseLong throw, and the catch below
                    // then skips only that file.
                    String dDuration = AudioRecorder.formatDuration(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                    // Every recording shows the same artist line, the my_recordings string, and
                    // has empty lyrics.
                    String dArtist = getString(R.string.my_recordings);
                    String dPath = files[i].getAbsolutePath();
                    String dLyrics = "";

                    byte[] art = retriever.getEmbeddedPicture();
                    // The retriever is released once the picture bytes have been read, before any
                    // bitmap is decoded.
                    retriever.release();
                    Bitmap bitmap;
                    if (art != null) {

                        // decodeByteArray returns null for bytes it cannot decode, so an item may
                        // carry a null thumbnail.
                        bitmap = BitmapFactory.decodeByteArray(art, 0, art.length);


                    } else {
                        // Recordings with no embedded picture fall back to the app icon.
                        bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.app_icon);
                    }

                    // The id is the file's position in the folder listing, so skipped files leave
                    // gaps; for example, ids "0" and "2" remain when file 1 fails.
                    MediaItem s = new MediaItem(String.valueOf(i), dArtist, dPath, bitmap, dTitle, dDuration, dLyrics, modified);
                    recordings.add(s);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (recordings.size() > 0) {
                // Orders by the formatted duration text, compared as strings, greatest first.
                Collections.sort(recordings, new Comparator<MediaItem>() {


                    @Override
                    public int compare(MediaItem o1, MediaItem o2) {
                        return String.valueOf(o2.getDuration()).compareTo(String.valueOf(o1.getDuration()));
                    }
                });
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_downloads, container, false);

        preferenceStore = new ContextHelper(getActivity());
        appHelper = new AudioRecorder(getActivity());
        // The task's onPreExecute shows this dialog, and its onPostExecute switches it to the
        // success message.
        loadingDialog = LoadingDialog.newInstance(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading)); // set message as per your need
        loadingDialog.setStyle(0);

        recordings = new ArrayList<MediaItem>();
        recordingsList = (RecyclerView) v.findViewById(R.id.recyclerView_downloads);
        layoutManager = new LinearLayoutManager(getActivity());
        recordingsList.setLayoutManager(layoutManager);
        recordingsList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout passes.
        recordingsList.setHasFixedSize(true);
        // Loading runs off the main thread, and the adapter is created only when the task
        // finishes.
        new LoadRecordingsTask().execute();
        // Enables onCreateOptionsMenu for this fragment, which is where the search view gets
        // assigned.
        setHasOptionsMenu(true);
        return v;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search action collapses into an icon, and that collapsed state is what isIconified
        // reports to the query listener.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The query listener dereferences searchView, and it can only fire after this assignment
        // because the listener is attached here.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }


    /**
     * Takes no real parameters and returns null. Only the pre and post hooks touch views, and both
     * run on the main thread.
     */
    private class LoadRecordingsTask extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            // The dialog appears before the scan begins and stays up until onPostExecute.
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loadRecordings();
            return null;
        }

        protected void onPostExecute(String result) {
            // Skips all view work when getActivity() returns null by the time the task ends.
            if (getActivity() != null) {
                loadingDialog.showSuccess(getResources().getString(R.string.success));
                // The adapter raises string events. "image" expands the sliding panel, "ll" plays
                // the row at position value, and "empty" hides the list.
                recordingsAdapter = new SongListAdapter(getActivity(), recordings, new Listener() {
                    @Override
                    public void onEvent(String caseString, int value) {

                        switch(caseString) {
                            case "image":
                                ((MainActivity)getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

                                break;

                            case "ll":
                                // Playback is refused while recording is both active and enabled.
                                if (AppConfig.isRecording && AppConfig.isRecorderOpen) {
                                    appHelper.showAlreadyRecordingDialog();

                                } else {

                                    // Marks the queue as local files, so PlayerService shows each
                                    // song with showSongInfo and does not add it to the recent
                                    // songs.
                                    AppConfig.isOnline = false;


                                    AppConfig.playSource = "myrecording";
                                    // The shared playlist is replaced with every recording, not
                                    // just the rows the filter shows.
                                    AppConfig.songs.clear();
                                    AppConfig.songs.addAll(recordings);
                                    // The row's position is looked up through its id (getSongPath),
                                    // and the panel info below shows the song at that index.
                                    AppConfig.count = findRecordingIndex(recordingsAdapter.getSongPath(value));

                                    ((MainActivity)getActivity()).showSongInfo(recordings.get(AppConfig.count).getPath(),recordings.get(AppConfig.count).getTitle2(), AppConfig.count + 1,recordings.size(), recordings.get(AppConfig.count).getLyrics(), recordings.get(AppConfig.count).getThumbnail() ,"","download");
                                    // PlayerService casts appContext to MainActivity for every
                                    // screen update, so it must be set before the service starts.
                                    AppConfig.appContext = getActivity();
                                    Intent intent = new Intent(getActivity(), PlayerService.class);
                                    // This string equals PlayerService.ACTION_FIRST, which makes
                                    // the service play the song at AppConfig.count.
                                    intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                                    // Each tap sends this command again, and the service releases
                                    // the previous player before starting the new song.
                                    getActivity().startService(intent);
                                    ((MainActivity)getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                                }

                                break;

                            case "empty":
                                // Hides the list whenever the adapter reports that it has nothing
                                // to show.
                                recordingsList.setVisibility(View.GONE);
                                break;
                        }

                    }
                });
                // The adapter is attached only after recordings is complete, so it never sees the
                // list grow.
                recordingsList.setAdapter(recordingsAdapter);
                // An empty result hides the list, just as the "empty" event does.
                if (recordings.size() == 0) {
                    recordingsList.setVisibility(View.GONE);
                } else {
                    recordingsList.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(result);


            }
        }
    }
}
