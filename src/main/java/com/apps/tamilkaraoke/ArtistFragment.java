package com.apps.tamilkaraoke;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.a.s;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.ad;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.adapters.ArtistAdapter;
import com.apps.model.Artist;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of artists loaded once from AppConfig.ARTIST_LIST_URL. Tapping an artist opens
 * ArtistSongsFragment with that artist's name and image.
 */
public class ArtistFragment extends android.support.v4.a.i {

    ArrayList<Artist> artists;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ArtistAdapter artistAdapter;

    SearchView searchView;
    LoadingDialog progressDialog;


    SearchView.c queryListener = new SearchView.c() {
        @Override
        public boolean a(String query) {
            return false;
        }

        @Override
        public boolean b(String query) {
            // Nothing happens until the load task has built the adapter, so typing before the list
            // arrives, or after a failed load, is ignored. While the search view is iconified, the
            // full adapter is attached again; otherwise the query goes to the adapter's filter.
            if (artistAdapter!=null) {
                if(searchView.isIconified()) {
                    recyclerView.setAdapter(artistAdapter);
                    artistAdapter.e();
                } else{
                    artistAdapter.getFilter().filter(query);
                    artistAdapter.e();
                }
            }
            return true;
        }
    };

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);

        // Loading dialog
        progressDialog = LoadingDialog.newInstance(k());
        // The dialog has to exist before the load task starts, because the task shows it in its
        // pre-execute step.
        progressDialog.setMessage(k().getResources().getString(R.string.loading));
        progressDialog.setStyle(0);
        artists = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_cat);
        // Three columns, so 7 artists fill two rows of three plus one cell of a third row.
        gridLayoutManager = new GridLayoutManager(k(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new ad());
        recyclerView.setHasFixedSize(true);

        // Without a network the task never runs, so no adapter is created and the grid stays
        // empty.
        if (AudioRecorder.isNetworkConnected(k())) {
            new ArtistLoadTask().execute(AppConfig.ARTIST_LIST_URL);
        } else {
            Toast.makeText(k(),l().getString(R.string.internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        recyclerView.a(new RecyclerItemClickListener(k(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppConfig.isChildFragment = true;
                AppConfig.childFragmentType = "artist";
                android.support.v4.a.n fmanager = m();
                ArtistSongsFragment secondFragment = new ArtistSongsFragment();
                s ftransaction = fmanager.a();

                // The clicked position belongs to the adapter, which may be showing a filtered
                // subset. Its id is therefore mapped back to an index in the full artists list.
                Bundle bundle = new Bundle();
                bundle.putString("artist", artists.get(findArtistPosition(artistAdapter.getID(position))).getName());
                bundle.putString("image", artists.get(findArtistPosition(artistAdapter.getID(position))).getImage());
                secondFragment.g(bundle);

                ftransaction.a(4097);
                ftransaction.b(m().a(l().getString(R.string.artist)));
                ftransaction.a(R.id.fragment, secondFragment, "sba");
                ftransaction.a("sba");
                ftransaction.b();
            }
        }));

        d(true);
        return view;
    }

    /**
     * Returns the index of the first artist whose id equals the given one, or 0 when none matches,
     * so an unknown id resolves to the first artist. A null id throws.
     */
    private int findArtistPosition(String id) {
        int index = 0;
        for (int i = 0; i < artists.size(); i++) {
            if (id.equals(artists.get(i).getId())){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        android.support.v4.view.h.a(menu.findItem(R.id.menu_search), 9);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void t() {
        ((MainActivity)k()).g().a(l().getString(R.string.artist));
        super.t();
    }

    private class ArtistLoadTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            return loadArtists(param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            showResult(result);
        }

        /**
         * Runs on the background thread and appends to artists. The response must hold a top-level
         * "ONLINE_MP3" array whose items carry id, artist_name, artist_image and
         * artist_image_thumb. A missing key or a parse failure returns "0", but items parsed
         * before the failure stay in the list.
         */
        protected String loadArtists(String[] params) {

            try {

                String getRequest = AudioRecorder.getJSONString(params[0]);
                JSONObject fPost = new JSONObject(getRequest);
                JSONArray res = fPost.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < res.length(); i++) {
                    JSONObject c = res.getJSONObject(i);
                    String id = c.getString("id");
                    String artistName = c.getString("artist_name");
                    // Spaces in image addresses are encoded, so "a b.jpg" becomes "a%20b.jpg".
                    String artistImage = c.getString("artist_image").replace(" ","%20");
                    String artistImageThumb = c.getString("artist_image_thumb").replace(" ","%20");
                    Artist artist = new Artist(id, artistName, artistImage, artistImageThumb);
                    artists.add(artist);
                }

                // "1" is the only value showResult treats as success.
                return "1";

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "0";
        }

        protected void showResult(String result) {

            // Every later step reads from k(), so nothing is shown when it returns null.
            if (k() == null) {
                return;
            }

            if (result.equals("1")){
                progressDialog.showSuccess(l().getString(R.string.success));
                artistAdapter = new ArtistAdapter(k(), artists);
                recyclerView.setAdapter(artistAdapter);
            } else {
                progressDialog.showError(l().getString(R.string.error));
                Toast.makeText(k(),l().getString(R.string.server_no_conn),Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
