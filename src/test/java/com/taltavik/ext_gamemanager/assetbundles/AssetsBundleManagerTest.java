package com.taltavik.ext_gamemanager.assetbundles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameClientInterface;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameClient;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.Storage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The desktop game's asset bundles (listed in assets_bundles.txt) fetched from a server on this
 * machine that the riextensions.server setting names, checked, unzipped and used again.
 */
public class AssetsBundleManagerTest {
    static HttpServer server;
    static final AtomicInteger asked = new AtomicInteger(), fetched = new AtomicInteger();
    // 'ê' takes bytes 9999 and 10000, across the first chunk LoadResources reads.
    static final String config = "//" + new String(new char[9987]).replace('\0', 'a') + "\ntitle;Forêt sombre\n";
    static byte[] bundle, tampered;

    @BeforeClass
    public static void start() throws Exception {
        // The headless backend, taken for the desktop the game runs on
        new HeadlessApplication(new ApplicationAdapter() {}) {
            @Override
            public ApplicationType getType() {
                return ApplicationType.Desktop;
            }
        };
        Storage.preferencesName = "bundle-test-" + System.nanoTime();
        Gdx.files.local("assets_bundles").deleteDirectory();
        Gdx.files.local("assets_bundles_extracted").deleteDirectory();
        Gdx.files.local("assets_bundles.txt").writeString("primary;levels/forest,levels/cave,levels/swamp\nsecondary;\noptional;\n", false);
        bundle = zip("levels/forest/config.txt", config);
        tampered = zip("levels/forest/config.txt", "title;Tampered\n");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String self = "http://127.0.0.1:" + server.getAddress().getPort(), checksum = md5(bundle);
        server.createContext("/RemoteAssets/getAssetBundle.php", exchange -> {
            asked.incrementAndGet();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.contains("bundleName=levels_swamp.zip")) reply(exchange, 200, ("{\"url\":\"" + self + "/bundles/levels_swamp.zip\",\"checksum\":\""
                    + checksum + "\",\"filesize\":100}").getBytes(StandardCharsets.UTF_8));
            else if (!body.contains("bundleName=levels_forest.zip")) reply(exchange, 404, new byte[0]);
            else reply(exchange, 200, ("{\"url\":\"" + self + "/bundles/levels_forest.zip\",\"checksum\":\"" + checksum
                    + "\",\"filesize\":" + bundle.length + "}").getBytes(StandardCharsets.UTF_8));
        });
        // The first download comes back altered; the byte range asked for ("Bytes=a-b") is served.
        server.createContext("/bundles/levels_forest.zip", exchange -> {
            byte[] file = fetched.incrementAndGet() == 1 ? tampered : bundle;
            String[] range = exchange.getRequestHeaders().getFirst("Range").replace("Bytes=", "").split("-");
            reply(exchange, 206, Arrays.copyOfRange(file, Integer.parseInt(range[0]), Math.min(file.length, Integer.parseInt(range[1]) + 1)));
        });
        // The swamp bundle's details are given, but its zip fails on the server.
        server.createContext("/bundles/levels_swamp.zip", exchange -> reply(exchange, 500, new byte[0]));
        server.start();
        System.setProperty("riextensions.server", self);

        // What GameGDX.create() does before any asset is loaded
        ExtensionGDX.clientInterface = new GameClient(new GameGDX(new DesktopPlatformUtilities()));
        ExtensionGDX.initialize();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        Gdx.files.external(".prefs/" + Storage.preferencesName).delete();
    }

    static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void waitForBundle(String key) throws InterruptedException {
        for (int i = 0; i < 600 && !AssetsBundleManager.isPreloaded(key); i++) Thread.sleep(100);
    }

    @Test
    public void aBundleIsFetchedCheckedUnzippedAndUsedAgainAfterARestart() throws Exception {
        String path = "levels/forest/config.txt";
        int before = asked.get();
        // An asset of a bundle not on this machine: the lookup asks for the bundle (as Bitmap does)
        assertTrue(AssetsBundleManager.isUnavailable(path));
        waitForBundle("levels_forest");
        assertEquals("Forêt sombre", LoadResources.loadKeyValueFile(path).get("title"));
        // The altered download failed its checksum and was fetched again.
        assertEquals(before + 2, asked.get());
        assertEquals(2, fetched.get());

        assertFalse(AssetsBundleManager.isUnavailable(path));
        // The next start reads the bundle's record back and uses the unzipped files.
        AssetsBundleManager.reset();
        assertFalse(AssetsBundleManager.isUnavailable(path));
        FileHandle file = AssetsBundleManager.getFileHandle(path);
        assertEquals(Gdx.files.local("assets_bundles_extracted/" + path).file().getAbsolutePath(), file.file().getAbsolutePath());
        assertEquals(before + 2, asked.get());
    }

    @Test
    public void aZipAlreadyOnTheMachineIsUnzippedWithoutTheServer() throws Exception {
        Gdx.files.local("assets_bundles/levels_cave.zip").writeBytes(zip("levels/cave/config.txt", "title;Grotte\n"), false);
        int before = asked.get();
        AssetsBundleManager.isUnavailable("levels/cave/config.txt");
        waitForBundle("levels_cave");
        assertEquals("Grotte", LoadResources.loadKeyValueFile("levels/cave/config.txt").get("title"));
        assertEquals(before, asked.get());
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoProgressPollingRunning() throws Exception {
        final List<String> shown = new CopyOnWriteArrayList<>();
        GameClientInterface client = ExtensionGDX.clientInterface;
        // This host has no views: the menu and dialog that a failed download brings up are recorded.
        ExtensionGDX.clientInterface = new GameClient(((GameClient) client).game) {
            @Override
            public void showMenuView() {
                shown.add("menu");
            }

            @Override
            public void showDialog(String title, String description, DialogBoxButtonInfo... buttons) {
                shown.add(title);
            }
        };
        try {
            assertTrue(AssetsBundleManager.isUnavailable("levels/swamp/config.txt"));
            // Three rounds, each with a failed part, 3 s apart; the last reports the failure.
            for (int i = 0; i < 300 && !shown.contains("No Internet Connection"); i++) Thread.sleep(100);
            assertEquals(Arrays.asList("menu", "No Internet Connection"), shown);
            assertFalse(AssetsBundleManager.isPreloaded("levels_swamp"));
            // On the desktop each round's progress polling (a thread looking once a second) ends
            // too, as does the earlier cases' after their downloads.
            for (int i = 0; i < 30 && !pollingThreads().isEmpty(); i++) Thread.sleep(100);
            assertEquals("progress polling left running", Collections.emptySet(), pollingThreads());
        } finally {
            ExtensionGDX.clientInterface = client;
        }
    }

    static Set<Thread> pollingThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : entry.getValue())
                if (frame.getClassName().startsWith("com.taltavik.ext_gamemanager.FileDownloader$")) threads.add(entry.getKey());
        return threads;
    }
}
