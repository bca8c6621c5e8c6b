/*
 * Holds three songs as four parallel arrays indexed by list position, so a song added to one array
 * needs an entry at the same index in all four.
 */
package com.selletra.lagunostalgia;

/**
 * The songs built into the app. The four arrays are parallel: entry i of each belongs to song i.
 * Lyrics are string resources, audio raw resources, images file names in assets.
 */
public class SongData {

    public final String[] titles = {"Lagu Satu", "Lagu Dua", "Lagu Tiga"};
    public final int[] lyricIds = {R.string.lyric1, R.string.lyric2, R.string.lyric3};
    public final int[] audioIds = {R.raw.lagu1, R.raw.lagu2, R.raw.lagu3};
    public final String[] images = {"bg1.jpg", "bg2.jpg", "bg3.jpg"};
}
