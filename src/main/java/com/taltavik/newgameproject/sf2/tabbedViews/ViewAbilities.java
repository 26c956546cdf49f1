/*
 * Runs the profile and abilities tab: one Spine skeleton holds a vertically scrolling grid of
 * ability buttons, the player's stats, a wrap-around carousel of player skins and the buy, equip
 * and equipped badge. Touches flow from onPointerDown, which records the drag pointer and arms the
 * buy animation, through onPointerDragged, which feeds scrollVelocity, to onPointerUp, which turns
 * the carousel, routes taps to the open info panel or opens one for a tapped ability. update
 * applies the velocity through clampScroll and keeps every bone-driven element in place. The
 * static skins list, scrollLimit and InfoPanel.instance are shared. Overlay screens pushed through
 * pushScreen take all input while set.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

/**
 * Listens to the main skeleton's animation completion, which carries out the buy-box action, and
 * to shop purchases, which unlock the current skin when a matching pack is bought.
 */
public class ViewAbilities extends GameView implements AnimationEventListener, PendingItemListener {
    public final TabbedViewBase tabbedView;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone scrollBone;
    /**
     * Holds the scroll bone's starting Y value; onScreenActivated restores it so the grid opens at
     * the top each time the tab is shown.
     */
    public float scrollBoneStartX;
    /**
     * One button per ability, in the order AbilityManager returns them; clampScroll treats the
     * first and last entries as the two ends of the scrolling grid.
     */
    public ArrayList<AbilityButton> abilityButtons;
    public Bone nameBone;
    public Bone deathsBone;
    public Bone killsBone;
    public Bone trophiesBone;
    public Bone abilitiesUnlockedBone;
    public Bone abilitiesUnlockedTextBone;
    public Bone leftBone;
    public Bone rightBone;
    public Bone playerPlaneBone;
    public Bone titleBone;
    public Bone costBone;
    public Bone playerPlaneNotificationBone;
    public Bone xpBone;

    /**
     * -999 means no pointer is driving a drag; onPointerDown claims it for the first pointer and
     * onPointerUp releases it.
     */
    public int touchPointer = -999;
    /**
     * Holds the last vertical coordinate seen for the drag pointer; dragScroll replaces it on
     * every move so each move contributes only its own delta.
     */
    public int dragStartX;
    /**
     * Total movement of the current drag; when it exceeds 10 at release, onPointerUp treats the
     * gesture as a scroll and ignores it as a tap.
     */
    public int dragDistance;
    /**
     * Change applied to the scroll bone's Y in the next clampScroll; drags set it, clampScroll
     * trims it at the ends and then lets it decay.
     */
    public float scrollVelocity = 0;


    /**
     * Static and rebuilt by loadSkins in every constructor, so the latest view's skins replace any
     * earlier list.
     */
    public static ArrayList<PlayerSkin> skins;
    /**
     * Index into skins of the skin in the centre slot; the arrows wrap it from the last index to 0
     * and back.
     */
    public int currentSkinIndex;
    public PlayerSkin currentSkin;

    public Slot infoSlot;
    public Attachment equippedAnim;
    public Attachment equipAnim;
    public Attachment buyAnim;
    public GUIObject leftArrow;
    public GUIObject rightArrow;

    public static final int idleAnimId = PlatformService.stringToId("idle");
    public static final int pressedAnimId = PlatformService.stringToId("pressed");

    public final SpineSkeleton highlightSkeleton;
    public Bitmap background;
    public Bitmap deselectedDot;
    public Bitmap selectedDot;

    public boolean isTouching;
    /**
     * Blend factor clampScroll uses each update to pull scrollVelocity toward zero; larger values
     * stop the scroll sooner.
     */
    public float scrollFriction = 0.1f;
    /**
     * -1 means no ability is picked for the tutorial; onScreenActivated sets it to the first
     * unlocked button when the ability tutorial starts.
     */
    public int selectedAbilityIndex = -1;
    public InfoPanel infoPanel;
    /**
     * Overlay screen, such as the coin shop; while it is set, input, painting of overlays and back
     * presses go to it and isBusy reports true.
     */
    public Screen activeScreen = null;
    /**
     * Static top limit for the grid's first button; the constructor sets it 160 above the
     * collision top and onScreenActivated sets it 140 above.
     */
    public static float scrollLimit;
    public Screen previousScreen;
    public DynamicPackScreen dynamicShop;
    public boolean isActive;
    public boolean isScrolling;

