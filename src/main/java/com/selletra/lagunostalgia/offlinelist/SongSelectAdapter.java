/*
 * Keeps one tick flag per song in a boolean array that runs parallel to the list and is indexed by
 * adapter position. Binding copies the flag into the row's CheckBox, and a row tap flips the flag
 * and the box in place. selectAll rewrites every flag and then rebinds all rows. getSelectedSongs
 * and getSelectedCount read the array in list order.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Song;

import java.util.ArrayList;

/**
 * Songs with a tick box each, for SelectSongActivity. A tap on a row ticks or clears it and then
 * calls the ItemListener with its position, so the screen can show the count.
 */
public class SongSelectAdapter extends RecyclerView.Adapter<SongSelectAdapter.SelectViewHolder> {

    private Context context;
    private ArrayList<Song> songs;
    private ItemListener listener;
    /**
     * Holds one flag per song. It is sized once from the list in the constructor and starts all
     * false; index i belongs to songs.get(i).
     */
    private boolean[] selected;

    public SongSelectAdapter(Context context, ArrayList<Song> songs, ItemListener listener) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.selected = new boolean[songs.size()];
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameText;
        TextView artistText;

        SelectViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_select);
            nameText = view.findViewById(R.id.tv_select_name);
            artistText = view.findViewById(R.id.tv_select_artist);
        }
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_select_song_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SelectViewHolder holder, int position) {
        holder.nameText.setText(songs.get(position).getTitle());
        holder.artistText.setText(songs.get(position).getArtist());
        // Rows are recycled, so the box is set from the array on every bind instead of being kept
        // in the view.
        holder.checkBox.setChecked(selected[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than taken from the bind, so it
                // follows the row if items moved after binding.
                int pos = holder.getAdapterPosition();
                selected[pos] = !selected[pos];
                holder.checkBox.setChecked(selected[pos]);
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void selectAll(boolean isSelected) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = isSelected;
        }
        // Every row is rebound, so the visible boxes show the new flags.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        // Counts by building the selection list, so each call walks the whole array.
        return getSelectedSongs().size();
    }

    /**
     * Returns a new list in list order; for example, flags {true, false, true} give songs 0 and 2.
     */
    public ArrayList<Song> getSelectedSongs() {
        ArrayList<Song> selectedSongs = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selectedSongs.add(songs.get(i));
            }
        }
        return selectedSongs;
    }
}
