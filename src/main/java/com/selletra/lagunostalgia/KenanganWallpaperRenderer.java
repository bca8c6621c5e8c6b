/*
 * Draws the wallpaper: a background image on a scene2d stage, which can be oversized and nudged by
 * device tilt, with an optional scene layer above it. create and resize read preferences, reload
 * the background texture and rebuild the stage. With movement on, layoutBackground sizes the
 * image, attaches a move action and starts a polling chain. Handler messages sample the
 * accelerometer and post scheduleUpdate to the render thread, which retargets the move and queues
 * the next sample.
 */
package com.selletra.lagunostalgia;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.selletra.lagunostalgia.backing.LiveWallpaperScene;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

@SuppressLint("HandlerLeak")
public class KenanganWallpaperRenderer extends ApplicationAdapter {

    public static String bgIndexKey = "bgIndexS";
    public static String isHaveParKey = "isHaveParS";
    public static String isBgMoveKey = "isBgMoveS";

    Stage stage;
    private Image bgImage;
    LiveWallpaperScene scene;

    int bgIndex;
    boolean isBgMove, wasBgMove;
    boolean isHavePar, wasHavePar;

    int screenWidth, prevScreenWidth, screenHeight;

    Preferences prefs;

    TextureRegion bgRegion;
    Texture bgTexture;

    float bgWidth, bgHeight;

    /**
     * Latest and previous accelerometer readings and the absolute change between them; offsetX and
     * offsetY hold the resting position that tilt moves are added to.
     */
    float accelX, prevAccelX, deltaX;
    float accelY, prevAccelY, deltaY;
    float offsetX, offsetY;

    /**
     * Created in layoutBackground when movement is on; scheduleUpdate assumes it exists whenever
     * isBgMove is true.
     */
    private MoveToAction effect;

