/*
 * Binds EqualizerEvent albums to the shared home-item row that SongAdapter inflates and holds. The
 * album name goes on the first line, the artist on the second and the cover in the image. The
 * caller's list is kept as given, so later changes show once the caller notifies the adapter.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.music.model.EqualizerEvent;

import java.util.ArrayList;

/**
 * The albums of a home or search row: cover, name and artist. Taps are caught by the row's
 * RecyclerItemClickListener.
 */
public class AlbumAdapter extends RecyclerView.Adapter<SongAdapter.ItemViewHolder> {

    private final ArrayList<EqualizerEvent> albums;

    public AlbumAdapter(ArrayList<EqualizerEvent> albums) {
        this.albums = albums;
    }

    @NonNull
    @Override
    public SongAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongAdapter.ItemViewHolder(SongAdapter.inflate(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull SongAdapter.ItemViewHolder holder, int position) {
        EqualizerEvent album = albums.get(position);
        holder.name.setText(album.getName());
        holder.sub.setText(album.getArtist());
        // loadImage resets to the placeholder first, so a recycled row never keeps the previous
        // album's cover while this one loads.
        SongAdapter.loadImage(holder.image, album.getImage());
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }
}
