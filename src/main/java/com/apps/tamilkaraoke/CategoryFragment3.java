/*
 * Lists the subcategories of one section in a two-column grid and opens a song list for a tapped
 * item. onCreateView reads the "sid" and "sname" arguments and starts LoadCategoriesTask, which
 * fills items off the main thread and then attaches a TagAdapter. The search box filters that
 * adapter. On a tap, findPosition maps the row back to items, and the item's values become
 * arguments of a new SongListFragment. That fragment is added on the back stack while the fragment
 * tagged with the semi_vocal string is hidden.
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

import com.apps.adapters.TagAdapter;
import com.apps.model.Link;
import com.apps.utils.AppConfig;
import com.apps.utils.AudioRecorder;
import com.apps.utils.LoadingDialog;
import com.apps.utils.RecyclerItemClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment3 extends Fragment {
    /**
     * Each Link is built from svs_id, semi_vocal_sub_name and this screen's sid, in that order.
     */
    ArrayList<Link> items;
    TagAdapter adapter;
    RecyclerView recyclerView;
    LoadingDialog progressDialog;
    GridLayoutManager layoutManager;
    SearchView searchView;
    /**
     * sid is appended to the request URL and stored in each Link; sectionName becomes the action
     * bar title.
     */
    String sid, sectionName;

    // Maps a key from the (possibly filtered) adapter back to its index in the full list
    private int findPosition(String name) {
        // pos starts at 0, so a key with no match maps to the first item; with duplicate names the
        // first match wins.
        int pos = 0;
        for (int i = 0; i < items.size(); i++) {
            // The adapter key is compared with getName, so it must equal a Link's name to find its
            // index.
            if (name.equals(items.get(i).getName())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cat, container, false);

        progressDialog = LoadingDialog.newInstance(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setStyle(0);

        sid = getArguments().getString("sid");
        sectionName = getArguments().getString("sname");
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(sectionName);

        items = new ArrayList<Link>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_cat);
        // Two columns per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        if (AudioRecorder.isNetworkConnected(getActivity())) {
            // sid is appended as is, without the encoding ArtistSongsFragment applies to its
            // artist name.
            new LoadCategoriesTask().execute(AppConfig.SEMI_VOCAL_ID_URL + sid);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Records in AppConfig that a sub-screen is showing, under the semi_vocal_sub
                // string that also serves as the fragment tag and back-stack name.
                AppConfig.hasSubFragment = true;
                AppConfig.currentScreen = getString(R.string.semi_vocal_sub);

                FragmentManager fm = getFragmentManager();
                SongListFragment fragment = new SongListFragment();
                FragmentTransaction ft = fm.beginTransaction();

                Bundle bundle = new Bundle();
                // position is a row of the possibly filtered adapter, mapped here to the index in
                // the full items list.
                int pos = findPosition(adapter.getTagKey(position));
                // type is the semi_vocal string, which SongListFragment compares against to pick
                // SEMI_VOCAL_SUB_ID_URL.
                bundle.putString("type", getActivity().getString(R.string.semi_vocal));
                // "cid" receives getName and "cname" receives getUrl; SongListFragment appends cid
                // to its URL and shows cname as the title.
                bundle.putString("cid", items.get(pos).getName());
                bundle.putString("cname", items.get(pos).getUrl());
                fragment.setArguments(bundle);

                // fragment open transition
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Hiding instead of replacing keeps this fragment and its loaded items; popping
                // the back stack undoes the hide and the add together.
                ft.hide(getFragmentManager().findFragmentByTag(getResources().getString(R.string.semi_vocal)));
                ft.add(R.id.fragment, fragment, getString(R.string.semi_vocal_sub));
                ft.addToBackStack(getString(R.string.semi_vocal_sub));
                ft.commit();
            }
        }));

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (adapter != null) {
                // When the box is collapsed, the adapter is set again and refreshed rather than
                // filtered.
                if (searchView.isIconified()) {
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // Filtering changes only what the adapter shows; items stays complete for
                    // findPosition.
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            // true marks the text change as handled.
            return true;
        }
    };

    /**
     * onPreExecute shows the dialog, doInBackground fills items and returns "1" or "0", and
     * onPostExecute attaches the adapter or reports the error.
     */
    private class LoadCategoriesTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String res;
            try {
                String jsonStr = AudioRecorder.downloadText(params[0]);
                JSONObject jsonObj = new JSONObject(jsonStr);
                // A missing "ONLINE_MP3" array or item field throws JSONException, and the result
                // becomes "0".
                JSONArray jsonArray = jsonObj.getJSONArray("ONLINE_MP3");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String id = c.getString("svs_id");
                    String name = c.getString("semi_vocal_sub_name");

                    Link link = new Link(id, name, sid);
                    // Items are added while parsing, so on a later failure the earlier ones stay
                    // in the list.
                    items.add(link);
                }
                res = "1";
            } catch (JSONException e) {
                e.printStackTrace();
                res = "0";
            } catch (Exception e) {
                e.printStackTrace();
                res = "0";
            }
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Does nothing when getActivity() is null, so no dialog, adapter or toast is touched then.
            if (getActivity() != null) {
                if (result.equals("1")) {
                    progressDialog.showSuccess(getResources().getString(R.string.success));
                    // The adapter wraps the same items list the task filled.
                    adapter = new TagAdapter(getActivity(), items);
                    recyclerView.setAdapter(adapter);

                } else {
                    // This screen has no empty view; a failure shows only the dialog error and a
                    // toast.
                    progressDialog.showError(getResources().getString(R.string.error));
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work starts.
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
