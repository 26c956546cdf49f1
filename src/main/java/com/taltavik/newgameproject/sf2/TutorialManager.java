/*
 * Keeps one tutorial pointer, a Spine skeleton that follows a target bone, and three "shown" flags
 * stored in Storage. getInstance creates the manager on first use; the constructor loads the
 * tutorial assets, builds the skeleton on the blank animation and reads the flags. showTutorial
 * stores the target in the static focusTarget and picks an animation, update moves the skeleton
 * onto that target each frame, and draw renders it. Each mark method sets its flag, saves it and
 * clears the pointer, and the purchase step also logs completion once. reset clears the instance
 * and the target, so the next getInstance builds everything again.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class TutorialManager implements AnimationEventListener {
    /**
     * Created on the first getInstance call and set back to null by reset.
     */
    public static TutorialManager instance;
    public boolean challengeTutShown = false;

    public boolean purchaseTutShown = false;

    public boolean chestTutShown = false;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it with a new
     * skeleton.
     */
    public static SpineSkeleton skeleton;
    /**
     * Animation ids are looked up once, when the class loads; showTutorial and the mark methods
     * use blankAnimId to hide the pointer.
     */
    public static final int blankAnimId = PlatformService.stringToId("blank");
    public static final int upAnimId = PlatformService.stringToId("tutorial_up");
    public static final int downAnimId = PlatformService.stringToId("tutorial_down");
    public static final int down2AnimId = PlatformService.stringToId("tutorial_down_2");
    /** The step that points at the home button. */
    public static final int homeStep = down2AnimId;

    static {
        PlatformService.stringToId("tutorial_idle");
    }

    /**
     * Static target shared with isTutorialActive; null means nothing is pointed at, and update
     * then leaves the skeleton where it last was.
     */
    public static Bone focusTarget;

    /**
     * The next getInstance call reloads the tutorial assets, rebuilds the skeleton and rereads
     * every flag from Storage; until a tutorial shows again nothing is pointed at.
     */
    public static void reset() {
        instance = null;
        focusTarget = null;
    }
    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }
    public static boolean hasNoInstance() { return instance == null; }

    /**
     * Assets must load before the skeleton is built from BitmapCacher's resources. Storage.get
     * falls back to "false", so on a first run all three flags are false. The chest flag is read
     * from the key "isChestTutorialShown", not "chestTutShown".
     */
    public TutorialManager() {
        BitmapCacher.loadTutorialAssets();
        skeleton = new SpineSkeleton(this, BitmapCacher.tutorialSkeletonResources);
        skeleton.playAnimation(blankAnimId, true);
        this.challengeTutShown = Boolean.parseBoolean(Storage.get("challengeTutShown", "false"));
        this.purchaseTutShown = Boolean.parseBoolean(Storage.get("purchaseTutShown", "false"));
        this.chestTutShown = Boolean.parseBoolean(Storage.get("isChestTutorialShown", "false"));

    }

    public boolean hasFocusTarget() {
        return (focusTarget != null);
    }

    /** True while a tutorial points at a target. */
    public static boolean isTutorialActive() {
        // Reads the field directly instead of calling getInstance, so asking does not create the
        // manager or load assets.
        return instance != null && instance.hasFocusTarget();
    }

    /** While the tutorial points at a target, only that target takes input. */
    public boolean isBlockingInput() {
        return hasFocusTarget();
    }

    /** The tutorial ends with the purchase step (markPurchaseTutShown logs TutorialComplete). */
    public boolean isCompleted() {
        return purchaseTutShown;
    }

    public void pointTo(Bone target, int animId) {
        showTutorial(target, animId);
    }

    public void paint(PolygonSpriteBatch g) {
        draw(g);
    }

    public boolean getChallengeTutShown() { return challengeTutShown; }

    public boolean getChestTutShown() { return chestTutShown; }

    public boolean getPurchaseTutShown() { return purchaseTutShown; }

    /**
     * Saves first and then hides the pointer; a null target makes showTutorial play the blank
     * animation.
     */
    public void markChallengeTutShown() {
        challengeTutShown = true;
        Storage.save("challengeTutShown", "true");
        showTutorial(null, blankAnimId);
    }

    public void markChestTutShown() {
        chestTutShown = true;
        Storage.save("isChestTutorialShown", "true");
        showTutorial(null, blankAnimId);
    }

    public void markPurchaseTutShown() {
        purchaseTutShown = true;
        Storage.save("purchaseTutShown", "true");
        showTutorial(null, blankAnimId);

        // The stored "TutorialShown" key makes the completion event fire only once for as long as
        // Storage keeps it. A logging exception is printed and swallowed, so the key is still
        // saved afterwards.
        if (Storage.get("TutorialShown", "false").equals("false")){
            try {
                AnalyticsManager.logEvent("TutorialComplete", new DictionaryKeyValue(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Storage.save("TutorialShown", "true");
        }
    }

    public void draw(PolygonSpriteBatch g) {
        SpineSkeleton.draw(g, skeleton.skeleton);
    }

    /**
     * The parameter shadows the static field, so the class name is needed to assign it. With a
     * null target, animId is ignored and the blank animation plays instead.
     */
    public void showTutorial(Bone focusTarget, int animId) {
        TutorialManager.focusTarget = focusTarget;
        if (focusTarget != null) {
            skeleton.setAnimation(animId, -1);
        } else {
            skeleton.setAnimation(blankAnimId, -1);
        }
    }
    /**
     * The position is set before updateFrame so the frame is built at the bone's current world
     * position. For example, a target bone at (320, 480) puts the skeleton at (320, 480) for that
     * frame.
     */
    public void update() {
        if (focusTarget != null) {
            skeleton.skeleton.setPosition(focusTarget.getWorldX(), focusTarget.getWorldY());
        }
        skeleton.updateFrame();
    }

    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationStateEvent(int trackIndex, int id) {

    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String event) {

    }
}
