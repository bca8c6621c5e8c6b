/*
 * Pages artist search results three to a row through PagedFragment, which loads, appends and
 * reports errors. This class supplies the ArtistLoadTask request, the adapter and the target
 * screen. A tap goes through OnlineHelper.handleItemClick back to open, which starts
 * NostalgiaByKategori with the artist's id and name under the artist type.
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
import com.selletra.lagunostalgia.callback.ArtistsListener;
import com.selletra.lagunostalgia.media.task.ArtistLoadTask;
import com.selletra.lagunostalgia.music.model.Artist;
import com.selletra.lagunostalgia.offlinelist.ArtistAdapter;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import java.util.ArrayList;

/**
 * All artists matching OnlineConfig.searchText in a grid, page by page; a tap opens the artist's
 * songs.
 */
public class SearchArtistsFragment extends PagedFragment<Artist> {

    /**
     * The text is copied at construction, so every page of this fragment uses the same text even
     * if the search changes later.
     */
    private final String searchText = OnlineConfig.searchText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // setUp comes before the touch listener because it assigns recyclerView and onlineHelper.
        setUp(view, getString(R.string.search_artist), R.id.pb_albums, R.id.rv_albums, new GridLayoutManager(getActivity(), 3));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onlineHelper.handleItemClick(position, "");
            }
        }));
        return view;
    }

    @Override
    protected void open(int position) {
        Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
        intent.putExtra("type", getString(R.string.artist));
        // position indexes the same items list the adapter draws, so the tapped tile's artist is
        // the one opened.
        intent.putExtra("id", items.get(position).getId());
        intent.putExtra("name", items.get(position).getName());
        startActivity(intent);
    }

    @Override
    protected void load(int page) {
        // Both callbacks forward to PagedFragment: onStart shows the spinner on an empty list, and
        // the result is appended or turned into an error view.
        new ArtistLoadTask(new ArtistsListener() {
            @Override
            public void onStart() {
                pageStarted();
            }

            @Override
            public void onArtistsLoaded(String status, String success, String message, ArrayList<Artist> result) {
                pageLoaded(status, success, message, result);
            }
        }, onlineHelper.getAPIRequest("search_artists", page, "", "", searchText, "", "", "", "", "", "", "", "", "", "",
                "", "", null)).execute();
    }

    @Override
    protected RecyclerView.Adapter<?> newAdapter() {
        // The adapter gets the same list PagedFragment appends to, so notifying it is enough to
        // show a new page.
        return new ArtistAdapter(getActivity(), items);
    }

    @Override
    protected String noneFound() {
        return getString(R.string.no_artist);
    }
}
