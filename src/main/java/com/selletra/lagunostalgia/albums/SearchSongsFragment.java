/*
 * Pages song search results into a vertical list and ties them to the shared play queue in
 * OnlineConfig, keyed by "search" plus the search text. open sets the queue position and starts
 * PlayerService with ACTION_PLAY; pageAdded keeps the queue in step while this list is the source.
 * The fragment is registered with PlaybackQueue only between onStart and onStop, so it redraws
 * rows on an EqualizerEvent only while started.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.callback.SongListListener;
import com.selletra.lagunostalgia.music.asynctask.SongLoadTask;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.offlinelist.SongListAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All songs matching OnlineConfig.searchText, page by page. A tap plays the list through
 * PlayerService, replacing the queue when another list was playing.
 */
public class SearchSongsFragment extends PagedFragment<Song> {

    private String searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_act_song_by_cat, container, false);
        // The text is read when the view is created, so the queue key and the requests use the
        // search text current at that moment.
        searchText = OnlineConfig.searchText;
        setUp(view, getString(R.string.search_songs), R.id.pb_song_by_cat, R.id.rv_song_by_cat,
                new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    protected void open(int position) {
        OnlineConfig.isOnline = true;
        // For the search text "rain" the key is "searchrain"; a second tap in the same results
        // keeps the queue and only moves the position.
        if (!OnlineConfig.queueSource.equals("search" + searchText)) {
            OnlineConfig.queue.clear();
            OnlineConfig.queue.addAll(items);
            OnlineConfig.queueSource = "search" + searchText;
            // queueChanged is set only when the queue was replaced, not when only the position
            // moves.
            OnlineConfig.queueChanged = true;
        }
        OnlineConfig.queuePosition = position;
        // The intent carries only the action, so the queue and position must be written to
        // OnlineConfig before the service starts.
        getActivity().startService(new Intent(getActivity(), PlayerService.class).setAction(PlayerService.ACTION_PLAY));
    }

    @Override
    protected void load(int page) {
        new SongLoadTask(new SongListListener() {
            @Override
            public void onStart() {
                pageStarted();
            }

            @Override
            public void onSongListResult(String status, String success, String message, ArrayList<Song> result) {
                pageLoaded(status, success, message, result);
            }
        }, onlineHelper.getAPIRequest("search_songs", page, "", "", searchText, "", "", "", "", "", "", "", "", "", "",
                "", "", null)).execute();
    }

    @Override
    protected void pageAdded() {
        // The queue follows this list while it is the one playing
        if (OnlineConfig.queueSource.equals("search" + searchText)) {
            OnlineConfig.queue.clear();
            OnlineConfig.queue.addAll(items);
            // The event is posted after the queue holds the new page, so anything receiving it
            // sees the longer queue.
            PlaybackQueue.getInstance().post(new Playlist("", "", null));
        }
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        // Taps come from the adapter's ItemListener rather than a touch listener, but they still
        // go through handleItemClick.
        return new SongListAdapter(getActivity(), items, new ItemListener() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onItemClick(int position) {
                onlineHelper.handleItemClick(position, "");
            }
        }, "online");
    }

    @Override
    protected String noneFound() {
        return getString(R.string.no_song);
    }

    /**
     * Because the subscription is sticky, the last posted EqualizerEvent arrives on registration;
     * MAIN keeps the adapter call on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerEvent event) {
        // Before the first page the adapter is null, and the event is ignored.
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
