/*
 * Same shape as ResultListener: status, success and message strings, plus onStart.
 */
package com.selletra.lagunostalgia.callback;

public interface StatusListener {
    void onStatusResult(String status, String success, String message);

    void onStart();
}
