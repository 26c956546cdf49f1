package com.taltavik.riextensions;

import android.app.Activity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.PlatformUtilitiesAndroid;
import com.taltavik.platform.GameClient;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

/**
 * What the service layer runs on in the tests: the game's Android start, and the servers the code
 * names, on this machine (the riextensions.server setting points every request here). Each answer
 * is given by path. The launcher is attached but not created: its GL view can't be made here, so
 * the start calls of AndroidLauncher.onCreate and GameGDX.create that need no GL are made as
 * they make them, then the extension layer's part of the first frame (GameGDX.render).
 */
public class Host {
    public final Activity activity;
    public final HttpServer server;
    public final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    public final List<String[]> requests = new CopyOnWriteArrayList<>();

    public Host(DictionaryKeyValue ids) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        System.setProperty("riextensions.server", "http://127.0.0.1:" + server.getAddress().getPort());
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
        activity = launcher;
        // what AndroidApplication sets up besides its GL view
        Gdx.app = launcher;
        Gdx.files = new DefaultAndroidFiles(launcher.getAssets(), launcher, true);
        ExtensionManager.onCreate(launcher);
        GameGDX game = new GameGDX(new PlatformUtilitiesAndroid(launcher));
        ExtensionGDX.clientInterface = new GameClient(game);
        ExtensionGDX.initialize();
        PlatformService.initServices();
        game.application.initialize();
        ExtensionGDX.onUpdate(0);
        ExtensionManager.idsDict.putAll(ids);
    }

    public void answer(String path, String body) {
        answers.put(path, body.getBytes());
    }

    void answer(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        String path = exchange.getRequestURI().getPath();
        requests.add(new String[]{path, body.toString("UTF-8")});
        byte[] answer = answers.get(path);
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
     * Runs the main looper's work until the condition holds, for at most 30 seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    public void stop() {
        server.stop(0);
    }
}