    /**
     * Order matters: the skeleton is posed and its collision boxes computed before positioning
     * because the Y position comes from collision.getHeight, and playerPlaneBone is found before
     * loadSkins because every skin receives it.
     */
    public ViewAbilities(TabbedViewBase tabbedView) {
        this.tabbedView = tabbedView;

        // Creates the shared panel and gives it the tabbed view before anything can call
        // InfoPanel.show, which needs the view to equip abilities.
        InfoPanel.initialize(tabbedView);

        dynamicShop = new DynamicPackScreen(this);
        // The scale comes from the GUI config key with a default string of "1f", which
        // Float.parseFloat reads as 1.0.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/abilitiesView/abilitiesScreen_skeleton", Float.parseFloat(BitmapCacher.guiConfig.get("abilityScreenScale", "1f")));

        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        // Poses the idle animation and updates skeleton and collision once so the boxes and height
        // used just below are valid.
        skeleton.setAnimation(idleAnimId, true);
        skeleton.update();
        collision.update();

        skeleton.skeleton.setPosition(getOffsetX() + GameManager.screenWidth / 2.0f, collision.getHeight() + GameManager.screenOffsetY);


        scrollBone = skeleton.skeleton.findBone("abilities");
        scrollBoneStartX = scrollBone.getY();

        updateLayout();
        // Computed after updateLayout so the collision top reflects the skeleton's final position.
        scrollLimit = collision.getTop() + 160f;


        abilityButtons = new ArrayList<>();
        ArrayList<AbilityInfo> abilities = AbilityManager.getAllAbilities();
        for (int i = 0; i < abilities.size(); i++) {
            AbilityInfo aInfo = abilities.get(i);
            // Bone names are 1-based: the ability at list index 0 binds to bone "ability1", index
            // 4 to "ability5".
            abilityButtons.add(new AbilityButton(aInfo, skeleton.skeleton.findBone("ability" + (i + 1))));
        }

        nameBone = skeleton.skeleton.findBone("name");
        deathsBone = skeleton.skeleton.findBone("deaths");
        killsBone = skeleton.skeleton.findBone("kills");
        trophiesBone = skeleton.skeleton.findBone("trophies");
        abilitiesUnlockedBone = skeleton.skeleton.findBone("abilitiesUnlocked");
        abilitiesUnlockedTextBone = skeleton.skeleton.findBone("abilitiesUnlockedText");
        leftBone = skeleton.skeleton.findBone("left");
        rightBone = skeleton.skeleton.findBone("right");
        playerPlaneBone = skeleton.skeleton.findBone("playerPlane");
        titleBone = skeleton.skeleton.findBone("title");
        costBone = skeleton.skeleton.findBone("cost");
        playerPlaneNotificationBone = skeleton.skeleton.findBone("playerPlane_notification");
        xpBone = skeleton.skeleton.findBone("xp");

        infoSlot = skeleton.skeleton.findSlot("info");
        equippedAnim = skeleton.skeleton.getAttachment("info", "equipped");
        equipAnim = skeleton.skeleton.getAttachment("info", "equip");
        buyAnim = skeleton.skeleton.getAttachment("info", "buy");

        Bitmap leftArrow1 = new Bitmap("Images/GUI/abilitiesView/arrow");
        Bitmap leftArrow2 = new Bitmap("Images/GUI/abilitiesView/arrow_pressed");

        // Both arrows use the same two frames; paint mirrors the left one with a horizontal scale
        // of -1. Frame 1 is the pressed image.
        leftArrow = GUIObject.createLabeledAnimation(0, "left", (int) leftBone.getWorldX(), (int) leftBone.getWorldY(), new Bitmap[]{leftArrow1, leftArrow2}, 1, 4);
        rightArrow = GUIObject.createLabeledAnimation(1, "right", (int) rightBone.getWorldX(), (int) rightBone.getWorldY(), new Bitmap[]{leftArrow1, leftArrow2}, 1, 4);
        // Needs playerPlaneBone, found above, because each PlayerSkin is built with it.
        loadSkins();

        highlightSkeleton = new SpineSkeleton(this, BitmapCacher.highlightSkeletonResources);
        highlightSkeleton.setAnimationLoops(PlatformService.stringToId("idle"), -1);

        background = new Bitmap("Images/GUI/TabbedView/bg.png");

        deselectedDot = new Bitmap("Images/GUI/TabbedView/packed/Ellipse_deselected.png");
        selectedDot = new Bitmap("Images/GUI/TabbedView/packed/Ellipse.png");

        // findSkinIndex falls back to 0 when the saved skin id is not in the list.
        currentSkinIndex = findSkinIndex(PlayerProfile.getSelectedSkin());
        // Gives each skin its slot relative to the selected one; with 5 skins and index 2 the
        // slots are -2, -1, 0, 1, 2. currentSkin itself is first assigned in update.
        for (int i = 0; i < skins.count(); i++) {
            int diff = i - currentSkinIndex;
            skins.get(i).setSlotIndex(diff);
        }
    }

    /**
     * Places the bound at 80% of the screen height, raised by the bottom inset and lowered by 50;
     * with height 1000 and inset 0 it is 850. Here it only feeds the debug line in paint.
     */
    public static float getBottomBound() {
        return GameManager.screenHeight * 0.8f - GameGDX.bottomInset + 50;
    }

    /**
     * Drops the shared panel; the next InfoPanel.show builds a fresh one.
     */
    public static void clearInfoPanel() {
        InfoPanel.setInstance(null);
    }

    /** The view's horizontal offset while the tabs scroll. */
    public float getOffsetX() {
        return getPositionX();
    }

    /** Opens the coin shop over the view when the player lacks coins for the item. */
    public void showPurchaseScreen(String itemId) {
        // The item id goes to the shop as its place name; pushScreen then deinitializes any
        // overlay already open and initializes the shop.
        dynamicShop.setPlaceName(itemId);
        pushScreen(dynamicShop);
    }

    public static float getScrollMax() {
        return scrollLimit;
    }

    /**
     * Sits 50 below the scroll limit, the same line paint draws in debug mode.
     */
    public static float getScrollMaxInset() {
        return scrollLimit - 50;
    }

