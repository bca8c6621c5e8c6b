/*
 * Shows the user's playlists in rows whose taps go to the ItemListener by adapter position, and
 * whose menu deletes through SongRepository. Two list fields share the work: allPlaylists is the
 * full set the filter searches, and playlists is what is shown. Positions, getItem and delete all
 * refer to the shown list. Deleting removes the playlist from storage and from both lists before
 * notifying, then checks the full list for emptiness.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import java.util.ArrayList;

/**
 * The listener's own playlists in a grid: the cover of the first song, the name, and a menu that
 * deletes the playlist. The ItemListener's onEmpty is called when the last one is deleted.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    private Context context;
    private ArrayList<Playlist> playlists;
    private ArrayList<Playlist> allPlaylists;
    private ItemListener listener;
    private Boolean isOnline;
    private SongRepository repository;
    private PlaylistFilter filter;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, ItemListener listener, Boolean isOnline) {
        this.context = context;
        // Both start as the caller's list, so the caller's changes show; a filter result
        // replaces only playlists.
        this.playlists = playlists;
        this.allPlaylists = playlists;
        this.listener = listener;
        this.isOnline = isOnline;
        // One repository per adapter, and only delete uses it.
        this.repository = new SongRepository(context);
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView optionButton;
        TextView nameText;

        PlaylistViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iv_myplaylist);
            optionButton = view.findViewById(R.id.iv_myplaylist_option);
            nameText = view.findViewById(R.id.tv_myplaylist_name);
        }
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_myplaylist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaylistViewHolder holder, int position) {
        Playlist playlist = playlists.get(position);
        holder.nameText.setText(playlist.getName());
        // The first song with a cover gives the playlist's; an empty playlist shows the placeholder.
        String cover = null;
        for (String image : playlist.getImages()) {
            if (image != null && !image.isEmpty()) {
                cover = image;
                break;
            }
        }
        // A null cover makes Picasso show the placeholder without starting a load.
        Picasso.get().load(cover).placeholder(R.drawable.placeholder_song).into(holder.coverImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not at bind time, so it stays right after
                // earlier rows are deleted or the list is filtered.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh menu is built on each tap, anchored on the row's option button, with a
                // single Delete entry.
                PopupMenu popupMenu = new PopupMenu(context, holder.optionButton);
                popupMenu.getMenu().add(R.string.delete);
                popupMenu.setOnMenuItemClickListener(item -> {
                    // The position is read when the menu item is chosen, for the same reason as
                    // the row tap.
                    delete(holder.getAdapterPosition());
                    return true;
                });
                popupMenu.show();
            }
        });
    }

    private void delete(int position) {
        // The playlist is taken from the shown list and then removed from both lists. Playlist
        // does not override equals, so removal matches by identity. With no filter active both
        // fields are the same list, and the second remove finds nothing.
        Playlist playlist = playlists.get(position);
        repository.removePlaylist(playlist.getId());
        playlists.remove(playlist);
        allPlaylists.remove(playlist);
        // Only the one row is animated away; the rest are not redrawn.
        notifyItemRemoved(position);
        // The full list decides emptiness. Deleting the last match of a filter does not report
        // empty while other playlists remain.
        if (allPlaylists.isEmpty()) {
            listener.onEmpty();
        }
    }

    public Playlist getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Created once and then reused for every query.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    /**
     * Keeps the playlists whose name holds the text, ignoring case.
     */
    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the main thread. The lowercased text can match anywhere in the
            // name: "rock" keeps "Classic Rock Mix".
            String text = constraint.toString().toLowerCase();
            ArrayList<Playlist> found = new ArrayList<>();
            for (Playlist playlist : allPlaylists) {
                if (playlist.getName().toLowerCase().contains(text)) {
                    found.add(playlist);
                }
            }
            FilterResults results = new FilterResults();
            // Empty text returns allPlaylists itself, not a copy, so after the search is cleared
            // playlists and allPlaylists are the same list again.
            results.values = text.isEmpty() ? allPlaylists : found;
            results.count = ((ArrayList<?>) results.values).size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread, swaps the shown list reference and redraws every row.
            playlists = (ArrayList<Playlist>) results.values;
            notifyDataSetChanged();
        }
    }
}
