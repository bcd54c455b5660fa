/*
 * Shows categories fetched as JSON in a two-column grid, filters them from search, and opens a
 * SongListFragment with the tapped category's id and name. onCreateView sets up the dialog and
 * grid, then starts CategoryLoadTask when the network is up. The task fills categories and, on
 * success, creates categoryAdapter and attaches it. Search and taps are inert until that happens.
 * A tap turns the adapter's key for the cell into an index in categories through
 * findCategoryPosition.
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

import com.apps.adapters.CategoryAdapter;
import com.apps.model.Category;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    /**
     * Filled by CategoryLoadTask. Read by the tap handler through findCategoryPosition.
     */
    ArrayList<Category> categories;

    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    CategoryAdapter categoryAdapter;

    SearchView searchView;
    LoadingDialog progressDialog;


    /**
     * categoryAdapter is null until a load succeeds, so queries typed earlier are ignored. A
     * collapsed search box reattaches the unfiltered adapter. An open one passes the text to the
     * adapter's filter.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (categoryAdapter!=null) {
                if(searchView.isIconified()) {
                    recyclerView.setAdapter(categoryAdapter);
                    categoryAdapter.notifyDataSetChanged();
                } else{
                    categoryAdapter.getFilter().filter(query);
                    categoryAdapter.notifyDataSetChanged();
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
        categories = new ArrayList<>();

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_cat);
        // Two columns, so five categories take three rows with the last row half filled.
        gridLayoutManager = new GridLayoutManager(getActivity(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // With no connection a toast is shown and nothing loads, so the grid stays empty for this
        // view.
        if (AudioRecorder.isNetworkConnected(getActivity())) {
            new CategoryLoadTask().execute(AppConfig.CAT_LIST_URL);
        } else {
            Toast.makeText(getActivity(),getResources().getString(R.string.internet_not_conn),Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Shared flags note that a sub-screen is open and that it came from categories
                // ("cat").
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = "cat";
                FragmentManager fmanager = getFragmentManager();
                SongListFragment secondFragment = new SongListFragment();
                FragmentTransaction ftransaction = fmanager.beginTransaction();

                Bundle bundle = new Bundle();
                // "type" = "cat" tells SongListFragment which kind of list the cid and cname
                // belong to.
                bundle.putString("type", "cat");
                // The adapter's key for the tapped cell is compared with each category id. When
                // none match, index 0 is used and the first category's id and name are sent.
                bundle.putString("cid", categories.get(findCategoryPosition(categoryAdapter.getCategoryKey(position))).getId());
                bundle.putString("cname", categories.get(findCategoryPosition(categoryAdapter.getCategoryKey(position))).getName());
                secondFragment.setArguments(bundle);

                ftransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The category list is hidden and the song list added on top under tag "sbc". The
                // back-stack entry "sbc" lets Back undo both steps and show the grid again.
                ftransaction.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.categories)));
                ftransaction.add(R.id.fragment, secondFragment, "sbc");
                ftransaction.addToBackStack("sbc");
                ftransaction.commit();
            }
        }));

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The parameter is compared with getId, not the name. Returns the first matching index, or 0
     * when there is no match.
     */
    private int findCategoryPosition(String name) {
        int index = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (name.equals(categories.get(i).getId())){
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

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.category));
        super.onResume();
    }

    /**
     * AsyncTask that shows the dialog, parses the category list off the UI thread, then reports
     * "1" or "0" back on the UI thread.
     */
    private class CategoryLoadTask extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            return loadCategories(param);
        }

        @Override
        protected void onPostExecute(String result)
        {
            showResult(result);
        }

        protected String loadCategories(String[] params) {

            try {

                // Any failure, whether download, parse or a missing "ONLINE_MP3", "cid" or
                // "category_name", ends in a catch and returns "0".
                String getRequest = AudioRecorder.downloadText(params[0]);
                JSONObject fPost = new JSONObject(getRequest);
                JSONArray res = fPost.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < res.length(); i++) {
                    JSONObject c = res.getJSONObject(i);
                    String id = c.getString("cid");
                    String category = c.getString("category_name");
                    Category cat = new Category(id, category);
                    // Entries are appended from the background thread. Entries added before a
                    // failure remain in the list.
                    categories.add(cat);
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

            // Only "1" creates and attaches categoryAdapter. Otherwise the dialog shows an error
            // and a toast reports the server problem.
            if (result.equals("1")){
                progressDialog.showSuccess(getResources().getString(R.string.success));
                categoryAdapter = new CategoryAdapter(getActivity(), categories);
                recyclerView.setAdapter(categoryAdapter);
            } else {
                progressDialog.showError(getResources().getString(R.string.error));
                Toast.makeText(getActivity(),getResources().getString(R.string.server_no_conn),Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }
    }
}
