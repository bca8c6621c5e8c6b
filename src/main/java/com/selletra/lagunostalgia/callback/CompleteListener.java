/*
 * Callback interface with a single no-argument onComplete method.
 */
package com.selletra.lagunostalgia.callback;

public interface CompleteListener {
    void onComplete();
}
