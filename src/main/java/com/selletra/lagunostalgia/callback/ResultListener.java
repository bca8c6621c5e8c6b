package com.selletra.lagunostalgia.callback;

/**
 * Request callback whose result carries three strings and no list.
 */
public interface ResultListener {
    void onResult(String str, String str2, String str3);

    void onStart();
}
