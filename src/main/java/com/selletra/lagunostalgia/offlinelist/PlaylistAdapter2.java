package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.music.model.PlaylistItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The server-playlist grid: a cell per playlist, then a loading row (a whole grid line) while
 * more pages may come. The filter keeps the playlists whose name holds the typed text; positions
 * and getItem refer to what is shown.
 */
public class PlaylistAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<PlaylistItem> allPlaylists;
    private ArrayList<PlaylistItem> playlists;
    private Filter filter;
    private boolean showLoadMore = true;

    public PlaylistAdapter2(Context context, ArrayList<PlaylistItem> playlists) {
        this.context = context;
        this.playlists = playlists;
        this.allPlaylists = playlists;
    }

    public PlaylistItem getItem(int position) {
        return playlists.get(position);
    }

    public boolean isFullSpan(int position) {
        return position == playlists.size();
    }

    /**
     * The last page has come: the loading row goes.
     */
    public void hideLoadMore() {
        if (showLoadMore) {
            showLoadMore = false;
            notifyItemRemoved(playlists.size());
        }
    }

    @Override
    public int getItemCount() {
        return playlists.size() + (showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isFullSpan(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.layout_progressbar : R.layout.layout_grid_item;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isFullSpan(position)) return;
        PlaylistItem playlist = playlists.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_grid)).setText(playlist.getName());
        Picasso.get().load(playlist.getImage()).placeholder(R.drawable.placeholder_song)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_grid));
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint.toString().toLowerCase();
                    ArrayList<PlaylistItem> found = new ArrayList<>();
                    for (PlaylistItem playlist : allPlaylists) {
                        if (playlist.getName().toLowerCase().contains(text)) found.add(playlist);
                    }
                    FilterResults results = new FilterResults();
                    results.values = text.isEmpty() ? allPlaylists : found;
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    playlists = (ArrayList<PlaylistItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
