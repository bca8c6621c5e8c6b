/*
 * Keeps two lists. allItems, fixed to the caller's list, is what the filter searches. items,
 * replaced by each filter result, is what is shown and counted. The loading row is one extra
 * position at index items.size(), present while showProgress is true; it starts true and
 * hideProgress turns it off for good. View type 1 is that row and 0 is an item, and both use
 * anonymous ViewHolders whose views are looked up at bind time.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.music.model.ServerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A grid of song-server items (CategoryAdapter, PlaylistAdapter2): a cell per item, then a loading
 * row (a whole grid line) while more pages may come. The filter keeps the items whose name holds
 * the typed text; positions and getItem refer to what is shown.
 */
public class ServerItemAdapter<T extends ServerItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<T> allItems;
    private ArrayList<T> items;
    private Filter filter;
    /**
     * Starts true, so even an empty first page shows the loading row. Nothing in this class turns
     * it back on.
     */
    private boolean showProgress = true;

    public ServerItemAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
        this.allItems = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public boolean isProgressPos(int position) {
        // True for the slot just past the shown items: with 20 items, position 20. Once the row is
        // hidden, getItemCount no longer reaches that position.
        return position == items.size();
    }

    /**
     * The last page has come: the loading row goes.
     */
    public void hideProgress() {
        // The guard keeps a second call from notifying a removal that already happened.
        if (showProgress) {
            showProgress = false;
            // The loading row sat at items.size(), so that is the index removed.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public int getItemCount() {
        // With 20 items and the row shown this gives 21 positions: 0 to 19 are cells and 20 is the
        // loading row.
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return isProgressPos(position) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.layout_progressbar : R.layout.layout_grid_item;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has nothing to bind.
        if (isProgressPos(position)) return;
        T item = items.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_grid)).setText(item.getName());
        Picasso.get().load(item.getImage()).placeholder(R.drawable.placeholder_song)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_grid));
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint.toString().toLowerCase();
                    ArrayList<T> found = new ArrayList<>();
                    for (T item : allItems) {
                        // Matches the lowercased text anywhere in the lowercased name.
                        if (item.getName().toLowerCase().contains(text)) found.add(item);
                    }
                    FilterResults results = new FilterResults();
                    // Empty text shows allItems itself again, so the shown list is once more the
                    // caller's list.
                    results.values = text.isEmpty() ? allItems : found;
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The loading row keeps its shown or hidden state and always follows the new
                    // last item.
                    items = (ArrayList<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
