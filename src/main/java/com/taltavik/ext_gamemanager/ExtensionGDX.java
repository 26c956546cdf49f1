/*
 * Static hub between the game loop, its views and the host client. initialize() builds the task
 * queue and a single-thread background executor, sets up platform and sound, and queues a task
 * that prepares bitmaps and panels and then marks the extension ready. That task, like anything
 * else passed to queueTask, runs on the thread that calls onUpdate, which also advances sound and
 * updates the views each frame. Input and drawing go through the current panel and the game view,
 * and preference, ad, purchase and dialog calls are passed on to clientInterface, which must be
 * set before any of them is used.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.taltavik.DynamicPanels.CustomAdEventListener;
import com.taltavik.DynamicPanels.DesktopStub;
import com.taltavik.DynamicPanels.ExtensionIAPListener;
import com.taltavik.DynamicPanels.IGeneralInterfaceClient;
import com.taltavik.DynamicPanels.PanelManager;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ExtensionGDX
{

    public static GameFont font;

    /**
     * Remembered from onTouchDown so that onTouchUp still reports a touch as handled when the down
     * event was consumed.
     */
    public static boolean touchHandled = false;
    public static boolean keyHandled = false;
    public static boolean paused = false;
    /**
     * Created by initialize(); queueTask locks on this list, so it needs initialize() to have run
     * first.
     */
    public static ArrayList<Runnable> pendingTasks;

    public static long elapsedTime = 0;
    public static GameClientInterface clientInterface;
    /**
     * Single-threaded, so jobs given to runInBackground run one at a time in the order they were
     * submitted.
     */
    public static ExecutorService backgroundExecutor;

    public static GameView gameView;
    /**
     * Set by the startup task even when bitmap or panel setup throws, so isReady() only says that
     * setup has been attempted.
     */
    public static boolean ready = false;

    /**
     * Calling this again replaces the queue, dropping tasks not yet run, and stops the old
     * executor with shutdownNow, which interrupts its running job. Bitmap and panel setup does not
     * happen here but on the first onUpdate after this call.
     */
    public static void initialize()
    {
        pendingTasks = new ArrayList<>();
        if (backgroundExecutor != null)
        {
            backgroundExecutor.shutdownNow();
            backgroundExecutor = null;
        }
        backgroundExecutor = Executors.newSingleThreadExecutor();
        PlatformService.init();
        SoundManager.init();
        Sound.initSlots();


        if (PlatformService.isDesktop())
        {
            DesktopStub.init();
        }
        ExtensionGDX.queueTask(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Bitmap.initialize();

                    refreshPanels();

                }
                catch (Exception pEx)
                {
                    pEx.printStackTrace();
                }
                ExtensionGDX.setReady(true);
            }
        });

    }

    public static void reset()
    {

    }

    /**
     * Pending tasks run before the sound generation advances and before views update, so work
     * queued from other threads this frame is visible to the views in the same frame.
     */
    public static void onUpdate(long ellapsedTime)
    {
        ExtensionGDX.elapsedTime = ellapsedTime;
        runPendingTasks();

        Sound.nextPlayGeneration();
        refreshViews();
    }

    /**
     * Failures to submit, such as a null executor before initialize() or one already shut down,
     * are printed and the job is dropped.
     */
    public static void runInBackground(Runnable runnable)
    {
        try
        {
            backgroundExecutor.execute(runnable);
        }
        catch (Exception pEx)
        {
            pEx.printStackTrace();
        }
    }


    public static void queueTask(Runnable task)
    {
        synchronized (pendingTasks)
        {
            pendingTasks.add(task);
        }
    }

    /**
     * Tasks run outside the lock so that a task can queue more work without blocking. The walk is
     * by index, so with [A, B] where A queues C, C runs at index 2 in the same pass, and the list
     * is cleared only when the index passes the end.
     */
    public static void runPendingTasks()
    {
        if (pendingTasks == null || pendingTasks.size() <= 0) return;

        // tasks queued while running are run in the same pass
        for (int i = 0; ; i++)
        {
            final Runnable p;
            // The list is cleared under the lock once the pass reaches its end, so a task queued
            // by another thread is either run in this pass or kept for the next.
            synchronized (pendingTasks)
            {
                if (i >= pendingTasks.size())
                {
                    pendingTasks.clear();
                    return;
                }
                p = pendingTasks.get(i);
            }
            p.run();
        }
    }

    /**
     * The client's preference for key, or defaultValue when it has none.
     */
    public static String loadString(String key, String defaultValue)
    {
        String value = clientInterface.getPreference(key);
        return value == null ? defaultValue : value;
    }

    public static void saveString(String key, String value)
    {
        clientInterface.setPreference(key, value);
    }

    /**
     * Runs every frame from onUpdate: the game view updates first, then the current panel.
     */
    public static void refreshViews()
    {
        if (gameView != null)
        {
            gameView.update();
        }
        if (PanelManager.getCurrentPanel() != null)
        {
            PanelManager.getCurrentPanel().update();
        }
    }

    public static void refreshPanels()
    {
        showPanels();
    }

    public static void clearReady()
    {
        ready = false;
    }

    public static void logClientMessage(String p)
    {
        clientInterface.log(p);
    }


    /**
     * A new PanelManager is made and initialised on each call, and useGeneralInterface is read
     * only after init(). The desktop stub is started only when that flag is off.
     */
    public static void showPanels()
    {
        PanelManager panelManager = new PanelManager();
        panelManager.init();

        if (!PanelManager.useGeneralInterface)
        {
            if (PlatformService.isDesktop())
            {
                DesktopStub.start();
            }
        }

        if (PanelManager.useGeneralInterface)
            new IGeneralInterfaceClient();
    }

    /**
     * These client accessors all go straight to clientInterface with no null check, so they need
     * it to be set.
     */
    public static int getClientCount()
    {
        return clientInterface.getCount();
    }

    public static int getClientInt()
    {
        return clientInterface.getIntValue();
    }


    public static JSONObject getClientJson()
    {
        return clientInterface.getJson();
    }


    public static Map<String, String> getClientStrings()
    {
        return clientInterface.getStrings();
    }

    public static String getClientResource(String key, String resource)
    {
        return clientInterface.getResource(key, resource);
    }

    public static void notifyClient(String key, String value)
    {
        clientInterface.onEvent(key, value);
    }

    public static float getDisplayScale()
    {
        return clientInterface.getDisplayScale();
    }

    /**
     * On desktop the reward is granted at once with no ad shown. Elsewhere the analytics event is
     * logged first, and a failure in logging does not stop the ad. The two video slots alternate:
     * whichever is loaded is shown and the other is cached for next time. When neither is loaded,
     * video1 is cached and a dialog is shown, so the listener gets no callback.
     */
    public static void showRewardedAd(CustomAdEventListener adEventListener, String placementId)
    {
        if (PlatformService.isDesktop())
        {
            adEventListener.onRewarded();
        }
        else
        {
            if (Utility.isNetworkAvailable())
            {
                try
                {
                    DictionaryKeyValue params = new DictionaryKeyValue();
                    params.put("place", "" + placementId);

                    AnalyticsManager.logEvent("rewarded_ad", params, false);
                }
                catch (Exception pEx)
                {
                    pEx.printStackTrace();

                }

                if (AdManager.isAdLoaded("video1"))
                {
                    Debug.log("//**  Showing video1");
                    AdManager.showVideoAd("video1", adEventListener);
                    AdManager.cacheAd("video2");
                }
                else if (AdManager.isAdLoaded("video2"))
                {
                    Debug.log("//** Showing video2");
                    AdManager.showVideoAd("video2", adEventListener);
                    AdManager.cacheAd("video1");
                }
                else
                {
                    Debug.log("NO VIDEO DOWNLOAD");

                    AdManager.cacheAd("video1");
                    clientInterface.showDialog("No Video", "Sorry no video available. Please try again after some time",     new DialogBoxButtonInfo("Ok"));

                }
            }
            else
            {
                clientInterface.showDialog("No Internet Connection.", "Please Connect to Internet", new DialogBoxButtonInfo("Ok"));

            }
        }
    }

    /**
     * On desktop the listener is told of success at once with a null purchase. Elsewhere the
     * purchase runs on a new thread, so listener callbacks arrive on that thread, not the
     * caller's. If IAP.purchase throws, purchase stays null and the response stays 0, which
     * handlePurchaseResult reports as a failure.
     */
    public static void purchaseItem(final String productId, final ExtensionIAPListener listener, final boolean consumable)
    {

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            if (listener != null)
                listener.onPurchaseSuccessful(productId, null);

            return;
        }
        try
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        IAPPurchaseResponse iapResponse;
                        IAPPurchase purchase = null;
                        int purchaseResponse = 0;
                        if (Utility.isNetworkAvailable())
                        {

                            try
                            {
                                iapResponse = IAP.purchase(productId, consumable, true);
                                purchase = iapResponse.purchase;
                                purchaseResponse = iapResponse.responseCode;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            Debug.log(" IAPResponse = " + purchaseResponse);
                            onPurchaseResult(productId, purchase, purchaseResponse, consumable, listener);
                        }
                        else
                        {
                            IAP.showAlert(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);

                            if (listener != null)
                            {
                                listener.onPurchaseFailed(productId);
                            }
                        }
                    }
                    catch (Throwable pEX)
                    {
                        pEX.printStackTrace();
                    }

                }
            }).start();
        }
        catch (Throwable pEx)
        {
            pEx.printStackTrace();
        }

    }

    public static void onPurchaseResult(String productId, IAPPurchase purchase, int purchaseResponse, boolean consumable, ExtensionIAPListener listener)
    {
        handlePurchaseResult(productId, purchase, purchaseResponse, consumable, listener);
    }


    /**
     * Response 101 with a purchase consumes it when consumable, and a failed consume is only
     * printed, so success is still reported. Response 103 reports success without consuming.
     * Either code with a null purchase calls nothing, and any other code reports failure.
     */
    public static void handlePurchaseResult(String productId, IAPPurchase purchase, int purchaseResponse, boolean consumable, ExtensionIAPListener listener)
    {
        switch (purchaseResponse)
        {
            case 101:

                if (purchase != null)
                {
                    if (consumable)
                    {
                        try
                        {
                            IAP.consume(purchase);
                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                        }
                    }
                    listener.onPurchaseSuccessful(productId, purchase);
                }

                break;
            case 103:
                if (purchase != null)
                {
                    listener.onPurchaseSuccessful(productId, purchase);
                }
                break;
            default:
                listener.onPurchaseFailed(productId);
                break;
        }
    }

    /**
     * Returns the value just stored, so a caller can set and test in one expression.
     */
    public static boolean setReady(boolean b)
    {
        ready = b;
        return ready;
    }


    public static boolean isReady()
    {
        return ready;
    }


    /**
     * Layers are drawn in call order, so each later layer covers the earlier ones: game view,
     * current panel, promo animation, then build info and toasts for non-release builds.
     */
    public static void drawOverlays(PolygonSpriteBatch batch)
    {
        if (gameView != null) gameView.paint(batch);

        if (PanelManager.getCurrentPanel() != null)
        {
            PanelManager.paint(batch);
        }

        if (PromoAnimationManager.instance != null)
            PromoAnimationManager.instance.render();

        if (!clientInterface.isReleaseBuild())
        {
            try
            {
                // Any exception while drawing the build text is swallowed, so the toasts below are
                // still drawn.
                Bitmap.drawTextRightAligned(batch, ExtensionManager.getBuildInfo(), getClientCount(), 0, 0.5f);
            }
            catch (Exception e) { }
            DebugScreenDisplay.getInstance().drawToasts(batch);
        }
    }

    public static void drawWithBlend(PolygonSpriteBatch batch)
    {
        if (batch == null) return;
        // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        batch.setBlendFunction(770, 771);
        drawOverlays(batch);
    }


    /**
     * The current panel gets the touch first; the game view sees it only when the panel does not
     * consume it.
     */
    public static boolean onTouchDown(int pointer, float x, float y)
    {
        touchHandled = false;

        if (PanelManager.getCurrentPanel() != null && PanelManager.onTouchDown(pointer, x, y))
        {
            touchHandled = true;
        }

        if (!touchHandled)
        {
            if (gameView != null) touchHandled = gameView.onTouchDown(pointer, x, y);
        }

        return touchHandled;
    }

    /**
     * The panel always gets the release, even when the game view handled the press, so it cannot
     * be left in a pressed state.
     */
    public static boolean onTouchUp(int pointer, float x, float y)
    {
        if (PanelManager.getCurrentPanel() != null)
            PanelManager.onTouchUp(pointer, x, y);

        boolean handled = false;
        if (gameView != null) handled = gameView.onTouchUp(pointer, x, y);

        return handled || touchHandled;
    }

    public static boolean onKeyDown(int keycode)
    {
        keyHandled = false;
        // F9 opens the Spine version test view over the game, and closes it again
        if (keycode == Input.Keys.F9)
        {
            // When any view is set, F9 clears gameView to null, whatever view it held.
            gameView = gameView == null ? new SpineVersionTestView() : null;
            return true;
        }

        if (gameView != null) keyHandled = gameView.onKeyDown(keycode);

        return keyHandled;
    }


    public static boolean isKeyPressed(int keycode)
    {
        if (gameView != null) return gameView.isKeyPressed(keycode);

        return false;
    }

}
