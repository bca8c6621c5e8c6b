package com.selletra.lagunostalgia;

/**
 * Made by KenanganWallpaperRenderer's constructor, before libGDX runs; the renderer reads nothing
 * from it.
 */
public class WallpaperSetup {
}
