/*
 * Hosts the libGDX live wallpaper: when the backend creates its application, a fresh renderer is
 * built and passed to initialize with a default configuration. A static flag records whether the
 * service is alive. onCreate sets it and onDestroy clears it, and the lifecycle callbacks print
 * trace lines to standard output.
 */
package com.selletra.lagunostalgia;

import android.content.Intent;
import android.content.res.Configuration;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class KenanganLiveWallpaperService extends AndroidLiveWallpaperService {

	/**
	 * Static, so any code in the process can read it without holding a reference to the service.
	 */
	public static boolean isRunning = false;
	
	public static void log(String tag, String msg) {
		System.out.println(tag+"------"+msg);
	}

	KenanganWallpaperRenderer renderer;
	
	// Creates the renderer and hands it to the wallpaper backend with a default configuration
	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		renderer = new KenanganWallpaperRenderer();
		initialize(renderer, config);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		log("KenanganLiveWallpaperService", "onCreate");
	}
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		log("KenanganLiveWallpaperService", "onCreateEngine");
		return super.onCreateEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		log("KenanganLiveWallpaperService", "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("KenanganLiveWallpaperService", "onStartCommand");
		// Asks the system to recreate the service if it is killed; the intent itself is not used.
		return START_STICKY;
	}
}
