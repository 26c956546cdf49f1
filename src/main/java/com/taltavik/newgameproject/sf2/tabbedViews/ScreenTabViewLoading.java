/*
 * Shows a loading screen while a tab's content is prepared. The first update starts the platform
 * loading thread. The next update runs loadTask on the calling thread, marks it loaded, stops the
 * thread, and then clears TabbedViewBase's active screen. The loading thread therefore starts one
 * update before the blocking task runs. render draws the background centred on screen with a
 * "Please Wait...." label.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenTabViewLoading extends Screen {
    public boolean loaded;
    public boolean threadStarted;
    public Bitmap background;
    public Runnable loadTask;

    public ScreenTabViewLoading(final Runnable loadTask, GameView gameView) {
        super(435, gameView);
        this.loadTask = loadTask;
    }

    @Override
    public void pointerDragged(int x, int y, int pointer)
    {

    }

    @Override
    public void update() {
        try {
            // The two branches must run on separate updates: start the thread first, then run the
            // task on a later call.
            if (!threadStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                threadStarted = true;
            } else {
                if (!loaded) {
                    loadTask.run();
                    loaded = true;
                    PlatformService.stopLoadingThread();
                }
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            if (GameGDX.instance.loadingThread != null && GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId())
            {
                PlatformService.stopLoadingThread();
            }
            else if(GameGDX.instance.loadingThread == null)
            {
                PlatformService.stopLoadingThread();
            }
            return;
        }

        // The active screen is cleared only after a successful load and only if one is still set.
        if (loaded && TabbedViewBase.activeScreen != null) {
            TabbedViewBase.setActiveScreen(null);
        }
    }

    @Override
    public void onMessage(String charachterEntered)
    {

    }

    @Override
    public void onCommand(int count, int totalCount, String[] results)
    {

    }

    @Override
    public void deallocate()
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void disposeResources() {
        // load may not have run, so the background can still be null here.
        if (background != null) {
            background.dispose();
        }
    }

    @Override
    public void load()
    {
        // render reads background without a null check, so load must run before the first render.
        background = new Bitmap("Images/GUI/TabbedView/bg1");
    }

    @Override
    public void keyPressed(int key)
    {

    }

    @Override
    public void keyReleased(int key)
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch gl) {
    }

    @Override
    public void render(PolygonSpriteBatch gl) {
        // The pivot is the bitmap centre with angle 0 and scale 1, so the image is drawn unrotated
        // and centred on screen.
        Bitmap.drawBitmapRotated(gl, background, GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - background.getHeight() / 2.0f,
            background.getWidth() / 2.0f, background.getHeight() / 2.0f, 0, 1f, 1f);

        Game.defaultFont.drawString(gl, "Please Wait....", GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f, 1.5f);
    }

    @Override
    public void pointerPressed(int x, int y, int pointer)
    {

    }

    @Override
    public void pointerReleased(int x, int y, int pointer)
    {

    }
}