    /**
     * Each message stores the absolute change since the previous sample, then hands scheduleUpdate
     * to the render thread, which acts the stage and so owns the move action; scheduleUpdate posts
     * the next message, keeping a single polling chain alive.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            prevAccelX = accelX;
            prevAccelY = accelY;
            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();
            deltaX = Math.abs(accelX - prevAccelX);
            deltaY = Math.abs(accelY - prevAccelY);
            Gdx.app.postRunnable(KenanganWallpaperRenderer.this::scheduleUpdate);
        }
    };

    public KenanganWallpaperRenderer() {
        new WallpaperSetup();
    }

    @Override
    public void dispose() {
        super.dispose();

        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        // bgImage, bgRegion and bgTexture are always set together in reloadBackground, so a non-null
        // bgImage implies bgTexture is non-null.
        if (bgImage != null) {
            bgImage = null;
            bgRegion = null;
            bgTexture.dispose();
            bgTexture = null;
        }

        if (scene != null) {
            scene.clearActions();
            scene.stop();
            scene = null;
        }
        // With the flag cleared, the next scheduleUpdate returns without queueing a sample, which
        // ends the polling chain.
        isBgMove = false;
        System.out.println("LWPdispose");
    }

    @Override
    public void resume() {
        System.out.println("LWPresume");
    }

    @Override
    public void create() {

        System.out.println("LWPcreate");

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // prefs must be set before readPreferences; resize also relies on create having run first.
        prefs = Gdx.app.getPreferences("");

        readPreferences();
        stage = new Stage();
        reloadBackground();
        stage.addActor(bgImage);

        refreshScene();
    }

    @Override
    public void resize(int width, int height) {
        System.out.println("resize0");
        prevScreenWidth = screenWidth;
        screenWidth = width;
        screenHeight = height;
        readPreferences();
        reloadBackground();

        // The new bgImage actor replaces the old one, so the stage is cleared and rebuilt with the
        // background at the bottom before refreshScene adds the scene on top.
        stage.clear();
        stage.addActor(bgImage);

        refreshScene();

        //resize background if orientation flip
        if (screenWidth != prevScreenWidth) {
            reloadBackground();
            stage.dispose();
            stage = null;
            stage = new Stage();
            stage.addActor(bgImage);
            refreshScene();
        }
        // layoutBackground already ran inside reloadBackground; running it again clears the
        // image's actions and, with movement on, re-creates the move and reschedules the first
        // sample.
        if (isBgMove != wasBgMove) {
            layoutBackground();
        }
        if (wasHavePar !=isHavePar) {
            refreshScene();
        } else {
            if (isHavePar) {
                if (scene!=null) {
                    scene.start();
                }
            }
        }
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act();
        stage.draw();
    }

    @Override
    public void pause() {
        super.pause();
        System.out.println("LWPpause");
    }

    /**
     * Returns without queueing a sample when movement is off, so the chain stops until
     * layoutBackground restarts it. An axis moves only when its change is at least 0.3 and at most
     * 8.5 and its reading is below 10.
     */
    public void scheduleUpdate() {
        if (!isBgMove)
            return;

        if (deltaX >=0.3 || deltaY >=0.3) {

            //translate image
            if (deltaX >= 0.3 && accelX<10 && deltaX<=8.5) {

                // Portrait example: width 1080 and accelX 2 give a target x of offsetX + 2 * (1080
                // * 0.10 / 10) = offsetX + 21.6. In landscape the image is rotated, so accelX
                // drives y and accelY drives x.
                if (screenWidth < screenHeight) {
                    effect.setX(offsetX + (accelX * ((screenWidth * 0.10f) / 10)));
                } else {
                    effect.setY(offsetY + (accelX * ((screenHeight * 0.07f) / 10)));
                }
            }
            if (deltaY >= 0.3 && accelY<10 && deltaY<=8.5) {

                if (screenWidth < screenHeight) {
                    effect.setY(offsetY + (accelY * ((screenHeight * 0.08f) / 10)));
                } else {
                    effect.setX(offsetX + (accelY * ((screenWidth * 0.12f) / 10)));
                }
            }

            //smooth the movement to stop
            if (deltaX>1.5 || deltaY>1.5) {
                if ((deltaX > 1.5 && deltaX <= 5) || (deltaY>1.5 && deltaY<=5)) {
                    effect.setDuration(0.3f);
                    effect.restart();
                    handler.sendEmptyMessageDelayed(0, 300);
                } else if ((deltaX > 5 && deltaX <= 8.5) || (deltaY>1.5 && deltaY<=8.5)) {
                    effect.setDuration(0.4f);
                    effect.restart();
                    handler.sendEmptyMessageDelayed(0, 400);
                } else {
                    effect.setDuration(0.2f);
                    effect.restart();
                    handler.sendEmptyMessageDelayed(0, 200);
                }
            } else {
                effect.setDuration(0.2f);
                effect.restart();
                handler.sendEmptyMessageDelayed(0, 200);
            }
        } else {
            // With both changes below 0.3 the target is left alone and sampling continues every
            // 200 ms.
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Disposes the previous texture before loading the next, so only one background texture is
     * held; callers must put the new bgImage on the stage themselves.
     */
    public void reloadBackground() {

        if (bgImage != null) {
            bgImage = null;
            bgRegion = null;
            bgTexture.dispose();
            bgTexture = null;
        }

        // The image name must already be set in PlaySelleTra before any background load.
        bgTexture = new Texture(Gdx.files.internal(PlaySelleTra.currentImageName));

        bgRegion = new TextureRegion(bgTexture);
        bgImage = new Image(bgRegion);

        layoutBackground();
    }

    /**
     * With the layer on, the scene is created once from prefs, then started and added to the stage
     * on every call. With it off, the stage is cut back to the background alone and the scene is
     * stopped and dropped.
     */
    public void refreshScene() {
        if (isHavePar) {
            if (scene==null) {
                scene = new LiveWallpaperScene(prefs);
            }
            scene.start();
            stage.addActor(scene);
        } else {
            stage.clear();
            stage.addActor(bgImage);

            if (scene!=null) {
                scene.stop();
                scene = null;
            }
        }
    }

    public void readPreferences() {

        // Snapshots the old values so resize can detect changes; calling this twice in one pass would
        // hide a change.
        wasBgMove = isBgMove;
        wasHavePar = isHavePar;

        isBgMove = prefs.getBoolean(isBgMoveKey, false);
        bgIndex = prefs.getInteger(bgIndexKey,0);
        isHavePar = prefs.getBoolean(isHaveParKey, true);
    }

    /**
     * With movement on, the image's height is 1.27 times the longer screen side, its width keeps
     * the texture's aspect ratio, and negative offsets centre it. Example, portrait 1080x1920 with
     * a 1000x2000 texture: height 2438.4, width 1219.2, offsetX -69.6, offsetY -259.2. Without
     * movement it matches the screen's sides.
     */
    public void layoutBackground() {

        if (screenWidth >= screenHeight) {

            if (isBgMove) {

                bgHeight = screenWidth * 1.27f;
                bgWidth = bgHeight*((float)bgRegion.getRegionWidth()/bgRegion.getRegionHeight());

                offsetX = -(bgWidth-screenHeight)/2;
                offsetY = -(bgHeight-screenWidth)/2;

            } else {
                bgHeight = screenWidth;
                bgWidth = screenHeight;

                offsetX = 0;
                offsetY = 0;
            }

            // In landscape the sizes use swapped screen sides and the image is turned 90 degrees
            // about (bgHeight/2, bgHeight/2).
            bgImage.setOrigin(bgHeight/2, bgHeight/2);
            bgImage.setRotation(90);

        } else {

            if (isBgMove) {

                bgHeight = screenHeight * 1.27f;
                bgWidth = bgHeight*((float)bgRegion.getRegionWidth()/bgRegion.getRegionHeight());

                offsetX = -(bgWidth-screenWidth)/2;
                offsetY = -(bgHeight-screenHeight)/2;
            } else {

                bgHeight = screenHeight;
                bgWidth = screenWidth;

                offsetX = 0;
                offsetY = 0;
            }
        }

        bgImage.setPosition(offsetX, offsetY);
        bgImage.setSize(bgWidth, bgHeight);

        if (isBgMove) {
            bgImage.clearActions();
            // Dropping queued samples before posting one keeps a single polling chain; the first
            // sample comes 1.5 s after layout.
            handler.removeMessages(0);

            effect = Actions.moveTo(offsetX, offsetY, 1.2f);
            // The forever wrapper keeps the move attached after it ends, so scheduleUpdate can
            // retarget and restart it.
            bgImage.addAction(Actions.forever(Actions.repeat(1, effect)));

            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            bgImage.clearActions();
        }
    }
}
