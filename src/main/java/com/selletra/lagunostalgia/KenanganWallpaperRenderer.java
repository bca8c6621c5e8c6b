package com.selletra.lagunostalgia;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.selletra.lagunostalgia.backing.LiveWallpaperScene;

import e.c.a.f_2;
import e.c.a.l;
import e.c.a.s.a.g_2;

/**
 * The Handler is an anonymous inner class holding this renderer; the lint warning for that is
 * suppressed.
 */
@SuppressLint("HandlerLeak")
public class KenanganWallpaperRenderer extends e.c.a.b {

    public static String bgIndexKey = "bgIndexS";
    public static String isHaveParKey = "isHaveParS";
    public static String isBgMoveKey = "isBgMoveS";

    g_2 stage;
    private e.c.a.s.a.j.b bgImage;
    LiveWallpaperScene scene;

    int bgIndex;
    boolean isBgMove, wasBgMove;
    boolean isHavePar, wasHavePar;

    int screenWidth, prevScreenWidth, screenHeight;

    l prefs;

    com.badlogic.gdx.graphics.g2d.f_2 atlas;
    e.c.a.q.l bgTexture;

    float bgWidth, bgHeight;

    float accelX, prevAccelX, deltaX;
    float accelY, prevAccelY, deltaY;
    float offsetX, offsetY;

    private e.c.a.s.a.i.c_2 effect;

