/*
 * Shows a one-column list of sub entries for one movie index entry, whose id and name arrive as
 * the "mid" and "mname" arguments. The name becomes the action bar title, and the id is appended
 * to AppConfig.MOVIE_INDEX_ID_URL for MovieSubLoadTask, which fills subItems and attaches
 * subAdapter on success. Tapping an entry maps it back through findSubIndex. It then pushes a
 * SongListFragment with its type set to the movie_index string and the entry's "cid" and "cname".
 * Search works as in the movie list: nothing happens until subAdapter exists, and after that
 * queries go to its filter.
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

import com.apps.adapters.LanguageAdapter;
import com.apps.model.Language;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieSubListFragment extends Fragment {

    LoadingDialog loadingDialog;
    /**
     * The full parsed list. The adapter may be filtered, so adapter positions are mapped back to
     * it by id.
     */
    ArrayList<Language> subItems;

    LanguageAdapter subAdapter;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;

    SearchView searchView;

    String movieId;
    String movieName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);

        loadingDialog = LoadingDialog.newInstance(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        loadingDialog.setStyle(0);

        // getArguments() must already be set when this view is created; MovieListFragment sets it
        // before adding this fragment.
        movieId = getArguments().getString("mid");
        movieName = getArguments().getString("mname");

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(movieName);

        subItems = new ArrayList<>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_cat);
        // A single column, so the grid behaves as a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // The id is concatenated as-is, with no encoding; for example, an id of 7 appends "7"
            // to the base URL.
            new MovieSubLoadTask().execute(new String[]{AppConfig.MOVIE_INDEX_ID_URL + movieId});
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = getString(R.string.movie_index_sub);
                FragmentManager fragmentManager = getFragmentManager();
                SongListFragment fragment = new SongListFragment();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Bundle args = new Bundle();

                // the adapter may be filtered, so map its item back to the full list
                int pos = findSubIndex(subAdapter.getLanguageKey(position));

                // SongListFragment gets the movie_index string as its type, plus this sub entry's
                // id and name.
                args.putString("type", getActivity().getString(R.string.movie_index));
                args.putString("cid", subItems.get(pos).getId());
                args.putString("cname", subItems.get(pos).getName());
                fragment.setArguments(args);

                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hides whichever fragment is found under the movie_index tag and adds the song
                // list under movie_index_sub, recorded on the back stack under the same name.
                fragmentTransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.movie_index)));
                fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.movie_index_sub));
                fragmentTransaction.addToBackStack(getString(R.string.movie_index_sub));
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
        MenuItemCompat.setShowAsAction(searchMenuItem,
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String newText) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Ignored until a load has built subAdapter. A collapsed box reattaches and refreshes
            // it; otherwise the query goes to its filter.
            if (subAdapter != null) {
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(subAdapter);
                    subAdapter.notifyDataSetChanged();
                } else {
                    subAdapter.getFilter().filter(query);
                    subAdapter.notifyDataSetChanged();
                }
            }
            // Returning true marks each text change as handled.
            return true;
        }
    };

    /**
     * Downloads and parses the sub entries for movieId off the main thread and reports "1" or "0"
     * to showResult.
     */
    private class MovieSubLoadTask extends AsyncTask {
        String status;

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return parseSubs((String[]) params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showResult((String) bitmap);
        }

        protected String parseSubs(String... params) {
            try {
                String post = AudioRecorder.downloadText(params[0]);
                JSONObject ob = new JSONObject(post);
                JSONArray list = ob.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    // Each entry needs msid and movie_index_sub_name; a missing key yields "0",
                    // and earlier entries stay in subItems. Every Language built here also carries
                    // this screen's movieId.
                    String id = obj.getString("msid");
                    String name = obj.getString("movie_index_sub_name");
                    Language sub = new Language(id, name, movieId);
                    subItems.add(sub);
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
            // When the fragment is detached, nothing is updated, the loading dialog included.
            if (getActivity() != null) {
                if (result.equals("1")) {
                    loadingDialog.showSuccess(getResources().getString(R.string.success));
                    // The adapter exists only after success, so the search listener and item taps
                    // that rely on it come into play only from here.
                    subAdapter = new LanguageAdapter(getActivity(), subItems);
                    recyclerView.setAdapter(subAdapter);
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
     * ids 3, 8 and key 8 give index 1.
     */
    private int findSubIndex(String id) {
        for (int i = 0; i < subItems.size(); i++) {
            if (id.equals(subItems.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }
}
