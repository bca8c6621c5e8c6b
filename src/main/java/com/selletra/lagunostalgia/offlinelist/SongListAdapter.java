/*
 * Binds a list of Song objects into a RecyclerView, where a null entry is shown as a loading row
 * and each song row shows counts, cover, rating and a category or artist line. Some rows also
 * carry a native ad, from the network named in OnlineHelper.adNetwork, when their position matches
 * OnlineConfig.adInterval and adOffset. Two list references are kept: allSongs is the full list
 * given to the constructor and songs is the list shown; SongFilter narrows songs by title. Row
 * taps reach the ItemListener as the song's index in the full list, and the option button opens a
 * popup whose actions work on the shown list. Ad loads finish later, so each ad callback rechecks
 * its holder's current position before showing anything.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.backing.TemplateStyle;
import com.selletra.lagunostalgia.backing.TemplateView;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter uses the raw RecyclerView.Adapter type, so holders arrive untyped and
 * onBindViewHolder tells song rows from loading rows with instanceof.
 */
public class SongListAdapter extends RecyclerView.Adapter {
    /**
     * Compared against "playlist" in showPopupMenu: that value turns the add-to-playlist action
     * into removal from the playlist.
     */
    private String source;
    private Context context;
    private OnlineHelper onlineHelper;
    private SongRepository playlistManager;
    /**
     * Both names start out pointing at the caller's list, which is not copied, so changes the
     * caller makes to that list show here too; songs is the only one the filter replaces.
     */
    private ArrayList<Song> songs, allSongs;
    /**
     * Created lazily by getFilter and then reused, so every search goes through the same
     * SongFilter instance.
     */
    private SongFilter filter;
    /**
     * Receives onItemClick with an index into allSongs, and onEmpty when a playlist removal leaves
     * no rows shown.
     */
    private ItemListener listener;

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both sides are lowercased, so matching ignores case: the constraint "love" matches a
            // title "Lovely Day".
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<Song>();

