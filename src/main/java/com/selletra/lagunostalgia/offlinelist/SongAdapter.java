/*
 * Binds songs to layout_home_item, and also supplies the row layout, holder and image loader that
 * the album and artist adapters reuse. A tap reports the holder's current adapter position to the
 * ItemListener, which looks the song up itself. The song list is the caller's, held without
 * copying.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Song;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The songs of a home or search row and of the player panel's queue: cover, title and artist. A
 * tap hands the row's position to the ItemListener.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ItemViewHolder> {

    private final Context context;
    private final ArrayList<Song> songs;
    private final ItemListener listener;

    public SongAdapter(Context context, ArrayList<Song> songs, ItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
    }

    /**
     * Shows the image at the url, or the placeholder while there is none.
     */
    public static void loadImage(ImageView imageView, String url) {
        // The placeholder is set first, so a recycled view drops its old image at once. A null or
        // empty url leaves only the placeholder and never calls Picasso.
        imageView.setImageResource(R.drawable.placeholder_song);
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).placeholder(R.drawable.placeholder_song).into(imageView);
        }
    }

    static View inflate(ViewGroup parent) {
        // The row is inflated against the parent with attachToRoot false. It gets layout params
        // from the parent, which ArtistAdapter relies on when it widens the cell, and RecyclerView
        // attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_item, parent, false);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflate(parent));
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        Song song = songs.get(position);
        holder.name.setText(song.getTitle());
        holder.sub.setText(song.getArtist());
        loadImage(holder.image, song.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it still matches the row if the list has
                // shifted since binding.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Shared by SongAdapter, AlbumAdapter, ArtistAdapter and ArtistAdapter2: name is the first
     * text line and sub the second.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name, sub;

        ItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_item);
            name = view.findViewById(R.id.tv_item_name);
            sub = view.findViewById(R.id.tv_item_sub);
        }
    }
}
