/*
 * Hosts the karaoke player screen: a navigation drawer swaps content fragments, while a sliding
 * bottom panel shows the current song with a paging cover carousel, transport buttons, a seek bar,
 * lyrics and a description sheet. Playback runs in PlayerService, which is driven only through
 * startService intents whose action strings select play, pause, skip, rewind, seek, first-play or
 * stop. State is shared through static AppConfig fields, chiefly the songs list, the count index
 * into it and the isPlaying/isRecording/isPlayerReady/isOnline flags. AsyncTasks fetch the app
 * info and single pushed songs as JSON, and a one-second Handler loop keeps the progress display
 * current while playing.
 */
package com.apps.tamilkaraoke;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.model.AppInfo;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.ContextHelper;
import com.squareup.picasso.Picasso;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.analytics.tracking.android.EasyTracker;
import com.mancj.slideup.SlideUp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Single activity that owns the drawer, the song panel and every click on the panel's buttons;
 * views are bound in bindViews, which onCreate calls before the pager listener is attached and
 * before any song info is shown.
 */
public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Carousel of song covers; its selected page is kept in step with AppConfig.count, both by
     * page swipes and by showSongInfo/showRemoteSongInfo.
     */
    public ViewPager songPager;
    public TextView songCountText, songNameText, artistNameText, progressTimeText, smallArtistText, smallSongNameText, playingSongNameText, playingArtistNameText, totalTimeText, lyricsText;
    public RelativeLayout loadingLayout, topViewLayout, collapsedPanelView, slidingPanelChild;
    public AppCompatSeekBar progressSeekBar;
    public ImageView backwardButton, forwardButton, repeatButton, shuffleButton, playButton, downloadButton, volumeButton, bottomPlayButton, favoriteButton, shareButton, descButton, likeImage;
    SlidingUpPanelLayout slidingLayout;
    InterstitialAd interstitialAd;
    AudioManager audioManager;
    String appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacyPolicy, appDevelopedBy;
    private TextView developedByText;
    FragmentManager fragmentManager;
    public View slideView;
    MainActivity.SongPagerAdapter songPagerAdapter;
    /**
     * Static so that the static updateDescription can reach it without an activity instance; it
     * stays null until onCreate binds it, and updateDescription checks for that.
     */
    public static WebView songDescWebView;
    public static ImageView recordStopButton;
    public static ImageView recordButton;
    public static ImageView recordPauseButton;
    /**
     * Drives the once-a-second progress refresh; only progressUpdater is posted to it.
     */
    private Handler progressHandler = new Handler();
    /**
     * Description sheet that slides up over the player panel; held statically and built near the
     * end of onCreate, so any use before then finds it null.
     */
    public static SlideUp bottomSheet;
    Handler exitHandler = new Handler();
    /**
     * True for the two seconds after a first back press on the home screen; a second press inside
     * that window exits.
     */
    Boolean exitPending = false;
    /**
     * Posted by onBackPressed with a 2000 ms delay to close the exit window; removed early when
     * the second press arrives.
     */
    Runnable resetExitRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };
    public View likeBackground;
    private RelativeLayout expandedPanelView;
    private ImageView panelImageOne;
    private ImageView panelImageTwo;
    /**
     * Favorites store; it must have loaded its list in onCreate before refreshFavoriteState or
     * toggleFavorite query or change it.
     */
    private com.apps.utils.ContextHelper favoritesManager;
    /**
     * Helper used here for the RTL window layout and for the already-recording dialog.
     */
    AudioRecorder playerUtils;

    /**
     * Order matters here: layout and helpers first, then the fragment and views, then restoring
     * any playback that outlived a previous instance, then the network fetches and the description
     * sheet. Setting isAppRunning and appContext first lets the progress loop and other classes
     * see a live activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the display awake for the whole life of the activity, since a sung recording can
        // outlast the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppConfig.isAppRunning = true;
        AppConfig.appContext = this;
        playerUtils = new AudioRecorder(this);
        playerUtils.applyRtlLayout(getWindow());
        applyStatusBarColor();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        loadInterstitialAd();

        // Seeds a blank AppInfo so the developed-by text and privacy dialog never dereference
        // null; its empty name is what later triggers the app-info download.
        if (AppConfig.cacheManager == null) {
            AppConfig.cacheManager = new AppInfo("", "", "", "", "", "", "", "", "", "");
        }
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        progressTimeText = (TextView) findViewById(R.id.slidepanel_time_progress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        songDescWebView = (WebView) findViewById(R.id.webview_song_desc);
        slideView = findViewById(R.id.slideView);
        developedByText = (TextView) findViewById(R.id.textView_developedby);
        developedByText.setText(getResources().getString(R.string.developedby) + " - " + AppConfig.cacheManager.getDevelopedBy());

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // A launch URI, when present, is kept in AppConfig.deepLink so it outlives this intent.
        Intent i = getIntent();
        Uri data = i.getData();
        if (data != null) {
            AppConfig.deepLink = data.toString();
        }

        // A deep link containing a-to-z-index opens the categories list instead of home; the title
        // set just after still reads home in both cases, because it overrides the one showFragment
        // applied.
        if (AppConfig.deepLink.contains("a-to-z-index")) {
            showFragment(new CategoryFragment(), getResources().getString(R.string.categories), fragmentManager);
        } else {
            showFragment(new HomeFragment(), getResources().getString(R.string.home), fragmentManager);
        }
        getSupportActionBar().setTitle(getResources().getString(R.string.home));
        bindViews();

        // Swiping the cover carousel is treated as choosing that song, so each settled page starts
        // it playing.
        songPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // While recording, paging away is blocked and the pager snaps back
                if (AppConfig.isRecording && AppConfig.isPlaying) {
                    playerUtils.showAlreadyRecordingDialog();
                    songPager.setCurrentItem(AppConfig.count);
                } else {
                    // Outside recording, the swiped position becomes the current song; with an
                    // online catalogue and no network only a toast appears and the service is not
                    // started, though count has already moved.
                    AppConfig.count = position;
                    updateDescription();
                    if (AppConfig.isOnline && !AudioRecorder.isNetworkConnected(MainActivity.this)) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PlayerService.class);
                        intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                        startService(intent);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Favorites are read once here; an IOException is only logged, so the screen still opens.
        favoritesManager = new ContextHelper(this);
        try {
             favoritesManager.loadFavorites();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Restores the panel when playback outlived a previous activity instance, for example when
        // reopened from the player notification. The getters are positional: getPath fills the
        // title, getLyrics the duration text, getGenre the thumbnail URL and getUrl the lyrics.
        // These lines assume songs is non-empty and count is in range.
        if (AppConfig.isNotification) {
            setPlayingState(AppConfig.isPlaying);
            showRemoteSongInfo(AppConfig.songs.get(AppConfig.count).getPath(), AppConfig.songs.get(AppConfig.count).getArtist(), AppConfig.count + 1, AppConfig.songs.size(), AppConfig.songs.get(AppConfig.count).getLyrics(), AppConfig.songs.get(AppConfig.count).getGenre(), "cat", AppConfig.songs.get(AppConfig.count).getUrl());
            updateProgress();
        } else if (AppConfig.isPushNotification) {
            if (AudioRecorder.isNetworkConnected(this))
                new SongLoadTask().execute(new String[]{AppConfig.MP3_ID_URL + AppConfig.notificationId});
        } else if (AppConfig.isPlaying) {
                setPlayingState(AppConfig.isPlaying);
                showRemoteSongInfo(AppConfig.songs.get(AppConfig.count).getPath(), AppConfig.songs.get(AppConfig.count).getArtist(), AppConfig.count + 1, AppConfig.songs.size(), AppConfig.songs.get(AppConfig.count).getLyrics(), AppConfig.songs.get(AppConfig.count).getGenre(), "cat", AppConfig.songs.get(AppConfig.count).getUrl());
                updateProgress();
        }

        // App info is fetched only while the cached name is still the blank seeded above and a
        // network is present, so each process normally downloads it once.
        if (AppConfig.cacheManager.getName().equals("") && AudioRecorder.isNetworkConnected(this)) {
            new AppInfoTask().execute(new String[]{AppConfig.API_URL});
        }

        // The sheet starts hidden at the bottom; the overshoot interpolator with tension 1 lets it
        // bounce slightly past its final spot when it slides.
        bottomSheet = new SlideUp.Builder(slideView).withStartState(SlideUp.State.HIDDEN).withStartGravity(Gravity.BOTTOM).build();
        bottomSheet.a(true);
        bottomSheet.setInterpolator(new OvershootInterpolator(1f));
        bottomSheet.addSlideListener(new SlideUp.Listener.Visibility() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // While the sheet is showing, the sliding panel stops taking touches so drags
                // reach the sheet; the description is refreshed each time it appears in case the
                // song changed.
                if (visibility == View.VISIBLE) {
                    updateDescription();
                    slidingLayout.setTouchEnabled(false);
                } else slidingLayout.setTouchEnabled(true);
            }
        });
        // Asks for storage, phone-state and record-audio access at start-up; the returned value is
        // not needed here.
        checkStoragePermission();
    }

    /**
     * Shows the current song's getSource() text as HTML in the description view, forcing black
     * left-aligned body text; it reads songs.get(count), so it needs a non-empty list and a valid
     * index.
     */
    public static void updateDescription() {
        if (songDescWebView != null) {
            String inputText = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConfig.songs.get(AppConfig.count).getSource() + "</body></html>";
            songDescWebView.loadData(inputText, "text/html;charset=UTF-8", "utf-8");
        }
    }

    /**
     * Looks up every panel view and attaches listeners; onCreate's pager listener and the
     * show*SongInfo methods use fields that are only set here.
     */
    private void bindViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
        topViewLayout = (RelativeLayout) findViewById(R.id.rl_topviewone);
        slidingPanelChild = (RelativeLayout) findViewById(R.id.include_sliding_panel_childtwo);

        likeBackground = findViewById(R.id.vBgLike);
        panelImageOne = (ImageView) findViewById(R.id.img_bottom_slideone);
        panelImageTwo = (ImageView) findViewById(R.id.img_bottom_slidetwo);
        lyricsText = (TextView) findViewById(R.id.textView_lyrics);
        totalTimeText = (TextView) findViewById(R.id.slidepanel_time_total);
        songNameText = (TextView) findViewById(R.id.textView_songname_full);
        artistNameText = (TextView) findViewById(R.id.textView_artistname_full);
        songCountText = (TextView) findViewById(R.id.textView_song_count);
        backwardButton = (ImageView) findViewById(R.id.btn_backward);
        forwardButton = (ImageView) findViewById(R.id.btn_forward);
        repeatButton = (ImageView) findViewById(R.id.btn_repeat);
        shuffleButton = (ImageView) findViewById(R.id.btn_shuffle);
        playButton = (ImageView) findViewById(R.id.btn_play);
        downloadButton = (ImageView) findViewById(R.id.imageView_download);
        recordButton = (ImageView) findViewById(R.id.imageView_recording);
        recordStopButton = (ImageView) findViewById(R.id.imageView_record_stop);
        recordPauseButton = (ImageView) findViewById(R.id.imageView_record_pause);
        volumeButton = (ImageView) findViewById(R.id.imageView_volume);
        likeImage = (ImageView) findViewById(R.id.ivLike);
        songPagerAdapter = new SongPagerAdapter();
        songPager = (ViewPager) findViewById(R.id.viewPager_song);
        // The 100 px side padding with clipToPadding and clipChildren turned off lets the
        // neighbouring covers peek in at both edges, and the 50 px margin keeps them apart.
        songPager.setPadding(100, 0, 100, 0);
        songPager.setClipToPadding(false);
        songPager.setPageMargin(50);
        songPager.setClipChildren(false);
        progressSeekBar = (AppCompatSeekBar) findViewById(R.id.audio_progress_control);

        bottomPlayButton = (ImageView) findViewById(R.id.bottombar_play);
        favoriteButton = (ImageView) findViewById(R.id.bottombar_img_Favorite);
        shareButton = (ImageView) findViewById(R.id.bottombar_shareicon);
        descButton = (ImageView) findViewById(R.id.bottombar_img_desc);

        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        int color = typedValue.data;

        progressSeekBar.setProgress(0);
        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        bottomPlayButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        descButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordStopButton.setOnClickListener(this);
        recordPauseButton.setOnClickListener(this);

        smallArtistText = (TextView) findViewById(R.id.txt_artist_small);
        smallSongNameText = (TextView) findViewById(R.id.txt_songname_small);
        playingSongNameText = (TextView) findViewById(R.id.txt_playesongname_slidetoptwo);
        playingArtistNameText = (TextView) findViewById(R.id.txt_songartistname_slidetoptwo);
        // Selecting these title views lets a long title scroll as a marquee, which only runs on
        // selected text.
        playingSongNameText.setSelected(true);
        smallSongNameText.setSelected(true);
        collapsedPanelView = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewone);
        expandedPanelView = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewtwo);
        // The compact bar and the expanded header share one spot; only one is visible at a time,
        // and onPanelSlide below keeps them swapped.
        collapsedPanelView.setVisibility(View.VISIBLE);
        expandedPanelView.setVisibility(View.INVISIBLE);
        collapsedPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            }
        });
        // A tap on the expanded header closes the description sheet first when it is open;
        // otherwise it collapses the panel.
        expandedPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bottomSheet.isVisible())
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                else bottomSheet.toggle();
            }
        });


        findViewById(R.id.bottombar_play).setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeking is sent only when the finger lifts, not on every progress change. The bar
            // works in percent, and percentToTime turns it into a position using the duration
            // parsed from getLyrics(), the same field shown as the total time. Any failure, such
            // as an unparsable duration, is only logged.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                try {
                    Intent intent = new Intent(MainActivity.this, PlayerService.class);
                    intent.setAction("com.apps.onlinemp3.action.ACTION_SEEKTO");
                    intent.putExtra("seekto", AudioRecorder.percentToTime(progress, AudioRecorder.parseDuration(AppConfig.songs.get(AppConfig.count).getLyrics())));
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();


                }


            }
        });
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Offset 0 means fully collapsed, so only there is the compact bar shown; any
                // amount of opening switches to the expanded header.
                if (slideOffset == 0f) {
                    collapsedPanelView.setVisibility(View.VISIBLE);
                    expandedPanelView.setVisibility(View.INVISIBLE);
                } else {

                    collapsedPanelView.setVisibility(View.INVISIBLE);
                    expandedPanelView.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }


        });


    }

    /**
     * Wrapping the base context lets Calligraphy apply its custom fonts to every view this
     * activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Replaces the main fragment and uses the tag as the action-bar title; onBackPressed later
     * reads the first fragment's tag to know whether home is showing.
     */
    public void showFragment(Fragment fragment, String fragmentTag, FragmentManager fm) {
        // When a sub-list is open, the back stack is cleared first. popBackStack is asynchronous,
        // so the entry count read by the loop does not shrink while it runs and one pop is queued
        // for each entry present at the start.
        if (AppConfig.hasSubFragment) {
            FragmentManager fmd = getSupportFragmentManager();
            for (int i = 0; i < fmd.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            AppConfig.hasSubFragment = false;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment, fragment, fragmentTag);
        ft.commit();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(fragmentTag);
        // Opening a new section collapses an expanded player panel so the new list is visible.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Switches the panel between buffering and ready; it also sets AppConfig.isPlaying to the
     * opposite of isLoading, so a finished load counts as playing, which is why both play buttons
     * then show the pause icon.
     */
    public void setLoadingState(Boolean isLoading) {
        AppConfig.isPlaying = !isLoading;
        if (isLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
        }

        // While loading, seeking, skipping, downloading and the bottom play button are all
        // disabled to keep requests from piling onto a song that is still preparing.
        backwardButton.setEnabled(!isLoading);
        forwardButton.setEnabled(!isLoading);
        downloadButton.setEnabled(!isLoading);
        bottomPlayButton.setEnabled(!isLoading);
        progressSeekBar.setEnabled(!isLoading);
    }

    /**
     * Syncs both play buttons to the given state: pause icon while playing, play icon otherwise.
     */
    public void setPlayingState(Boolean playing) {
        if (!playing) {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_play));
        } else {
            playButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
            bottomPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.selector_pause));
        }
    }

    /**
     * Fills the panel for a song supplied with a bitmap cover. An empty lyrics string shows the
     * no-lyrics message instead of blank text. Download and favorite are hidden here, and the
     * record button follows AppConfig.recordingDisabled.
     */
    public void showSongInfo(String title, String artist, int num, int total, String duration, Bitmap bitmap, String lyrics, String catParam) {
        smallArtistText.setText(artist);
        smallSongNameText.setText(title);
        progressTimeText.setText("00:00");
        totalTimeText.setText(duration);
        playingArtistNameText.setText(artist);
        playingSongNameText.setText(title);
        songCountText.setText(num + "/" + total);
        songNameText.setText(title);
        artistNameText.setText(artist);
        panelImageOne.setImageBitmap(bitmap);
        panelImageTwo.setImageBitmap(bitmap);
        if (lyrics.equals("")) {
            lyricsText.setText(getString(R.string.no_lyrics_found));
        } else {
            lyricsText.setText(Html.fromHtml(lyrics));
        }

        refreshFavoriteState();
        downloadButton.setVisibility(View.GONE);
        favoriteButton.setVisibility(View.GONE);
        if (AppConfig.recordingDisabled) {
            recordButton.setVisibility(View.GONE);
        } else {
            recordButton.setVisibility(View.VISIBLE);
        }

        // The adapter is reset unless catParam is empty and also equal to currentCategory; for
        // example, the value cat always resets it, rebuilding the pages from songs before the
        // pager jumps to count.
        if (!catParam.equals(AppConfig.currentCategory) || !catParam.equals("")) {
            songPager.setAdapter(songPagerAdapter);
        }
        songPager.setCurrentItem(AppConfig.count);
    }

    /**
     * Fills the panel for a song whose cover is loaded from a URL by Picasso, in the order used by
     * onCreate's calls. Unlike showSongInfo, it always shows the download, favorite and record
     * buttons, and it passes lyrics to Html.fromHtml without an empty check.
     */
    public void showRemoteSongInfo(String title, String artist, int num, int total, String duration, String thumb_l, String catParam, String lyrics) {
        smallArtistText.setText(artist);
        smallSongNameText.setText(title);
        progressTimeText.setText("00:00");
        totalTimeText.setText(duration);
        playingArtistNameText.setText(artist);
        playingSongNameText.setText(title);
        songCountText.setText(num + "/" + total);
        songNameText.setText(title);
        artistNameText.setText(artist);
        lyricsText.setText(Html.fromHtml(lyrics));
        Picasso.with(this).load(thumb_l).into(panelImageTwo);
        Picasso.with(this).load(thumb_l).into(panelImageOne);
        refreshFavoriteState();
        downloadButton.setVisibility(View.VISIBLE);
        favoriteButton.setVisibility(View.VISIBLE);
        if (!catParam.equals(AppConfig.currentCategory) || !catParam.equals("")) {
            songPager.setAdapter(songPagerAdapter);
        }
        songPager.setCurrentItem(AppConfig.count);
        recordButton.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the player position, shows it as time and as a percentage of the duration parsed from
     * getLyrics(), and shows the buffered percentage as secondary progress. Each call queues one
     * more run after 1000 ms, but only while playing and while the activity is alive, so pausing
     * or onDestroy lets the loop stop on its own.
     */
    public void updateProgress() {
        Long totalTime = AppConfig.player.getCurrentPosition();
        progressSeekBar.setSecondaryProgress(AppConfig.player.getBufferedPercentage());
        progressSeekBar.setProgress(AudioRecorder.computePercent(totalTime, AudioRecorder.parseDuration(AppConfig.songs.get(AppConfig.count).getLyrics())));
        progressTimeText.setText(AudioRecorder.formatDuration(totalTime));
        Log.e("duration", "" + AudioRecorder.formatDuration(totalTime));
        if (AppConfig.isPlaying && AppConfig.isAppRunning) {
            progressHandler.postDelayed(progressUpdater, 1000);
        }
    }

    /**
     * Re-entry point for the progress loop; the size check keeps it from indexing into a songs
     * list that onDestroy has already cleared.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (AppConfig.songs.size() > 0) updateProgress();
        }
    };

    /**
     * Flips the repeat flag and shows the highlighted icon while repeat is on; the service is
     * expected to read AppConfig.isRepeat when a song ends.
     */
    public void toggleRepeat() {
        if (AppConfig.isRepeat) {
            AppConfig.isRepeat = false;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.repeat));
        } else {
            AppConfig.isRepeat = true;
            repeatButton.setImageDrawable(getResources().getDrawable(R.mipmap.repeat_hover));
        }

    }

    /**
     * Same pattern as toggleRepeat for AppConfig.isShuffle.
     */
    public void toggleShuffle() {
        if (AppConfig.isShuffle) {
            AppConfig.isShuffle = false;
            shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle));
        } else {
            AppConfig.isShuffle = true;
            shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.shuffle_hover));
        }

    }

    /**
     * Asks the service to rewind. Nothing is sent with an empty list, or when the catalogue is
     * online but the device has no network; a toast explains each case.
     */
    public void rewind() {
        if (AppConfig.songs.size() > 0) {
            if (AppConfig.isOnline && !AudioRecorder.isNetworkConnected(this)) {
                Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.apps.onlinemp3.action.REWIND");
                startService(intent);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same guards as rewind, then asks the service to skip to the next song.
     */
    public void skipNext() {
        if (AppConfig.songs.size() > 0) {
            if (AppConfig.isOnline && !AudioRecorder.isNetworkConnected(this)) {
                Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.apps.onlinemp3.action.SKIP");
                startService(intent);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three paths: a ready player that is playing gets PAUSE; a ready player that is paused gets
     * ACTION_PLAY; a player that is not ready gets ACTION_FIRST so the current song is prepared
     * from scratch. The network check guards only the two paths that need to stream.
     */
    public void togglePlayPause() {
        if (AppConfig.songs.size() > 0) {
            Intent intent = new Intent(this, PlayerService.class);
            if (AppConfig.isPlayerReady) {
                if (AppConfig.isPlaying) {
                    intent.setAction("com.apps.onlinemp3.action.PAUSE");
                    startService(intent);
                } else {
                    if (AppConfig.isOnline && !AudioRecorder.isNetworkConnected(this)) {
                        Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                    } else {
                        intent.setAction("com.apps.onlinemp3.action.ACTION_PLAY");
                        startService(intent);
                    }
                }
            } else {
                if (AppConfig.isOnline && !AudioRecorder.isNetworkConnected(this)) {
                    Toast.makeText(this, getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
                } else {
                    intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                    startService(intent);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips the favorite state of songs.get(count) through favoritesManager, then shows a toast
     * and updates the icon; AppConfig.isFavourite must already match the store, which
     * refreshFavoriteState ensures whenever a song is shown.
     */
    public void toggleFavorite() {
        if (AppConfig.isFavourite) {
            favoritesManager.removeFavorite(AppConfig.songs.get(AppConfig.count).getId());
            Toast.makeText(this, getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
            AppConfig.isFavourite = false;
            updateFavoriteIcon();
        } else {
            favoritesManager.addFavorite(AppConfig.songs.get(AppConfig.count));
            Toast.makeText(this, getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
            AppConfig.isFavourite = true;
            updateFavoriteIcon();
        }
    }

    /**
     * Re-reads from the store whether the current song, by id, is a favorite, so the flag and
     * heart icon are right after a song change.
     */
    public void refreshFavoriteState() {
        AppConfig.isFavourite = favoritesManager.isFavorite(AppConfig.songs.get(AppConfig.count).getId());
        updateFavoriteIcon();
    }

    public void updateFavoriteIcon() {

        if (AppConfig.isFavourite) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav_hover));
        } else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.fav));
        }
    }

    /**
     * Online songs are shared as a text line with the title and a store link. Offline songs are
     * shared as audio by wrapping getAlbum() as a file URI, which for local items holds a file
     * path. If no app can take the share, the exception becomes a toast.
     */
    private void shareSong() {
        if (AppConfig.songs.size() > 0) {
            if (AppConfig.isOnline) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_song));
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.listening) + " - " + AppConfig.songs.get(AppConfig.count).getPath() + "\n\nvia " + getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_song)));
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("audio/*");
                Uri uri = Uri.fromFile(new File(AppConfig.songs.get(AppConfig.count).getAlbum()));
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                try {
                    startActivity(share);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.error_sharing_audio), Toast.LENGTH_SHORT).show();

                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens or closes the description sheet; with no songs there is nothing to describe, so only a
     * toast appears.
     */
    private void openDescription() {
        if (AppConfig.songs.size() > 0) {
            bottomSheet.toggle();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the text to <app_name><LYRICS_DIR>/<fileName>.txt on external storage. An existing
     * file is never overwritten, and a name that would resolve outside the folder is skipped.
     * IOExceptions are only logged.
     */
    public void saveLyricsFile(String fileName, String fileContent) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + AppConfig.LYRICS_DIR);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, fileName + ".txt");
            if (!file.exists() && isWithinFolder(folder, file)) {
                try (FileWriter writer = new FileWriter(file)) {
                    writer.append(fileContent);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolve .. parts and symbolic links. The appended separator
     * makes /x/Lyrics reject /x/LyricsOld/a.txt, which a bare prefix test would accept. Any
     * IOException counts as outside.
     */
    private static boolean isWithinFolder(File folder, File file) {
        try {
            return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queues the current song's MP3 with the system DownloadManager, named by the title from
     * getPath() and fetched from the URL in getAlbum(). The lyrics text from getUrl() is saved
     * whether or not the download was queued, including when the MP3 already exists.
     */
    private void downloadSong() {
        if (AppConfig.songs.size() > 0) {
            File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.download_desti));
            if (!rootDir.exists()) rootDir.mkdirs();
            File file = new File(rootDir, AppConfig.songs.get(AppConfig.count).getPath() + ".mp3");
            // A file already in the download folder is reported and not queued again; a title that
            // would resolve outside the folder queues nothing and shows no message.
            if (file.exists()) {
                Toast.makeText(this, getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
            } else if (isWithinFolder(rootDir, file)) {
                String url = AppConfig.songs.get(AppConfig.count).getAlbum();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDescription(getResources().getString(R.string.downloading) + " - " + AppConfig.songs.get(AppConfig.count).getPath());
                request.setTitle(AppConfig.songs.get(AppConfig.count).getPath());
                // Below Honeycomb the request goes out without media scanning or the completion
                // notification.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                }
                // The destination directory and name match rootDir and the file checked above, so
                // the exists test sees downloads done earlier.
                request.setDestinationInExternalPublicDir(getString(R.string.download_desti), AppConfig.songs.get(AppConfig.count).getPath() + ".mp3");
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                manager.enqueue(request);
            }
            saveLyricsFile(AppConfig.songs.get(AppConfig.count).getPath(), AppConfig.songs.get(AppConfig.count).getUrl());
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads a song list as JSON and appends every item to AppConfig.songs, then plays the last
     * one. It is a raw AsyncTask, so the String[] and String casts in doInBackground and
     * onPostExecute carry the real types.
     */
    private class SongLoadTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns 1 when the download and parse finish and 0 on any exception. Items parsed before
         * a failure stay appended to songs, because each one is added as soon as it is built.
         */
        protected String loadSongs(String... args) {
            String result = "1";
            try {
                String jsonResponse = AudioRecorder.downloadText(args[0]);
                JSONObject songJson = new JSONObject(jsonResponse);
                JSONArray songArray = songJson.getJSONArray("ONLINE_MP3");
                for (int i = 0; i < songArray.length(); i++) {
                    JSONObject c = songArray.getJSONObject(i);
                    String id = c.getString("id");
                    String catId = c.getString("cat_id");
                    String catName = c.getString("category_name");
                    String artistName = c.getString("mp3_artist");
                    String songTitle = c.getString("mp3_title");
                    String songUrl = c.getString("mp3_url");
                    String desc = c.getString("mp3_description");
                    String duration = c.getString("mp3_duration");
                    String lyrics = c.getString("mp3_lyrics");
                    String songImage = c.getString("mp3_thumbnail_b");
                    // Spaces in the thumbnail address become %20 so the image loader receives a
                    // valid URL; the same field feeds both image arguments.
                    songImage = songImage.replace(" ", "%20");
                    String thumb = c.getString("mp3_thumbnail_b");
                    thumb = thumb.replace(" ", "%20");
                    // Arguments follow the MediaItem constructor's order; the shown getters then
                    // map them back, for example the title read later through getPath() and the
                    // duration through getLyrics().
                    com.apps.model.MediaItem songItem = new com.apps.model.MediaItem(id, catId, catName, artistName, songUrl, songImage, thumb, songTitle, duration, desc, lyrics);
                    AppConfig.songs.add(songItem);
                }
            } catch (JSONException e) {
                result = "0";
                e.printStackTrace();
            } catch (Exception e) {
                result = "0";
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadSongs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSongsLoaded((String) result);
        }

        /**
         * On success the last appended item is the pushed song, so count points at it before the
         * service is told to start it. An empty array leaves songs unchanged, so count becomes the
         * old size minus one, and -1 if the list was empty.
         */
        protected void onSongsLoaded(String result) {
            if (result.equals("1")) {
                // The linked song is the one appended last.
                AppConfig.count = AppConfig.songs.size() - 1;
                Intent intent = new Intent(MainActivity.this, PlayerService.class);
                intent.setAction("com.apps.onlinemp3.action.ACTION_FIRST");
                startService(intent);
            }

            super.onPostExecute(result);
        }


    }

    /**
     * Downloads the app's own info as JSON on a background thread and fills the
     * AppConfig.cacheManager cache and the developed-by text on the UI thread.
     */
    private class AppInfoTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected String fetchAppInfo(String... args) {
            return AudioRecorder.downloadText(args[0]);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchAppInfo((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            parseAppInfo((String) result);
        }

        /**
         * Each array entry replaces the cached AppInfo, so with several entries the last one wins.
         * Null or empty text shows the no-data toast, and a parse failure shows the server toast
         * and keeps the previous cache.
         */
        protected void parseAppInfo(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                try {
                    JSONObject appInfoJSObject = new JSONObject(result);
                    JSONArray appInfoArray = appInfoJSObject.getJSONArray("ONLINE_MP3");
                    for (int i = 0; i < appInfoArray.length(); i++) {
                        JSONObject c = appInfoArray.getJSONObject(i);
                        appName = c.getString("app_name");
                        appLogo = c.getString("app_logo");
                        appDescription = c.getString("app_description");
                        appVersion = c.getString("app_version");
                        appAuthor = c.getString("app_author");
                        appContact = c.getString("app_contact");
                        appEmail = c.getString("app_email");
                        appWebsite = c.getString("app_website");
                        appPrivacyPolicy = c.getString("app_privacy_policy");
                        appDevelopedBy = c.getString("app_developed_by");
                        AppConfig.cacheManager = new AppInfo(appName, appLogo, appDescription, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacyPolicy, appDevelopedBy);
                        developedByText.setText(getResources().getString(R.string.developedby) + " - " + AppConfig.cacheManager.getDevelopedBy());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Maps each drawer item to a fragment or an outside action, then always closes the drawer.
     * Returning true keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            showFragment(new HomeFragment(), getResources().getString(R.string.home), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_cat) {
            showFragment(new CategoryFragment(), getResources().getString(R.string.categories), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_movieindex) {
            showFragment(new MovieListFragment(), getResources().getString(R.string.movie_index), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_semi_vocal) {
            showFragment(new SemiVocalFragment(), getResources().getString(R.string.semi_vocal), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_artist) {
            showFragment(new ArtistFragment(), getResources().getString(R.string.artist), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_fav) {
            showFragment(new FavoritesFragment(), getResources().getString(R.string.favourite), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_downlaod) {
            // Downloads opens only with storage permission. Otherwise checkStoragePermission asks
            // for it on Android M and later, and the current screen stays.
            if (checkStoragePermission())
                showFragment(new DownloadsFragment(), getResources().getString(R.string.downloads), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_myrecordings) {
            showFragment(new MyRecordingsFragment(), getResources().getString(R.string.my_recordings), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_request_karaoke) {
            showFragment(new RequestKaraokeFragment(), getResources().getString(R.string.request_karaoke), fragmentManager);
            item.setCheckable(true);
        } else if (id == R.id.nav_more_karaoke) {
            openMoreKaraoke();
        } else if (id == R.id.nav_rate) {
            // The market scheme opens the store app; on devices without one, the
            // ActivityNotFoundException falls back to the same page on the web.
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if (id == R.id.nav_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(sharingIntent);
        } else if (id == R.id.nav_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.nav_privacy) {
            showPrivacyPolicy();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the privacy-policy text from the cached AppInfo as HTML in a dialog without a title,
     * using the Material light alert theme on Lollipop and later. The window is resized after
     * show() so the dialog spans the full width.
     */
    public void showPrivacyPolicy() {
        Dialog settingsDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settingsDialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            settingsDialog = new Dialog(this);
        }
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.layout_privacy);
        WebView webView = (WebView) settingsDialog.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (AppConfig.cacheManager != null) {
            String pageData = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + AppConfig.cacheManager.getPrivacyPolicy() + "</body></html>";
            webView.loadData(pageData, "text/html;charset=UTF-8", "utf-8");
        }
        settingsDialog.show();
        settingsDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each press undoes one layer in order: drawer, description sheet, expanded panel, sub-list,
     * then the exit double press on home. On any other section it returns to home instead of
     * leaving.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (bottomSheet.isVisible()) {
            bottomSheet.toggle();
        } else if (slidingLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (AppConfig.hasSubFragment) {
            updateTitle();
            if (AppConfig.currentScreen.equals(getString(R.string.movie_index_sub))) {
                AppConfig.currentScreen = getString(R.string.movie_index);
            } else if (AppConfig.currentScreen.equals(getString(R.string.semi_vocal_sub))) {
                AppConfig.currentScreen = getString(R.string.semi_vocal);
            } else {
                AppConfig.hasSubFragment = false;
            }

            super.onBackPressed();
        } else if (getSupportFragmentManager().getFragments().get(0) != null && ((Fragment) getSupportFragmentManager().getFragments().get(0)).getTag().equals(getString(R.string.home))) {
            if (exitPending) {
                exitHandler.removeCallbacks(resetExitRunnable);
                exitPending = false;
                // Even on the confirming second press, the app does not close while a recording is
                // playing; the already-recording dialog is shown instead.
                if (AppConfig.isRecording && AppConfig.isPlaying) {
                    playerUtils.showAlreadyRecordingDialog();
                } else {
                    finish();
                }
            } else {
                // First press: arm the two-second window. For example, a second press 1.5 s later
                // exits, while one at 2.5 s only arms it again.
                exitPending = true;
                Toast.makeText(MainActivity.this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
                exitHandler.postDelayed(resetExitRunnable, 2000);
            }
        } else {
            showFragment(new HomeFragment(), getString(R.string.home), fragmentManager);
        }
    }

    /**
     * A recording that is playing is paused when the activity leaves the foreground;
     * togglePlayPause sends PAUSE here when the player is ready.
     */
    @Override
    protected void onPause() {
        if (AppConfig.isRecording && AppConfig.isPlaying) {
            togglePlayPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A recording still playing is unfinished, so its WAV file, named from RECORDINGS_DIR and
     * AppConfig.stringP, is deleted. The service is told to stop, and the shared flags and song
     * list are reset so a later launch does not restore old state.
     */
    @Override
    protected void onDestroy() {
        if (AppConfig.isRecording && AppConfig.isPlaying) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + AppConfig.RECORDINGS_DIR + AppConfig.stringP + ".wav");
            if (file.exists()) {
                file.delete();
            }
        }
        if (AppConfig.songs.size() != 0) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("com.apps.onlinemp3.action.STOP");
            startService(intent);
        }
        AppConfig.isAppRunning = false;
        AppConfig.isSongLoaded = false;
        AppConfig.isNotification = false;
        AppConfig.songs.clear();
        super.onDestroy();
    }

    /**
     * Both permission requests use code 1, and only the first result, WRITE_EXTERNAL_STORAGE, is
     * checked; a denial only warns that saving will not work.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_save), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the action-bar title from AppConfig.currentScreen by matching fixed strings; any value
     * that matches none of them, including an empty one, gives the home title.
     */
    private void updateTitle() {
        String title;
        switch (AppConfig.currentScreen) {
            case "cat":
                title = getResources().getString(R.string.category);
                break;
            case "artist":
                title = getResources().getString(R.string.artist);
                break;
            case "Semi Vocal":
                title = getResources().getString(R.string.semi_vocal);
                break;
            case "Semi Vocal Sub":
                title = getResources().getString(R.string.semi_vocal_sub);
                break;
            case "Movie Index":
                title = getResources().getString(R.string.movie_index);
                break;
            case "Movie Index Sub":
                title = getResources().getString(R.string.movie_index_sub);
                break;
            default:
                title = getResources().getString(R.string.home);
                break;
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
    }

    /**
     * Builds and starts loading a full-screen ad when the activity is created; nothing in this
     * class shows it.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_intertestial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Status-bar colouring needs Lollipop; the window must be flagged to draw the system-bar
     * background before the colour has any effect.
     */
    public void applyStatusBarColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBar));
        }
    }

    /**
     * Returns true only when storage write access is already granted. Otherwise it starts a
     * request for all three permissions on M and later and returns false, so the caller must wait
     * for the user and try again.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, 1);
            }

            return false;
        } else {
            return true;
        }
    }

    public Boolean checkRecordingPermission() {
        // Recording is gated on write-storage and audio recording access. The request also asks
        // for phone state.
        if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Opens the more-karaoke link from resources in any app that can view it; no handler check is
     * made before startActivity.
     */
    private void openMoreKaraoke() {
        String url = getString(R.string.more_karaoke_url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Reports the activity's start and stop to the Google Analytics EasyTracker, one call in
     * onStart and one in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Central handler for every panel button registered in bindViews; the case labels are the view
     * ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skipping either way is ignored while recording, so the song being sung over stays
            // put.
            case R.id.btn_backward:
                if (!AppConfig.isRecording) {
                    rewind();
                }
                break;
            case R.id.btn_shuffle:
                toggleShuffle();
                break;
            case R.id.btn_repeat:
                toggleRepeat();
                break;
            case R.id.btn_forward:
                if (!AppConfig.isRecording) {
                    skipNext();
                }
                break;
            case R.id.btn_play:
                togglePlayPause();
                break;
            case R.id.imageView_download:
                if (checkStoragePermission()) {
                    downloadSong();
                }
                break;
            case R.id.imageView_volume:
                showVolumeDialog();
                break;
            case R.id.bottombar_play:
                togglePlayPause();
                break;
            // Favoriting works only for online songs. The heart animates, the button and the
            // ivLike image switch their selected state together, and toggleFavorite updates the
            // store.
            case R.id.bottombar_img_Favorite:
                if (AppConfig.songs.size() > 0) {
                   if( AppConfig.isOnline) {
                       AudioRecorder.animateRotateScale(v);
                       AudioRecorder.crossfadeViews(likeBackground, likeImage);
                       v.setSelected(!v.isSelected());
                       findViewById(R.id.ivLike).setSelected(v.isSelected());
                       toggleFavorite();
                   }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bottombar_shareicon:
                shareSong();
                break;
            case R.id.bottombar_img_desc:
                openDescription();
                break;
            // Starting a recording sets isRecording and clears isPlayerReady, so togglePlayPause
            // takes its not-ready path and sends ACTION_FIRST, which restarts the current song
            // from the beginning with recording on.
            case R.id.imageView_recording:
                if (checkRecordingPermission() && !AppConfig.recordingDisabled) {
                    AppConfig.isRecording = true;
                    AppConfig.isPlayerReady = false;
                    togglePlayPause();
                }
                break;
            // Stop sends the same STOP action that onDestroy uses, and only when there is a song
            // list.
            case R.id.imageView_record_stop:
                if (AppConfig.songs.size() != 0) {
                    Intent intent = new Intent(getApplicationContext(), PlayerService.class);
                    intent.setAction("com.apps.onlinemp3.action.STOP");
                    startService(intent);
                }
                break;
            case R.id.imageView_record_pause:
                togglePlayPause();
                break;
        }
    }

    /**
     * Volume dialog over the music stream: the bar's range is the stream's maximum and it starts
     * at the current level. Each change sets the volume at once with no flags, so no system volume
     * panel appears, and also stores the level in AppConfig.pageSize.
     */
    private void showVolumeDialog() {
        final Dialog settingsDialog = new Dialog(this);
        settingsDialog.setContentView(R.layout.layout_dailog_volume);
        settingsDialog.setTitle(getResources().getString(R.string.volume));
        SeekBar volumeSeekbar = (SeekBar) settingsDialog.findViewById(R.id.seekBar_volume);
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                AppConfig.pageSize = i;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        settingsDialog.show();
        settingsDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Feeds the cover carousel straight from AppConfig.songs, so the adapter must be set again
     * after that list changes, as showSongInfo does.
     */
    private class SongPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            return AppConfig.songs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Songs with an image URL in getGenre() are loaded by Picasso with the app icon as
         * placeholder, and the spinner hides on success or error. Songs without one use their
         * thumbnail bitmap. The inflated view itself is returned as the page key, which
         * isViewFromObject relies on.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View x = inflater.inflate(R.layout.viewpager_item, container, false);
            assert x != null;
            final ImageView myImage = (RoundedImageView) x.findViewById(R.id.image);
            final ProgressBar progressBar = (ProgressBar) x.findViewById(R.id.loading);
            if (AppConfig.songs.get(position).getGenre() != null) {
                Picasso.with(MainActivity.this).load(AppConfig.songs.get(position).getGenre()).placeholder(R.mipmap.app_icon).into(myImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            } else {
                myImage.setImageBitmap(AppConfig.songs.get(position).getThumbnail());
                progressBar.setVisibility(View.GONE);
            }
            container.addView(x, 0);
            return x;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
