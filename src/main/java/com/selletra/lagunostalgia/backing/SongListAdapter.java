/*
 * Builds each row of the recommended-app list by reusing the recycled view or inflating
 * religi_more_apps_item, then filling in the name and description and loading the icon.
 */
package com.selletra.lagunostalgia.backing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selletra.lagunostalgia.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The rows of MoreSongLyrics: each recommended app's icon, name and description.
 */
public class SongListAdapter extends ArrayAdapter<RecommendedApp> {

    public SongListAdapter(Context context, ArrayList<RecommendedApp> apps) {
        // The resource id 0 is never used, since getView inflates its own layout.
        super(context, 0, apps);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.religi_more_apps_item, parent, false);
        RecommendedApp app = getItem(position);
        ((TextView) row.findViewById(R.id.app_name)).setText(app.getName());
        ((TextView) row.findViewById(R.id.app_description)).setText(app.getDescription());
        // Picasso loads the icon string as its image source and shows the song placeholder until
        // the image arrives.
        Picasso.get().load(app.getIcon()).placeholder(R.drawable.placeholder_song)
                .into((ImageView) row.findViewById(R.id.app_icon));
        return row;
    }
}
