/*
 * Drives a RecyclerView of local songs: each non-null entry of the shown list becomes a song row
 * with title, duration, artist, and either art or a playing equalizer, and each null entry becomes
 * a progress row. The title search filter can replace the shown list, while the full list stays
 * the reference for playback indexes and loses each song that a row removal takes out. Each row's
 * option menu leads to sharing, playlist add or removal, queueing, a search intent, deletion
 * behind a confirm dialog, or a bottom sheet that writes the file to MediaStore and makes it a
 * default sound after a write-settings check. The source string given at construction, together
 * with static flags in OnlineConfig, decides which menu items appear and where art comes from.
 * Rows at the configured interval also host a native ad from the network named in
 * OnlineHelper.adNetwork, loaded per holder and shown only if the row is still at an ad position
 * when the ad arrives.
 */
package com.selletra.lagunostalgia.offlinelist;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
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
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.backing.TemplateStyle;
import com.selletra.lagunostalgia.backing.TemplateView;
import com.selletra.lagunostalgia.callback.ItemListener;
import com.selletra.lagunostalgia.music.model.Playlist;
import com.selletra.lagunostalgia.music.model.Song;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.selletra.lagunostalgia.online.onlineutils.OnlineHelper;
import com.selletra.lagunostalgia.online.onlineutils.PlaybackQueue;
import com.selletra.lagunostalgia.online.onlineutils.SongRepository;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Raw RecyclerView.Adapter, so holders arrive untyped and onBindViewHolder tells song rows from
 * progress rows with instanceof. Every count, view type and click handler indexes into the songs
 * field.
 */
public class OfflineSongsAdapter extends RecyclerView.Adapter {

    /**
     * Helper for sharing, playlist adds, album-art URIs and the search-app check, built once per
     * adapter from the constructor's context.
     */
    private OnlineHelper onlineSongHelper;
    /**
     * Receives row taps as an index into allSongs and, in playlist mode, onEmpty once the last
     * shown row is removed.
     */
    private ItemListener listener;
    /**
     * Rows currently shown; a null entry stands for a progress row. Each filter result replaces
     * this reference.
     */
    private ArrayList<Song> songs;
    /**
     * Unfiltered list that the filter searches and that row-tap indexes refer to.
     */
    private ArrayList<Song> allSongs;
    private Context context;
    private SongFilter filter;
    /**
     * Compared with the literal "downloads" and with the text of R.string.playlist; any other
     * value gives the default menu and the numeric album-id art lookup.
     */
    private String source;
    /**
     * Used to drop download records and playlist entries before the matching row leaves the lists.
     */
    private SongRepository repository;

    public OfflineSongsAdapter(Context context, ArrayList<Song> songs, ItemListener listener, String source) {
        this.songs = songs;
        // Both fields start as the caller's own list. A removal takes the song out of songs and of
        // allSongs, so allSongs and the caller's list lose it also after a filter result has
        // replaced songs with a new list.
        this.allSongs = songs;
        this.context = context;
        this.source = source;
        this.listener = listener;
        this.onlineSongHelper = new OnlineHelper(context);
        this.repository = new SongRepository(context);
    }

