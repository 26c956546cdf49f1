/*
 * Platform services for a game built on libGDX: blocking HTTP requests, a string-to-int id
 * registry, randomness, dialogs and toasts, device queries and a background loading loop. An HTTP
 * call sends through Gdx.net, then polls every 200 ms until the response listener sets the shared
 * responseReceived flag, and reads the answer from the shared serverResponse field. requestString
 * holds one lock for its whole run, so two of its callers never interleave on those statics. init
 * has to run before any id lookup, because it creates the map that hashString records into. Dialog
 * answers travel from the platform or a Swing thread to the render thread and then to the current
 * view.
 */
package com.taltavik.platform;

import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.AnalyticsClientImpl;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.sf2.NetworkResponseListener;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.platformUtilities.PlatformUtilities.PlatformUtilitiesListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.utils.Array;

import java.nio.IntBuffer;
import java.util.HashMap;

public class PlatformService {
    /**
     * Set for the span of a requestString call.
     */
    public static boolean requestInProgress;
    /**
     * Answer of the latest request, or null when it did not return status 200.
     */
    public static String serverResponse;
    /**
     * Reverse map filled by hashString; it is null until init runs.
     */
    public static HashMap<Integer, String> stringsByHash;
    public static boolean responseReceived;

    public static String setServerResponse(String response) {
        PlatformService.serverResponse = response;
        return response;
    }

    public static boolean setResponseReceived(boolean received) {
        PlatformService.responseReceived = received;
        return received;
    }

    public static long getTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int hashString(String str) {
        int hash = 17;
        for (int i = 0; i < str.length(); i++) {
            // Each one-character substring hashes to its char value, so "a" gives 17·31 + 97 = 624
            // and "ab" gives 624·31 + 98 = 19442. A negative result is negated.
            hash = (hash * 31) + str.substring(i, i + 1).hashCode();
        }
        if (hash < 0) {
            hash = -hash;
        }
        // Recording every input lets getStringByHash map an id back to its string. When two
        // strings share an id, only the later one is kept.
        stringsByHash.put(hash, str);
        return hash;
    }