    /**
     * Each message stores the absolute change since the previous sample, then scheduleUpdate posts
     * the next message, keeping a single polling chain alive.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            prevAccelX = accelX;
            prevAccelY = accelY;
            accelX = f_2.c.a();
            accelY = f_2.c.c();
            deltaX = Math.abs(accelX - prevAccelX);
            deltaY = Math.abs(accelY - prevAccelY);
            scheduleUpdate();
        }
    };

    public KenanganWallpaperRenderer() {
        new WallpaperSetup();
    }

    @Override
    public void a() {
        super.a();

        if (stage != null) {
            stage.a();
            stage = null;
        }
        // bgImage, atlas and bgTexture are always set together in reloadBackground, so a non-null
        // bgImage implies bgTexture is non-null.
        if (bgImage != null) {
            bgImage = null;
            atlas = null;
            bgTexture.a();
            bgTexture = null;
        }

        if (scene != null) {
            scene.l();
            scene.j0();
            scene = null;
        }
        // Clearing this makes the next readPreferences see a saved true as a change.
        isBgMove = false;
        System.out.println("LWPdispose");
    }

    @Override
    public void b() {
        System.out.println("LWPresume");
    }

    @Override
    public void c() {

        System.out.println("LWPcreate");

        screenWidth = f_2.b.getWidth();
        screenHeight = f_2.b.getHeight();

        // prefs must be set before readPreferences; d also relies on c having run first.
        prefs = f_2.a.h("");

        readPreferences();
        stage = new g_2();
        reloadBackground();
        stage.I(bgImage);

        refreshScene();
    }

    @Override
    public void d(int width, int height) {
        System.out.println("resize0");
        prevScreenWidth = screenWidth;
        screenWidth = width;
        screenHeight = height;
        readPreferences();
        reloadBackground();

        stage.O();
        stage.I(bgImage);

        refreshScene();

        //resize background if orientation flip
        if (screenWidth != prevScreenWidth) {
            reloadBackground();
            stage.a();
            stage = null;
            stage = new g_2();
            stage.I(bgImage);
            refreshScene();
        }
        // wasBgMove holds the value from before the readPreferences call above.
        if (isBgMove != wasBgMove) {
            layoutBackground();
        }
        if (wasHavePar !=isHavePar) {
            refreshScene();
        } else {
            if (isHavePar) {
                if (scene!=null) {
                    scene.h0();
                }
            }
        }
    }

    @Override
    public void e() {
        f_2.e.c(0, 0, 0, 0);
        // 16384 is the colour buffer bit
        f_2.e.H(16384);

        stage.G();
        stage.Q();
    }

    @Override
    public void pause() {
        super.pause();
        System.out.println("LWPpause");
    }

    public void scheduleUpdate() {
        if (!isBgMove)
            return;

        // Changes under 0.3 are ignored and only re-arm the poll after 200 ms. Movement also needs
        // a change of at most 8.5 and a reading under 10.
        if (deltaX >=0.3 || deltaY >=0.3) {

            //translate image
            if (deltaX >= 0.3 && accelX<10 && deltaX<=8.5) {

                if (screenWidth < screenHeight) {
                    // Example: portrait width 1080 with accelX 5 gives offsetX + 5 * 108 / 10 =
                    // offsetX + 54; a reading of 10 would shift 108, a tenth of the width.
                    effect.n(offsetX + (accelX * ((screenWidth * 0.10f) / 10)));
                } else {
                    effect.o(offsetY + (accelX * ((screenHeight * 0.07f) / 10)));
                }
            }
            if (deltaY >= 0.3 && accelY<10 && deltaY<=8.5) {

                if (screenWidth < screenHeight) {
                    effect.o(offsetY + (accelY * ((screenHeight * 0.08f) / 10)));
                } else {
                    effect.n(offsetX + (accelY * ((screenWidth * 0.12f) / 10)));
                }
            }

            //smooth the movement to stop
            if (deltaX>1.5 || deltaY>1.5) {
                // Each branch passes a value that matches its re-arm delay, 0.3f with 300 ms and
                // so on, so the next sample comes after that time.
                if ((deltaX > 1.5 && deltaX <= 5) || (deltaY>1.5 && deltaY<=5)) {
                    effect.j(0.3f);
                    effect.d();
                    handler.sendEmptyMessageDelayed(0, 300);
                } else if ((deltaX > 5 && deltaX <= 8.5) || (deltaY>1.5 && deltaY<=8.5)) {
                    effect.j(0.4f);
                    effect.d();
                    handler.sendEmptyMessageDelayed(0, 400);
                } else {
                    effect.j(0.2f);
                    effect.d();
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            } else {
                effect.j(0.2f);
                effect.d();
                handler.sendEmptyMessageDelayed(0, 200);
            }
        } else {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    public void reloadBackground() {

        if (bgImage != null) {
            bgImage = null;
            atlas = null;
            bgTexture.a();
            bgTexture = null;
        }

        // The image name must already be set in PlaySelleTra before any background load.
        bgTexture = new e.c.a.q.l(f_2.d.a(PlaySelleTra.currentImageName));

        atlas = new com.badlogic.gdx.graphics.g2d.f_2(bgTexture);
        bgImage = new e.c.a.s.a.j.b(atlas);

        layoutBackground();
    }

    public void refreshScene() {
        // The scene is created lazily and reused across resizes; turning it off drops it.
        if (isHavePar) {
            if (scene==null) {
                scene = new LiveWallpaperScene(prefs);
            }
            scene.h0();
            stage.I(scene);
        } else {
            stage.O();
            stage.I(bgImage);

            if (scene!=null) {
                scene.j0();
                scene = null;
            }
        }
    }

    public void readPreferences() {

        // Snapshots the old values so d can detect changes; calling this twice in one pass would
        // hide a change.
        wasBgMove = isBgMove;
        wasHavePar = isHavePar;

        isBgMove = prefs.getBoolean(isBgMoveKey, false);
        bgIndex = prefs.a(bgIndexKey,0);
        isHavePar = prefs.getBoolean(isHaveParKey, true);
    }

    public void layoutBackground() {

        if (screenWidth >= screenHeight) {

            if (isBgMove) {

                // The image is 1.27 times the screen so it overhangs while moving. Example:
                // portrait height 1920 gives bgHeight 2438.4 and offsetY -259.2, which centres it.
                bgHeight = screenWidth * 1.27f;
                bgWidth = bgHeight*((float)atlas.c()/atlas.b());

                offsetX = -(bgWidth-screenHeight)/2;
                offsetY = -(bgHeight-screenWidth)/2;

            } else {
                bgHeight = screenWidth;
                bgWidth = screenHeight;

                offsetX = 0;
                offsetY = 0;
            }

            bgImage.V(bgHeight/2, bgHeight/2);
            bgImage.Z(90);

        } else {

            if (isBgMove) {

                bgHeight = screenHeight * 1.27f;
                bgWidth = bgHeight*((float)atlas.c()/atlas.b());

                offsetX = -(bgWidth-screenWidth)/2;
                offsetY = -(bgHeight-screenHeight)/2;
            } else {

                bgHeight = screenHeight;
                bgWidth = screenWidth;

                offsetX = 0;
                offsetY = 0;
            }
        }

        bgImage.X(offsetX, offsetY);
        bgImage.a0(bgWidth, bgHeight);

        if (isBgMove) {
            bgImage.l();
            // Drops any pending poll first, because layoutBackground runs again on every resize
            // and otherwise several polling chains would stack up.
            handler.removeMessages(0);

            effect = e.c.a.s.a.i.a.c(offsetX, offsetY, 1.2f);
            bgImage.j(e.c.a.s.a.i.a.b(e.c.a.s.a.i.a.e(1, effect)));

            // The first poll comes 1500 ms after the background is laid out.
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            bgImage.l();
        }
    }
}
