/*
 * Binds artists to SongAdapter's home-item row for horizontal home and search rows, reusing its
 * layout, holder and image loader. The caller's list is kept without copying.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.music.model.Artist;

import java.util.ArrayList;

/**
 * The artists of a home or search row: image and name. Taps are caught by the row's
 * RecyclerItemClickListener.
 */
public class ArtistAdapter2 extends RecyclerView.Adapter<SongAdapter.ItemViewHolder> {

    private final ArrayList<Artist> artists;

    public ArtistAdapter2(ArrayList<Artist> artists) {
        this.artists = artists;
    }

    @NonNull
    @Override
    public SongAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongAdapter.ItemViewHolder(SongAdapter.inflate(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull SongAdapter.ItemViewHolder holder, int position) {
        // Only the name and image are set here; the holder's second line is not written.
        holder.name.setText(artists.get(position).getName());
        // The placeholder is set before loading, so a recycled row never shows the previous
        // artist's image.
        SongAdapter.loadImage(holder.image, artists.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