    public static int getMaxTextureSize() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        // Needs a current GL context, so it belongs on the render thread; the first int of the
        // buffer holds the answer.
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }

    public static String httpGet(String url) {
        try {
            // Both are cleared before sending, so the poll below waits for this request's listener
            // and not for an earlier one.
            responseReceived = false;
            serverResponse = null;
            final Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    int status = -1;
                    try {
                        status = response.getStatus().getStatusCode();
                        // Only status 200 sets serverResponse. Other statuses, failures and
                        // cancellations leave it null, so callers get null in all of those cases.
                        if (status == 200) {
                            PlatformService.setServerResponse(response.getResultAsString());
                            PlatformService.setResponseReceived(true);
                            return;
                        }
                        PlatformService.setResponseReceived(true);
                    } catch (Exception e) {
                        Debug.logException("PlatformService->GetStringFromServerIN:" + status, e);
                        PlatformService.logError("PlatformService->GetStringFromServerIN:" + status, e);
                        PlatformService.setServerResponse(null);
                        PlatformService.setResponseReceived(true);
                    }
                }

                @Override
                public void failed(Throwable throwable) {
                    PlatformService.setResponseReceived(true);
                }

                @Override
                public void cancelled() {
                    PlatformService.setResponseReceived(true);
                }
            });
            // Block until the response listener has run
            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (Exception e) {
            Debug.logException("PlatformService->GetStringFromServer", e);
            logError("PlatformService->GetStringFromServer", e);
            // Set so that a failed send counts as finished. serverResponse keeps the value it was
            // given when the request began, normally null.
            responseReceived = true;
        }
        Debug.logWithValue("Server response: " + serverResponse, Debug.warningTag);
        return serverResponse;
    }

    public static String getStringByHash(int hash) {
        return stringsByHash.get(hash);
    }

    private static final Object REQUEST_LOCK = new Object();

    public static String requestString(String url, String body) {
        synchronized (REQUEST_LOCK) {
            String secureUrl = url.contains("http://") ? url.replace("http://", "https://") : url;
            // Every request goes to the server the "riextensions.server" setting names on this machine.
            secureUrl = Utility.localServer(secureUrl);
            // Only one request at a time
            while (requestInProgress) {
                sleepThread(200);
            }
            requestInProgress = true;
            Debug.logWithValue("Connecting server: " + secureUrl, Debug.warningTag);
            // A null body means GET. This branch returns before the response-metadata step that
            // POST requests take.
            if (body == null) {
                Debug.logWithValue("Doing HTTP_GET............", Debug.warningTag);
                String response = httpGet(secureUrl);
                requestInProgress = false;
                Debug.logWithValue("Server response: " + response, Debug.warningTag);
                return response;
            }
            try {
                responseReceived = false;
                serverResponse = null;
                final Net.HttpRequest request = new Net.HttpRequest("POST");
                request.setUrl(secureUrl);
                request.setContent(body);
                Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse response) {
                        int status = -1;
                        try {
                            status = response.getStatus().getStatusCode();
                            if (status == 200) {
                                PlatformService.setServerResponse(response.getResultAsString());
                                PlatformService.setResponseReceived(true);
                            } else {
                                // A fresh Exception is passed so that the log carries a stack
                                // trace for the bad status.
                                Debug.logException("PlatformService->Invalid Status code:" + status, new Exception());
                                PlatformService.logError("PlatformService->Invalid Status code:" + status, new Exception());
                                PlatformService.setServerResponse(null);
                                PlatformService.setResponseReceived(true);
                            }
                        } catch (Exception e) {
                            Debug.logException("PlatformService->GetStringFromServerPostIN:" + status, e);
                            PlatformService.logError("PlatformService->GetStringFromServerPostIN:" + status, e);
                            PlatformService.setServerResponse(null);
                            PlatformService.setResponseReceived(true);
                        }
                    }

                    @Override
                    public void failed(Throwable throwable) {
                        PlatformService.setResponseReceived(true);
                    }

                    @Override
                    public void cancelled() {
                        PlatformService.setResponseReceived(true);
                    }
                });
                // Block until the response listener has run
                while (!responseReceived) {
                    sleepThread(200);
                }
            } catch (Exception e) {
                Debug.logException("PlatformService->GetStringFromServerPost", e);
                logError("PlatformService->GetStringFromServerPost", e);
                responseReceived = true;
            }
            requestInProgress = false;
            Debug.logWithValue("Server response: " + serverResponse, Debug.warningTag);
            try {
                // The object is built only for what its constructor does with the URL and the
                // answer. A failure there is printed, and the answer is still returned.
                new Utility.ServerResponseMetaData(secureUrl, serverResponse, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return serverResponse;
        }
    }

    public static void init() {
        requestInProgress = false;
        stringsByHash = new HashMap<>();
    }

    public static boolean isDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    public static void logError(String message, Exception exception) {
    }

    public static float randomFloat(float min, float max) {
        // Uniform in [min, max): min 2, max 4 and a draw of 0.5 give 3.
        return min == max ? min : (float) (min + (GameManagerUtility.randomDouble() * (max - min)));
    }

    public static int randomInt(int bound) {
        return GameManagerUtility.randomInt(bound);
    }

    public static int randomIntRange(int min, int max) {
        return GameManagerUtility.randomIntRange(min, max);
    }

    public static void sleepThread(int millis) {
        try {
            // An interruption is logged, and the sleep ends early.
            Thread.sleep(millis);
        } catch (Exception e) {
            Debug.logException("platformservice->sleepthread", e);
        }
    }

    public static String postRequest(String url, String body) {
        return requestString(url, body);
    }

    /** A desktop is taken to be online; elsewhere the device's connection is asked. */
    public static boolean isNetworkAvailable() {
        return isDesktop() || Utility.isNetworkConnected();
    }

    public static void initialize() {
        init();
    }

    public static void sleep(int millis) {
        sleepThread(millis);
    }

    public static long currentTimeMillis() {
        return getTimeMillis();
    }

    public static void logException(String tag, Throwable e) {
        Debug.logException(tag, e);
    }

    public static void handleException(String tag, Exception e) {
        logException(tag, e);
    }

    public static int parseInt(String str) {
        // Surrounding whitespace is allowed; any other non-digit throws NumberFormatException.
        return Integer.parseInt(str.trim());
    }

    public static int uniqueCounter;

    /** 1, 2, 3, ... within one run. */
    public static synchronized int getUniqueId() {
        // synchronized keeps two threads from getting the same number.
        return ++uniqueCounter;
    }

    public static int getUniqueNumber() {
        return getUniqueId();
    }

    /**
     * All of these aliases call hashString, so they share one id space and one registry.
     */
    public static int stringToId(String str) {
        return hashString(str);
    }

    public static int stringToID(String str) {
        return hashString(str);
    }

    public static int getId(String str) {
        return hashString(str);
    }

    public static int getID(String str) {
        return hashString(str);
    }

    public static int getIdForString(String str) {
        return hashString(str);
    }

    public static int getIdFromString(String str) {
        return hashString(str);
    }

    public static int getIdFromName(String str) {
        return hashString(str);
    }

    public static int getAnimationId(String str) {
        return hashString(str);
    }

    public static int getKey(String str) {
        return hashString(str);
    }

    public static int getFileId(String str) {
        return hashString(str);
    }

    public static String getStringFromId(int hash) {
        return getStringByHash(hash);
    }

    public static String idToString(int hash) {
        return getStringByHash(hash);
    }

    /** Set only by a test's own call: rewarded ads then pay at once, with no ad shown. */
    public static boolean testMode;

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    /** The store's review flow exists on Android only. */
    public static boolean isRateDialogEnabled() {
        return isAndroid();
    }

    public static boolean isRamLessThan(float gigabytes) {
        return GameGDX.instance.application.getTotalMemoryGb() < gigabytes;
    }

    /** Vibrates for durationMs where the device can; libGDX has no strength, so the intensities are not used. */
    public static void vibrate(float startIntensity, float endIntensity, int durationMs) {
        Gdx.input.vibrate(durationMs);
    }

    public static void exitApplication() {
        Gdx.app.exit();
    }

    /** Starts the extension services that need the game running: analytics goes through the engine's client. */
    public static void initServices() {
        RIAnalyticsHelper.setClient(new AnalyticsClientImpl());
    }

    /** Drops the runnables posted to the render thread and not run yet (old touches, stale answers). */
    public static void clearPendingEvents() {
        Array<Runnable> pending = GameGDX.instance.application.getRunnables();
        if (pending != null) {
            // Locking the array keeps a post from another thread from landing in the middle of the
            // clear.
            synchronized (pending) {
                pending.clear();
            }
        }
    }

    /** A new view starts with no input left over from the last one. */
    public static void prepareView() {
        GameGDX.instance.resetInput();
    }

    public static void showLoader(int x, int y) {
        GameGDX.instance.application.showProgressSpinner(x, y);
    }

    public static void hideLoader() {
        GameGDX.instance.application.hideProgressSpinner();
    }

    /**
     * Makes the loading screen's next updates run on their own thread, so the render thread keeps
     * drawing it while it loads (GameGDX skips its own update meanwhile). Until stopLoadingThread.
     */
    public static synchronized void startLoadingThread() {
        final GameGDX game = GameGDX.instance;
        // Only one loading thread exists at a time; a second call while one runs does nothing.
        if (game.loadingThread != null) {
            return;
        }
        game.loadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop checks that it is still the registered thread, so stopLoadingThread, or
                // a replacement thread, ends it after the current update. Updates run about every
                // 16 ms.
                while (game.loadingThread == Thread.currentThread()) {
                    game.gameManager.update();
                    sleepThread(16);
                }
            }
        }, "LoadingThread");
        game.loadingThread.start();
    }

    public static synchronized void stopLoadingThread() {
        // Clearing the field is the stop signal the loop polls; nothing waits for the thread to
        // finish.
        GameGDX.instance.loadingThread = null;
    }

    /** Posts body to url on a background thread; the listener gets the answer, or null when it failed. */
    public static void sendPostRequest(final String url, final String body, final NetworkResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = requestString(url, body);
                } catch (Exception e) {
                    logException("sendPostRequest", e);
                }
                // Called on the background thread, not the render thread, so a listener that
                // touches render state has to post back to it.
                listener.onResponse(response);
            }
        }).start();
    }

    /** Answers of the platform's dialogs go to the current view's onDialogResult on the render thread. */
    public static final PlatformUtilitiesListener dialogListener = new PlatformUtilitiesListener() {
        @Override
        public void onStatusMessage(int status, String message) {
        }

        @Override
        public void onDialogAction(final int requestId, final int buttonIndex, Runnable[] callbacks) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The id is removed in the same boxed form that showDialog added it, before
                    // the view hears the answer.
                    GameManager.instance.popups.remove(Integer.valueOf(requestId));
                    if (GameManager.currentView != null) {
                        // options is always null here; the view gets only the request id and the
                        // button index.
                        GameManager.currentView.onDialogResult(requestId, buttonIndex, null);
                    }
                }
            });
        }
    };

    /**
     * Shows a dialog with the buttons; the index of the one pressed goes to the current view's
     * onDialogResult(id, index, null). Until then its id is in GameManager's popups. Android uses
     * the extension layer's dialog box, the desktop a Swing option pane.
     */
    public static void showDialog(final int id, final String title, final String message, final String[] buttons) {
        // No buttons, or an empty array, fall back to a single "OK".
        final String[] options = buttons != null && buttons.length > 0 ? buttons : new String[]{"OK"};
        // Open dialogs are listed in GameManager's popups (by id) until answered.
        GameManager.instance.popups.add(Integer.valueOf(id));
        if (isDesktop()) {
            // JOptionPane blocks until it is answered, so it runs on its own thread. Closing the
            // window yields -1 as the index.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int index = javax.swing.JOptionPane.showOptionDialog(null, message, title, javax.swing.JOptionPane.DEFAULT_OPTION,
                            javax.swing.JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
                    // Goes through the same listener as the platform path, so the result reaches
                    // the view on the render thread.
                    dialogListener.onDialogAction(id, index, null);
                }
            }, "Dialog").start();
        } else {
            // The shared listener is installed on every call, before the platform dialog opens.
            com.taltavik.riextensions.platformUtilities.PlatformUtilities.listener = dialogListener;
            com.taltavik.riextensions.platformUtilities.PlatformUtilities.showDialog(id, title, message, options);
        }
    }

    public static void showDialog(int id, String title, String message, String[] buttons, String[] callbacks) {
        showDialog(id, title, message, buttons);
    }

    public static void showDialog(int id, String title, String message) {
        showDialog(id, title, message, null);
    }

    public static void showDialog(String title, String message) {
        // The short forms without an id use id 0.
        showDialog(0, title, message, null);
    }

    public static void showDialogBox(int id, String title, String message, String[] buttons) {
        showDialog(id, title, message, buttons);
    }

    public static void showMessage(int id, String title, String message, String[] buttons) {
        showDialog(id, title, message, buttons);
    }

    public static void showMessage(String title, String message) {
        showDialog(0, title, message, null);
    }

    public static void showMessageBox(int id, String title, String message) {
        showDialog(id, title, message, null);
    }

    public static void showMessageDialog(int id, String title, String message) {
        showDialog(id, title, message, null);
    }

    /** A short note that goes away by itself: the debug toast on the desktop, the device's toast on Android. */
    public static void showToast(String title, String message) {
        if (isDesktop()) {
            com.taltavik.debug.DebugScreenDisplay.addMessage(title + ": " + message, 3000);
        } else {
            Utility.showToast(title + ": " + message, 0);
        }
    }

    public static int randomInt(int min, int max) {
        // max is exclusive, as in randomIntRange.
        return randomIntRange(min, max);
    }

    public static float randomFloat(float max) {
        return randomFloat(0, max);
    }
}
