/*
 * Runs the game's Android launcher under Robolectric against a local HTTP server, for the tests in
 * these packages. The constructor binds the server and publishes its address in a system property,
 * so answers can be registered before start, and start must come after that because startup sends
 * requests at once. The server thread records each request and replies with the bytes stored for
 * its path, or 404 if none are stored. start swaps in an answering GL20 and fires the first
 * surface change; frames, waitFor and consent then drive frames and the main looper from the test
 * thread. stop shuts the server and clears the static Gdx.app between tests.
 */
package com.taltavik.riextensions;

import android.content.Intent;
import android.webkit.WebView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.privacy.WebViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the Android tests run on: the servers the code names, on this machine (the
 * riextensions.server setting points every request here; each answer is given by path), and the
 * game started as Android starts it. Robolectric builds AndroidLauncher (its onCreate makes the
 * game's GL view; robolectric.properties shadows only the native GL check), then, as its GL
 * thread stays idle, the test drives the renderer's surface callbacks with a GL that answers
 * every query: the first surface change runs GameGDX.create, which starts the service layer
 * (AndroidLauncher.initSdks). Frames run onDrawFrame as the GL thread would.
 */
public class Host {
    /**
     * Bound to the loopback interface on port 0, so the system picks a free port; the constructor
     * reads the real port back from getAddress.
     */
    public final HttpServer server;
    /**
     * Keyed by URI path only, so requests to different hosts with the same path get the same
     * bytes. Server threads read it while the test thread writes, sometimes after start
     * (InterstitialAdTest adds "/creative.png" then).
     */
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order as {path, UTF-8 body}, including 404s. It is copy-on-write so
     * waitFor lambdas can stream it while the server thread appends.
     */
    public final List<String[]> requests = new CopyOnWriteArrayList<>();
    /**
     * controller, activity and graphics stay null until start.
     */
    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher activity;
    public AndroidGraphics graphics;

    /** The GL check of AndroidGraphics reaches native EGL: the device has GLES 2.0. */
    @Implements(AndroidGraphics.class)
    public static class GL20Check {
        /**
         * Returning true unconditionally lets the launcher's onCreate build its GL view without
         * touching native EGL.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /**
     * Each new Host overwrites riextensions.server, so the launched code always reads the latest
     * server's port.
     */
    public Host() throws Exception {
        // A backlog of 0 asks HttpServer for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so one handler answers everything.
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("riextensions.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the launcher with its launch intent, then its GL surface: GameGDX.create and the first frame. */
    public Host start(Intent intent) {
        // the device's media player plays any file the game hands it (the shipped tone)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // setup() runs the activity through create, start and resume, so onCreate has built the GL
        // view before graphics is read below.
        controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        // Every GL20 call lands in this handler. An IntBuffer argument is written with an absolute
        // put at its current position, so the caller's position does not move. For example,
        // glGetShaderiv(shader, pname, buf) takes pname from args[1]; a pname other than 35718 or
        // 35721 writes 1. glGetIntegerv always writes 4096, whatever its pname.
        graphics.setGL20((GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class}, (proxy, method, args) -> {
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof IntBuffer) {
                    int name = args.length > 1 && args[1] instanceof Integer ? (Integer) args[1] : 0;
                    // a large texture size; no active uniforms or attributes (35718, 35721); "done" for the rest
                    ((IntBuffer) args[i]).put(((IntBuffer) args[i]).position(), method.getName().equals("glGetIntegerv") ? 4096 : name == 35718 || name == 35721 ? 0 : 1);
                }
            }
            // Methods returning int get 1, so handle-creating calls such as glCreateProgram get a
            // non-zero name. Methods returning boolean get false, those returning String get "",
            // and all others get null.
            return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : method.getReturnType() == String.class ? "" : null;
        }));
        // onSurfaceCreated reads the EGL context, which is native: the surface's size comes first
        graphics.onSurfaceChanged((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> null), 1280, 720);
        // The surface change above ran GameGDX.create; this frame is the first render after it.
        frames(1);
        return this;
    }

    /**
     * A plain ACTION_MAIN launch with no extras, unlike the notification launch in
     * PushMessageManagerTest.
     */
    public Host start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Frames as the GL thread runs them: posted runnables, input, GameGDX.render. */
    public void frames(int count) {
        // Frames run on the test thread, one per call, and need start to have set graphics.
        for (int i = 0; i < count; i++)
            graphics.onDrawFrame(null);
    }

    /**
     * Replaces any earlier answer for the path; the body is encoded with the platform default
     * charset.
     */
    public void answer(String path, String body) {
        answers.put(path, body.getBytes());
    }

    /**
     * Runs on the server's thread. The body is read in full before any response is sent.
     */
    void answer(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String path = exchange.getRequestURI().getPath();
        // Recorded before the lookup, so a test can wait for a request even when its path has no
        // answer (the "/beacon" wait).
        requests.add(new String[]{path, body.toString("UTF-8")});
        byte[] answer = answers.get(path);
        // Length -1 tells HttpServer to send no body, which is why the write below runs only when
        // an answer exists.
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : answer.length);
        if (answer != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        }
        exchange.close();
    }

    /**
     * @return the form parameter of the last request to the path, or null
     */
    public String param(String path, String name) throws Exception {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (!requests.get(i)[0].equals(path))
                continue;
            for (String pair : requests.get(i)[1].split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], "UTF-8").equals(name))
                    return URLDecoder.decode(keyValue[1], "UTF-8");
            }
        }
        return null;
    }

    /**
     * Runs the main looper's work and the game's frames until the condition holds, for at most 30 seconds.
     */
    public void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms sleep, about 30 s plus the work done. Each round runs queued
        // main-looper tasks and one frame, then sleeps so server and background threads can
        // progress.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            frames(1);
            Thread.sleep(50);
        }
        // The condition is checked once more, so one that becomes true on the last round still
        // passes.
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** The player's answer in the consent dialog of a first start; the start's remaining tasks follow it. */
    public void consent(boolean accepted) throws Exception {
        // Any dialog counts; the newest one must be the consent dialog holding a WebView with id
        // R.id.b.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.b);
        ((WebViewInterface) org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("Android")).getConsentFromWebView(accepted);
    }

    /**
     * stop(0) does not wait for exchanges still in progress.
     */
    public void stop() {
        server.stop(0);
        Gdx.app = null;
    }
}
