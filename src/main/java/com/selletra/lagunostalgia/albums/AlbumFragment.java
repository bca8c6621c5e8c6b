/*
 * Narrows AlbumsFragment's album pages to one artist by putting that artist's id into the request
 * and the artist's name into the title.
 */
package com.selletra.lagunostalgia.albums;

import com.selletra.lagunostalgia.music.model.Artist;

/**
 * The albums of the Artist passed under "onlineitem", shown as AlbumsFragment shows all albums.
 */
public class AlbumFragment extends AlbumsFragment {

    /**
     * The arguments are read on every call, so a missing or non-Artist "onlineitem" fails here.
     */
    private Artist artist() {
        return (Artist) getArguments().getSerializable("onlineitem");
    }

    @Override
    protected String title() {
        return artist().getName();
    }

    @Override
    protected String request(int page) {
        return onlineHelper.getAPIRequest("album_list", page, "", "", "", artist().getId(), "", "", "", "", "", "", "",
                "", "", "", "", null);
    }
}
