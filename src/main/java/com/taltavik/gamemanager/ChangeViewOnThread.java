/*
 * Moves view changes onto the libGDX render thread. changeView posts one runnable through
 * Gdx.app.postRunnable unless the previous one is still waiting in the application's runnable
 * queue, so repeated requests made before it runs are dropped. When the runnable runs, runChange
 * calls applyView, and when GameManager.flags[16] is set it catches and logs any Throwable.
 * applyView either acts on Game.level50Threshold or creates or changes the view.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

public class ChangeViewOnThread {


    public static Runnable pendingRunnable;


    public static Runnable setPendingRunnable(Runnable runnable) {
        return pendingRunnable = runnable;
    }

    public static synchronized void changeView(int id) {
        Debug.log("changinggggggggg");
        if (isChangeQueued())
            return;
        setPendingRunnable(new Runnable() {
            @Override
            public void run() {
                runChange(id);
                // Cleared only after runChange returns, so a new request can queue once this one
                // has run.
                setPendingRunnable(null);
            }
        });
        Gdx.app.postRunnable(pendingRunnable);
    }

    public static boolean isChangeQueued() {
        Array<Runnable> queue = GameGDX.instance.application.getRunnables();
        if (queue == null)
            return false;
        for (Runnable r : queue) {
            // The anonymous Runnable does not override equals, so this is an identity check
            // against the pending one.
            if (r.equals(pendingRunnable))
                return true;
        }
        return false;
    }

    public static synchronized void runChange(int id) {
        if (GameManager.flags[16]) {
            try {
                applyView(id);
            } catch (Throwable t) {
                PlatformService.logException("CHANGE_VIEW_SET_VIEW", t);
            }
        } else applyView(id);
    }

    public static void applyView(int id) {

        if (GameManager.currentView instanceof ViewGameplay && Game.level50Threshold != 50) {
            // In gameplay, after a level-end ad, threshold 52 opens the level-complete screen and
            // 53 the retry screen; it is reset to 50 and no view is created.
            switch (Game.level50Threshold) {
                case 52:
                    ViewGameplay.getInstance().openLevelCompleteScreen();
                    break;
                case 53:
                    ViewGameplay.getInstance().openRetryScreen();
                    break;
            }
            Game.level50Threshold = 50;
        } else if (Game.level50Threshold == 54) {
            Game.level50Threshold = 50;
        } else {
            GameView currentView = GameManager.currentView;
            if (currentView == null) {
                // Id 500 is skipped while blockViewChange is set.
                if (id == 500) {
                    if (GameGDX.instance.blockViewChange)
                        return;
                }
                Game.createView(id);
            } else {
                // With a view already present, id is not used and the current view handles the
                // change itself.
                currentView.onViewChange();
            }
        }
    }
}
