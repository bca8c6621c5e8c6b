/*
 * Callback interface with a single no-argument onRetry method.
 */
package com.selletra.lagunostalgia.callback;

public interface RetryListener {
    void onRetry();
}
