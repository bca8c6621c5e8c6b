/*
 * Callback for a status, success and message triple, plus an onStart hook.
 */
package com.selletra.lagunostalgia.callback;

public interface ResultListener {
    void onResult(String status, String success, String message);

    void onStart();
}
