package com.taltavik.multispine.ri_spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.taltavik.ext_gamemanager.AnimationEventListener;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.DesktopPlatformUtilities;
import com.taltavik.platform.GameClient;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Placeholder skeletons of the four versions, in test resources, loaded through SkeletonResourcesRI. */
public class SkeletonVersionsTest {

    @BeforeClass
    public static void headless() throws Exception {
        new HeadlessApplication(new ApplicationAdapter() {});
        // The headless backend has no GL; textures need one that answers.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
        PlatformService.init();
        // The game's client, as GameGDX makes it: skeleton files are looked up through its asset bundles.
        ExtensionGDX.clientInterface = new GameClient(new GameGDX(new DesktopPlatformUtilities()));
        Files.copy(Paths.get(System.getProperty("assets.dir"), "assets_bundles.txt"), Paths.get("assets_bundles.txt"), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void eachVersionPlaysAnAnimationWhoseEventReachesTheListener() {
        for (String version : new String[]{"3.2.01", "3.5.51", "3.8.95", "4.1.19"}) {
            final List<String> events = new ArrayList<>();
            AnimationEventListener listener = new AnimationEventListener() {
                public void onAnimationEvent(int trackIndex, float time, String name) { events.add(trackIndex + " " + name); }
                public void onAnimationComplete(int animId) {}
                public void onAnimationStart(int from, int to) {}
                public void onAnimationLoop(int trackIndex) {}
            };
            // its "stop" event (float 556, a stop-sound) names "sfx.v2/boom", whose dot in the folder
            // name leaves no sound name: the loader skips that event and loads the rest
            SkeletonResourcesRI resources = new SkeletonResourcesRI("spineTest/versions/" + version, 1f);
            assertEquals(version, resources.version);
            Object runtime = version.startsWith("3.2") ? resources.spine32Resources : version.startsWith("3.5") ? resources.spine35Resources
                    : version.startsWith("3.8") ? resources.spine38Resources : resources.spine41Resources;
            assertNotNull(version, runtime);

            SpineSkeletonRI skeleton = new SpineSkeletonRI(listener, resources);
            skeleton.setAnimation("play", false);
            for (int i = 0; i < 8; i++) skeleton.refresh();
            // the event's int value, 7, arrives as the track index
            assertEquals(version, Collections.singletonList("7 hit"), events);
        }
    }
}
