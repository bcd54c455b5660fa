/*
 * Shows artists fetched as JSON in a three-column grid, filters them from the action-bar search
 * box, and opens an ArtistSongsFragment for a tapped artist. onCreateView sets up the dialog and
 * grid, then starts ArtistLoadTask only when the network is up. The task fills artists and, on
 * success, creates artistAdapter and attaches it. Search and taps both go through artistAdapter,
 * which stays null until a load succeeds. A tap maps the adapter's key back to an index in artists
 * before reading the name and image.
 */
package com.apps.tamilkaraoke;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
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

public class ArtistFragment extends Fragment {

    /**
     * Filled by ArtistLoadTask. Taps look entries up here by the adapter's key, not by grid
     * position.
     */
    ArrayList<Artist> artists;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    ArtistAdapter artistAdapter;

    SearchView searchView;
    LoadingDialog progressDialog;


    /**
     * onQueryTextSubmit returns false, so the SearchView keeps its default submit handling.
     * onQueryTextChange returns true to mark each change as handled. Typing before a successful
     * load does nothing, because artistAdapter is still null.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (artistAdapter!=null) {
                // searchView is set in onCreateOptionsMenu, which runs because of
                // setHasOptionsMenu(true). A collapsed search box reattaches and refreshes the
                // full adapter. Otherwise the query goes to the adapter's filter.
                if(searchView.isIconified()) {
                    recyclerView.setAdapter(artistAdapter);
                    artistAdapter.notifyDataSetChanged();
                } else{
                    artistAdapter.getFilter().filter(query);
                    artistAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cat, container, false);

        // Loading dialog
        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setStyle(0);
        artists = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_cat);
        // Three columns, so eight artists fill two full rows and two cells of a third.
        gridLayoutManager = new GridLayoutManager(getActivity(),3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // With no connection no task starts, the grid stays empty and only a toast is shown.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            new ArtistLoadTask().execute(AppConfig.ARTIST_LIST_URL);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = "artist";
                FragmentManager fmanager = getFragmentManager();
                ArtistSongsFragment secondFragment = new ArtistSongsFragment();
                FragmentTransaction ftransaction = fmanager.beginTransaction();

                Bundle bundle = new Bundle();
                // The tapped cell's key is matched against each artist id. findArtistPosition
                // returns 0 when nothing matches, so the first artist's name and image would be
                // passed.
                bundle.putString("artist", artists.get(findArtistPosition(artistAdapter.getArtistKey(position))).getName());
                bundle.putString("image", artists.get(findArtistPosition(artistAdapter.getArtistKey(position))).getImage());
                secondFragment.setArguments(bundle);

                ftransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The artist list is hidden, not replaced. The transaction goes on the back stack
                // as "sba", so Back reverses it: the song fragment is removed and the hidden list,
                // with its loaded data, shows again.
                ftransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.artist)));
                ftransaction.add(R.id.fragment, secondFragment, "sba");
                ftransaction.addToBackStack("sba");
                ftransaction.commit();
            }
        }));

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Linear scan returning the first index whose id equals the given one. It returns 0 both for a
     * match at index 0 and for no match. A null id throws NullPointerException.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search item collapses to an icon. Closing it makes isIconified true, which the query
        // listener treats as a reset.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.artist));
        super.onResume();
    }

    /**
     * onPreExecute shows the dialog on the UI thread. doInBackground downloads and parses.
     * onPostExecute gets "1" for success or "0" for any failure.
     */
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

        protected String loadArtists(String[] params) {

            try {

                // Expects an object whose "ONLINE_MP3" array holds objects with id, artist_name,
                // artist_image and artist_image_thumb. A missing key, bad JSON or a failed
                // download lands in the catches and yields "0".
                String getRequest = AudioRecorder.downloadText(params[0]);
                JSONObject fPost = new JSONObject(getRequest);
                JSONArray res = fPost.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < res.length(); i++) {
                    JSONObject c = res.getJSONObject(i);
                    String id = c.getString("id");
                    String artistName = c.getString("artist_name");
                    // Spaces in image URLs become %20, so "my pic.jpg" becomes "my%20pic.jpg".
                    // Other characters are left unchanged.
                    String artistImage = c.getString("artist_image").replace(" ","%20");
                    String artistImageThumb = c.getString("artist_image_thumb").replace(" ","%20");
                    Artist artist = new Artist(id, artistName, artistImage, artistImageThumb);
                    artists.add(artist);
                }

                return "1";

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "0";
        }

        protected void showResult(String result) {

            // Every later step reads from getActivity(), so nothing is shown when it returns null.
            if (getActivity() == null) {
                return;
            }

            // The adapter is created only on "1", which is also what enables searching and
            // tapping. On "0" the dialog shows the error and a toast reports the server problem.
            if (result.equals("1")){
                progressDialog.showSuccess(getResources().getString(R.string.success));
                artistAdapter = new ArtistAdapter(getActivity(), artists);
                recyclerView.setAdapter(artistAdapter);
            } else {
                progressDialog.showError(getResources().getString(R.string.error));
                Toast.makeText(getActivity(),getResources().getString(R.string.server_no_conn),Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