    //function for show a bottomsheet for select as ringtone, alarm, or noti ringtone
    private void showSetAsDialog(int position) {

        //get the layout for bottomsheet
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView;
        dialogView = layoutInflater.inflate(R.layout.layout_audio_setas, null);
        final BottomSheetDialog bottomsheetDialog = new BottomSheetDialog(context);
        bottomsheetDialog.setContentView(dialogView);                   //set the layout for the bottomsheetdialog

        //make bottomsheet dialog area background transparent
        bottomsheetDialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomsheetDialog.show();

        //get the option views
        LinearLayout llSetRing = bottomsheetDialog.findViewById(R.id.ll_set_ring);
        LinearLayout llSetNoti = bottomsheetDialog.findViewById(R.id.ll_set_noti);
        LinearLayout llSetAlarm = bottomsheetDialog.findViewById(R.id.ll_set_alarm);

        //set onclick for each option on bottomsheetdialog
        llSetRing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key strings used here must match the cases in setAs; an unknown key would do
                // nothing there.
                checkWriteSettingsAndSet(position, "ring");
            }
        });

        llSetNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWriteSettingsAndSet(position, "noti");
            }
        });

        llSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkWriteSettingsAndSet(position, "alarm");
            }
        });

    }

    //function for find index of song
    private int indexOfSong(String id) {
        int index = 0;
        for (int i = 0; i < allSongs.size(); i++) {
            if (id.equals(allSongs.get(i).getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    //function for set as ringtone, alarm, or noti sound
    private void setAs(int position, String target) {
        switch (target) {
            case "ring":
                setAsRingtone(songs.get(position));
                break;
            case "noti":
                setAsNotification(songs.get(position));
                break;
            case "alarm":
                setAsAlarm(songs.get(position));
                break;
        }
    }

    //function for show a confirmation dialog before a song deleted
    private void confirmDelete(final int position) {
        // Both File objects are built when the dialog opens, from the song at this position; the
        // positive click reuses them with the same position to update the lists.
        final File audioFile = new File(songs.get(position).getFilePath());
        // Second file removed with the audio; its path is whatever getAlbumId returns for this
        // song.
        final File extraFile = new File(songs.get(position).getAlbumId());
        AlertDialog.Builder builder;
        // Themed dialog from Lollipop onward; older versions get the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(context.getString(R.string.sure_delete));
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // When the audio file no longer exists the click does nothing: no record is
                // dropped and the row stays.
                if (audioFile.exists()) {
                    // The download record is dropped before the files, and only for the downloads
                    // source.
                    if (source.equals("downloads")) {
                        repository.removeDownload(songs.get(position).getId());
                    }
                    // The row leaves both lists whatever the two delete calls return.
                    audioFile.delete();
                    extraFile.delete();
                    allSongs.remove(songs.remove(position));
                    // A single-item notification, so the following rows animate up one place
                    // instead of a full redraw.
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();

                }
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        builder.show();

    }

    /**
     * Builds the row's option menu, hiding or retitling items by source and by static playback
     * flags, then dispatches each chosen item by id. The position is the holder's adapter position
     * when the option button was tapped, and every handler reads the song at it again.
     */
    private void showPopupMenu(ImageView anchor, final int position) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_off, popupMenu.getMenu());
        // Download rows get no set-as, playlist or queue items.
        if (source.equals("downloads")) {
            popupMenu.getMenu().findItem(R.id.popup_off_setas).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setVisible(false);
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }
        // In playlist mode the add-to-playlist item is retitled Remove; its click branch below
        // tests the same condition to remove instead of add.
        if (source.equals(context.getString(R.string.playlist))) {
            popupMenu.getMenu().findItem(R.id.popup_off_add_song).setTitle(context.getString(R.string.remove));
        }

        // if media is from a playlist or from the downloads, then hide add to queue
        if (OnlineConfig.isFromPlaylist || OnlineConfig.isFromDownloads) {
            popupMenu.getMenu().findItem(R.id.popup_off_add_queue).setVisible(false);
        }

        // The search item appears only when the helper reports the target app present, since the
        // intent below names one package explicitly.
        if (!onlineSongHelper.isYoutubeAvailable()) {
            popupMenu.getMenu().findItem(R.id.popup_off_youtube).setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.popup_off_share:
                        onlineSongHelper.shareSong(songs.get(position), false);
                        break;
                    case R.id.popup_off_setas:
                        showSetAsDialog(position);
                        break;
                    case R.id.popup_off_add_song:
                        //if it called in playlist mode
                        if (source.equals(context.getString(R.string.playlist))) {
                            // Order: the repository entry goes first, then the song leaves the
                            // shown and full lists, then the row animates out, and onEmpty fires
                            // once the shown list has no rows left.
                            repository.removeFromPlaylist(songs.get(position).getId(), false);
                            allSongs.remove(songs.remove(position));
                            notifyItemRemoved(position);
                            Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();

                            if (songs.size() == 0) {

                                listener.onEmpty();
                            }
                        } else {
                            onlineSongHelper.addToPlaylist(songs.get(position), false);
                        }
                        break;
                    case R.id.popup_off_add_queue:
                        // Appends to the shared queue, then posts a Playlist made of two empty
                        // strings and null to the PlaybackQueue singleton; the added song itself
                        // travels only through OnlineConfig.queue.
                        OnlineConfig.queue.add(songs.get(position));
                        PlaybackQueue.getInstance().post(new Playlist("", "", null));
                        break;
                    case R.id.popup_off_delete:
                        confirmDelete(position);
                        break;
                    case R.id.popup_off_youtube:
                        // Search intent bound to one package, carrying the song title as the query
                        // extra; NEW_TASK allows starting it from a context that may not be an
                        // activity.
                        Intent youtubeIntent = new Intent(Intent.ACTION_SEARCH);
                        youtubeIntent.setPackage("com.google.android.youtube");
                        youtubeIntent.putExtra("query", songs.get(position).getTitle());
                        youtubeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(youtubeIntent);
                        break;
                }
                // Returning true marks every item click as handled, ids outside the switch
                // included.
                return true;

            }
        });

        popupMenu.show();

    }

    /**
     * One song row plus the views of all three native ad layouts; OnlineHelper.adNetwork at bind
     * time decides which ad layout gets filled. Ad objects live in fields so each network's
     * callback can compare with, or reuse, this holder's latest request.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout songLayout;
        TextView nameText;
        TextView durationText;
        EqualizerView equalizer;
        TextView artText;
        ImageView artImage;
        ImageView optionButton;
        //Admob stuff
        TemplateView adMobTemplate;
        MediaView adMobMediaView;
        //fan stuff
        RelativeLayout fanAdLayout;
        /**
         * Latest Facebook request of this holder; onAdLoaded ignores any ad that is not this
         * object.
         */
        private NativeAd facebookAd;
        private NativeAdLayout fanAdContainer;
        private LinearLayout facebookAdView;
        //startapp stuff
        RelativeLayout startAppAdLayout;
        ImageView startAppImage;
        TextView startAppTitle;
        TextView startAppDescription;
        Button startAppButton;
        private StartAppNativeAd startAppAd;
        /**
         * Details of the last StartApp ad this holder received; they survive later responses that
         * come back empty.
         */
        private NativeAdDetails startAppNativeDetails = null;

        SongViewHolder(View view) {
            super(view);

            songLayout = view.findViewById(R.id.ll_off_songlist);
            nameText = view.findViewById(R.id.tv_off_songlist_name);
            durationText = view.findViewById(R.id.tv_off_songlist_duration);
            equalizer = view.findViewById(R.id.equalizer_view_off);
            artText = view.findViewById(R.id.tv_off_songlist_art);
            artImage = view.findViewById(R.id.iv_off_songlist);
            optionButton = view.findViewById(R.id.iv_off_songlist_option);

            adMobTemplate = view.findViewById(R.id.native_template);
            adMobMediaView = view.findViewById(R.id.media_view);
            //fan
            fanAdLayout = view.findViewById(R.id.lyt_fan_native);
            fanAdContainer = view.findViewById(R.id.native_ad_container);
            //startapp
            startAppAdLayout = view.findViewById(R.id.lyt_startapp_native);
            startAppImage = view.findViewById(R.id.startapp_native_image);
            startAppTitle = view.findViewById(R.id.startapp_native_title);
            startAppDescription = view.findViewById(R.id.startapp_native_description);
            startAppButton = view.findViewById(R.id.startapp_native_button);
            // Button taps are forwarded to the row, which is the view registered with the StartApp
            // ad, so the ad handles that click.
            startAppButton.setOnClickListener(v -> itemView.performClick());

        }

        /**
         * Requests one native ad for this holder and puts it in the template only if, on arrival,
         * the holder is still at an ad position. Example: with adInterval 5 and adOffset 2, rows
         * 2, 7 and 12 qualify; a holder that meanwhile sits at row 3 hides the template.
         */
        private void loadAdMob() {

            Bundle extras = new Bundle();
            // npa set to 1 is the AdMob extra that asks for non-personalized ads; it is attached
            // only in the consent branch below.
            extras.putString("npa", "1");

            AdLoader adLoader = new AdLoader.Builder(context, OnlineConfig.admobNativeId)
                    .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        //template style
                        TemplateStyle styles = new TemplateStyle.Builder().build();

                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                            // Tested again on arrival because loading is asynchronous and the
                            // holder's position can change before the callback runs.
                            if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                                adMobTemplate.setStyles(styles);
                                adMobTemplate.setVisibility(View.VISIBLE);
                                adMobTemplate.setNativeAd(nativeAd);
                            } else {
                                adMobTemplate.setVisibility(View.GONE);
                            }
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("--->Native Ad", "Native Ad Failed To Load");
                            // A failed load hides the template so the row keeps no empty ad space.
                            adMobTemplate.setVisibility(View.GONE);
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder()
                            // Methods in the NativeAdOptions.Builder class can be
                            // used here to specify individual options settings.
                            .build()).build();

            //if user chose non-personalized ads
            if (ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {//any other consent status
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        /**
         * Starts a new Facebook native request and, when it loads for a row still at an ad
         * position, inflates the small template into the container and binds the ad's text and
         * clickable views. Each call replaces facebookAd, which makes callbacks of earlier
         * requests on this holder stale.
         */
        private void loadFacebookAd() {

            facebookAd = new NativeAd(context, OnlineHelper.fanNativeId);
            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Same position test as the other networks, applied when the ad arrives.
                    if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                        fanAdLayout.setVisibility(View.VISIBLE);
                        //make sure it is the requested ad
                        if (facebookAd == null || facebookAd != ad) {
                            return;
                        }

                        // Unregister last ad
                        facebookAd.unregisterView();

                        LayoutInflater inflater = LayoutInflater.from(context);
                        // Add the Ad view into the ad container.
                        facebookAdView = (LinearLayout) inflater.inflate(R.layout.gnt_fan_small_template,
                                fanAdContainer, false);

                        fanAdContainer.removeAllViews();
                        fanAdContainer.addView(facebookAdView);

                        // Add the AdOptionsView
                        LinearLayout adChoicesLinearLayout = facebookAdView.findViewById(R.id.ad_choices_container);
                        // The options view goes to index 0 of its cleared container, so a rebind
                        // never stacks a second one.
                        AdOptionsView adOptionsView = new AdOptionsView(context, facebookAd, fanAdContainer);
                        adChoicesLinearLayout.removeAllViews();
                        adChoicesLinearLayout.addView(adOptionsView, 0);

                        // Create native UI using the ad metadata.
                        TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                        com.facebook.ads.MediaView nativeAdMedia = facebookAdView.findViewById(R.id.native_ad_media);
                        TextView nativeAdSocialContext = facebookAdView.findViewById(R.id.native_ad_social_context);
                        TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
                        TextView sponsoredLabel = facebookAdView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

                        LinearLayout adUnit = facebookAdView.findViewById(R.id.ad_unit);

                        // Set the Text.
                        nativeAdTitle.setText(facebookAd.getAdvertiserName());
                        nativeAdBody.setText(facebookAd.getAdBodyText());
                        nativeAdSocialContext.setText(facebookAd.getAdSocialContext());
                        // INVISIBLE rather than GONE keeps the button's space in the layout when
                        // the ad has no call to action.
                        nativeAdCallToAction.setVisibility(facebookAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        nativeAdCallToAction.setText(facebookAd.getAdCallToAction());
                        sponsoredLabel.setText(facebookAd.getSponsoredTranslation());


                        // Register the Title, the ad unit and the CTA button to allow for clicking.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(adUnit);
                        clickableViews.add(nativeAdCallToAction);
                        facebookAd.registerViewForInteraction(facebookAdView, nativeAdMedia, clickableViews);

                    } else {
                        fanAdLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };

            // Create a NativeAdLoadConfig
            NativeAdBase.NativeLoadAdConfig config = facebookAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build();
            // Load the Native Ad
            facebookAd.loadAd(config);
        }

        /**
         * Asks for a single native ad with images fetched by the SDK, then fills the holder's
         * image, title, description and button from the first ad received.
         */
        private void loadStartAppAd() {
            startAppAd = new StartAppNativeAd(context);
            NativeAdPreferences nativePrefs = new NativeAdPreferences()
                    .setAdsNumber(1)                // Number of ads to load
                    .setAutoBitmapDownload(true)    // If set to true, images are downloaded automatically
                    .setPrimaryImageSize(3);        // Size of the primary image

            AdEventListener adListener = new AdEventListener() {

                @Override
                public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {

                    // Same position test as the other networks, applied on arrival.
                    if (getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                        // get data asset after ad has been received
                        ArrayList<NativeAdDetails> ads = startAppAd.getNativeAds();
                        // startAppNativeDetails lives in the holder. An empty response leaves the
                        // details of the last ad this row received in place, and those are shown
                        // again.
                        if (ads.size() > 0) {
                            startAppNativeDetails = ads.get(0);
                        }

                        if (startAppNativeDetails != null) {

                            // populate UI assets with data
                            startAppImage.setImageBitmap(startAppNativeDetails.getImageBitmap());
                            startAppTitle.setText(startAppNativeDetails.getTitle());
                            startAppDescription.setText(startAppNativeDetails.getDescription());
                            // Button text depends on whether the ad is an app; the two strings are
                            // literals, not resources.
                            startAppButton.setText(startAppNativeDetails.isApp() ? "Install" : "Open");
                            // register the native ad view and get ready for events!
                            startAppNativeDetails.registerViewForInteraction(itemView);

                        }

                        // Shown for any ad position, even when no details have ever arrived for
                        // this holder.
                        startAppAdLayout.setVisibility(View.VISIBLE);
                    } else {
                        startAppAdLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    // hide the ad
                    startAppAdLayout.setVisibility(View.GONE);
                }
            };

            // execute ad request
            startAppAd.loadAd(nativePrefs, adListener);
        }
    }

    /**
     * Row for a null list entry, created when getItemViewType returns -1; it binds no data.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * The bar of this progress row.
         */
        private ProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Case-insensitive title search over allSongs. As with any Filter, performFiltering runs off
     * the main thread and publishResults swaps songs on the main thread.
     */
    private class SongFilter extends Filter {

        @Override

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Lowercased with the default locale, as is each title below, so both sides compare in
            // one case. Example: the query RAIN against titles Rain, Train and Sun keeps Rain and
            // Train.
            String filterString = constraint.toString().toLowerCase();

            // An empty query returns allSongs itself, so the shown list and the full list become
            // one object again.
            if (filterString.length() > 0) {
                String filterableString;
                ArrayList<Song> filteredList = new ArrayList<>();
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    // A null progress row matches no search.
                    if (allSongs.get(i) == null) continue;
                    // Every real song needs a non-null title here, since toLowerCase is called on
                    // it.
                    filterableString = allSongs.get(i).getTitle();

                    if (filterableString.toLowerCase().contains(filterString)) {
                        filteredList.add(allSongs.get(i));
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                synchronized (this) {
                    results.values = allSongs;
                    results.count = allSongs.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Both branches of performFiltering store an ArrayList<Song>, which this unchecked
            // cast relies on. The full refresh then redraws every row, ad rows included.
            songs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }

    //function for set as ringtone, alarm, or noti sound
    private void setAsAlarm(Song song) {
        final String songPath = song.getFilePath();
        final File file = new File(songPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // setDataSource throws IllegalArgumentException for a path it cannot open, ending the
        // method before any MediaStore change.
        metaRetriever.setDataSource(file.getAbsolutePath());
        final String title = file.getName();
        final String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        final String author = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        // Insert it into the database
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, author);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        // getContentUriForPath picks the internal or the external audio table from the file's
        // location.
        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Delete previously inserted data
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        final Uri newUri = context.getContentResolver().insert(uri, values);
        // Set it as alarm
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(context, context.getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsAlarm, ending with the phone ringtone default and its own toast.
     */
    private void setAsRingtone(Song song) {
        final String songPath = song.getFilePath();
        final File file = new File(songPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(file.getAbsolutePath());
        final String title = file.getName();
        final String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        final String author = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        // Insert it into the database
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, author);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Delete previously inserted data
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        final Uri newUri = context.getContentResolver().insert(uri, values);
        // Set it as ringtone
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(context, context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();



    }

    /**
     * Same steps again, ending with the default notification sound.
     */
    private void setAsNotification(Song song) {
        final String songPath = song.getFilePath();
        final File file = new File(songPath);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(file.getAbsolutePath());
        final String title = file.getName();
        final String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        final String author = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

        // Insert it into the database
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, songPath);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.AudioColumns.ARTIST, author);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);

        final Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Delete previously inserted data
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        final Uri newUri = context.getContentResolver().insert(uri, values);
        // Set it as notification
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(context, context.getString(R.string.noti_set), Toast.LENGTH_SHORT).show();

    }

    //function for ask user for write system settings permission (API 23+)
    private void checkWriteSettingsAndSet(int position, String target) {

        // From Android M on, changing the default sounds needs the write-settings grant. Without
        // it, this opens the system screen for granting it and sets nothing, so the option must be
        // chosen again afterwards. Below M the action runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.System.canWrite(context)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                context.startActivity(intent);
            } else {

                setAs(position, target);

            }
        } else {

            setAs(position, target);
        }
    }

    @Override
    public int getItemCount() {

        // Counts the shown list, progress entries included.
        return songs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each song row gets its own position as view type, a null entry gets -1. Example: songs
        // A, B, null give types 0, 1 and -1; onCreateViewHolder only tests for -1, and a holder is
        // reused only where the type matches.
        return songs.get(position) != null ? position : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SongViewHolder) {

            final SongViewHolder songHolder = (SongViewHolder) holder;
            songHolder.nameText.setText(songs.get(position).getTitle());
            songHolder.durationText.setText(songs.get(position).getDuration());

            //if the list is from the downloads, load the art from the local image file
            Uri uri;
            // Download rows load art from a stored image path; other sources parse the album id as
            // an int for the helper's art URI, so that id must be numeric text there.
            if (source.equals("downloads")) {

                uri = Uri.fromFile(new File(songs.get(holder.getAdapterPosition()).getImagePath()));
            } else {

                uri = onlineSongHelper.getAlbumArtUri(Integer.parseInt(songs.get(holder.getAdapterPosition()).getAlbumId()));
            }

            // The placeholder shows in the art view while Picasso loads the image.
            RequestCreator request = Picasso.get().load(uri);
            request.placeholder(R.drawable.placeholder_song);
            request.into(songHolder.artImage);
            // During playback, the row whose song id matches the current queue entry swaps its art
            // for animated equalizer bars. Every other case restores the art and stops the bars,
            // which also resets a reused holder.
            if (PlayerService.isPlaying()) {

                // Requires queuePosition to be a valid index into queue whenever the
                // service reports playback. The playing row is matched by song id.
                if (OnlineConfig.queue.get(OnlineConfig.queuePosition).getId().equals(songs.get(position).getId())) {

                    songHolder.artImage.setVisibility(View.GONE);
                    songHolder.equalizer.setVisibility(View.VISIBLE);
                    songHolder.equalizer.animateBars();
                } else {
                    songHolder.artImage.setVisibility(View.VISIBLE);
                    songHolder.equalizer.setVisibility(View.GONE);
                    songHolder.equalizer.stopBars();
                }
            } else {
                songHolder.artImage.setVisibility(View.VISIBLE);
                songHolder.equalizer.setVisibility(View.GONE);
                songHolder.equalizer.stopBars();
            }
            songHolder.artText.setText(songs.get(position).getArtist());
            songHolder.songLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //mark whether playback comes from the downloads
                    OnlineConfig.isFromDownloads = source.equals("downloads");
                    // Sends the index in allSongs, not the shown row. Example: full list a, b, c
                    // filtered to c; tapping the only row sends 2.
                    listener.onItemClick(indexOfSong(songs.get(holder.getAdapterPosition()).getId()));
                }
            });

            songHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(songHolder.optionButton, holder.getAdapterPosition());
                }
            });

            // Only the network named in adNetwork gets a request. Example: with adInterval 4 and
            // adOffset 1, rows 1, 5 and 9 request an ad and the others hide that network's layout.
            if (OnlineHelper.adNetwork.equals("admob")) {
                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {

                    songHolder.loadAdMob();
                } else {
                    //don't show any ad
                    songHolder.adMobTemplate.setVisibility(View.GONE);
                }

            } else if (OnlineHelper.adNetwork.equals("fan")) {

                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                    songHolder.loadFacebookAd();
                } else {
                    songHolder.fanAdLayout.setVisibility(View.GONE);
                }
            } else if (OnlineHelper.adNetwork.equals("startapp")) {
                // This branch has no else, so rows off the interval keep the visibility their
                // layout gives the StartApp views.
                if (holder.getAdapterPosition() % OnlineConfig.adInterval == OnlineConfig.adOffset) {
                    songHolder.loadStartAppAd();
                    songHolder.startAppAdLayout.setVisibility(View.VISIBLE);
                }

            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // -1 comes from getItemViewType for a null entry.
        if (viewType == -1) {
            //is null, show progress bar
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_progressbar, parent, false);

            viewHolder = new ProgressViewHolder(itemView);
        } else {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_offline_songs, parent, false);

            viewHolder = new OfflineSongsAdapter.SongViewHolder(itemView);
        }

        return viewHolder;
    }

    public Filter getFilter() {
        // Created on first use and reused, so every search goes through the same Filter instance.
        if (filter == null) {
            filter = new SongFilter();
        }

        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows move, for example after a filter or
        // a removal.
        return position;
    }
}
