package com.selletra.lagunostalgia.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import com.selletra.lagunostalgia.R;
import com.selletra.lagunostalgia.SongServer;
import com.selletra.lagunostalgia.online.nostalgiaonline.NostalgiaOnlineMain;
import com.selletra.lagunostalgia.online.nostalgiaonline.PlayerService;
import com.selletra.lagunostalgia.online.onlineutils.OnlineConfig;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Issue 9: the online main screen, home, search, artists and the player panel.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMainTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SongServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SongServer.stop();
    }

    private static String started(NostalgiaOnlineMain main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void mainShowsHomeOpensTabsAndDrawerItemsAndStepsBack() {
        ActivityController<NostalgiaOnlineMain> controller = OnlineHost.open();
        NostalgiaOnlineMain main = controller.get();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        // the bottom tabs, left to right, with the centre button between Recent and Categories
        ViewGroup tabs = main.findViewById(R.id.space);
        int[][] tabTags = {{1, R.string.recently_played}, {3, R.string.categories}, {4, R.string.latest}, {0, R.string.home}};
        for (int[] tab : tabTags) {
            tabs.getChildAt(tab[0]).performClick();
            assertNotNull(OnlineHost.shown(main, tab[1]));
        }
        tabs.getChildAt(2).performClick();
        assertEquals("OfflineMusicActivity", started(main));

        // the drawer's sections and screens
        Menu drawer = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        int[][] sections = {{R.id.nav_allsongs, R.string.all_songs}, {R.id.nav_albums, R.string.albums},
                {R.id.nav_artist, R.string.artist}, {R.id.nav_playlist, R.string.playlist},
                {R.id.nav_favourite, R.string.favourite}, {R.id.nav_myplaylist, R.string.myplaylist}};
        for (int[] section : sections) {
            drawer.performIdentifierAction(section[0], 0);
            assertNotNull(OnlineHost.shown(main, section[1]));
        }
        String[][] screens = {{"" + R.id.nav_settings, "SettingActivity"}, {"" + R.id.nav_suggest, "NostalgiaSuggest"},
                {"" + R.id.nav_music_library, "OfflineMusicActivity"}, {"" + R.id.nav_profile, "ProfileActivity"},
                {"" + R.id.nav_login, "LoginActivity"}};
        for (String[] screen : screens) {
            drawer.performIdentifierAction(Integer.parseInt(screen[0]), 0);
            assertEquals(screen[1], started(main));
        }
        // downloads only after the storage permission
        drawer.performIdentifierAction(R.id.nav_downloads, 0);
        assertNull(OnlineHost.shown(main, R.string.downloads));
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(OnlineHost.shown(main, R.string.downloads));

        // login or logout, and profile, by the login state
        assertEquals("Login", drawer.findItem(R.id.nav_login).getTitle());
        assertFalse(drawer.findItem(R.id.nav_profile).isVisible());
        OnlineConfig.isLogged = true;
        controller.pause().resume();
        assertEquals("Logout", drawer.findItem(R.id.nav_login).getTitle());
        assertTrue(drawer.findItem(R.id.nav_profile).isVisible());

        // back: the drawer, then the expanded panel, then the section, then out to MainSelleTra
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, false);
        main.onBackPressed();
        // the drawer slides shut as it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        OnlineHost.waitFor(() -> {
            main.getWindow().getDecorView().draw(canvas);
            return !drawerLayout.isDrawerOpen(Gravity.START);
        });
        SlidingUpPanelLayout panel = main.findViewById(R.id.slidingPanel);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        main.onBackPressed();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        main.onBackPressed();
        assertNull(OnlineHost.shown(main, R.string.downloads));
        assertNotNull(OnlineHost.shown(main, R.string.home));
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clearStartedServices();
        main.onBackPressed();
        assertEquals("MainSelleTra", started(main));
        assertEquals(PlayerService.ACTION_STOP, shadowOf(main).getNextStartedService().getAction());
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void draw() throws Exception {
        NostalgiaOnlineMain main = OnlineHost.open().get();
        OnlineHost.waitFor(() -> false || true);
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/online_main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }
}
