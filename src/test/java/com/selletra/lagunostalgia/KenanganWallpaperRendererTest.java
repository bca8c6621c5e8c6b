/*
 * Drives KenanganWallpaperRenderer through create, render, resize in both orientations, preference
 * switches and the pause, resume and dispose calls, reading the stage's first actor as the
 * background. The static width, height and accelX fields are what the mocked graphics and input
 * report, so changing them before resize or act is how the test rotates the screen and tilts the
 * device.
 */
package com.selletra.lagunostalgia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The renderer runs on libGDX's headless backend; the GPU, the screen and the accelerometer are
 * test-side stand-ins (a GL that draws nothing, a sized screen, a settable sensor) and internal
 * files are the app's assets.
 */
@RunWith(RobolectricTestRunner.class)
public class KenanganWallpaperRendererTest {

    static int width = 1080, height = 1920;
    static float accelX;

    @Test
    public void backgroundFillsEachOrientationMovesAndSceneFollowsPreference() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1; // no loop thread: this thread renders and runs posted runnables
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() { }, config);
        // Every GL20 call goes through this handler: int calls return 1, boolean calls true,
        // String calls an empty string and the rest null, and when the last argument is an
        // IntBuffer its first slot is set to 1 before returning.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    // shaders compile and link; ids are non-zero
                    if (args != null && args[args.length - 1] instanceof IntBuffer) ((IntBuffer) args[args.length - 1]).put(0, 1);
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 1 : type == boolean.class ? true : type == String.class ? "" : null;
                });
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public int getBackBufferWidth() { return width; }
            @Override public int getBackBufferHeight() { return height; }
        };
        Gdx.input = new MockInput() {
            @Override public float getAccelerometerX() { return accelX; }
        };
        Files files = Gdx.files;
        // Wraps the headless backend's Files: internal() with a relative path is redirected under
        // src/main/assets, while absolute paths such as the temp song image pass through
        // unchanged.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] {Files.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("internal") && !new File((String) args[0]).isAbsolute()) {
                        args[0] = "src/main/assets/" + args[0];
                    }
                    return method.invoke(files, args);
                });
        File image = File.createTempFile("song", ".jpg");
        // A 40 by 60 image gives the 2:3 aspect that the width check further down relies on.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", image);
        PlaySelleTra.currentImageName = image.getAbsolutePath();
        Preferences prefs = Gdx.app.getPreferences("");
        // Parallax starts off, so the first render must leave scene null.
        prefs.putBoolean(KenanganWallpaperRenderer.isHaveParKey, false);

        KenanganWallpaperRenderer renderer = new KenanganWallpaperRenderer();
        renderer.create();
        renderer.render();
        Actor bg = renderer.stage.getActors().first();
        assertEquals(1080, bg.getWidth(), 0.01);
        assertEquals(1920, bg.getHeight(), 0.01);
        assertEquals(0, bg.getRotation(), 0.01);
        assertNull(renderer.scene);

        // Swapping the reported size to landscape: the background keeps its portrait 1080 by 1920
        // size and is turned 90 degrees instead of being stretched.
        width = 1920;
        height = 1080;
        renderer.resize(width, height);
        bg = renderer.stage.getActors().first();
        assertEquals(1080, bg.getWidth(), 0.01);
        assertEquals(1920, bg.getHeight(), 0.01);
        assertEquals(90, bg.getRotation(), 0.01);

        prefs.putBoolean(KenanganWallpaperRenderer.isBgMoveKey, true);
        prefs.putBoolean(KenanganWallpaperRenderer.isHaveParKey, true);
        width = 1080;
        height = 1920;
        renderer.resize(width, height);
        bg = renderer.stage.getActors().first();
        // With background movement on, the background is scaled to 1.27 times the screen height,
        // 1920 × 1.27 = 2438.4, and keeps the image's 2:3 ratio, so its width is 2438.4 × 40 / 60
        // = 1625.6.
        assertEquals(1920 * 1.27f, bg.getHeight(), 0.01);
        assertEquals(1920 * 1.27f * 40 / 60, bg.getWidth(), 0.01);
        assertTrue(renderer.stage.getActors().contains(renderer.scene, true));
        float x = bg.getX();
        accelX = 5;
        // Advances the main looper 1.5 s so the accelerometer value of 5 is sampled there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        renderer.stage.act(1);
        assertEquals(x, bg.getX(), 0.01); // the main thread's sample leaves the move to the render thread
        app.executeRunnables();
        renderer.stage.act(1);
        // One act(1) after the posted update moves the background by 5 × 1080 × 0.10 / 10 = 54
        // pixels.
        assertEquals(x + 5 * 1080 * 0.10f / 10, bg.getX(), 0.01);
        renderer.render();

        // Turning parallax off and resizing removes the scene, leaving the background as the only
        // actor.
        prefs.putBoolean(KenanganWallpaperRenderer.isHaveParKey, false);
        renderer.resize(width, height);
        assertNull(renderer.scene);
        assertEquals(1, renderer.stage.getActors().size);

        // The remaining lifecycle calls only need to run without throwing on the mocked GL.
        renderer.pause();
        renderer.resume();
        renderer.dispose();
        app.exit();
    }
}
