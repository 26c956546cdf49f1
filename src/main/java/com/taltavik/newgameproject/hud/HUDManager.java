/*
 * Holds the gameplay HUD as static state. load builds the charge bar, pause and action buttons,
 * five ability icon slots, the ability Spine skeleton, and one icon per ability that has a
 * matching png; update and render then run each frame. Icons claim slots through findFreeLocation
 * and hand them back with releaseLocation. The icon of a not-yet-activated ability waits as
 * pendingAbilityIcon until skeleton event 22 gives it a slot. updateGauge turns the tracked
 * enemies' health, or the travelled distance, into gaugeLevel. An instance exists only to receive
 * the skeleton's animation callbacks.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;

public class HUDManager implements PendingItemListener, AnimationEventListener {
    public static GUIObject pauseButton;

    public static GameFont font;
    public static Bitmap coinBitmap;
    public static HUDChargeBar chargeBar;

    public static SpineSkeleton abilitySkeleton;
    public static Bone abilitiesBone;

    /**
     * Filled by load with five slots whose x values grow with the index; free says whether an icon
     * currently holds the slot.
     */
    public static HUDAbilityIconLocation[] abilityIconLocations;

    /**
     * Keyed by ability name and holding every icon, placed or pending; render and update walk all
     * of its entries.
     */
    public static DictionaryKeyValue<String, HUDAbilityIcon> abilityIcons = new DictionaryKeyValue<>();
    /**
     * Latest icon of a non-activated ability; load places any earlier one in a slot when a newer
     * one arrives.
     */
    public static HUDAbilityIcon pendingAbilityIcon;
    public static GUIObject actionButton;
    public static Point playerStartPosition;
    public static Point targetPoint;
    /**
     * Progress in the range 0 to 0.95 as computed by updateGauge; getGaugePercent scales it by
     * 100.
     */
    public static float gaugeLevel;
    /**
     * Created lazily by trackEnemy; while it has entries, the gauge follows the enemies' summed
     * health instead of distance.
     */
    public static ArrayList<EnemyCustomAnim> trackedEnemies;
    /** The wave banner of a level with a wave (Wave), else null. */
    public static HUDWaveInfo waveInfo;

    public static void releaseResources() {
        if (pauseButton != null) {
            pauseButton.release();
        }
        pauseButton = null;
        if (chargeBar != null) {
            chargeBar.reset();
        }
        chargeBar = null;
        if (abilitySkeleton != null) {
            abilitySkeleton.dispose();
        }
        abilitySkeleton = null;
        // Only the icon bitmaps are disposed here; the dictionary keeps its entries until load
        // replaces it.
        for (Object key : abilityIcons.getAllKeys()) {
            abilityIcons.get((String) key).iconBitmap.dispose();
        }
        targetPoint = null;
        playerStartPosition = null;
        trackedEnemies = null;
    }

    /**
     * Drops references without disposing anything, unlike releaseResources.
     */
    public static void resetState() {
        pauseButton = null;
        chargeBar = null;
        targetPoint = null;
        playerStartPosition = null;
        trackedEnemies = null;
    }

    /**
     * pauseButton is dereferenced without a check, so load must have run first.
     */
    public static void deallocate() {
        pauseButton.deallocate();
        pauseButton = null;
    }

    public static void trackEnemy(EnemyCustomAnim enemy) {
        if (trackedEnemies == null) {
            trackedEnemies = new ArrayList<>();
        }
        // The contains check keeps an enemy from being counted twice in the gauge sums.
        if (!trackedEnemies.contains(enemy)) {
            trackedEnemies.add(enemy);
        }
    }

    public static void addBossHealthBar(EnemyCustomAnim boss) {
        trackEnemy(boss);
    }

    public static float getGaugePercent() {
        return gaugeLevel * 100;
    }

    public static float sumCurrentValues(ArrayList<EnemyCustomAnim> enemies) {
        float total = 0;
        for (int i = 0; i < enemies.size(); i++) {
            total = total + enemies.get(i).health;
        }
        return total;
    }
    public static float sumMaxValues(ArrayList<EnemyCustomAnim> enemies) {
        float total = 0;
        for (int i = 0; i < enemies.size(); i++) {
            total = total + enemies.get(i).maxHealth;
        }
        return total;
    }

    /**
     * Scans in index order and marks the first free slot as taken before returning it, so icons
     * fill the lowest indexes first; returns null when all slots are taken.
     */
    public static HUDAbilityIconLocation findFreeLocation() {
        for (int i = 0; i < abilityIconLocations.length; i++) {
            if (abilityIconLocations[i].free) {
                abilityIconLocations[i].free = false;
                return abilityIconLocations[i];
            }
        }
        return null;
    }


    public static void load(){
        abilityIcons = new DictionaryKeyValue<>();
        pendingAbilityIcon = null;
        waveInfo = null;
        Bitmap.registerAtlas("Images/GUI/GamePlayView/HUD/package");
        BitmapCacher.cacheBitmaps();
        font = Game.defaultFont;
        BitmapCacher.cacheBitmaps();
        chargeBar = new HUDChargeBar();

        Bitmap pauseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        coinBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/coin.png");

        float pauseBitmapScale = 1.5F;
        // Pause x is half the scaled width in from the right edge, and y is offset by the scaled
        // width. For a 40-pixel-wide bitmap, that gives x = screenWidth − 30 and y = screenOffsetY
        // + 60.
        float pauseX = (float) GameManager.screenWidth - (float) pauseBitmap.getWidth() * pauseBitmapScale / 2.0F;
        float pauseY = (float) pauseBitmap.getWidth() * pauseBitmapScale;
        float buttonScale = 1.5F;
        pauseButton = GUIObject.createImage(111, pauseX, GameManager.screenOffsetY + pauseY, pauseBitmap, (float) pauseBitmap.getWidth() * buttonScale, (float) pauseBitmap.getHeight() * buttonScale);

        abilityIconLocations = new HUDAbilityIconLocation[5];
        for (int i = 0; i < 5; i++) {
            // Slot i sits at 35% of screen width plus 50·i, at screenOffsetY + 29. On a 1000-wide
            // screen that gives x = 350, 400, 450, 500 and 550.
            abilityIconLocations[i] = new HUDAbilityIconLocation(i, new Point((float) GameManager.screenWidth * 0.35f + i * 50, GameManager.screenOffsetY + 29));
        }
        SkeletonResources skeletonResources = new SkeletonResources("Images\\GUI\\GamePlayView\\ability", 1.0f);
        // The new instance serves only as the listener, so skeleton events reach onAnimationEvent
        // and onAnimationComplete, which work on the static fields.
        abilitySkeleton = new SpineSkeleton(new HUDManager(), skeletonResources);
        abilitySkeleton.playAnimation(PlatformService.stringToId("blank"), -1);
        abilitySkeleton.skeleton.setPosition((float) GameManager.screenWidth / 2, (float) GameManager.screenHeight / 2);
        abilitiesBone = abilitySkeleton.skeleton.findBone("abilities");
        ArrayList<AbilityInfo> abilities = AbilityManager.getAbilities();
        for (int index = 0; index < abilities.size(); index++) {
            AbilityInfo info = abilities.get(index);
            if (!info.isActivated()) {
                // An ability with no matching png in the HUD folder gets no icon at all.
                if (Gdx.files.internal("Images/GUI/GamePlayView/HUD/" + info.name + ".png").exists()) {
                    // Before a newer pending icon replaces it, the previous pending icon is placed
                    // in a free slot at half scale, so only the last non-activated ability stays
                    // pending.
                    if (pendingAbilityIcon != null) {
                        HUDAbilityIconLocation location = findFreeLocation();
                        if (location != null) {
                            pendingAbilityIcon.location = location;
                            pendingAbilityIcon.setPosition(location.position.x, location.position.y);
                            pendingAbilityIcon.setTargetPosition(location.position.x, location.position.y);
                            pendingAbilityIcon.setTargetScale(0.5F);
                        }
                    }
                    pendingAbilityIcon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/" + info.name), info);
                    abilityIcons.put(info.name, pendingAbilityIcon);
                }
            } else {
                // An activated ability's icon takes a slot at once; if none is free it keeps its
                // default position of 999, 999.
                if (Gdx.files.internal("Images/GUI/GamePlayView/HUD/" + info.name + ".png").exists()) {
                    HUDAbilityIcon icon = new HUDAbilityIcon(new Bitmap("Images/GUI/GamePlayView/HUD/" + info.name), info);
                    abilityIcons.put(info.name, icon);
                    HUDAbilityIconLocation location = findFreeLocation();
                    if (location != null && location.position != null) {
                        icon.location = location;
                        icon.setPosition(location.position.x, location.position.y);
                        icon.setTargetPosition(location.position.x, location.position.y);
                        icon.setTargetScale(0.5F);
                    }
                }
            }
        }

        // With ads enabled the action button goes to 999, 999; otherwise it goes to 10% of screen
        // width and height.
        if (Game.adsEnabled) {
            actionButton = GUIObject.createText(0, "A", 999, 999, 50, 50);
        } else {
            actionButton = GUIObject.createText(0, "A", (int) ((float) GameManager.screenWidth * 0.1F), (int) ((float) GameManager.screenHeight * 0.1F), 50, 50);
        }
    }

    public static boolean isPauseTouched(int x, int y) {
        return pauseButton != null && pauseButton.isColliding(x, y);
    }

    public static void refreshAbilityIcons() {
        // Remove icons whose ability is no longer available
        for (Object key : abilityIcons.getAllKeys()) {
            HUDAbilityIcon icon = abilityIcons.get((String) key);
            if (icon != null && !AbilityManager.hasAbility(HUDAbilityIcon.getInfo(icon).name)) {
                icon.releaseLocation();
                abilityIcons.remove(HUDAbilityIcon.getInfo(icon).name);
                if (icon.equals(pendingAbilityIcon)) {
                    pendingAbilityIcon = null;
                }
            }
        }


        // Compaction: freeLocation holds the lowest free slot, and any icon sitting in a
        // higher-index slot gets that slot as its target and releases its old one for later
        // claims. Because findFreeLocation marks the slot taken, a claimed slot that goes unused
        // is set free again after the loop.
        HUDAbilityIconLocation freeLocation = null;
        for (Object key : abilityIcons.getAllKeys()) {
            HUDAbilityIcon icon = abilityIcons.get((String) key);
            if (freeLocation == null) {
                freeLocation = findFreeLocation();
            }
            if (freeLocation != null) {
                if (icon.location != null && icon.location.index > freeLocation.index && freeLocation.position != null) {
                    icon.releaseLocation();
                    icon.location = freeLocation;
                    icon.setTargetPosition(freeLocation.position.x, freeLocation.position.y);
                    freeLocation = null;
                }
            }
        }
        if (freeLocation != null) {
            freeLocation.free = true;
        }
    }

    /**
     * The ride hooks (hideHud, showHud, onAbilityChanged) have nothing to hide or show: this HUD
     * has no ride part, it draws whichever player is controlled (the charge bar reads playerQuery
     * every frame, a ride's health too).
     */
    public static void hideHud() {

    }

    public static void showHud() {
    }

    public static void hideVehicleHud() { hideHud(); }

    public static void showVehicleHud(int kind) { onAbilityChanged(kind); }

    /**
     * Needs load first: chargeBar and waveInfo are null-checked, but pauseButton, coinBitmap,
     * abilitySkeleton and actionButton are not.
     */
    public static void render(PolygonSpriteBatch g) {
        if (chargeBar != null) chargeBar.draw(g);
        pauseButton.render(g);

        int scoreValue = ScoreManager.getScore();
        int scoreX = GameManager.screenWidth - coinBitmap.getWidth() - 5;
        int scoreY = 41;
        float scoreTextYOffset = -30.0F;
        float scoreTextScale = 0.65F;

        // The coin is drawn at half scale, 0.75 of its width in from the right edge. The score
        // text is centred on screenWidth minus the coin width minus 5.
        Bitmap.drawBitmapRotated(
                g, coinBitmap, (float) GameManager.screenWidth - (float) coinBitmap.getWidth() * 0.75F,
                GameManager.screenOffsetY + scoreTextYOffset,
                coinBitmap.getWidth() / 2, coinBitmap.getHeight() / 2, 0.0F, 0.50F, 0.50F
        );
        Game.smallWhiteFont.drawString(g, scoreValue + "", (float) scoreX - Game.smallWhiteFont.getStringWidth(scoreValue + "") / 2.0F, (float) scoreY - Game.font2.getLineHeight() / 2.0F + GameManager.screenOffsetY, scoreTextScale);


        if (Debug.debugMode) {
            for (int i = 0; i < abilityIconLocations.length; i++) {
                Bitmap.drawDotAtPoint(g, abilityIconLocations[i].position);
            }
        }

        SpineSkeleton.renderSkeleton(g, abilitySkeleton.skeleton);
        if (waveInfo != null) waveInfo.render(g);
        // each ability's icon, centred on where update moves it
        for (Object key : abilityIcons.getAllKeys()) {
            HUDAbilityIcon icon = abilityIcons.get((String) key);
            Bitmap b = icon.iconBitmap;
            Bitmap.drawBitmapRotated(g, b, icon.position.x - b.getWidth() / 2f, icon.position.y - b.getHeight() / 2f, b.getWidth() / 2f, b.getHeight() / 2f, 0, icon.currentScale, icon.currentScale);
        }
        actionButton.render(g);

        // Debug view of the gauge: a vertical line from y 100 to 800, with a yellow dot at 800 −
        // gaugeLevel·700. For example, gaugeLevel 0.5 puts the dot at 450.
        if (Debug.debugMode) {
            int maxHeight = 800;
            int emptyHeight = maxHeight - 100;
            float x = (float) GameManager.screenWidth * 0.25F;
            Bitmap.drawDot(g, x, 100);
            Bitmap.drawRectFloat(g, x, 100, x, maxHeight, 5, 0, 255, 0, 255);
            Bitmap.drawDot(g, x, maxHeight);
            Bitmap.drawDotColor(g, x, maxHeight - (gaugeLevel * emptyHeight), ColorRGBA.YELLOW);
        }
    }

    public static void onPauseReleased(int pid, int x, int y) {
        // Releasing over the action button switches gameplay to the game over screen.
        if (actionButton.isColliding(x, y)) {
            ViewGameplay.switchScreen(ViewGameplay.gameOverScreen);
        }
    }


    /**
     * Runs only for a pending icon whose ability is not yet activated. It plays that ability's
     * "_idle" animation, marks the ability activated, and parks the icon at the abilities bone,
     * which is read after the skeleton update. With the target set to the same point, the icon
     * stays there until onAnimationEvent gives it a slot.
     */
    public static void playActiveAbilityIdle() {
        if (pendingAbilityIcon != null && !HUDAbilityIcon.getInfo(pendingAbilityIcon).isActivated()) {

            abilitySkeleton.playAnimationByName(HUDAbilityIcon.getInfo(pendingAbilityIcon).name + "_idle", 1);
            abilitySkeleton.update();
            HUDAbilityIcon.getInfo(pendingAbilityIcon).setActivated(true);
            pendingAbilityIcon.position = new Point(abilitiesBone.getWorldX(), abilitiesBone.getWorldY());
            pendingAbilityIcon.targetPosition = new Point(pendingAbilityIcon.position);
        }
    }

    public static void onAbilityChanged(int id) {

    }

    public static void setAbilityEnabled(int id, boolean isEnabled) {

    }

    public static void setRadarLevel(float v) {

    }

    public static void resetRadar() {

    }

    public static void showMessage(String s) {

    }

    public static void recordTarget(Point point) {

        // Levels that hide the progress gauge record no points, so the distance branch of
        // updateGauge never runs for them.
        if (LevelInfo.getCurrent().hideProgressGauge) {
            return;
        }

        playerStartPosition = new Point(ViewGameplay.playerQuery.getPlayer().position);
        targetPoint = new Point(point);
    }

    /**
     * Needs load first for abilitySkeleton. The gauge is updated last, after the bar, skeleton,
     * wave banner and icons.
     */
    public static void update() {
        if (chargeBar != null) {
            chargeBar.update();
        }
        abilitySkeleton.update();
        if (waveInfo != null) waveInfo.update();

        for (Object key : abilityIcons.getAllKeys()) {
            HUDAbilityIcon icon = abilityIcons.get((String) key);
            icon.update();
        }
        updateGauge();
    }
    public static void updateGauge() {
        // Enemy tracking takes priority over distance. For two enemies with 100 max health each,
        // max is 200 and barStart is 190. A summed health of 150 gives 1 − 150/200 = 0.25. Full
        // health clamps to 190 and gives 0.05, and zero health gives 1, which is capped at 0.95.
        if (trackedEnemies != null && trackedEnemies.size() > 0) {

            float max = sumMaxValues(trackedEnemies);
            float barStart = max * 0.95f;

            gaugeLevel = Utility.clamp(0, 0.95f, 1 - (Utility.clamp(0, barStart, sumCurrentValues(trackedEnemies)) / (max * 1.0f)));


        } else if (playerStartPosition != null && targetPoint != null) {
            float maxDistance = ScoreManager.maxDistance * 1;
            float stepLimit = 0.95f;
            float leastDistance = ScoreManager.distance;
            gaugeLevel = Utility.clamp(0, maxDistance * stepLimit, leastDistance) / (maxDistance * 1.0f);
        }
    }


    /**
     * An icon starts at 999, 999 at full scale and eases toward targetPosition and targetScale by
     * 6% of the remaining gap on each update.
     */
    public static class HUDAbilityIcon {
        public Bitmap iconBitmap;
        public AbilityInfo info;
        public HUDAbilityIconLocation location;
        public Point position = new Point(999, 999);
        public Point targetPosition = new Point(position);
        public float targetScale = 1.0F;
        public float currentScale = 1.0F;
        private static final float step = 0.06f;

        public HUDAbilityIcon(Bitmap iconBitmap, AbilityInfo info) {
            this.info = info;
            this.iconBitmap = iconBitmap;
        }

        public static AbilityInfo getInfo(HUDAbilityIcon icon) {
            return icon.info;
        }

        /**
         * Only marks the slot free; location still points at it, so callers assign a new slot
         * afterwards.
         */
        public void releaseLocation() {
            if (location != null) {
                location.free = true;
            }
        }

        public void setPosition(float x, float y) {
            position.x = x;
            position.y = y;
        }

        public void setTargetPosition(float x, float y) {
            targetPosition.x = x;
            targetPosition.y = y;
        }

        public void setTargetScale(float scale) {
            targetScale = scale;
        }

        /**
         * Easing from scale 1 toward 0.5 gives 0.97 after one update; the target is approached but
         * never exactly reached.
         */
        public void update() {
            currentScale = Utility.lerp(currentScale, targetScale, step);
            position.x = Utility.lerp(position.x, targetPosition.x, step);
            position.y = Utility.lerp(position.y, targetPosition.y, step);
        }
    }

    /**
     * A slot starts free. The index orders slots for findFreeLocation and for the compaction in
     * refreshAbilityIcons.
     */
    public static class HUDAbilityIconLocation {
        public int index = -1;
        public Point position;
        public boolean free;

        public HUDAbilityIconLocation(int index, Point position) {
            this.index = index;
            this.position = position;
            free = true;
        }
    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {
        // Only event id 22 with a pending icon acts. The icon takes the first free slot at half
        // scale and eases there through update; with no slot free it stays where it is.
        if (i != 22 || pendingAbilityIcon == null)
            return;
        HUDAbilityIconLocation location = findFreeLocation();
        if (location != null) {
            Point position = location.position;
            pendingAbilityIcon.location = location;
            pendingAbilityIcon.setTargetPosition(position.x, position.y);
            pendingAbilityIcon.setTargetScale(0.5F);
        }
    }

    @Override
    public void onAnimationLoop(int i, int i1) {

    }

    @Override
    public void onAnimationComplete(int i) {
        // Any completed animation puts the skeleton back on blank, with the same −1 argument load
        // uses.
        abilitySkeleton.playAnimation(PlatformService.stringToId("blank"), -1);
    }

    @Override
    public void onItemPurchased(String s) {

    }
}
