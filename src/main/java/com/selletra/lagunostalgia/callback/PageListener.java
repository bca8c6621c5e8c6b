/*
 * Callback for three strings and an int, plus an onStart hook.
 */
package com.selletra.lagunostalgia.callback;

public interface PageListener {
    void onPageResult(String str, String str2, String str3, int i);

    void onStart();
}
