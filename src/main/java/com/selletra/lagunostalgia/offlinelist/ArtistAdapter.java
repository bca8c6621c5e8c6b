/*
 * Binds artists to SongAdapter's home-item row inside a grid, widening each row to fill its
 * column. It keeps the caller's list as given. isProgressPos answers the grid's question of which
 * cells span the whole line, and here none ever do.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.music.model.Artist;

import java.util.ArrayList;

/**
 * The artist grid (ArtistFragment): image and name in each cell. Taps are caught by the grid's
 * RecyclerItemClickListener.
 */
public class ArtistAdapter extends RecyclerView.Adapter<SongAdapter.ItemViewHolder> {

    private final ArrayList<Artist> artists;

    public ArtistAdapter(Context context, ArrayList<Artist> artists) {
        this.artists = artists;
    }

    /**
     * Whether the position is a loading row spanning the grid: ArtistFragment adds none, every
     * position is an artist.
     */
    public boolean isProgressPos(int position) {
        return false;
    }

    @NonNull
    @Override
    public SongAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflate gives the view layout params taken from the parent, so getLayoutParams below is
        // not null.
        View view = SongAdapter.inflate(parent);
        // A cell fills its column.
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return new SongAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SongAdapter.ItemViewHolder holder, int position) {
        // Only the name and image are set here; the holder's second line is not written.
        holder.name.setText(artists.get(position).getName());
        // The placeholder is set before loading, so a recycled cell never shows the previous
        // artist's image.
        SongAdapter.loadImage(holder.image, artists.get(position).getImage());
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }
}
