/*
 * Downloads the semi-vocal category list as JSON, shows each entry's name and image in a
 * two-column grid, and opens CategoryFragment3 for the tapped entry. onCreateView checks the
 * network and starts LoadCategoriesTask. The task's doInBackground parses the reply into
 * categories, and its onPostExecute builds the adapter only when the whole reply parsed. The
 * grid's touch listener and the search menu both work through that adapter, and a tapped position
 * is mapped back to categories by its id, so filtering does not change which entry opens.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.apps.adapters.ArtistGridAdapter;
import com.apps.model.Category2;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the semi-vocal categories in a two-column grid and opens CategoryFragment3 for the tapped
 * one.
 */
public class SemiVocalFragment extends Fragment {

    GridLayoutManager gridLayoutManager;
    LoadingDialog loadingDialog;
    RecyclerView categoriesList;
    /**
     * Filled on the background thread. It is read on the main thread only after the task finishes,
     * through the adapter and findCategoryIndex.
     */
    ArrayList<Category2> categories;
    /**
     * Stays null until a load succeeds, which is why the query listener checks it first.
     */
    ArtistGridAdapter categoriesAdapter;
    SearchView searchView;
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        public boolean onQueryTextSubmit(String newText) {
            // Returning false leaves submit handling to the search view itself.
            return false;
        }

        // Does nothing until the load task has built the adapter. Without a network connection,
        // the adapter is never created.
        public boolean onQueryTextChange(String query) {
            if (categoriesAdapter != null) {
                // A collapsed search view puts the unfiltered adapter back; an open one filters
                // the grid by the query text.
                if (searchView.isIconified()) {

                    categoriesList.setAdapter(categoriesAdapter);
                    categoriesAdapter.notifyDataSetChanged();

                } else {

                    categoriesAdapter.getFilter().filter(query);
                    categoriesAdapter.notifyDataSetChanged();

                }
            }
            return true;
        }
    };

    /**
     * Returns the index of the category with this id, or 0 when none matches.
     */
    private int findCategoryIndex(String id) {
        // For ids "7", "3", "9", findCategoryIndex("3") returns 1. An unknown id falls back to 0,
        // which opens the first category.
        for (int i = 0; i < categories.size(); i++) {
            if (id.equals(categories.get(i).getId())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cat, container, false);

        loadingDialog = LoadingDialog.newInstance(getActivity());
        loadingDialog.setMessage(getActivity().getResources().getString(R.string.loading)); // set message as per your need
        loadingDialog.setStyle(0);

        categories = new ArrayList<Category2>();
        categoriesList = (RecyclerView) v.findViewById(R.id.recyclerView_cat);
        // The grid shows two columns per row.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        categoriesList.setLayoutManager(gridLayoutManager);
        categoriesList.setItemAnimator(new DefaultItemAnimator());
        categoriesList.setHasFixedSize(true);
        // Without a connection only a toast shows, and the grid stays empty.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // AudioRecorder.isNetworkConnected decides whether the task starts at all.
            new LoadCategoriesTask().execute(AppConfig.SEMI_VOCAL_LIST_URL);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }
        // RecyclerItemClickListener turns touches into positions. A position refers to the
        // adapter's current list, which may be filtered.
        categoriesList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // These shared values are set before CategoryFragment3 is created.
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = getString(R.string.semi_vocal);
                FragmentManager fm = getFragmentManager();
                CategoryFragment3 fragment = new CategoryFragment3();
                FragmentTransaction ft = fm.beginTransaction();
                Bundle args = new Bundle();
                findCategoryIndex(categoriesAdapter.getArtistKey(position));

                // The adapter's key for the tapped position is mapped back to an index in
                // categories, so a filtered grid still opens the right entry. CategoryFragment3
                // receives the id and name under "sid" and "sname".
                args.putString("sid", categories.get(findCategoryIndex(categoriesAdapter.getArtistKey(position))).getId());
                args.putString("sname", categories.get(findCategoryIndex(categoriesAdapter.getArtistKey(position))).getName());
                fragment.setArguments(args);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The grid is hidden rather than removed, so it keeps its state when the back
                // stack pops. The new fragment is added under the same semi_vocal tag.
                ft.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.semi_vocal)));
                ft.add(R.id.fragment, fragment, getString(R.string.semi_vocal));
                // Because the hide and the add sit in one back-stack entry, the back button undoes
                // both together.
                ft.addToBackStack(getString(R.string.semi_vocal));
                ft.commit();
            }
        }));
        setHasOptionsMenu(true);
        return v;


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        // The search action collapses to an icon, and the query listener reads that state through
        // isIconified.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // searchView is assigned before the listener is attached, so the listener can always read
        // isIconified on it.
        searchView.setOnQueryTextListener(queryListener);

    }

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.semi_vocal));
        super.onResume();
    }

    private class LoadCategoriesTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            loadingDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the background thread and appends to categories. An error partway through
            // leaves the earlier entries in the list, though no adapter is made.
            String xml = "";
            try {
                // Fetches the URL passed to execute, which is SEMI_VOCAL_LIST_URL.
                xml = AudioRecorder.downloadText(params[0]);

                JSONObject baseJsonResponse = new JSONObject(xml);
                // The reply must be an object whose "ONLINE_MP3" array holds entries with sid,
                // semi_vocal_name and semi_vocal_image. A missing key throws JSONException, and
                // the result becomes "0".
                JSONArray arrayResponse = baseJsonResponse.getJSONArray("ONLINE_MP3");
                for (int i = 0; i < arrayResponse.length(); i++) {
                    JSONObject trackObj = arrayResponse.getJSONObject(i);
                    String cId = trackObj.getString("sid");
                    String cName = trackObj.getString("semi_vocal_name");
                    // Spaces in image URLs are escaped as %20.
                    String cImage = trackObj.getString("semi_vocal_image").replace(" ", "%20");
                    // For example, an image named "my pic.png" arrives here as "my%20pic.png";
                    // other characters are left as they are.
                    Category2 c = new Category2(cId, cName, cImage);
                    categories.add(c);
                }
                // The downloaded text is replaced by a status flag: "1" for success and "0" for
                // any failure.
                xml = "1";

            } catch (JSONException e) {
                e.printStackTrace();
                xml = "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                xml = "0";
            }
            return xml;
        }

        protected void onPostExecute(String result) {
            // Skips all view work if the fragment is no longer attached when the task ends.
            if (getActivity() != null) {
                // The result is "1" only when the whole reply parsed.
                if (result.equals("1")) {
                    loadingDialog.showSuccess(getResources().getString(R.string.success));
                    // The adapter is built over the same categories list, so the grid, its filter
                    // and the click lookups all share one source.
                    categoriesAdapter = new ArtistGridAdapter(getActivity(), categories);
                    categoriesList.setAdapter(categoriesAdapter);


                } else {
                    // A failure shows both the dialog's error state and a server-connection toast,
                    // and categoriesAdapter stays null.
                    loadingDialog.showError(getResources().getString(R.string.error));
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);

            }
        }
    }
}
