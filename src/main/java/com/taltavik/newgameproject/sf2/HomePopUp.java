/*
 * A Spine-driven confirmation dialog owned by a ScreenPause that asks whether to quit to home or
 * restart the level. It shows up to twelve acquired abilities as buttons on the skeleton's ability
 * bones. open records the type, replays the entry animation and logs an impression for quits.
 * onTouch only starts the confirm or cancel animation. The action itself runs in
 * onAnimationComplete when that animation ends: confirm resets bullets and abilities and then
 * leaves or restarts, and cancel closes and notifies the pause screen. layout and render do
 * nothing while hidden.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.sf2.tabbedViews.AbilityButton;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class HomePopUp implements AnimationEventListener {


    /**
     * The type chooses the prompt text, the home attachment, whether analytics are sent and what
     * confirm does.
     */
    public enum types {
        quit,
        restart
    }

    public types type = types.quit;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public ScreenPause screenPause;
    public boolean visible;

    public ArrayList<Bone> abilitySlots;
    public ArrayList<AbilityButton> abilityButtons;

    public TextBox returnText;
    public TextBox restartText;
    public Bone textBone;

    /**
     * Animation ids are resolved once at class load and compared against the id reported in
     * onAnimationComplete.
     */
    public static final int enterAnimation = PlatformService.getAnimationId("enter");
    public static final int idleAnimation = PlatformService.getAnimationId("idle");
    public static final int confirmAnimation = PlatformService.getAnimationId("confirmPressed");
    public static final int cancelAnimation = PlatformService.getAnimationId("cancelPressed");

    public HomePopUp(ScreenPause scr_pause) {
        SkeletonResources res = new SkeletonResources("Images\\GUI\\HomePop", 1);
        skeleton = new SpineSkeleton(this, res);
        collision = new CollisionSpine(skeleton.skeleton);
        skeleton.setAnimation(enterAnimation, 1);

        skeleton.update();

        screenPause = scr_pause;

        abilitySlots = new ArrayList<>();
        abilityButtons = new ArrayList<>();

        // Slots 0 to 11 hold the bones named ability1 to ability12.
        for (int i = 0; i < 12; i++) {
            Bone b = skeleton.skeleton.findBone("ability" + (i + 1));
            abilitySlots.add(b);
        }

        //create buttons
        ArrayList<AbilityInfo> abilities = AbilityManager.getAcquiredAbilities();
        int buttonIndex = 0;
        // Abilities are paired with slots in order until either runs out. For example, 15 acquired
        // abilities give 12 buttons, and 4 give 4 buttons with slots 4 to 11 left empty. Buttons
        // are built only here.
        for (int slotIndex = 0; buttonIndex < abilities.size() && slotIndex < 12; buttonIndex++, slotIndex++) {

            AbilityButton button = new AbilityButton(abilities.get(buttonIndex), abilitySlots.get(slotIndex), true);
            abilityButtons.add(button);
        }

        textBone = skeleton.skeleton.findBone("text");
        // Both prompts are built once; render picks one by type.
        returnText = new TextBox(Game.whiteFont, 500, "Return To Home Screen? You will lose these upgrades", 1, 1, 1, 5);
        restartText = new TextBox(Game.whiteFont, 500, "Restart Level? You will lose these upgrades", 1, 1, 1, 5);
    }


    public void open(types t) {
        this.type = t;
        visible = true;


        // Updating before and after setAnimation restarts the entry animation on each open and
        // applies its pose before the next render.
        skeleton.update();
        skeleton.setAnimation(enterAnimation, 1);
        skeleton.update();

        if (this.type == types.quit) {
            sendQuitImpressionAnalytics();
        }
    }

    /**
     * Only hides the dialog and notifies the pause screen; type keeps its value until the next
     * open.
     */
    public void close() {
        visible = false;
        screenPause.onHomePopUpClosed();
    }

    @Override
    public void onAnimationComplete(int i) {

        // After the entry animation, idle is started with -1, where every other setAnimation call
        // here passes 1.
        if (i == enterAnimation) {
            //finished entering
            skeleton.setAnimation(idleAnimation, -1);
            return;
        }

        // Bullet disposal and ability reset run for both types. Quit then logs yes, re-enables
        // tabs and switches view; restart refills lives only when none remain and then restarts
        // the level.
        if (i == confirmAnimation) {
            //move to menu screen
            CustomBulletManager.getInstance().dispose();
            AbilityManager.resetAbilities();
            if (type == types.quit) {
                sendQuitAnalytics("yes");
                Game.enableTabs();
                Game.switchViewWithStack(505);
            } else {
                if (PlayerProfile.getLives() <= 0)
                    PlayerProfile.refillLives();
                ViewGameplay.restartLevel(false);
            }

            return;
        }

        // Cancel logs no only for quit popups, and closes in both cases.
        if (i == cancelAnimation) {
            if (type == types.quit) {
                sendQuitAnalytics("no");
            }
            close();
            return;
        }

    }

    /**
     * Sends the level number, the chosen action and the three selected upgrades, and mirrors them
     * to the debug display. Any exception is printed and swallowed, so analytics cannot stop the
     * confirm or cancel flow.
     */
    public final void sendQuitAnalytics(String action) {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            dictionaryKeyValue.put("action", action);
            dictionaryKeyValue.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
            dictionaryKeyValue.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
            dictionaryKeyValue.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));

            AnalyticsManager.logEvent("quitConfirmationClicked", dictionaryKeyValue, false);
            DebugScreenDisplay.addDebugText("quitConfirmationClicked|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + action + "|" + LevelInfo.getSelectedUpgrade(1) + "|" + LevelInfo.getSelectedUpgrade(2) + "|" + LevelInfo.getSelectedUpgrade(3), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload without the action; open sends it only for quit popups.
     */
    public final void sendQuitImpressionAnalytics() {
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
            dictionaryKeyValue.put("level", LevelInfo.getCurrentLevel().getLevelNumber() + "");
            dictionaryKeyValue.put("selectedUpgrade1", LevelInfo.getSelectedUpgrade(1));
            dictionaryKeyValue.put("selectedUpgrade2", LevelInfo.getSelectedUpgrade(2));
            dictionaryKeyValue.put("selectedUpgrade3", LevelInfo.getSelectedUpgrade(3));

            AnalyticsManager.logEvent("quitConfirmationImpression", dictionaryKeyValue, false);
            DebugScreenDisplay.addDebugText("quitConfirmationImpression|" + LevelInfo.getCurrentLevel().getLevelNumber() + "|" + LevelInfo.getSelectedUpgrade(1) + "|" + LevelInfo.getSelectedUpgrade(2) + "|" + LevelInfo.getSelectedUpgrade(3), 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void onAnimationStateEvent(int i, int i1) {


    }

    public boolean isVisible() {
        return visible;
    }

    public void render(PolygonSpriteBatch batch) {
        if (!visible) return;

        SpineSkeleton.render(batch, skeleton.skeleton);

        if (type == types.quit) {
            // The prompt is drawn at the world position of the text bone, so it follows the
            // skeleton's placement from layout.
            returnText.draw(batch, textBone.getWorldX(), textBone.getWorldY(), 1, 255, 255, 255, 255);
        } else {
            restartText.draw(batch, textBone.getWorldX(), textBone.getWorldY(), 1, 255, 255, 255, 255);
        }

        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).render(batch);
        }

    }

    /**
     * The confirm and cancel boxes are checked before visibility. Any other touch returns visible,
     * so while the dialog is open every touch is reported as handled.
     */
    public boolean onTouch(float x, float y) {
        String name = collision.getCollidedBox(x, y);
        if (name.equals("confirmBox")) {
            Game.playSelectSound();
            // Only the animation starts here; the confirm action runs when onAnimationComplete
            // sees it finish.
            skeleton.setAnimation(confirmAnimation, 1);
            return true;
        }
        if (name.equals("cancelBox")) {
            Game.playSelectSound();
            skeleton.setAnimation(cancelAnimation, 1);
            return true;
        }
        return visible;
    }

    public void layout() {
        if (!visible) return;

        if (type == types.quit) {
            // The attachment on the home slot switches between the home and restart images by
            // type.
            skeleton.skeleton.setAttachment("home", "home");
        } else {
            skeleton.skeleton.setAttachment("home", "restart");
        }

        skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, GameManager.screenHeight / 2.0f);
        // The skeleton is updated after repositioning and before collision.update, so the hit
        // boxes match the centred pose.
        skeleton.update();

        collision.update();

        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).refresh();
        }
    }
}
