/*
 * A scene2d actor that keeps forty particles in parallel x, y and speed arrays. start loads the
 * texture and scatters the particles over the current screen size; act moves them up and wraps
 * them; draw paints each one tinted; stop frees the texture.
 */
package com.selletra.lagunostalgia.backing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selletra.lagunostalgia.KenanganWallpaperRenderer;

/**
 * The particles ("Par") over the live wallpaper's background: dots that rise across the screen and
 * come back in at the bottom. The renderer starts the scene whenever it is (re)shown and stops it
 * before dropping it. The dot is placeholder art (assets/par.png), tinted by the saved
 * background index.
 */
public class LiveWallpaperScene extends Actor {

    private static final int COUNT = 40;
    private static final Color[] TINTS = {Color.WHITE, Color.GOLD, Color.SKY};

    private final float[] x = new float[COUNT], y = new float[COUNT], speed = new float[COUNT];
    private Texture dot;

    public LiveWallpaperScene(Preferences prefs) {
        // The saved index wraps over the three tints: index 4 gives 4 % 3 = 1, which is gold.
        setColor(TINTS[prefs.getInteger(KenanganWallpaperRenderer.bgIndexKey, 0) % TINTS.length]);
    }

    // Spreads the particles over the current screen; loads the dot on the first start.
    public void start() {
        if (dot == null) {
            dot = new Texture(Gdx.files.internal("par.png"));
        }
        // Sizing from the screen on every start keeps the spread and the wrapping right after a
        // size change.
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        for (int i = 0; i < COUNT; i++) {
            x[i] = MathUtils.random(getWidth());
            y[i] = MathUtils.random(getHeight());
            // Speeds are in pixels per second, since act multiplies them by the frame's seconds.
            speed[i] = MathUtils.random(20f, 80f);
        }
    }

    // Frees the dot; a stopped scene draws nothing.
    public void stop() {
        if (dot != null) {
            dot.dispose();
            dot = null;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        for (int i = 0; i < COUNT; i++) {
            // Only y moves. For example, with height 1000, y 990, speed 50 and delta 0.5, the sum
            // 1015 % 1000 gives 15, back near the bottom.
            y[i] = (y[i] + speed[i] * delta) % getHeight();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (dot == null) {
            return;
        }
        batch.setColor(getColor());
        for (int i = 0; i < COUNT; i++) {
            batch.draw(dot, x[i], y[i]);
        }
        // The batch colour is reset so that later drawing is not tinted.
        batch.setColor(Color.WHITE);
    }
}
