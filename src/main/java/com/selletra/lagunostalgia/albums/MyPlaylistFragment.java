/*
 * Lists the playlists read through SongRepository in a two-column grid, with an add-playlist
 * dialog, search filtering and a no-playlist panel. The list is loaded once in onCreateView.
 * Adding a playlist replaces its contents with what the repository returns and refreshes the
 * adapter. Item taps go to OnlineHelper.handleItemClick, whose ErrorListener callback opens
 * NostalgiaByMyPlaylist with the adapter's item at that position. The adapter's onEmpty callback
 * and the add dialog both call updateEmptyState to switch between the grid and the empty panel.
 */
package com.selletra.lagunostalgia.albums;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.offlinelist.PlaylistAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByMyPlaylist;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import java.util.ArrayList;

public class MyPlaylistFragment extends Fragment {

    private RecyclerView recyclerView;
    private Button addButton;
    private FrameLayout emptyContainer;
    private SearchView searchView;
    private ArrayList<Playlist> playlists;
    private PlaylistAdapter adapter;
    private SongRepository playlistRepository;
    private OnlineHelper onlineController;

    private FirebaseRemoteConfig remoteConfig;
    private String logTag = "RemoteConfigFragment";

    /**
     * Must run before fetchRemoteConfig, which uses the remoteConfig field set here. It sets a
     * 3600-second minimum fetch interval and the R.xml.defaults values, both asynchronously.
     */
    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder();
        remoteConfigSettings.setMinimumFetchIntervalInSeconds(3600);

        FirebaseRemoteConfigSettings configSettings = remoteConfigSettings.build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.defaults);
    }

    private void fetchRemoteConfig() {
        // Bound to the activity's lifecycle. Success only logs whether new values were activated.
        remoteConfig.fetchAndActivate().addOnCompleteListener(getActivity(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if(task.isSuccessful()){
                    boolean updated = task.getResult();
                    Log.d(logTag, "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * A name that is empty or only whitespace does nothing and leaves the dialog open. The check
     * trims the text, but the untrimmed text is what gets passed to addPlaylist.
     */
    private void showAddPlaylistDialog() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText nameInput = dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = dialog.findViewById(R.id.iv_addplay_close);

        Button addPlaylistButton = dialog.findViewById(R.id.button_addplay_add);

        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nameInput.getText().toString().trim().isEmpty()) {
                    // Clearing and refilling keeps the same ArrayList object that was handed to
                    // the adapter, so notifyDataSetChanged can refresh the grid.
                    playlists.clear();
                    playlists.addAll(playlistRepository.addPlaylist(nameInput.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // Makes the dialog full width and only as tall as its content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Open the keyboard once the dialog is shown
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(nameInput, 0);
                nameInput.requestFocus();
            }
        });
    }

    /**
     * Always uses the no-data layout with the no-playlist message and hides its retry button.
     * removeAllViews keeps repeated calls from stacking panels.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView msg = view.findViewById(R.id.tv_empty_msg);
            msg.setText(getString(R.string.err_no_playlist_found));

            View tryAgain = view.findViewById(R.id.btn_empty_try);
            tryAgain.setVisibility(View.GONE);

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any existing items before inflating the search item, so only this fragment's
        // search action is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // playlists is filled before the adapter is built on it, and onActionError reads from that
        // adapter. Because of this, taps resolve to a Playlist only after the code below has run.
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        setupRemoteConfig();
        fetchRemoteConfig();

        playlistRepository = new SongRepository(getActivity());
        onlineController = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                // Passes the adapter's item at the given position as the "onlineitem" extra to
                // NostalgiaByMyPlaylist.
                Intent byPlaylistIntent = new Intent(getActivity(), NostalgiaByMyPlaylist.class);
                byPlaylistIntent.putExtra("onlineitem", adapter.getItem(position));
                startActivity(byPlaylistIntent);
            }
        });

        playlists = new ArrayList<>();
        playlists.addAll(playlistRepository.loadPlaylists(true));

        addButton = view.findViewById(R.id.button_add_myplaylist);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_myplaylist);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        adapter = new PlaylistAdapter(getActivity(), playlists, new ItemListener() {
            @Override
            public void onEmpty() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                onlineController.handleItemClick(position, "");
            }
        }, true);
        recyclerView.setAdapter(adapter);

        // Shows the grid or the empty panel straight away, based on the playlists loaded above.
        updateEmptyState();
        onlineController.initialize();

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Filters only when the adapter exists and the search view is expanded. Returning false on
     * submit leaves submission to the SearchView's default behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (null != adapter && !searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

}