                // Only the full list is searched, so each new constraint starts from every song
                // rather than from the last result.
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    // A null loading row matches no search.
                    if (allSongs.get(i) == null) continue;
                    // A non-null song must have a non-null title, or toLowerCase throws and the
                    // filtering fails.
                    String songName = allSongs.get(i).getTitle();
                    songName = songName.toLowerCase();
                    if (songName.contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // With no constraint the full list itself is returned, not a copy.
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When the constraint is empty, songs becomes the allSongs instance itself. A removal
            // through the popup changes both lists either way.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    public SongListAdapter(Context context, ArrayList<Song> songs, ItemListener listener, String source) {
        // Sharing one instance means a removal from songs is already a removal from allSongs until
        // a non-empty filter is applied.
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        onlineHelper = new OnlineHelper(context);
        playlistManager = new SongRepository(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns -1 only for null entries, so those rows get the progress layout
        // and every other row the song layout.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recent_songs, parent, false);
            return new SongViewHolder(view);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so an id follows the position and not the song.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each song row gets its own position as its view type; because RecyclerView only reuses a
        // holder for the same view type, a recycled song holder comes back only for the same
        // position.
        if (songs.get(position) != null)
            return position;
        return -1;
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongViewHolder) {
            SongViewHolder viewHolder = (SongViewHolder) holder;
            // The view and download counts are stored as strings and must parse as numbers;
            // Double.parseDouble throws on anything else and the bind fails.
            viewHolder.viewsText.setText(onlineHelper.formatNumber(Double.parseDouble(songs.get(position).getViews())));
            viewHolder.downloadsText.setText(onlineHelper.formatNumber(Double.parseDouble(songs.get(position).getDownloads())));
            viewHolder.nameText.setText(songs.get(position).getTitle());
            Picasso.get().load(songs.get(position).getImage())
                    .placeholder(R.drawable.placeholder_song).into(viewHolder.coverImage);
            viewHolder.avgRateText.setTypeface(viewHolder.avgRateText.getTypeface(), Typeface.BOLD);
            // The average rating is shown as text unchanged and also parsed as a float for the
            // bar, so it too must be numeric.
            viewHolder.avgRateText.setText(songs.get(position).getAverageRating());
            viewHolder.ratingBar.setRating(Float.parseFloat(songs.get(position).getAverageRating()));

            // Show the equalizer instead of the cover for the song that is currently playing
            if (PlayerService.isPlaying()
                    && OnlineConfig.queue.get(OnlineConfig.queuePosition).getId().equals(songs.get(position).getId())) {
                viewHolder.coverImage.setVisibility(View.GONE);
                viewHolder.equalizerView.setVisibility(View.VISIBLE);
                viewHolder.equalizerView.animateBars();
            } else {
                viewHolder.coverImage.setVisibility(View.VISIBLE);
                viewHolder.equalizerView.setVisibility(View.GONE);
                viewHolder.equalizerView.stopBars();
            }

            // Rows whose song has a category show it; otherwise the artist takes that line.
            if (songs.get(position).getCategory() != null) {
                viewHolder.categoryText.setText(songs.get(position).getCategory());
            } else {
                viewHolder.categoryText.setText(songs.get(position).getArtist());
            }

            viewHolder.songLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // stays right after inserts or removals. positionOf then turns the shown song
                    // into its index in allSongs: with allSongs [A, B, C] and the filter showing
                    // only [C], tapping the first row reports 2.
                    try {
                        listener.onItemClick(positionOf(songs.get(holder.getAdapterPosition()).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // As with the row tap, the popup gets the adapter position current at tap
                        // time, and that value is then fixed for every action chosen from that
                        // menu.
                        showPopupMenu(viewHolder.optionButton, holder.getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Only the network named in OnlineHelper.adNetwork is loaded; any other value leaves
            // every ad layout as the layout file sets it.
            if (OnlineHelper.adNetwork.equals("admob")) {
                // A row carries an ad when its position modulo adInterval equals
                // adOffset. For example, with an interval of 5 and a position of 2, rows
                // 2, 7 and 12 get an ad.
                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                    viewHolder.loadAdmobAd();
                } else {
                    viewHolder.admobTemplate.setVisibility(View.GONE);
                }
            } else if (OnlineHelper.adNetwork.equals("fan")) {
                // Same position rule as the admob branch; non-ad rows hide the Audience Network
                // layout.
                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                    viewHolder.loadFacebookAd();
                } else {
                    viewHolder.fanNativeLayout.setVisibility(View.GONE);
                }
            } else if (OnlineHelper.adNetwork.equals("startapp")) {
                // In this branch the StartApp layout is shown right away, before its ad arrives,
                // and onFailedToReceiveAd hides it again.
                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                    viewHolder.loadStartAppAd();
                    viewHolder.startAppLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Matches by song id, so it works whether or not a filter is active. An id not found in
     * allSongs yields 0, so the listener then receives the first song's index.
     */
    private int positionOf(String songId) {
        for (int i = 0; i < allSongs.size(); i++) {
            // Every entry is dereferenced, so this assumes allSongs holds no null loading row
            // before the match.
            if (songId.equals(allSongs.get(i).getId()))
                return i;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which includes null loading rows and, while filtering, only the
        // matching songs.
        return songs.size();
    }

    private void showPopupMenu(final ImageView view, final int position) {
        final PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song, popupMenu.getMenu());

        // For playlist screens the same menu entry is relabelled, and its handler below removes
        // the song instead of adding it.
        if (source.equals("playlist")) {
            popupMenu.getMenu().findItem(R.id.popup_add_song)
                    .setTitle(context.getString(R.string.remove));
        }

        // Entries for disabled features are hidden rather than removed, so the item ids used by
        // the switch stay valid.
        if (!OnlineConfig.isQueueEnabled) popupMenu.getMenu().findItem(R.id.popup_add_queue).setVisible(false);
        if (!onlineHelper.isYoutubeAvailable()) popupMenu.getMenu().findItem(R.id.popup_youtube).setVisible(false);
        if (!OnlineConfig.isDownloadEnabled) popupMenu.getMenu().findItem(R.id.popup_download).setVisible(false);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_add_queue:
                        // Appends to the shared play queue, then posts a Playlist with empty
                        // strings and no songs to the PlaybackQueue instance.
                        OnlineConfig.queue.add(songs.get(position));
                        PlaybackQueue.getInstance().post(new Playlist("", "", null));
                        Toast.makeText(context, context.getString(R.string.add_to_queue), Toast.LENGTH_SHORT).show();
                        break;

                    case R.id.popup_add_song:
                        switch (source) {
                            case "playlist":
                                // Order matters here. The song is removed from storage, then from
                                // the shown list and the full list (the same list when no filter
                                // is active), then the view is notified, and onEmpty fires only
                                // after the last row is gone. The position is the one captured
                                // when the menu was opened.
                                playlistManager.removeFromPlaylist(songs.get(position).getId(), true);
                                // songs.remove returns the removed Song, and allSongs.remove drops
                                // that same object. When both names point to one list, the second
                                // call finds nothing left to remove.
                                allSongs.remove(songs.remove(position));
                                notifyItemRemoved(position);
                                Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
                                if (songs.size() == 0) listener.onEmpty();
                                break;
                            default:
                                // For any source other than "playlist", the entry adds the song to
                                // a playlist through OnlineHelper.
                                onlineHelper.addToPlaylist(songs.get(position), true);
                                break;
                        }
                        break;

                    case R.id.popup_download:
                        onlineHelper.download(songs.get(position));
                        break;

                    case R.id.popup_share:
                        onlineHelper.shareSong(songs.get(position), true);
                        break;

                    case R.id.popup_youtube:
                        // Sends a search intent limited to the YouTube app, with the song title as
                        // the query; the menu hides this entry when isYoutubeAvailable is false.
                        Intent intent = new Intent(Intent.ACTION_SEARCH);
                        intent.setPackage("com.google.android.youtube");
                        intent.putExtra("query", songs.get(position).getTitle());
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the adapter's
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;

                    default:
                        break;
                }
                // Returning true marks every menu item as handled, including ids that reach the
                // default case.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Holds the song row views plus the views for all three ad networks; only the ones for the
     * active network are ever made visible.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout songLayout, startAppLayout;
        TextView viewsText, downloadsText, nameText, categoryText, avgRateText;
        Button startAppButton;
        ImageView coverImage, optionButton, downloadIcon, startAppImage;
        EqualizerView equalizerView;
        RatingBar ratingBar;
        TemplateView admobTemplate;
        private LinearLayout facebookAdContainer;
        private NativeAd facebookNativeAd;
        MediaView mediaView;
        TextView startAppTitle;
        TextView startAppDescription;
        RelativeLayout fanNativeLayout;
        private NativeAdLayout fanAdContainer;
        private StartAppNativeAd startAppNativeAd;
        private NativeAdDetails nativeAdDetails = null;

        /**
         * The "npa" extra asks AdMob for a non-personalized ad and is attached only when the
         * stored consent status is NON_PERSONALIZED.
         */
        private void loadAdmobAd() {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            AdLoader adLoader = new AdLoader.Builder(context, OnlineConfig.admobNativeId)
                    .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        TemplateStyle style = new TemplateStyle.Builder().build();

                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd) {
                            // The ad arrives after binding, so the holder's current position is
                            // checked again; if the row has moved off an ad slot, the template is
                            // hidden instead.
                            if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                                admobTemplate.setStyles(style);
                                admobTemplate.setVisibility(View.VISIBLE);
                                admobTemplate.setNativeAd(unifiedNativeAd);
                            } else {
                                admobTemplate.setVisibility(View.GONE);
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError errorCode) {
                            Log.d("--->Native Ad", "Native Ad Failed To Load");
                            // A failed load hides the template, so the row shows no empty ad
                            // space.
                            admobTemplate.setVisibility(View.GONE);
                        }
                    })
                    .withNativeAdOptions(new com.google.android.gms.ads.nativead.NativeAdOptions.Builder().build())
                    .build();

            if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        private void loadFacebookAd() {
            // Each call replaces this holder's NativeAd, so only the most recent request counts as
            // current.
            facebookNativeAd = new NativeAd(context, OnlineHelper.fanNativeId);

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                        fanNativeLayout.setVisibility(View.VISIBLE);
                        // The layout is made visible before this check. An ad that is not this
                        // holder's current request is dropped, so a slow earlier load cannot
                        // overwrite a newer one.
                        if (facebookNativeAd == null || facebookNativeAd != ad) {
                            return;
                        }

                        // Clears any earlier registration on this ad before the new views are
                        // registered for interaction below.
                        facebookNativeAd.unregisterView();
                        LayoutInflater inflater = LayoutInflater.from(context);

                        // Add the Ad view into the ad container.
                        facebookAdContainer = (LinearLayout) inflater.inflate(R.layout.gnt_fan_small_template, fanAdContainer, false);
                        // The container is emptied first so each load shows exactly one inflated
                        // template.
                        fanAdContainer.removeAllViews();
                        fanAdContainer.addView(facebookAdContainer);

                        // Create native UI using the ad metadata.
                        LinearLayout adChoicesContainer = facebookAdContainer.findViewById(R.id.ad_choices_container);
                        AdOptionsView adOptionsView = new AdOptionsView(context, facebookNativeAd, fanAdContainer);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        TextView nativeAdTitle = facebookAdContainer.findViewById(R.id.native_ad_title);
                        com.facebook.ads.MediaView nativeAdMedia = facebookAdContainer.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = facebookAdContainer.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = facebookAdContainer.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = facebookAdContainer.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = facebookAdContainer.findViewById(R.id.native_ad_call_to_action);
                        LinearLayout adUnit = facebookAdContainer.findViewById(R.id.ad_unit);

                        nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                        nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
                        // INVISIBLE rather than GONE keeps the button's space, so the template
                        // layout does not shift when there is no call to action.
                        nativeAdCallToAction.setVisibility(facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                        sponsoredLabel.setText(facebookNativeAd.getSponsoredTranslation());

                        // Register the ad clickable areas
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(adUnit);
                        clickableViews.add(nativeAdCallToAction);
                        facebookNativeAd.registerViewForInteraction(
                                facebookAdContainer, nativeAdMedia, clickableViews);
                    } else {
                        fanNativeLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // load the ad with the listener
            facebookNativeAd.loadAd(
                    facebookNativeAd.buildLoadAdConfig()
                            .withAdListener(nativeAdListener)
                            .build());
        }

        private void loadStartAppAd() {
            // startAppNativeAd and nativeAdDetails belong to this holder. The callback reads
            // whatever this row's latest load stored. When the returned list is empty,
            // nativeAdDetails keeps the ad from this row's earlier load.
            startAppNativeAd = new StartAppNativeAd(context);

            final NativeAdPreferences nativePrefs = new NativeAdPreferences()
                    .setAdsNumber(1)                // Load a single native ad
                    .setAutoBitmapDownload(true)    // Retrieve Image Bitmap = true
                    .setPrimaryImageSize(3);
            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    // Rechecks the holder's current position for the same reason as the AdMob
                    // callback, since the row may have been rebound while the ad loaded.
                    if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                        // Native Ads Loaded Successfully
                        // Get Native Ads
                        ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();
                        if (ads.size() > 0)
                            nativeAdDetails = ads.get(0);

                        if (nativeAdDetails != null) {
                            startAppImage.setImageBitmap(nativeAdDetails.getImageBitmap());
                            startAppTitle.setText(nativeAdDetails.getTitle());
                            startAppDescription.setText(nativeAdDetails.getDescription());
                            // The button text depends only on isApp: "Install" for app ads and
                            // "Open" otherwise.
                            startAppButton.setText(nativeAdDetails.isApp() ? "Install" : "Open");
                            // The whole row is registered as the ad's interaction view.
                            nativeAdDetails.registerViewForInteraction(itemView);
                        }
                        startAppLayout.setVisibility(View.VISIBLE);
                    } else {
                        startAppLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    // A failed load hides the StartApp layout that onBindViewHolder made visible.
                    startAppLayout.setVisibility(View.GONE);
                }
            };

// Load the ads
            startAppNativeAd.loadAd(nativePrefs, adEventListener);
        }

        SongViewHolder(View itemView) {
            super(itemView);

            songLayout = itemView.findViewById(R.id.ll_songlist);
            viewsText = itemView.findViewById(R.id.tv_songlist_views);
            downloadsText = itemView.findViewById(R.id.tv_songlist_downloads);
            nameText = itemView.findViewById(R.id.tv_songlist_name);
            avgRateText = itemView.findViewById(R.id.tv_songlist_avg_rate);
            equalizerView = itemView.findViewById(R.id.equalizer_view);
            categoryText = itemView.findViewById(R.id.tv_songlist_cat);
            coverImage = itemView.findViewById(R.id.iv_songlist);
            optionButton = itemView.findViewById(R.id.iv_songlist_option);
            ratingBar = itemView.findViewById(R.id.rb_songlist);
            downloadIcon = itemView.findViewById(R.id.iv_downlaod_icon);
            admobTemplate = itemView.findViewById(R.id.native_template);
            mediaView = itemView.findViewById(R.id.media_view);
            fanNativeLayout = itemView.findViewById(R.id.lyt_fan_native);
            fanAdContainer = itemView.findViewById(R.id.native_ad_container);
            startAppLayout = itemView.findViewById(R.id.lyt_startapp_native);
            startAppImage = itemView.findViewById(R.id.startapp_native_image);
            startAppTitle = itemView.findViewById(R.id.startapp_native_title);
            startAppDescription = itemView.findViewById(R.id.startapp_native_description);
            startAppButton = itemView.findViewById(R.id.startapp_native_button);

            // Forwards a tap on the button to itemView, the view the StartApp ad registers for
            // interaction.
            startAppButton.setOnClickListener(v -> {
                itemView.performClick();
            });

            // Checked once per holder when it is created, so changing isDownloadEnabled later does
            // not affect holders that already exist.
            if (!OnlineConfig.isDownloadEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for a null entry, inflated from the progress-bar layout; onBindViewHolder binds
     * nothing to it.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The progress bar of this loading row.
         */
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
