/*
 * Runs AlbumsFragment's album grid on the search request, putting the search text where the plain
 * album request has an empty string.
 */
package com.selletra.lagunostalgia.albums;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;

/**
 * All albums matching OnlineConfig.searchText, shown as AlbumsFragment shows all albums.
 */
public class SearchAlbumsFragment extends AlbumsFragment {

    /**
     * The text is copied when the fragment is constructed, so later changes to
     * OnlineConfig.searchText do not alter this fragment's pages.
     */
    private final String searchText = OnlineConfig.searchText;

    @Override
    protected String title() {
        return getString(R.string.search_albums);
    }

    @Override
    protected String request(int page) {
        return onlineHelper.getAPIRequest("search_albums", page, "", "", searchText, "", "", "", "", "", "", "", "", "",
                "", "", "", null);
    }
}
