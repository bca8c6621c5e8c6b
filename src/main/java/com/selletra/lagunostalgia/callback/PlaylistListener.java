package com.selletra.lagunostalgia.callback;

/**
 * Login callback (AuthTask): the answer's status, success and message, then the user's id and name.
 */
public interface PlaylistListener {
    void onPlaylistResult(String status, String success, String message, String userId, String name);

    void onStart();
}
