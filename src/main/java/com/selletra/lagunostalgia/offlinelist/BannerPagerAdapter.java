/*
 * Builds one page per banner from layout_banner. Each page view is its own key: it is added to the
 * container on creation and removed on destroy. A tap passes the page's position and the banner
 * type string to OnlineHelper.handleItemClick. The ErrorListener built once in the constructor
 * takes a position and type and starts NostalgiaByKategori with that banner's id, name and songs.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.callback.ErrorListener;
import com.selletra.lagunostalgia.music.model.BannerItem;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaByKategori;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;

import java.util.ArrayList;

/**
 * The home banners, one page each: image and name. A tap goes through OnlineHelper's interstitial
 * and then opens the banner's songs in NostalgiaByKategori.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<BannerItem> banners;
    private final OnlineHelper onlineHelper;

    public BannerPagerAdapter(final Context context, final ArrayList<BannerItem> banners) {
        this.context = context;
        this.banners = banners;
        // One OnlineHelper serves every page. Its listener reads the banners by position, so the
        // list must still hold that position when the callback runs.
        onlineHelper = new OnlineHelper(context, new ErrorListener() {
            @Override
            public void onActionError(int position, String type) {
                Intent intent = new Intent(context, NostalgiaByKategori.class);
                // The type is whatever string the callback receives, and a tap passes the banner
                // string's text.
                intent.putExtra("type", type);
                intent.putExtra("id", banners.get(position).getId());
                intent.putExtra("name", banners.get(position).getName());
                // ArrayList and Song are both Serializable, so the whole song list fits into a
                // single extra.
                intent.putExtra("songs", banners.get(position).getSongs());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.layout_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_banner_name)).setText(banners.get(position).getName());
        SongAdapter.loadImage(page.findViewById(R.id.iv_banner), banners.get(position).getImage());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured as final per page, so each page reports its own index.
                onlineHelper.handleItemClick(position, context.getString(R.string.banner));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
}
