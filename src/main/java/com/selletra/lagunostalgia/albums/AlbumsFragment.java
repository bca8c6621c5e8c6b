/*
 * Supplies PagedFragment, which owns paging and errors, with a two-column grid, the AlbumLoadTask
 * that fetches a page, the adapter and the target screen. Subclasses override only title and
 * request, so every variant shares the same loading, click and open path. A tap goes to
 * OnlineHelper.handleItemClick, whose callback reaches open, which starts NostalgiaByKategori with
 * the album's id and name.
 */
package com.selletra.lagunostalgia.albums;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.SongsListener;
import com.selletra.lagunostalgia.media.task.AlbumLoadTask;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.offlinelist.AlbumAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * The server's albums in a grid, page by page; a tap opens the album's songs. AlbumFragment (an
 * artist's albums) and SearchAlbumsFragment (those matching the search text) ask for other pages.
 */
public class AlbumsFragment extends PagedFragment<EqualizerEvent> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // setUp must run first: it creates onlineHelper and recyclerView, which the touch listener
        // below uses.
        setUp(view, title(), R.id.pb_albums, R.id.rv_albums, new GridLayoutManager(getActivity(), 2));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onlineHelper.handleItemClick(position, "");
            }
        }));
        return view;
    }

    /**
     * This runs before setUp, so an override must not rely on onlineHelper here.
     */
    protected String title() {
        return getString(R.string.albums);
    }

    /**
     * The request for a page of albums.
     */
    protected String request(int page) {
        // page is PagedFragment's counter, which starts at 1 and advances only after a page that
        // had items.
        return onlineHelper.getAPIRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                null);
    }

    @Override
    protected void open(int position) {
        Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
        intent.putExtra("type", getString(R.string.albums));
        // position indexes items, the same list the adapter shows, so the row tapped and the album
        // opened agree.
        intent.putExtra("id", items.get(position).getId());
        intent.putExtra("name", items.get(position).getName());
        startActivity(intent);
    }

    @Override
    protected void load(int page) {
        // The listener forwards the task's start and result to PagedFragment, which shows the
        // spinner and then appends or reports the page.
        new AlbumLoadTask(new SongsListener() {
            @Override
            public void onStart() {
                pageStarted();
            }

            @Override
            public void onSongsLoaded(String status, String success, String message, ArrayList<EqualizerEvent> result) {
                pageLoaded(status, success, message, result);
            }
        }, request(page)).execute();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        return new AlbumAdapter(items);
    }

    @Override
    protected String noneFound() {
        return getString(R.string.err_no_albums_found);
    }
}
