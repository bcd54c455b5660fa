/*
 * Shows a two-column grid of movie index entries downloaded from AppConfig.MOVIE_INDEX_LIST_URL,
 * with a search box that filters the grid. onCreateView starts MovieLoadTask when a network is
 * available, and on success the task builds movieAdapter over movies and attaches it. Tapping an
 * item maps it back to movies through findMovieIndex. It then pushes a MovieSubListFragment with
 * the entry's name and id as "mname" and "mid", hiding the fragment tagged with the movie_index
 * string and adding a back stack entry. The query listener does nothing until movieAdapter exists.
 */
package com.apps.tamilkaraoke;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.adapters.GenreAdapter;
import com.apps.model.Genre;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieListFragment extends Fragment {

    LoadingDialog loadingDialog;

    /**
     * The full list from the server. The adapter may show a filtered subset, so grid positions are
     * not indexes into this list.
     */
    ArrayList<Genre> movies;
    GenreAdapter movieAdapter;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;

    SearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);

        loadingDialog = LoadingDialog.newInstance(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setStyle(0);

        movies = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_cat);
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Without a network only a toast is shown and movieAdapter stays null, which the search
        // listener checks for.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            new MovieLoadTask().execute(new String[]{AppConfig.MOVIE_INDEX_LIST_URL});
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = getString(R.string.movie_index);
                FragmentManager fragmentManager = getFragmentManager();
                MovieSubListFragment fragment = new MovieSubListFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle args = new Bundle();

                // the adapter may be filtered, so map its item back to the full list
                int pos = findMovieIndex(movieAdapter.getGenreKey(position));

                // These keys match the ones MovieSubListFragment reads in its onCreateView.
                args.putString("mname", movies.get(pos).getName());
                args.putString("mid", movies.get(pos).getId());
                fragment.setArguments(args);

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The new screen is added on top of the hidden one instead of replacing it, so
                // popping the back stack shows this list again with its data and adapter.
                fragmentTransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.movie_index)));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.movie_index));
                fragmentTransaction.addToBackStack(getString(R.string.movie_index));
                fragmentTransaction.commit();
            }
        }));

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        // With the collapse-action-view flag, the search box expands from its icon and collapses
        // back, and onQueryTextChange tells the two states apart through isIconified().
        MenuItemCompat.setShowAsAction(searchMenuItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves submit to SearchView's default handling; filtering happens as
            // the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Ignored until a load has built the adapter. When the box is collapsed the adapter is
            // reattached and refreshed; otherwise the query goes to the adapter's filter.
            if (movieAdapter != null) {
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(movieAdapter);
                    movieAdapter.notifyDataSetChanged();
                } else {
                    movieAdapter.getFilter().filter(query);
                    movieAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }
    };

    /**
     * Downloads and parses the index list off the main thread and reports "1" or "0" to
     * showResult.
     */
    private class MovieLoadTask extends AsyncTask {
        String status;

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseMovies((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showResult((String) bitmap);
        }

        protected String parseMovies(String... params) {
            try {
                String post = AudioRecorder.downloadText(params[0]);
                JSONObject ob = new JSONObject(post);
                // Each entry needs mid and movie_index_name. A missing key or any other exception
                // yields "0", and entries parsed before it stay in movies.
                JSONArray list = ob.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    String id = obj.getString("mid");
                    String name = obj.getString("movie_index_name");
                    Genre cat = new Genre(id, name);
                    movies.add(cat);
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
            // When the fragment is detached, no UI work is done, not even closing the dialog.
            if (getActivity() != null) {
                if (result.equals("1")) {
                    loadingDialog.showSuccess(getResources().getString(R.string.success));
                    // The adapter exists only after a successful load, so search stays inactive
                    // until then.
                    movieAdapter = new GenreAdapter(getActivity(), movies);
                    recyclerView.setAdapter(movieAdapter);
                } else {
                    loadingDialog.showError(getResources().getString(R.string.error));
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Linear search by id. With no match it returns 0, so the first entry is opened; for example,
     * ids 4, 9, 12 and key 9 give index 1.
     */
    private int findMovieIndex(String id) {
        for (int i = 0; i < movies.size(); i++) {
            if (id.equals(movies.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }
}
