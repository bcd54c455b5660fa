/*
 * Builds the home screen: a paging carousel of the latest songs fetched from AppConfig.LATEST_URL,
 * and a horizontal list of recent songs read from ContextHelper. onCreateView wires up the views
 * and, when a network is available, starts SongLoadTask. That task's success path fills songs,
 * attaches the pager adapter and then calls refreshRecent. Tapping a carousel page goes through
 * playWithAd to playSong, and tapping a recent item runs the same steps inline: both copy their
 * list into the shared AppConfig.songs, set AppConfig.count, hand the chosen song to
 * MainActivity.showRemoteSongInfo and expand its sliding panel. While AppConfig.isRecording and
 * AppConfig.isRecorderOpen are both true, either tap only shows a dialog.
 */
package com.apps.tamilkaraoke;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.adapters.RecentAdapter;
import com.apps.model.MediaItem;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;
import com.squareup.picasso.Picasso;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    ContextHelper contextHelper;
    /**
     * Named networkHelper but holds an AudioRecorder; here it only shows the already-recording
     * dialog, while connectivity checks and downloads use AudioRecorder's static methods.
     */
    AudioRecorder networkHelper;

    LoadingDialog loadingDialog;

    TextView emptyView;

    HomePagerAdapter pagerAdapter;
    public ViewPager pager;
    /**
     * Latest songs backing the carousel; SongLoadTask clears and refills it, and the pager adapter
     * reads it directly for its count and pages.
     */
    ArrayList<MediaItem> songs;

    RecyclerView recentList;
    RecentAdapter recentAdapter;
    /**
     * Replaced by refreshRecent together with the adapter; the item click handler reads this field
     * at click time, so it indexes the list the current adapter was built from.
     */
    ArrayList<MediaItem> recentSongs;
    LinearLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        setHasOptionsMenu(true);

        contextHelper = new ContextHelper(getActivity());
        networkHelper = new AudioRecorder(getActivity());

        loadingDialog = LoadingDialog.newInstance(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setStyle(0);

        emptyView = (TextView) rootView.findViewById(R.id.textView_recent_empty);

        pagerAdapter = new HomePagerAdapter();
        pager = (ViewPager) rootView.findViewById(R.id.viewPager_home);
        // Pages are inset 80 px left and right and 20 px top and bottom. With clipToPadding and
        // clipChildren off, neighbouring pages show inside that inset, and the 40 px page margin
        // keeps a gap between them.
        pager.setPadding(80, 20, 80, 20);
        pager.setClipToPadding(false);
        pager.setPageMargin(40);
        pager.setClipChildren(false);

        songs = new ArrayList<>();
        recentSongs = new ArrayList<>();

        recentList = (RecyclerView) rootView.findViewById(R.id.recyclerView_home_recent);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);

        // The load starts only with a network; otherwise the pager gets no adapter and the recent
        // list stays unfilled, since refreshRecent runs only after a successful load.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // The raw AsyncTask takes Object varargs, so this String[] is passed as the params
            // array itself, which lets doInBackground cast it back to String[].
            new SongLoadTask().execute(new String[]{AppConfig.LATEST_URL});
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        recentList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (AppConfig.isRecording && AppConfig.isRecorderOpen) {
                    networkHelper.showAlreadyRecordingDialog();
                } else {
                    if (AudioRecorder.isNetworkConnected(getActivity())) {
                        AppConfig.isOnline = true;
                        // The shared queue is replaced, not appended to, and count is the
                        // zero-based index into it. The player instead gets position + 1 and the
                        // list size; for example, tapping the third of five recent songs passes 3
                        // and 5.
                        AppConfig.songs.clear();
                        AppConfig.songs.addAll(recentSongs);
                        AppConfig.count = position;
                        ((MainActivity)getActivity()).showRemoteSongInfo(recentSongs.get(position).getPath(),
                                recentSongs.get(position).getArtist(),
                                position + 1,
                                recentSongs.size(),
                                recentSongs.get(position).getLyrics(),
                                recentSongs.get(position).getGenre(),
                                "home",
                                recentSongs.get(position).getUrl());
                        AppConfig.appContext = getActivity();
                        // Only a tap on the first item sends the ACTION_FIRST intent to
                        // PlayerService; for other positions no service is started here.
                        if (position == 0) {
                            Intent intent = new Intent(getActivity(), PlayerService.class);
                            intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                            getActivity().startService(intent);
                        }
                        ((MainActivity) getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }));

        return rootView;
    }

    /**
     * Each page is inflated fresh, and the page view itself serves as the key object that
     * isViewFromObject and destroyItem work with.
     */
    private class HomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        HomePagerAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {
            View viewLayout = inflater.inflate(R.layout.viewpager_home, container, false);

            assert viewLayout != null;
            ImageView thumb = (ImageView) viewLayout.findViewById(R.id.imageView_pager_home);
            final ProgressBar loading = (ProgressBar) viewLayout.findViewById(R.id.loading_home);
            TextView title = (TextView) viewLayout.findViewById(R.id.textView_pager_home_title);
            TextView cat = (TextView) viewLayout.findViewById(R.id.textView_pager_home_cat);
            RelativeLayout rl = (RelativeLayout) viewLayout.findViewById(R.id.rl_homepager);

            // The title comes from getPath() and the second line from getArtist(); the value from
            // getGenre() is what Picasso loads as the image.
            title.setText(songs.get(position).getPath());
            cat.setText(songs.get(position).getArtist());

            // hide the progress bar whether the image loads or fails
            Picasso.with(getActivity())
                .load(songs.get(position).getGenre())
                .placeholder(R.mipmap.app_icon)
                .into(thumb, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        loading.setVisibility(View.GONE);
                    }
                });

            // The listener does not use this page's position: playSong plays whichever page the
            // pager currently shows.
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AppConfig.isRecording && AppConfig.isRecorderOpen) {
                        networkHelper.showAlreadyRecordingDialog();
                    } else {
                        if (AudioRecorder.isNetworkConnected(getActivity())) {
                            playWithAd();
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            container.addView(viewLayout, 0);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Matches because instantiateItem returns the inflated view as its key.
            return view.equals(o);
        }

    }

    // shows an interstitial ad every adInterval plays, then starts playback
    private void playWithAd() {
        // The counter lives in AppConfig and grows on every carousel play. With an interval of 3,
        // plays 1 and 2 start at once, and play 3 tries to show the ad first.
        AppConfig.adCounter++;
        if ((AppConfig.adCounter % AppConfig.adInterval) == 0) {
            ((MainActivity)getActivity()).interstitialAd
                    .setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            playSong();
                            super.onAdClosed();
                        }
                    });
            // If no ad is loaded, the song starts at once and that turn is not retried, because
            // the counter has already moved past it.
            if (((MainActivity)getActivity()).interstitialAd.isLoaded()) {
                ((MainActivity)getActivity()).interstitialAd.show();
                ((MainActivity)getActivity()).loadInterstitialAd();
            } else {
                playSong();
            }
        } else {
            playSong();
        }
    }

    private void playSong() {
        AppConfig.isOnline = true;
        // Same steps as the recent-list tap, but over songs. The queue is replaced with the
        // carousel list, and count holds the zero-based page, while showRemoteSongInfo gets pos +
        // 1 and the list size.
        int pos = pager.getCurrentItem();
        AppConfig.songs.clear();
        AppConfig.songs.addAll(songs);
        AppConfig.count = pos;
        ((MainActivity)getActivity()).showRemoteSongInfo(songs.get(pos).getPath(),
                songs.get(pos).getArtist(),
                pos + 1,
                songs.size(),
                songs.get(pos).getLyrics(),
                songs.get(pos).getGenre(),
                "home",
                songs.get(pos).getUrl());
        AppConfig.appContext = getActivity();
        // As in the recent-list handler, only the first page sends ACTION_FIRST to PlayerService.
        if (pos == 0) {
            Intent intent = new Intent(getActivity(), PlayerService.class);
            intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
            getActivity().startService(intent);
        }
        ((MainActivity)getActivity()).slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void refreshRecent() {
        // Both the list and its adapter are replaced on each refresh rather than updated in place.
        recentSongs = contextHelper.getRecentSongs();
        recentAdapter = new RecentAdapter(getActivity(), recentSongs);
        recentList.setAdapter(recentAdapter);

        // An empty result hides the list and shows emptyView in its place; the two views are
        // switched together in both branches.
        if (recentSongs.size() == 0) {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches and parses the latest-songs JSON off the main thread; status ends up as "1" or "0"
     * and reaches showResult on the main thread.
     */
    private class SongLoadTask extends AsyncTask {
        String status;

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            // Cleared on the main thread before the background fetch starts, so songs holds only
            // this run's items.
            songs.clear();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showResult((String) bitmap);
        }

        protected String parseSongs(String... params) {
            try {
                // Expects an object holding an ONLINE_MP3 array. Any exception, whether from the
                // download, a missing key or a malformed entry, turns into status "0".
                String post = AudioRecorder.downloadText(params[0]);
                JSONObject ob = new JSONObject(post);
                JSONArray list = ob.getJSONArray("ONLINE_MP3");

                // Every key read below is required, since getString throws when one is missing;
                // entries added before such a failure stay in songs. An empty array still yields
                // "1" with no songs.
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    String id = obj.getString("id");
                    String cat_id = obj.getString("cat_id");
                    String cat_name = obj.getString("category_name");
                    String mp3_artist = obj.getString("mp3_artist");
                    String mp3_title = obj.getString("mp3_title");
                    String mp3_url = obj.getString("mp3_url");
                    String mp3_desc = obj.getString("mp3_description");
                    String mp3_time = obj.getString("mp3_duration");
                    String mp3_lyrics = obj.getString("mp3_lyrics");
                    // Spaces in thumbnail paths become %20, for example "a b.jpg" becomes
                    // "a%20b.jpg"; no other characters are escaped.
                    String mp3_thumbnail_b = obj.getString("mp3_thumbnail_b").replace(" ", "%20");
                    String mp3_thumbnail_s = obj.getString("mp3_thumbnail_s").replace(" ", "%20");

                    MediaItem mediaItem = new MediaItem(id, cat_id, cat_name, mp3_artist, mp3_url,
                            mp3_thumbnail_b, mp3_thumbnail_s, mp3_title, mp3_time, mp3_desc, mp3_lyrics);
                    songs.add(mediaItem);
                }
                status = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                status = "0";
            } catch (Exception e) {
                e.printStackTrace();
                status = "0";
            }
            return status;
        }

        protected void showResult(String result) {
            // When getActivity() returns null, nothing is updated, including loadingDialog.
            if (getActivity() != null) {
                // On failure the pager gets no new adapter, and the error is reported both in the
                // dialog and in a toast.
                if (result.equals("1")) {
                    loadingDialog.showSuccess(getResources().getString(R.string.success));
                    // on the first load, put the first song into the player without starting it
                    if (AppConfig.isFirstLoad && !AppConfig.isSongLoaded && songs.size() > 0) {
                        AppConfig.isFirstLoad = false;
                        AppConfig.songs.addAll(songs);
                        ((MainActivity) getActivity()).showRemoteSongInfo(songs.get(0).getPath(),
                                songs.get(0).getArtist(),
                                1,
                                songs.size(),
                                songs.get(0).getLyrics(),
                                songs.get(0).getGenre(),
                                "home",
                                songs.get(0).getUrl());
                        AppConfig.appContext = getActivity();
                    }
                    // Attaching the adapter here, after songs is filled, is what makes the
                    // carousel pages appear.
                    pager.setAdapter(pagerAdapter);
                    refreshRecent();
                } else {
                    loadingDialog.showError(getResources().getString(R.string.error));
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }
    }
}
