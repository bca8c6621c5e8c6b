/*
 * Checks that the service's static isRunning flag turns true on create and false on destroy, and
 * that a created service hands out an engine.
 */
package com.selletra.lagunostalgia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KenanganLiveWallpaperServiceTest {

    @Test
    public void runningFlagFollowsTheServiceAndAnEngineIsMade() {
        ServiceController<KenanganLiveWallpaperService> controller =
                Robolectric.buildService(KenanganLiveWallpaperService.class).create();
        assertTrue(KenanganLiveWallpaperService.isRunning);
        assertNotNull(controller.get().onCreateEngine());
        // destroy drives onDestroy, after which the static flag must read false.
        controller.destroy();
        assertFalse(KenanganLiveWallpaperService.isRunning);
    }
}
