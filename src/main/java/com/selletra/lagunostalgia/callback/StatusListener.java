package com.selletra.lagunostalgia.callback;

/**
 * Status callback whose result is three strings.
 */
public interface StatusListener {
    void onStatusResult(String str, String str2, String str3);

    void onStart();
}