    /**
     * Centres the text on the bone both ways, with offsets scaled like the text: a 100-wide string
     * at scale 0.5 starts 25 left of the bone.
     */
    public final void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        font.drawString(text, spriteBatch, bone.getWorldX() - (font.getStringWidth(text) / 2.0f * scale), bone.getWorldY() - (font.getLineHeight() / 2.0f * scale), r, g, b, 255, scale);
    }

    /**
     * Starts the text at the bone's X and centres it vertically only, as used for the player name.
     */
    public final void drawLeftText(PolygonSpriteBatch spriteBatch, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        font.drawString(text, spriteBatch, bone.getWorldX(), bone.getWorldY() - (font.getLineHeight() / 2.0f * scale), r, g, b, 255, scale);
    }

    /**
     * Reports how far the player has progressed whenever the tab is shown; the event sends the
     * unlocked level index plus one while the on-screen debug message shows the raw index. Any
     * exception is printed and swallowed so activation continues.
     */
    public final void logProfileClicked() {
        try {
            DictionaryKeyValue keyValue = new DictionaryKeyValue();
            keyValue.put("unlockedLevel", LevelInfo.getUnlockedLevelIndex() + 1);
            keyValue.put("unlockedUpgrades", AbilityManager.getUnlockedCount());
            keyValue.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("profileClicked", keyValue, false);
            DebugScreenDisplay.addMessage("profileClicked|" + LevelInfo.getUnlockedLevelIndex() + "|" + AbilityManager.getUnlockedCount() + "|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logUpgradeClicked(String upgradeName, boolean isLocked) {
        try {
            DictionaryKeyValue keyValue = new DictionaryKeyValue();
            keyValue.put("upgradeName", upgradeName);
            keyValue.put("isLocked", isLocked);
            AnalyticsManager.logEvent("upgradeClicked", keyValue, false);
            DebugScreenDisplay.addMessage("upgradeClicked|" + upgradeName, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasNotification() {
        // The tab shows a notification when any single ability button has one.
        for (int i = 0; i < abilityButtons.size(); i++)
            if (abilityButtons.get(i).hasNotification()) return true;
        return false;
    }

    @Override
    public boolean isBusy() {
        return activeScreen != null;
    }

    @Override
    public void onBackPressed() {
        // Only an open overlay reacts to back; with none open the press does nothing here.
        if (activeScreen != null) {
            activeScreen.onBackPressed();
            return;
        }
    }

    @Override
    public void renderWorld(PolygonSpriteBatch spriteBatch, float alpha) {
    }

    @Override
    public void onUpdateMap(ModelBatch event) {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch) {
        // Centres the background horizontally on the view's current offset and starts it at the
        // screen's Y offset.
        Bitmap.drawBitmapRotated(spriteBatch, background, (getOffsetX() + GameManager.screenWidth / 2.0f) - background.getWidth() / 2.0f,
                GameManager.screenOffsetY, background.getWidth() / 2.0f, 0, 0, 1, 1);


        // Each highlighted ability gets the shared highlight skeleton moved onto its notification
        // bone and drawn; this happens before the main skeleton is drawn, so the main skeleton
        // renders on top.
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).paint(spriteBatch);
            if (abilityButtons.get(i).abilityInfo.isHighlighted()) {
                highlightSkeleton.skeleton.setPosition(abilityButtons.get(i).notificationBone.getWorldX(), abilityButtons.get(i).notificationBone.getWorldY());
                highlightSkeleton.skeleton.updateWorldTransform();
                SpineSkeleton.drawSkeleton(spriteBatch, highlightSkeleton.skeleton);
            }
        }
        // Moves the highlight skeleton far off screen once all button highlights are drawn.
        highlightSkeleton.skeleton.setPosition(-999, -999);
        highlightSkeleton.skeleton.updateWorldTransform();
        SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);


        drawLeftText(spriteBatch, PlayerDataManager.getPlayerName(), nameBone, Game.smallWhiteFont, nameBone.getScaleX(), 255, 255, 255);
        drawCenteredText(spriteBatch, "" + PlayerDataManager.getKills(), killsBone, Game.smallWhiteFont, killsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(spriteBatch, "" + PlayerDataManager.getDeaths(), deathsBone, Game.smallWhiteFont, deathsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(spriteBatch, "" + PlayerDataManager.getTrophies(), trophiesBone, Game.smallWhiteFont, trophiesBone.getScaleX(), 255, 255, 255);
        // Shows unlocked against total, for example "3/12", in a gold colour at 70% of the bone
        // scale.
        drawCenteredText(spriteBatch, AbilityManager.getUnlockedCount() + "/" + AbilityManager.getAllAbilities().size(), abilitiesUnlockedBone, Game.whiteFont, abilitiesUnlockedBone.getScaleX() * 0.7f, 255, 224, 139);
        drawCenteredText(spriteBatch, "" + "Upgrades Unlocked : ".toUpperCase(), abilitiesUnlockedTextBone, Game.whiteFont, abilitiesUnlockedTextBone.getScaleX() * 0.7f, 255, 255, 255);

        PlayerSkin currSkin = currentSkin;
        // Draws the centre skin and two neighbours on each side using wrapped indices. With 3
        // skins and index 0 the order is 0, 2, 1, 1, 2, so small lists paint some skins twice.
        currSkin.paint(spriteBatch);

        skins.get(previousIndex(currentSkinIndex)).paint(spriteBatch);
        skins.get(nextIndex(currentSkinIndex)).paint(spriteBatch);

        skins.get(previousIndex(previousIndex(currentSkinIndex))).paint(spriteBatch);
        skins.get(nextIndex(nextIndex(currentSkinIndex))).paint(spriteBatch);

        // Horizontal scale -1 mirrors the shared arrow image so it points left.
        leftArrow.renderScaled(spriteBatch, -1, 1);
        rightArrow.render(spriteBatch);

        if(currSkin.hasNotification()){
            highlightSkeleton.skeleton.setPosition(playerPlaneNotificationBone.getWorldX(), playerPlaneNotificationBone.getWorldY());
            highlightSkeleton.skeleton.updateWorldTransform();
        }

        drawCenteredText(spriteBatch, currSkin.getName(), titleBone, Game.whiteFont, titleBone.getScaleX(), 255, 255, 0);
        drawCenteredText(spriteBatch, "" + PlayerDataManager.getXp(), xpBone, Game.smallWhiteFont, xpBone.getScaleX() * 0.65f, 255, 255, 255);
        // The cost label appears only while the current skin is unbought.
        if (!currSkin.isPurchased()) {
            drawCenteredText(spriteBatch, "`" + currSkin.getCost(), costBone, Game.smallWhiteFont, costBone.getScaleX(), 255, 255, 255);
        }


        //Paging Dots
        int count = skins.size();
        // Even counts need the row moved half a step so it stays centred; one step is a dot width
        // plus a 15 pixel gap.
        float shift = 0;

        if (count % 2 == 0) {
            shift = deselectedDot.getWidth() / 2.0f + 15 / 2.0f;
        }
        int i = -count / 2;
        // i runs from -count/2 while c counts skins. With 4 dots, i goes -2 to 1, and the
        // half-step shift places the dots at -1.5, -0.5, 0.5 and 1.5 steps from centre; with 3
        // dots, i goes -1 to 1 with no shift.
        for (int c = 0; i <= count / 2 && c < count; i++, c++) {
            if (c == currentSkinIndex) {
                Bitmap.drawBitmap(spriteBatch, selectedDot,
                        GameManager.screenWidth / 2.0f + (deselectedDot.getWidth() + 15) * i + shift - selectedDot.getWidth() / 2.0f + getOffsetX(),
                        GameManager.screenHeight * 0.435f + GameManager.screenOffsetY);
            } else {
                Bitmap.drawBitmap(spriteBatch, deselectedDot,
                        GameManager.screenWidth / 2.0f + (deselectedDot.getWidth() + 15) * i + shift - deselectedDot.getWidth() / 2.0f + getOffsetX(),
                        GameManager.screenHeight * 0.435f + GameManager.screenOffsetY);
            }
        }
        // Drawn after the grid, stats and dots so the panel and its dim layer cover them.
        if (infoPanel != null) {
            infoPanel.draw(spriteBatch);
        }

        collision.paint(spriteBatch, Point.ZERO);
        if(Debug.debugMode) {
            // In debug mode, red lines mark the scroll inset line and the bottom bound.
            Bitmap.drawLine(spriteBatch, 0, getScrollMax() - 50, GameManager.screenWidth, getScrollMax() - 50, 5, 255, 0, 0, 255);
            Bitmap.drawLine(spriteBatch, 0, getBottomBound(), GameManager.screenWidth, getBottomBound(), 5, 255, 0, 0, 255);
        }
    }

    @Override
    public void drawOverlays(PolygonSpriteBatch spriteBatch) {
        // An open overlay is painted over the view; nothing else is drawn here.
        if (activeScreen != null) {
            activeScreen.paint(spriteBatch);
            return;
        }
    }

    @Override
    public void onAppPause() {
    }

    @Override
    public void onKeyUp(int keyCode, int unicode) {
    }

    @Override
    public void onPointerDragged(int pointer, int x, int y) {
        // While the tutorial points at a target, dragging is ignored so the grid cannot scroll
        // away from it.
        if (TutorialManager.getInstance().hasFocusTarget()) return;

        // Drags count only while the tab is active; an overlay takes them first, an open info
        // panel blocks scrolling, and only the pointer that began the drag moves the grid.
        if (isActive) {
            if (activeScreen != null) {
                activeScreen.pointerDragged(pointer, x, y);
                return;
            }
            if (infoPanel != null) return;
            if (pointer == touchPointer) dragScroll(x, y);
        }
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {

        // Set before any early return so the matching onPointerUp is accepted even when an overlay
        // or the tutorial handles the press.
        isTouching = true;
        if (activeScreen != null) {
            activeScreen.pointerPressed(pointer, x, y);
            return;
        }

        if (TutorialManager.getInstance().hasFocusTarget()) return;
        if (infoPanel != null) return;

        // Shows the pressed frame on an arrow under the finger; onPointerUp resets both frames.
        if (leftArrow.containsPoint(x, y)) {
            leftArrow.frameIndex = 1;
        }
        if (rightArrow.containsPoint(x, y)) {
            rightArrow.frameIndex = 1;
        }

        // Presses on the "boundingbox" area are swallowed: no drag starts and the buy box is not
        // checked.
        if (collision.getCollidedBox(x, y).equals("boundingbox")) return;

        // The arrow hit boxes press their arrow and return, so a press there never starts a drag.
        if (collision.getCollidedBox(x, y).equals("rightBox")) {
            rightArrow.frameIndex = 1;
            return;
        } else if (collision.getCollidedBox(x, y).equals("leftBox")) {
            leftArrow.frameIndex = 1;
            return;
        }

        // Only the first free pointer starts a drag; dragStartX stores its y because scrolling is
        // vertical.
        if (touchPointer == -999) {
            touchPointer = pointer;
            dragStartX = y;
            dragDistance = 0;
        }

        // Plays the pressed animation once on the buy box unless it is already playing; the
        // condition reduces to "not both bought and equipped". onAnimationComplete then buys or
        // equips the skin.
        if (collision.getCollidedBox(x, y).equals("buyBox")) {
            if (skeleton.currentAnimation != pressedAnimId && currentSkin != null) {
                if (!currentSkin.isPurchased() || (currentSkin.isPurchased() && !currentSkin.isEquipped())) {
                    Game.playCoinSound();
                    skeleton.setAnimationLoops(pressedAnimId, 1);
                }
            }
        }
    }

    @Override
    public void onKeyIgnored(int keyCode, int unicode) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
        // A release with no recorded press is ignored, and isTouching is cleared so a second
        // release is ignored too.
        if (!isTouching) return;
        isTouching = false;
        if (activeScreen != null) {
            activeScreen.pointerReleased(pointer, x, y);
            return;
        }

        // During the tutorial only the chosen ability reacts, and not while tabs are sliding. An
        // open panel gets the touch first; otherwise a tap on the chosen button opens its panel
        // and moves the tutorial pointer to the button's info bone. Every tutorial path returns,
        // so arrows and other buttons do nothing.
        if (TutorialManager.getInstance().hasFocusTarget()) {
            if (selectedAbilityIndex > -1 && !tabbedView.tabController.isTransitioning()) {
                if (infoPanel != null) {
                    infoPanel.onTouch(x, y, this);
                    // The ability given by the panel's buy button ends this tab's step: the panel
                    // closes and the tutorial points at the home tab, whose tap ends it.
                    if (abilityButtons.get(selectedAbilityIndex).abilityInfo.isPurchased()) {
                        tabbedView.showHomeTutorial();
                        infoPanel.hide();
                    }
                    return;
                }
                AbilityButton aButton = abilityButtons.get(selectedAbilityIndex);
                if (aButton.isPointInBounds(x, y)) {
                    TutorialManager.getInstance().showTutorial(aButton.infoBone, TutorialManager.downAnimId);

                    AbilityInfo ai = abilityButtons.get(selectedAbilityIndex).abilityInfo;

                    // Anchors the panel half a button below the button's centre: world Y 600 with
                    // collision height 200 gives 500.
                    float infoY = abilityButtons.get(selectedAbilityIndex).position.getWorldY() - abilityButtons.get(selectedAbilityIndex).collision.getHeight() / 2.0f;
                    ai.markSeen();

                    infoPanel = InfoPanel.show(infoY, abilityButtons.get(selectedAbilityIndex));
                    infoPanel.playPanelAnim(selectedAbilityIndex);
                }
            }
            return;
        }

        // Releasing the drag pointer ends scrolling; if it moved more than 10 in total the release
        // is a scroll, not a tap. A release by any other pointer falls through as a tap.
        if (pointer == touchPointer) {
            isScrolling = false;
            touchPointer = -999;

            if (dragDistance > 10) {
                return;
            }
        }

        // Left moves the selection down with wrap, from 0 to the last index. onSelected runs only
        // when the index changes, so a single-skin list never triggers it. Shifting every slot by
        // +1 brings the new skin to slot 0: moving from index 2 to 1 turns skin 1's slot -1 into
        // 0.
        if (leftArrow.containsPoint(x, y) || collision.getCollidedBox(x, y).equals("leftBox")) {
            Game.playBackSound();

            int prevIndex = currentSkinIndex;

            if (currentSkinIndex == 0) {
                currentSkinIndex = skins.size() - 1;
            } else {
                currentSkinIndex = (int) Utility.clamp(0, skins.size() - 1, --currentSkinIndex);
            }
            currentSkin = skins.get(currentSkinIndex);
            if (prevIndex != currentSkinIndex) {
                currentSkin.onSelected();
            }
            shiftSkinOffsets(1);
        }
        // Right mirrors the left arrow: the last index wraps to 0 and every slot shifts by -1 so
        // the newly selected skin sits in slot 0.
        if (rightArrow.containsPoint(x, y) || collision.getCollidedBox(x, y).equals("rightBox")) {
            Game.playBackSound();

            int prevIndex = currentSkinIndex;
            if (currentSkinIndex == skins.size() - 1) {
                currentSkinIndex = 0;
            } else {
                currentSkinIndex = (int) Utility.clamp(0, skins.size() - 1, ++currentSkinIndex);
            }
            currentSkin = skins.get(currentSkinIndex);
            if (prevIndex != currentSkinIndex) {
                currentSkin.onSelected();
            }
            shiftSkinOffsets(-1);
        }
        rightArrow.frameIndex = 0;
        leftArrow.frameIndex = 0;

        // Any tap release stops leftover scroll momentum.
        scrollVelocity = 0;
        // With a panel open the touch goes only to it; a false result starts the exit animation,
        // and the panel stays until update sees the exit finish. Returning here keeps buttons
        // under the panel from reacting.
        if (infoPanel != null) {
            if (!infoPanel.onTouch(x, y, this)) {
                infoPanel.hide();
            }
            return;
        }

        // Taps on the frame, arrow and buy boxes end here; the buy box was already handled by the
        // press and the animation callback.
        if (collision.getCollidedBox(x, y).equals("boundingbox")) return;
        if (collision.getCollidedBox(x, y).equals("rightBox")) return;
        if (collision.getCollidedBox(x, y).equals("leftBox")) return;

        if (collision.getCollidedBox(x, y).equals("buyBox")) {
            return;
        }

        // Opens the panel for a tapped button whether it is locked or not; the panel shows the
        // description or the unlock requirement, and the log records which. The infoPanel null
        // check stops a second hit in the same pass from reopening it.
        for (int i = 0; i < abilityButtons.size(); i++) {
            if (abilityButtons.get(i).isPointInBounds(x, y) && infoPanel == null) {
                AbilityInfo ai = abilityButtons.get(i).abilityInfo;

                float infoY = abilityButtons.get(i).position.getWorldY() - abilityButtons.get(i).collision.getHeight() / 2.0f;

                if (abilityButtons.get(i).isUnlocked()) {
                    ai.markSeen();

                    infoPanel = InfoPanel.show(infoY, abilityButtons.get(i));
                    infoPanel.playPanelAnim(i);

                    logUpgradeClicked(abilityButtons.get(i).abilityInfo.id, false);
                } else {
                    infoPanel = InfoPanel.show(infoY, abilityButtons.get(i));
                    infoPanel.playPanelAnim(i);

                    logUpgradeClicked(abilityButtons.get(i).abilityInfo.id, true);
                }
            }
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pushScreen(Screen screen) {
        // Deinitializes the outgoing overlay and initializes the new one; pushing null closes the
        // overlay and leaves it in previousScreen.
        previousScreen = activeScreen;
        if (previousScreen != null) {
            previousScreen.deinitialize();
        }
        activeScreen = screen;
        if (activeScreen != null) {
            activeScreen.initialize();
        }
    }

    @Override
    public void update() {
        // Layout runs first so bone positions are current before the arrows follow their bones,
        // the scroll is applied and the buttons read their new positions.
        updateLayout();
        leftArrow.setPosition(leftBone.getWorldX(), leftBone.getWorldY());
        rightArrow.setPosition(rightBone.getWorldX(), rightBone.getWorldY());
        clampScroll();
        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).updatePosition();
            abilityButtons.get(i).updateState();
        }

        // Every skin gets preUpdate, but only the selected one and two neighbours on each side get
        // a full update, matching what paint draws.
        for (int i = 0; i < skins.count(); i++) {
            skins.get(i).preUpdate();
        }

        // currentSkin is refreshed from the index every frame, which also sets it on the first
        // update after construction.
        currentSkin = skins.get(currentSkinIndex);
        currentSkin.update();
        skins.get(previousIndex(currentSkinIndex)).update();
        skins.get(nextIndex(currentSkinIndex)).update();
        skins.get(previousIndex(previousIndex(currentSkinIndex))).update();
        skins.get(nextIndex(nextIndex(currentSkinIndex))).update();

        // Picks the badge: "equipped" for the skin in use, "equip" for a bought but unused one,
        // "buy" otherwise.
        if (currentSkin.isPurchased()) {
            if (currentSkin.isEquipped()) {
                infoSlot.setAttachment(equippedAnim);
            } else {
                infoSlot.setAttachment(equipAnim);
            }
        } else {
            infoSlot.setAttachment(buyAnim);
        }


        highlightSkeleton.update();

        if (infoPanel != null) {
            // Once the exit animation has finished, the view drops its reference; otherwise the
            // panel's skeleton keeps animating.
            if (InfoPanel.isExiting(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.updatePanel();
            }
        }
        if (activeScreen != null) {
            activeScreen.update();
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String s) {
    }

    @Override
    public void onDialogResult(int arg0, int arg1, String[] arg2) {
    }

    @Override
    public void onAnimationStateEvent(int arg0, int arg1) {
    }

    @Override
    public void onTextInput(int arg0, String arg1) {
    }

    @Override
    public void onAnimationComplete(int animIndex) {
        // A bought skin is selected if not already equipped. An unbought skin is paid for when the
        // wallet holds enough of currency 1: 500 against a cost of 300 leaves 200 and unlocks it;
        // otherwise the shop opens for the skin's id. The skeleton then returns to looping idle.
        if (currentSkin.isPurchased()) {
            if (!currentSkin.isEquipped()) {
                PlayerProfile.setSelectedSkin(currentSkin.getId());
            }
        } else {
            if (PlayerWallet.getBalance(1) >= currentSkin.getCost()) {
                PlayerWallet.spend(currentSkin.getCost(), 1);
                SoundManager.playSound(222, 1, false);
                currentSkin.unlock();
            } else {
                showPurchaseScreen(currentSkin.getId());
            }
        }
        skeleton.setAnimationLoops(idleAnimId, -1);
    }

    @Override
    public void deallocate() {
        // Clears the shared panel and frees the shop; showPurchaseScreen must not run after this
        // because dynamicShop is null.
        InfoPanel.setInstance(null);
        if (dynamicShop != null) {
            dynamicShop.deallocate();
        }
        dynamicShop = null;
    }

    @Override
    public void onItemPurchased(String packId) {
        // Compares the bought pack id with the current skin's name, not its id; on a match the
        // skin is selected and unlocked, and Game.removeAds runs.
        if (packId.equals(currentSkin.getName())) {
            Game.removeAds();
            PlayerProfile.setSelectedSkin(currentSkin.getId());
            SoundManager.playSound(222, 1, false);
            currentSkin.unlock();
        }
    }

    public final void loadSkins() {
        // Rebuilds the static skin list from the config: each entry supplies name, a numeric cost
        // string and a skin id, and the id also picks the image folder. A non-numeric cost makes
        // Integer.parseInt throw.
        JsonValue playerSkinList = GameConfigManager.playerSkinsConfig;

        skins = new ArrayList<>();

        for (int i = 0; i < playerSkinList.size; i++) {
            JsonValue skinData = playerSkinList.get(i);
            String name = skinData.getString("name");
            int cost = Integer.parseInt(skinData.getString("cost"));
            String id = skinData.getString("skinID");
            String path = "Images/GUI/abilitiesView/playerSkins/" + id;

            PlayerSkin playerSkin = new PlayerSkin(this, id, name, cost, path, playerPlaneBone);
            skins.add(playerSkin);
        }
    }

    /**
     * The lowest point the last button may reach: 80% of the view height plus the screen offset,
     * so 800 for a 1000-high view with no offset.
     */
    public final float getScrollMin() {
        return (GameManager.getViewHeight() * 0.8f) + GameManager.screenOffsetY;
    }

    /**
     * Returns 0 when no skin matches, so an unknown saved id selects the first skin.
     */
    public final int findSkinIndex(String ID) {
        for (int i = 0; i < skins.count(); i++) {
            if (skins.get(i).getId().equals(ID))
                return i;
        }
        return 0;
    }

    /**
     * Wraps forward: with 4 skins, nextIndex(3) is 0.
     */
    public final int nextIndex(int index) {
        if (index == skins.count() - 1) return 0;
        else return index + 1;
    }

    /**
     * Wraps backward: with 4 skins, previousIndex(0) is 3.
     */
    public final int previousIndex(int index) {
        if (index == 0) return skins.count() - 1;
        else return index - 1;
    }

    /**
     * Blends the existing velocity with the finger's movement since the last event at a factor of
     * 0.5. A result above 100 still stays in scrollVelocity but adds nothing to dragDistance and
     * does not mark the view as scrolling.
     */
    public void dragScroll(int x, int y) {
        scrollVelocity = Utility.lerp(scrollVelocity, y - dragStartX, 0.5f);
        dragStartX = y;
        if (scrollVelocity > 100) {
            return;
        }
        dragDistance += Math.abs(scrollVelocity);
        isScrolling = true;
    }

    /**
     * Predicts each end button's world Y after the move and cuts the velocity so it stops exactly
     * at the limit: last button at 820 with velocity -50 and a minimum of 800 would reach 770, so
     * 30 is added and the velocity becomes -20. Requires at least one ability button.
     */
    public final void clampScroll() {
        Bone bLast = abilityButtons.get(abilityButtons.size() - 1).position;
        Bone bFirst = abilityButtons.get(0).position;

        if (scrollVelocity < 0 && bLast.getWorldY() + scrollVelocity < getScrollMin()) {
            float abs = Math.abs((bLast.getWorldY() + scrollVelocity) - getScrollMin());
            scrollVelocity += abs;
        } else if (scrollVelocity > 0 && bFirst.getWorldY() + scrollVelocity > getScrollMax()) {
            scrollVelocity -= Math.abs((bFirst.getWorldY() + scrollVelocity) - getScrollMax());
        }

        // The bone's Y moves opposite to the velocity, then scrollFriction decays the velocity for
        // the next frame.
        scrollBone.setY(scrollBone.getY() - scrollVelocity);
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollFriction);
    }

    /**
     * Adds the same amount to every skin's slot so the carousel keeps its order while the
     * selection moves.
     */
    public final void shiftSkinOffsets(int shiftVal) {
        for (int i = 0; i < skins.count(); i++) {
            skins.get(i).slotIndex += shiftVal;
        }
    }

    @Override
    public void onScreenActivated() {
        // Resets the grid to its starting position with no momentum each time the tab opens, and
        // recomputes the scroll limit from the current collision top.
        super.onScreenActivated();
        scrollBone.setY(scrollBoneStartX);
        skeleton.update();
        scrollVelocity = 0;
        scrollLimit = collision.getTop() + 140f;

        // Starts the ability tutorial only when it is due, the purchase tutorial has not been
        // shown and at least one ability is unlocked; the pointer goes to the first unlocked
        // button and TabbedViewBase is told the tutorial is showing.
        if (PlayerDataManager.shouldShowAbilityTutorial() && !TutorialManager.getInstance().getPurchaseTutShown() && AbilityManager.getUnlockedCount() > 0) {
            selectedAbilityIndex = -1;
            for (int i = 0; i < abilityButtons.size(); i++) {
                if (abilityButtons.get(i).isUnlocked()) {
                    selectedAbilityIndex = i;
                    break;
                }
            }
            if (selectedAbilityIndex > -1) {
                TutorialManager.getInstance().showTutorial(abilityButtons.get(selectedAbilityIndex).position, TutorialManager.downAnimId);
                TabbedViewBase.onTutorialShown();
            }
        }
        isActive = true;
        logProfileClicked();
    }

    /**
     * Shows the "glow" attachment only while the current skin is equipped, then re-anchors the
     * skeleton to the view's horizontal offset each frame so it slides with the tabs. The Y uses
     * the collision height from the previous update.
     */
    public final void updateLayout() {
        if (currentSkin != null) {
            if (currentSkin.isEquipped()) {
                collision.skeleton.setAttachment("glow", "glow");
            } else collision.skeleton.setAttachment("glow", null);
        }

        skeleton.skeleton.setX(getOffsetX() + GameManager.screenWidth * 0.5f);
        skeleton.skeleton.setY(collision.getHeight() + GameManager.screenOffsetY);
        skeleton.update();

        collision.update();
    }

    /**
     * Drops the panel without its exit animation, stops scrolling and resets every skin; the
     * shared InfoPanel.instance itself is kept.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        scrollVelocity = 0;
        if (infoPanel != null) {
            infoPanel = null;
        }
        isActive = false;
        for (int i = 0; i < skins.size(); i++) {
            skins.get(i).reset();
        }
    }

    @Override
    public void onKeyDown(int keyCode, int unicode) {
    }

    /**
     * One shared panel, held in instance, is reconfigured by show for each tapped ability. Its
     * lifecycle is open, which plays the enter animation, then looping idle, then hide playing the
     * exit animation, after which isExiting is true and the view lets go of it.
     */
    public static class InfoPanel implements AnimationEventListener, PendingItemListener {
        public static InfoPanel instance;
        public TabbedViewBase tabbedView;
        public AbilityButton selectedButton;
        public boolean isExiting;
        public SpineSkeleton skeleton;

        public CollisionSpine collision;

        public final int enterAnimId = PlatformService.stringToId("infoEnter");
        public final int exitAnimId = PlatformService.stringToId("infoExit");
        public final int idleAnimId = PlatformService.stringToId("infoIdle");

        public Bone infoBone;
        public Slot panelSlot;
        public Attachment leftPanelAnim;
        public Attachment rightPanelAnim;
        public Attachment middlePanelAnim;
        public TextBox descriptionBox;
        public String abilityName;
        public Bone xpBone;
        public final GUIObject closeButton;

        public boolean unlocked;

        /**
         * Returns the instance it stores so callers can assign and use it in one expression.
         */
        public static InfoPanel setInstance(InfoPanel instance) {
            InfoPanel.instance = instance;
            return instance;
        }

        public InfoPanel() {
            // Loads the panel's images before its skeleton resources are used.
            BitmapCacher.loadInfoPanel();
            skeleton = new SpineSkeleton(this, BitmapCacher.infoPanelSkeletonResources);
            collision = new CollisionSpine(skeleton.skeleton);

            infoBone = skeleton.skeleton.findBone("info");
            panelSlot = skeleton.skeleton.findSlot("panel");
            leftPanelAnim = skeleton.skeleton.getAttachment("panel", "leftPanel");
            rightPanelAnim = skeleton.skeleton.getAttachment("panel", "rightPanel");
            middlePanelAnim = skeleton.skeleton.getAttachment("panel", "middlePanel");
            xpBone = skeleton.skeleton.findBone("xp");

            // Drawn at the selected button's info bone with either the cost or "EQUIP"; onTouch
            // performs the purchase or equip when it is hit.
            closeButton = GUIObject.createAnimationUnscaled(0, 0, 0, new Bitmap[]{
                    BitmapCacher.infoButton, BitmapCacher.infoButtonPressed
            });
        }

        public static boolean isExiting(InfoPanel infoPanel) {
            return infoPanel.isExiting;
        }

        /**
         * Replaces any existing instance with a new one bound to the tabbed view.
         */
        public static void initialize(TabbedViewBase tabbedView) {
            instance = new InfoPanel();
            instance.tabbedView = tabbedView;
        }

        /**
         * Reuses the shared instance, creating one if needed, restarts its enter animation and
         * fills it from the button: unlocked abilities show their description, locked ones show
         * "Unlocks at " while draw adds the required XP. The panel is centred on the screen width,
         * not the view offset.
         */
        public static InfoPanel show(float yOffset, AbilityButton button) {
            if (instance == null) {
                instance = new InfoPanel();
            }
            instance.open();

            instance.setSelectedButton(button);
            instance.unlocked = instance.selectedButton.abilityInfo.isUnlocked();
            instance.abilityName = instance.selectedButton.abilityInfo.name;
            if (instance.unlocked) {
                instance.descriptionBox = new TextBox(Game.whiteFont, 450, instance.selectedButton.abilityInfo.description, 1, 1,
                        0.8f, 8);
            } else {
                instance.descriptionBox = new TextBox(Game.whiteFont, 450, "Unlocks at ", 1, 1, 0.8f, 8);
            }

            instance.skeleton.skeleton.setPosition(GameManager.screenWidth / 2.0f, yOffset);
            return instance;
        }

        @Override
        public void onAnimationStateEvent(int arg0, int arg1) {
        }

        @Override
        public void onAnimationComplete(int animIndex) {
            // The enter animation hands over to looping idle; the exit animation sets the flag the
            // view polls in update.
            if (animIndex == enterAnimId) {
                skeleton.setAnimation(idleAnimId, true);
            } else if (animIndex == exitAnimId) {
                isExiting = true;
            }
        }

        // Returns true when the panel should stay open; false closes it.
        public boolean onTouch(float x, float y, ViewAbilities a) {
            // Taps inside "closeBox" keep the panel open; every other path returns false, so any
            // other tap closes it, including one that opened the coin shop.
            if (collision.getCollidedBox(x, y).equals("closeBox")) return true;
            // Only unlocked abilities react to the button. Bought ones are equipped if needed;
            // during the tutorial the ability is granted and equipped without payment; otherwise a
            // balance of at least the cost buys, logs and equips it, and a shortfall such as 120
            // against 150 opens the coin shop.
            if (unlocked && closeButton.containsPoint((int) x, (int) y)) {
                Game.playCoinSound();
                if (selectedButton.abilityInfo.isPurchased()) {
                    if (!selectedButton.abilityInfo.isEquipped()) {
                        tabbedView.equipAbility(selectedButton.abilityInfo);
                    }
                    return false;
                }
                if (TutorialManager.getInstance().hasFocusTarget()) {
                    selectedButton.abilityInfo.purchase();
                    tabbedView.equipAbility(selectedButton.abilityInfo);
                    return false;
                }

                if (PlayerWallet.getBalance(1) >= selectedButton.abilityInfo.getCost()) {
                    // The final argument is false for wallet purchases here and true for shop
                    // purchases in onItemPurchased.
                    ScoreManager.recordPurchase("PlayerProfile", selectedButton.abilityInfo.id, selectedButton.abilityInfo.getCost(), LevelInfo.getUnlockedLevelIndex() + "", false);
                    PlayerWallet.spend(selectedButton.abilityInfo.getCost(), 1);
                    SoundManager.playSound(222, 1, false);
                    selectedButton.abilityInfo.purchase();
                    logUpgradePurchased(selectedButton.abilityInfo.id);
                    tabbedView.equipAbility(selectedButton.abilityInfo);
                } else {
                    a.showPurchaseScreen(selectedButton.abilityInfo.id);
                }
            }
            return false;
        }

        @Override
        public void onAnimationEvent(int arg0, float arg1, String arg2) {
        }

        /**
         * Only starts the exit animation; the panel stays drawn until onAnimationComplete sets
         * isExiting and the view drops it.
         */
        public void hide() {
            skeleton.setAnimation(exitAnimId, false);
        }

        @Override
        public void onItemPurchased(String packId) {
            // Acts only when the bought pack id equals the selected ability's id, then records,
            // purchases, logs and equips it like a wallet purchase.
            if (selectedButton != null && packId.equals(selectedButton.abilityInfo.id)) {
                ScoreManager.recordPurchase("PlayerProfile", selectedButton.abilityInfo.id, selectedButton.abilityInfo.getCost(), LevelInfo.getUnlockedLevelIndex() + "", true);
                SoundManager.playSound(222, 1, false);
                selectedButton.abilityInfo.purchase();
                logUpgradePurchased(selectedButton.abilityInfo.id);
                tabbedView.equipAbility(selectedButton.abilityInfo);
            }
        }

        public final void open() {
            // Clears the exit flag before the enter animation so a reused panel is not dropped by
            // the view on the next update.
            isExiting = false;
            skeleton.setAnimation(enterAnimId, false);
        }

        public final void logUpgradePurchased(String upgradeName) {
            try {
                DictionaryKeyValue keyValue = new DictionaryKeyValue();
                keyValue.put("upgradeName", upgradeName);
                AnalyticsManager.logEvent("upgradePurchased", keyValue, false);
                DebugScreenDisplay.addMessage("upgradePurchased|" + upgradeName, 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void draw(PolygonSpriteBatch spriteBatch) {
            // Dims the screen with black at alpha 100 of 255, over a rectangle 20% larger than the
            // screen on each side.
            Bitmap.drawPixelRect(spriteBatch, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
            // Repaints the selected button above the dim layer. The buy button shows the cost
            // while unbought, "EQUIP" while bought but unused, and nothing once equipped.
            if (unlocked) {
                selectedButton.paint(spriteBatch);
                if (!selectedButton.abilityInfo.isPurchased()) {
                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(spriteBatch);
                    Game.smallWhiteFont.drawCentered(spriteBatch, "`" + selectedButton.abilityInfo.getCost(), closeButton.getCenterX(), closeButton.getCenterY(), 0.73f);
                } else if (!selectedButton.abilityInfo.isEquipped()) {
                    closeButton.setPosition(selectedButton.infoBone.getWorldX(), selectedButton.infoBone.getWorldY());
                    closeButton.render(spriteBatch);
                    Game.smallWhiteFont.drawCentered(spriteBatch, "EQUIP", closeButton.getCenterX(), closeButton.getCenterY(), 0.73f);
                }
            }
            SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeleton);
            // Locked abilities show the XP they need at the panel's xp bone, completing the
            // "Unlocks at " text.
            if (!unlocked) {
                Game.whiteFont.drawCentered(spriteBatch, "" + selectedButton.abilityInfo.getRequiredXp(), xpBone.getWorldX(), xpBone.getWorldY(), xpBone.getScaleX() * 0.8f);
            }

            // The description follows the info bone's scale so it resizes with the panel
            // animation.
            descriptionBox.setScale(infoBone.getScaleX());
            descriptionBox.draw(spriteBatch, infoBone.getWorldX(), infoBone.getWorldY(), 1, 255, 255, 255, 255);
        }

        // Picks the panel variant from the button's column in the grid.
        public void playPanelAnim(int index) {
            if ((index % 3) == 0) {
                panelSlot.setAttachment(leftPanelAnim);
            } else if ((Math.abs((index - 4)) % 3) == 0) {
                panelSlot.setAttachment(middlePanelAnim);
            } else {
                panelSlot.setAttachment(rightPanelAnim);
            }
        }

        public final void setSelectedButton(AbilityButton button) {
            selectedButton = button;
        }

        /**
         * The "xp" attachment is hidden for unlocked abilities and shown for locked ones, where
         * draw writes the required XP over it.
         */
        public void updatePanel() {
            skeleton.update();
            collision.update();
            if (unlocked) {
                skeleton.skeleton.setAttachment("xp", null);
            } else {
                skeleton.skeleton.setAttachment("xp", "xp");
            }
        }
    }

}
