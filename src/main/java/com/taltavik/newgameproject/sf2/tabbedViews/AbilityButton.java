/*
 * Drives one ability slot button in a tabbed view through a Spine skeleton. The constructors pick
 * a looping animation from the ability id and its lock state, or the blank animation for an empty
 * slot. refresh then places and scales the skeleton at a layout Bone, shifted by the owning
 * GameView when there is one. It also toggles the active and selected panel attachments and
 * updates the hit boxes. update logs one analytics impression each time the button comes into the
 * visible area, and render draws the skeleton plus the ability title. Many public methods simply
 * forward to these.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class AbilityButton implements AnimationEventListener {

    /**
     * When true, updateActivePanel and updateSelectedPanel return at once and render skips the
     * title.
     */
    public boolean panelEnabled;
    public SpineSkeleton skeleton;
    /**
     * Cleared whenever the button leaves the visible range, so every re-entry logs a fresh
     * impression.
     */
    public boolean impressionLogged;
    public AbilityInfo abilityInfo;
    public int lockedAnimation;
    public int unlockedAnimation;
    public int blankAnimation = PlatformService.stringToId("blank");
    public Bone notificationBone;
    public Bone infoBone;
    public TextBox nameTextBox;
    public Bone position;
    public CollisionSpine collision;
    public GameView gameView;

    /**
     * Empty-slot constructor: there is no ability, the blank animation plays, and the bones and
     * title box stay null. panelEnabled is true, so render and refresh never touch them.
     */
    public AbilityButton(GameView gameView, Bone position) {
        BitmapCacher.loadTabbedViewResources();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilityButtonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        this.skeleton.setAnimation(blankAnimation, true);
        this.panelEnabled = true;
        this.position = position;
        this.gameView = gameView;
    }

    public AbilityButton(AbilityInfo abilityInfo, Bone position) {
        this.abilityInfo = abilityInfo;
        this.position = position;
        BitmapCacher.loadTabbedViewResources();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilityButtonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        boolean locked = !abilityInfo.isUnlocked();
        // For an id such as "dash" these resolve "dash_locked" and "dash_unlocked"; panelEnabled
        // keeps its default false here.
        lockedAnimation = PlatformService.stringToId(abilityInfo.id + "_locked");
        unlockedAnimation = PlatformService.stringToId(abilityInfo.id + "_unlocked");
        if (locked) {
            skeleton.setAnimation(lockedAnimation, true);
        } else {
            skeleton.setAnimation(unlockedAnimation, true);
        }

        notificationBone =
            skeleton.skeleton.findBone("ability_notification");
        infoBone =
            skeleton.skeleton.findBone("abiltyInfo");
        // Here the title is upper-cased; the three-argument constructor keeps it as given.
        nameTextBox = new TextBox(Game.whiteFont, 160, "" + abilityInfo.title.toUpperCase(), 1,
            1, 0.52f, 0);
    }

    public AbilityButton(AbilityInfo abilityInfo, Bone position, boolean panelEnabled) {
        this.abilityInfo = abilityInfo;
        this.position = position;
        BitmapCacher.loadTabbedViewResources();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.abilityButtonResources);
        this.collision = new CollisionSpine(this.skeleton.skeleton);

        boolean locked = !abilityInfo.isUnlocked();
        // In panel mode both ids resolve to id + "_unlocked2", so the lock state no longer changes
        // the animation.
        if (panelEnabled) {
            lockedAnimation = PlatformService.stringToId(abilityInfo.id + "_unlocked2");
            unlockedAnimation = PlatformService.stringToId(abilityInfo.id + "_unlocked2");
        } else {
            lockedAnimation = PlatformService.stringToId(abilityInfo.id + "_locked");
            unlockedAnimation = PlatformService.stringToId(abilityInfo.id + "_unlocked");
        }
        if (locked) {
            skeleton.setAnimation(lockedAnimation, true);
        } else {
            skeleton.setAnimation(unlockedAnimation, true);
        }

        notificationBone =
            skeleton.skeleton.findBone("ability_notification");
        infoBone =
            skeleton.skeleton.findBone("abiltyInfo");
        nameTextBox = new TextBox(Game.whiteFont, 160, "" + abilityInfo.title, 1,
            1, 0.52f, 0);
        this.panelEnabled = panelEnabled;
    }

    /**
     * An impression needs three things: the position bone's x within 0 to screenWidth, its y
     * within the ViewAbilities scroll bounds, and an ability set. Failing either range resets the
     * flag.
     */
    public void update() {
        if (position.getWorldX() >= 0 && position.getWorldX() <= GameManager.screenWidth) {
            if (isInVisibleRange()) {
                if (!impressionLogged && this.abilityInfo != null) {
                    impressionLogged = true;
                    logUpgradeImpression(this.abilityInfo.id);
                }
            } else {
                impressionLogged = false;
            }
        } else {
            impressionLogged = false;
        }
    }

    public boolean contains(int x, int y) {
        return isPointInBounds(x, y);
    }

    public boolean hasNotification() {
        return isNewAbility();
    }

    public void updatePosition() {
        refresh();
    }

    public void updateState() {
        update();
    }

    /** The change/remove panel's remove: the ability leaves the slot and is no longer equipped. */
    public void removeAbility() {
        abilityInfo.unequip();
        reset();
    }

    public void paint(PolygonSpriteBatch gl) {
        render(gl);
    }

    public void draw(PolygonSpriteBatch gl) {
        render(gl);
    }

    /**
     * The hit test is true only when the collision reports the box named "boundingbox" at that
     * point.
     */
    public boolean isPointInBounds(float x, float y) {
        return this.collision.getCollidedBox(x, y).equals("boundingbox") ? true : false;
    }

    /**
     * Clears the ability's own state, drops the reference and shows the blank animation. Methods
     * that read abilityInfo then need a new one from setAbilityInfo.
     */
    public void reset() {
        if (this.abilityInfo != null) {
            this.abilityInfo.reset();
        }
        this.abilityInfo = null;
        this.skeleton.setAnimation(blankAnimation, true);
    }

    @Override
    public void onAnimationComplete(int id) {

    }

    @Override
    public void onAnimationEvent(int id, float trackTime, String label) {
    }

    /**
     * Records the lock state and upgrade name. Any exception is printed and swallowed, so an
     * analytics failure does not interrupt update.
     */
    public final void logUpgradeImpression(String name) {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("isLocked", !isUnlocked());
            dictionary.put("upgradeName", name);
            AnalyticsManager.logEvent("upgradeImpression", dictionary,
                false);
            DebugScreenDisplay.addDebugMessage("upgradeImpression|" + name + "|Locked?" + !isUnlocked(),
                8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both bounds are inclusive and checked against the position bone's world y.
     */
    public final boolean isInVisibleRange() {
        return position.getWorldY() >= ViewAbilities.getScrollMaxInset() &&
            position.getWorldY() <= ViewAbilities.getBottomBound();
    }

    public boolean isNewAbility() {
        return abilityInfo.isNew();
    }

    public boolean isUnlocked() {
        return abilityInfo.isUnlocked();
    }

    @Override
    public void onAnimationStateEvent(int j, int k) {
    }

    public void render(PolygonSpriteBatch gl) {
        skeleton.render(gl, skeleton.skeleton);
        if (!panelEnabled && nameTextBox != null) {
            // The title sits at infoBone's world position, drawn in opaque white at scale 1.
            nameTextBox.render(gl, infoBone.getWorldX(),
                infoBone.getWorldY(), 1, 0xff, 0xff, 0xff, 0xff);
        }
        if (Debug.debugMode) {
            Bitmap.drawDot(gl, position.getWorldX(), position.getWorldY());
        }
    }

    /**
     * Switches to the looping id + "_active" animation; lockedAnimation and unlockedAnimation are
     * not recomputed.
     */
    public void setAbilityInfo(AbilityInfo info) {
        this.abilityInfo = info;
        this.skeleton.setAnimation(
            PlatformService.stringToId(info.id + "_active"), true);
    }

    public void updateActivePanel() {

        if (panelEnabled) {
            return;
        }

        // Active shows attachment "one" and hides "activePanel". refresh runs updateSelectedPanel
        // afterward, so a selected ability ends with "one" hidden and "selectedPanel" shown.
        if (abilityInfo.isActive()) {
            skeleton.skeleton.setAttachment("activePanel", null);
            skeleton.skeleton.setAttachment("one", "one");
        } else {
            skeleton.skeleton.setAttachment("one", null);
        }
    }

    public void updateSelectedPanel() {
        if (panelEnabled) {
            return;
        }

        if (abilityInfo.isSelected()) {
            skeleton.skeleton.setAttachment("one", null);
            skeleton.skeleton.setAttachment("activePanel", "selectedPanel");
        } else {
            skeleton.skeleton.setAttachment("activePanel", null);
        }
    }

    /**
     * Attachments are set first, then position and scale, then the skeleton is updated.
     * collision.update comes last so the hit boxes follow the freshly posed skeleton.
     */
    public void refresh() {
        updateActivePanel();
        updateSelectedPanel();
        if (gameView == null) {
            skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        } else {
            // With a GameView, its horizontal offset is added so the button scrolls with its tab;
            // y is not offset.
            skeleton.skeleton.setPosition(gameView.getPositionX() + position.getWorldX(), position.getWorldY());
        }
        skeleton.skeleton.getRootBone().setScale(position.getScaleX(), position.getScaleY());
        if (nameTextBox != null)
            nameTextBox.setScale(infoBone.getScaleX());
        skeleton.update();
        collision.update();
    }
}
