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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.callback.SongsListener;
import com.selletra.lagunostalgia.media.task.AlbumLoadTask;
import com.selletra.lagunostalgia.music.model.EqualizerEvent;
import com.selletra.lagunostalgia.offlinelist.AlbumAdapter;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.EndlessScrollListener;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * The server's albums in a grid, page by page; a tap opens the album's songs. AlbumFragment (an
 * artist's albums) and SearchAlbumsFragment (those matching the search text) ask for other pages.
 */
public class AlbumsFragment extends Fragment {

    private final ArrayList<EqualizerEvent> albums = new ArrayList<>();
    private AlbumAdapter adapter;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    protected OnlineHelper onlineHelper;
    private int page = 1;
    private boolean loading = false, endReached = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title());
        onlineHelper = new OnlineHelper(getActivity(), new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                Intent intent = new Intent(getActivity(), NostalgiaByKategori.class);
                intent.putExtra("type", getString(R.string.albums));
                intent.putExtra("id", albums.get(position).getId());
                intent.putExtra("name", albums.get(position).getName());
                startActivity(intent);
            }
        });
        progressBar = view.findViewById(R.id.pb_albums);
        emptyContainer = view.findViewById(R.id.fl_empty);
        recyclerView = view.findViewById(R.id.rv_albums);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onlineHelper.handleItemClick(position, "");
            }
        }));
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached && !loading) loadAlbums();
            }
        });
        loadAlbums();
        onlineHelper.initialize();
        return view;
    }

    protected String title() {
        return getString(R.string.albums);
    }

    /**
     * The request for a page of albums.
     */
    protected String request(int page) {
        return onlineHelper.getAPIRequest("album_list", page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                null);
    }

    private void loadAlbums() {
        if (!onlineHelper.isNetworkAvailable()) {
            showEmpty(getString(R.string.no_internet));
            return;
        }
        loading = true;
        new AlbumLoadTask(new SongsListener() {
            @Override
            public void onStart() {
                if (albums.isEmpty()) progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSongsLoaded(String status, String success, String message, ArrayList<EqualizerEvent> result) {
                if (getActivity() == null) return;
                progressBar.setVisibility(View.GONE);
                loading = false;
                if (!status.equals("1")) {
                    showEmpty(getString(R.string.err_server));
                } else if (success.equals("-1")) {
                    onlineHelper.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (result.isEmpty()) {
                    endReached = true;
                    showEmpty(getString(R.string.err_no_albums_found));
                } else {
                    page++;
                    albums.addAll(result);
                    if (adapter == null) {
                        adapter = new AlbumAdapter(albums);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    showEmpty(null);
                }
            }
        }, request(page)).execute();
    }

    /**
     * With no album shown, the error view of the message, whose button tries again.
     */
    private void showEmpty(String message) {
        boolean empty = albums.isEmpty();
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
                loadAlbums();
            }
        });
        emptyContainer.addView(errorView);
    }
}
