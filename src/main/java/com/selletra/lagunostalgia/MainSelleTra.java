/*
 * Lists SongData's titles and starts PlaySelleTra with the tapped row's index under "position".
 * That index matches SongData's parallel arrays because the adapter is built from titles in the
 * same order. onCreate also stores the package name for MoreSongLyrics, and two button handlers
 * open the more-apps and online screens. AdActivity's interstitial and banner calls are made
 * around these steps: the interstitial is loaded during setup and shown just before PlaySelleTra
 * starts.
 */
package com.selletra.lagunostalgia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaSplashOnline;

/**
 * The main screen that the splash opens: lists the built-in songs of SongData by title; a tap
 * opens PlaySelleTra on that song. It carries the main-screen ad placements of AdActivity.
 */
public class MainSelleTra extends AdActivity {

    /** This app's package, which MoreSongLyrics leaves out of its list. */
    public static String currentAppPackage;
    ListView songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.religi_main);
        // This is set on every create, so the static holds a value once this screen has been
        // created.
        currentAppPackage = getPackageName();

        songList = findViewById(R.id.songList);
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new SongData().titles));
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The interstitial is shown before the intent is built and started, so the ad call
                // comes first on every tap.
                showInterMainAd();
                Intent intent = new Intent(MainSelleTra.this, PlaySelleTra.class);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        loadInterMainAd();
        loadOfflineBanner();
    }

    /** The "more apps" button: the server's recommended apps. */
    public void openMoreApps(View view) {
        startActivity(new Intent(this, MoreSongLyrics.class));
    }

    /** The "online songs" button: the online part, through its splash. */
    public void openOnline(View view) {
        startActivity(new Intent(this, NostalgiaSplashOnline.class));
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before the activity's own teardown runs.
        destroyIronBanner();
        super.onDestroy();
    }
}
