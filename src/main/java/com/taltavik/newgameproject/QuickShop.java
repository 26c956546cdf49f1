/*
 * Builds a shop panel from a Spine skeleton, adds a CollisionSpine on the same skeleton, and
 * registers seven items in itemsByName under short keys. Each item works out its price label,
 * owned count, price mode and use count once, in its constructor, from the current game mode. When
 * a rewarded ad pays out, every item whose itemName equals the static selectedItem gets its use
 * count incremented, so selectedItem must be set before the ad is shown. Completing any animation
 * other than the shop, shop-in or shop-press ones plays the shop-in animation.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class QuickShop implements AnimationEventListener, AdEventListener {
    public static final int shopInAnimationId;
    public static final int shopPressAnimationId;
    public static final int shopAnimationId;
    public static GameFont font;
    /**
     * Matched against itemName, not the map key, and must be non-null when useSelectedItem runs,
     * since equals is called on it. In mode 1001 or modes using in-game items, itemName carries
     * the "InGame" suffix, so the value must include it too.
     */
    public static String selectedItem;

    /**
     * Keyed by each item's short key (for example "mgDrone"), while purchases are matched by
     * itemName (for example "machineGunDrone").
     */
    public DictionaryKeyValue<String, ItemsBonePositionPrice> itemsByName = new DictionaryKeyValue<>();

    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    static {
        PlatformService.getId("_adrenaline_press");
        PlatformService.getId("_airstrike_press");
        PlatformService.getId("_bullets_press");
        PlatformService.getId("_life_Press");
        shopAnimationId = PlatformService.getId("shop");
        shopInAnimationId = PlatformService.getId("_shop_in");
        shopPressAnimationId = PlatformService.getId("_shop_press");
        PlatformService.getId("_MGDrone_press");
        PlatformService.getId("_chaserDrone_press");
        PlatformService.getId("_heavyDrone_press");
    }

    public QuickShop() {
        BitmapCacher.loadQuickShop();

        // The skeleton must exist before addItems, because each item's constructor looks up bones
        // on it.
        this.skeleton = new SpineSkeleton(this, BitmapCacher.quickShopResources);
        this.collision = new CollisionSpine(skeleton.skeleton);

        skeleton.skeleton.findBone("cash");
        skeleton.skeleton.findBone("gold");


        addItems();

        skeleton.setAnimation(shopAnimationId, false);

        skeleton.update();
        skeleton.update();
        skeleton.update();

        // Updated after the skeleton so the collision reads the bones as posed by the shop
        // animation.
        collision.update();


        skeleton.skeleton.setPosition(0.95f * GameManager.screenWidth, GameManager.screenHeight * 0.5f);
        // This later call wins, so the skeleton ends at the centre of the screen.
        skeleton.skeleton.setPosition(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.5f);


    }

    public static void preload() {


    }

    public final void playShopIn() {
        ViewGameplay.setPopup(null);

        skeleton.setAnimation(shopInAnimationId
                , false);
        if (Game.reopenPopup) {
            ViewGameplay.setPopup(null);
        }

    }

    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
        }
        if (collision != null) {
            collision.deallocate();
        }
    }


    @Override
    public void onAnimationComplete(int AnimationComplete) {
        // The three shop animations end silently; completing any other animation falls through to
        // playShopIn.
        if (AnimationComplete == shopPressAnimationId) {

        } else if (AnimationComplete == shopInAnimationId) {

        } else if (AnimationComplete == shopAnimationId) {

        } else {
            playShopIn();
        }
    }


    @Override
    public void onAnimationEvent(int animID, float trackTime, String eventName) {

    }

    @Override
    public void onAnimationLoop(int animID, int trackIndex) {

    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdClosed() {

    }

    public final void addItems() {

        // Arguments are key, skill bone, price bone, item name, price, a killable flag, bullet
        // bone and the maximum use count. Bullets and life pass -999 as price and 0 or 2 as
        // maximum, with life at 0.
        ItemsBonePositionPrice adrenalineSkill = new ItemsBonePositionPrice("adrenaline", "adrenaline", "bone5", "adrenaline", StoreConstants.Gadgets.Adrenaline.price, true, "bone6", 2);
        itemsByName.put(adrenalineSkill.key, adrenalineSkill);

        ItemsBonePositionPrice airstrikeSkill = new ItemsBonePositionPrice("airstrike", "airstrike", "bone4", "airstrike", StoreConstants.Gadgets.AirStrike.price, true, "bone9", 2);
        itemsByName.put(airstrikeSkill.key, airstrikeSkill);

        ItemsBonePositionPrice bulletDumpSkill = new ItemsBonePositionPrice("bullets", "bullets", "bone3", StoreConstants.Gadgets.bulletsKey, -999, false, "bone10", 2);
        itemsByName.put(bulletDumpSkill.key, bulletDumpSkill);

        ItemsBonePositionPrice lifeSkill = new ItemsBonePositionPrice("life", "life", "bone2", StoreConstants.Gadgets.lifeKey, -999, false, "bone15", 0);

        ItemsBonePositionPrice attackDroneSkill = new ItemsBonePositionPrice("mgDrone", "MGDrone", "bone12", "machineGunDrone", StoreConstants.Gadgets.MachineGunDrone.price, true, "bone13", 2);
        ItemsBonePositionPrice supportDroneSkill = new ItemsBonePositionPrice("chaserdrone", "chaserDrone", "bone7", "chaserDrones", StoreConstants.Gadgets.ChaserDrone.price, true, "bone11", 2);
        ItemsBonePositionPrice metorSkill;
        metorSkill = new ItemsBonePositionPrice("energydrone", "heavyDrone", "bone8", "heavyDrone", StoreConstants.Gadgets.HeavyDrone.price, true, "bone14", 2);
        itemsByName.put(lifeSkill.key, lifeSkill);

        itemsByName.put(attackDroneSkill.key, attackDroneSkill);
        itemsByName.put(supportDroneSkill.key, supportDroneSkill);
        itemsByName.put(metorSkill.key, metorSkill);
    }

    @Override
    public void onAdRewarded() {
        useSelectedItem();
    }

    /**
     * Checks every item rather than stopping at the first match, so each item sharing the selected
     * itemName is incremented.
     */
    public void useSelectedItem() {
        Iterator<String> iter = itemsByName.keys();
        while (iter.hasNext()) {

            ItemsBonePositionPrice item = itemsByName.get(iter.next());
            if (selectedItem.equals(item.itemName)) {
                ItemsBonePositionPrice.incrementUses(item);
            }
        }
    }

    /**
     * A non-static inner class, because its constructor reads the enclosing shop's skeleton.
     */
    public class ItemsBonePositionPrice {
        public String itemName;
        public String key;
        public String priceText;
        public int priceMode = 0;
        public String baseName;
        public int ownedCount;
        public int useCount;


        public ItemsBonePositionPrice(String key, String skillBoneName, String pricebone, String itemName, int price, boolean isKillable, String bulletBoneName, int Max) {
            this.key = key;
            skeleton.skeleton.findBone(skillBoneName);
            skeleton.skeleton.findBone(pricebone);
            skeleton.skeleton.findBone(bulletBoneName);
            this.itemName = itemName;
            this.baseName = itemName;
            // In mode 1001 or when the mode uses in-game items, itemName gets the "InGame" suffix
            // while baseName keeps the plain name for inventory lookups.
            if (LevelInfo.gameMode.modeId == 1001 || LevelInfo.gameMode.usesInGameItems) {
                this.itemName += "InGame";
            }
            // Runs while priceMode still holds its initial 0 and ownedCount is still 0, so the
            // label reflects those values; calling it again later picks up the settled mode and
            // count.
            refreshPriceLabel();

            refreshOwned();
            // Later checks override earlier ones. Mode 1001 or in-game items starts at 0,
            // otherwise 1. Adrenaline and bullets force 1. The chaser and heavy drones force 0
            // only while itemName has no suffix, since == compares references and the suffixed
            // string is a new object. A demo build forces 1 last of all.
            if (1001 == LevelInfo.gameMode.modeId || LevelInfo.gameMode.usesInGameItems) {
                this.priceMode = 0;

            } else {
                this.priceMode = 1;

            }
            if (baseName.equals("adrenaline") || baseName.equals(StoreConstants.Gadgets.bulletsKey)) {
                this.priceMode = 1;

            }
            if (this.itemName == "chaserDrones" || this.itemName == "heavyDrone") {
                this.priceMode = 0;

            }
            if (Game.isDemoBuild) {
                this.priceMode = 1;
            }
            // In those same modes the use count starts at the item's maximum.
            if (1001 == LevelInfo.gameMode.modeId || LevelInfo.gameMode.usesInGameItems) {
                this.useCount = Max;
            }


        }


        /**
         * Returns the count before the increment; for example, 2 returns 2 and leaves 3.
         */
        public static int incrementUses(ItemsBonePositionPrice x) {
            return x.useCount++;
        }

        public final void refreshOwned() {
            // Uses baseName, so the inventory lookup ignores the "InGame" suffix.
            ownedCount = PlayerInventory.getCount(baseName, ViewGameplay.playerManager.getPlayer());
        }

        public final void refreshPriceLabel() {
            // The price is truncated to an int and parsed back for validation. Any owned copy
            // replaces the label with "Free".
            priceText = "" + (int) InformationCenter.getPrice(itemName, 100, priceMode);
            Utility.validateNumber(Integer.parseInt(priceText));

            if (ownedCount > 0) {
                priceText = "Free";
            }
        }

    }
}
