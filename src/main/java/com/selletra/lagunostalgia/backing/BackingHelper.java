/*
 * Its only method, load, takes no input and does nothing.
 */
package com.selletra.lagunostalgia.backing;

/**
 * PlaySelleTra holds a BackingHelper field that it never assigns; its onCreate calls load() on it
 * and finishes its setup in the exception handler.
 */
public class BackingHelper {

    public void load() {
    }
}
