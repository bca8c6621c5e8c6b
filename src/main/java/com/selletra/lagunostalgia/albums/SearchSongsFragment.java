package com.selletra.lagunostalgia.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All songs matching OnlineConfig.searchText, page by page. A tap plays the list through
 * PlayerService, replacing the queue when another list was playing.
 */
public class SearchSongsFragment extends Fragment {

    private final ArrayList<Song> songs = new ArrayList<>();
    private SongListAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private OnlineHelper onlineHelper;
    private String searchText;
    private int page = 1;
    private boolean loading = false, endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_act_song_by_cat, container, false);
        searchText = OnlineConfig.searchText;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.search_songs));
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                OnlineConfig.isOnline = true;
                if (!OnlineConfig.queueSource.equals("search" + searchText)) {
                    OnlineConfig.queue.clear();
                    OnlineConfig.queue.addAll(songs);
                    OnlineConfig.queueSource = "search" + searchText;
                    OnlineConfig.queueChanged = true;
                }
                OnlineConfig.queuePosition = position;
                getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction(PlayerService.ACTION_PLAY));
            }
        });
        progressBar = view.findViewById(R.id.pb_song_by_cat);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) loadSongs();
            }
        });
        loadSongs();
        onlineHelper.initialize();
        return view;
    }

    private void loadSongs() {
        if (!onlineHelper.isNetworkAvailable()) {
            showEmpty(getString(R.string.no_internet));
            return;
        }
        loading = true;
        new SongLoadTask(new SongListListener() {
            @Override
            public void onStart() {
                if (songs.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSongListResult(String status, String success, String message, ArrayList<Song> result) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server));
                } else if (success.equals("-1")) {
                    onlineHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (result.isEmpty()) {
                    endReached = true;
                    showEmpty(getString(R.string.no_song));
                } else {
                    page++;
                    songs.addAll(result);
                    // The queue follows this list while it is the one playing
                    if (OnlineConfig.queueSource.equals("search" + searchText)) {
                        OnlineConfig.queue.clear();
                        OnlineConfig.queue.addAll(songs);
                        PlaybackQueue.getInstance().post(new Playlist("", "", null));
                    }
                    if (adapter == null) {
                        adapter = new SongListAdapter(getActivity(), songs, new ItemListener() {
                            @Override
                            public void onEmpty() {
                            }

                            @Override
                            public void onItemClick(int position) {
                                onlineHelper.handleItemClick(position, "");
                            }
                        }, "online");
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    showEmpty(null);
                }
            }
        }, onlineHelper.getAPIRequest("search_songs", page, "", "", searchText, "", "", "", "", "", "", "", "", "", "",
                "", "", null)).execute();
    }

    /**
     * With no song shown, the error view of the message, whose button tries again.
     */
    private void showEmpty(String message) {
        boolean empty = songs.isEmpty();
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) return;
        emptyContainer.removeAllViews();
        int layout = message.equals(getString(R.string.no_internet)) ? R.layout.layout_err_internet
                : message.equals(getString(R.string.err_server)) ? R.layout.layout_err_server : R.layout.layout_err_nodata;
        View errorView = getLayoutInflater().inflate(layout, emptyContainer, false);
        ((TextView) errorView.findViewById(R.id.tv_empty_msg)).setText(message);
        errorView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadSongs();
            }
        });
        emptyContainer.addView(errorView);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerEvent event) {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        PlaybackQueue.getInstance().register(this);
    }

    @Override
    public void onStop() {
        PlaybackQueue.getInstance().unregister(this);
        super.onStop();
    }
}
