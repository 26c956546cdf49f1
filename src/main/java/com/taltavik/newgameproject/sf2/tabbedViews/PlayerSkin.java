/*
 * Represents one player skin in a horizontally scrolling carousel, drawn with a half-scale Spine
 * skeleton. The constructor restores the unlocked flag from Storage, and unlock writes it back.
 * Each frame updateTransition eases the current position and scale toward a target computed from
 * slotIndex around the layout bone, and wraps slots at the carousel ends. update then poses the
 * skeleton and logs an impression. ViewAbilities.skins.count() sets where the wrapping happens, so
 * the skin count must be known before slots are assigned.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class PlayerSkin implements AnimationEventListener
{
    /**
     * Resolved once in the static block at the end of the class.
     */
    public static final int skinEnterAnimation;
    public static final int skinIdleAnimation;
    public boolean impressionLogged;
    public boolean unlocked;
    public Bone bone;
    public SpineSkeleton skeleton;

    public final GameView gameView;

    public String skinName;
    public final String skinKey;

    public float currentX;
    public float currentY;
    public int price;

    /**
     * Offset from the centre slot: 0 is centred, and each step moves the target 280 units
     * sideways.
     */
    public int slotIndex;

    public float scale = 1.0f;

    public float targetScale = 1.0f;
    public float targetX = 0.0f;
    public float targetY = 0.0f;

    public PlayerSkin(GameView gameView, String skinKey, String skinName, int price, String skeleton, Bone b) {
        this.skinKey = skinKey;
        this.skinName = skinName;
        this.price = price;
        this.bone = b;
        this.skeleton = new SpineSkeleton(this, new SkeletonResources(skeleton, 0.5f));
        this.skeleton.playAnimation(skinIdleAnimation, -1);

        // The storage key is built from skinName, not skinKey, so renaming a skin loses its saved
        // unlock.
        unlocked = Boolean.parseBoolean(Storage.get(skinName + "_unlocked", "false"));
        // Free skins and every skin on first launch unlock at once. unlock reports a purchase only
        // when price > 0.
        if (price == 0 || Game.isFirstLaunch) {
            unlock();
        }

        currentX = targetX = this.bone.getWorldX();
        currentY = targetY = this.bone.getWorldY();
        this.gameView = gameView;
    }

    /**
     * True only for a locked skin when currency 1 covers the price; for example, price 500 with
     * 499 gives false and with 500 gives true.
     */
    public boolean canPurchase() {
        int currency = PlayerWallet.getCurrency(1);
        if (!unlocked) {
            if (currency < getPrice()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    public final void logImpression(String skinName) {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("skinName", skinName);
            AnalyticsManager.logEvent("skinImpression", dictionary, false);

            DebugScreenDisplay.addDebugMessage("skinImpression|" + skinName, 8000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        skeleton.playAnimation(skinIdleAnimation, -1);
    }

    @Override
    public void onAnimationEvent(int id, float trackTime, String label) {
    }

    @Override
    public void onAnimationStateEvent(int j, int k) {
    }

    public int getCost() {
        return getPrice();
    }

    public String getId() {
        return getSkinKey();
    }

    public String getName() {
        return getSkinName();
    }

    public boolean isPurchased() {
        return isUnlocked();
    }

    public boolean isEquipped() {
        return isCurrentSkin();
    }

    /** A locked skin the player can afford. */
    public boolean hasNotification() {
        return canPurchase();
    }

    public void onSelected() {
        playEnterAnimation();
    }

    public void preUpdate() {
        updateTransition();
    }

    public void reset() {
        resetImpression();
    }

    public void paint(PolygonSpriteBatch gl) {
        render(gl);
    }

    public int getPrice() {
        return price;
    }

    public String getSkinKey() {
        return skinKey;
    }

    public String getSkinName() {
        return skinName;
    }

    public boolean isCurrentSkin() {
        // Equipped means the profile's selected skin equals this skinKey.
        return PlayerProfile.getSelectedSkin().equals(getSkinKey());
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public final void logPurchase() {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("skinName", skinName);
            dictionary.put("currency", "" + PlayerWallet.getCurrency(1));

            AnalyticsManager.logEvent("skinPurchased", dictionary, false);
            DebugScreenDisplay.addDebugMessage("skinPurchased|" + skinName, 8000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playEnterAnimation() {
        skeleton.playAnimation(skinEnterAnimation, 1);
    }

    public void render(PolygonSpriteBatch gl) {
        skeleton.render(gl, skeleton.skeleton);
    }

    public void resetImpression() {
        impressionLogged = false;
    }

    /**
     * With n skins, slot n-2 jumps to -2 and slot -(n-2) jumps to 2. currentX is set directly, so
     * the skin reappears on the other side instead of easing across; for example, n = 6 sends slot
     * 4 to -2 at bone x - 560.
     */
    public final void wrapPosition() {
        if (slotIndex == ViewAbilities.skins.count() - 2) {
            slotIndex = -2;
            currentX = bone.getWorldX() + 280 * slotIndex;
        } else if (slotIndex == -(ViewAbilities.skins.count() - 2)) {
            slotIndex = 2;
            currentX = bone.getWorldX() + 280 * slotIndex;
        }
    }

    public void setSlotIndex(int slotIndex) {
        this.slotIndex = slotIndex;
        updateEdgeState(slotIndex);
    }

    /**
     * Folds the outermost slots: with n = 5, index 4 becomes -1 and -4 becomes 1.
     */
    public final void updateEdgeState(int slotIndex) {
        if (slotIndex == ViewAbilities.skins.count() - 1) {
            this.slotIndex = -1;
        } else if (slotIndex == -(ViewAbilities.skins.count() - 1)) {
            this.slotIndex = 1;
        }
    }

    /**
     * Score submission and purchase logging happen only for paid skins; the stored "true" makes
     * the unlock survive restarts.
     */
    public void unlock() {
        if (price > 0) {
            ScoreManager.submitScore("PlayerProfile", skinName, price, LevelInfo.getCurrentLevel() + "", true);
        }

        if (price > 0) {
            logPurchase();
        }
        unlocked = true;
        Storage.save(skinName + "_unlocked", "true");
    }

    /**
     * Impressions count only while the owning tab is settled (position 0). There, slots -1, 0 and
     * 1 log once, and any other slot clears the flag; a moving tab leaves the flag unchanged.
     */
    public void update() {
        skeleton.skeleton.setPosition(currentX, currentY);
        skeleton.skeleton.getRootBone().setScale(scale);
        skeleton.update();
        if (gameView.position == 0) {
            if (slotIndex != 0 && slotIndex != -1 && slotIndex != 1) {
                impressionLogged = false;
            } else if (!impressionLogged) {
                impressionLogged = true;
                logImpression(getSkinName());
            }
        }
    }

    /**
     * The centre slot aims for 1.35 times the bone's scale and the others for 0.65 times. Any
     * nonzero slot is raised by up to 60 through Utility.clamp with bounds 0 and 1. The lerp
     * factor is 1 while the tab is off-centre and 0.1 once it has settled.
     */
    public void updateTransition() {
        if (slotIndex != 0) {
            targetScale = bone.getScaleX() * 0.65f;
        } else {
            targetScale = bone.getScaleX() * 1.35f;
        }
        targetX = bone.getWorldX() + 280 * slotIndex;
        targetY = bone.getWorldY() + (Utility.clamp(0f, 1f, Math.abs(slotIndex)) * 60);

        currentX = Utility.lerp(currentX, targetX,
            gameView.position != 0 ? 1f : 0.1f);
        currentY = Utility.lerp(currentY, targetY,
            gameView.position != 0 ? 1f : 0.1f);
        scale = Utility.lerp(scale, targetScale,
            gameView.position == 0 ? 0.1f : 1f);
        // Wrapping runs after easing, so a wrapped currentX starts the next frame from the far
        // side.
        wrapPosition();
    }

    static {
        skinEnterAnimation = PlatformService.stringToId("skinEnter");
        skinIdleAnimation = PlatformService.stringToId("skinIdle");
    }
}
