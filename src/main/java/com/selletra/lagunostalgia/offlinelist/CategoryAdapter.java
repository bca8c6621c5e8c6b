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
import com.selletra.lagunostalgia.music.model.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The category grid: a cell per category, then a loading row (a whole grid line) while more
 * pages may come. The filter keeps the categories whose name holds the typed text; positions
 * and getItem refer to what is shown.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<Category> allCategories;
    private ArrayList<Category> categories;
    private Filter filter;
    private boolean showProgress = true;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.allCategories = categories;
    }

    public Category getItem(int position) {
        return categories.get(position);
    }

    public boolean isProgressPos(int position) {
        return position == categories.size();
    }

    /**
     * The last page has come: the loading row goes.
     */
    public void hideProgress() {
        if (showProgress) {
            showProgress = false;
            notifyItemRemoved(categories.size());
        }
    }

    @Override
    public int getItemCount() {
        return categories.size() + (showProgress ? 1 : 0);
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
        if (isProgressPos(position)) return;
        Category category = categories.get(position);
        ((TextView) holder.itemView.findViewById(R.id.tv_grid)).setText(category.getName());
        Picasso.get().load(category.getImage()).placeholder(R.drawable.placeholder_song)
                .into((ImageView) holder.itemView.findViewById(R.id.iv_grid));
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint.toString().toLowerCase();
                    ArrayList<Category> found = new ArrayList<>();
                    for (Category category : allCategories) {
                        if (category.getName().toLowerCase().contains(text)) found.add(category);
                    }
                    FilterResults results = new FilterResults();
                    results.values = text.isEmpty() ? allCategories : found;
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    categories = (ArrayList<Category>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
