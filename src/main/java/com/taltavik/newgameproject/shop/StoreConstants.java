/*
 * The Item objects are static and shared. initialize writes each gadget's price into them, so it
 * must run after the item definitions load, and until then every price stays 0.
 */
package com.taltavik.newgameproject.shop;

/**
 * The quick shop's gadgets: their item ids and prices (read from the item definitions by
 * initialize).
 */
public class StoreConstants {
    public static class Item {
        public String id;
        public int price;

        public Item(String id) {
            this.id = id;
        }
    }

    public static class Gadgets {
        /**
         * These two are plain key strings, not Items, so initialize never gives them a price.
         */
        public static String bulletsKey = "bullets";
        public static String lifeKey = "life";
        public static Item Adrenaline = new Item("adrenaline");
        public static Item AirStrike = new Item("airstrike");
        public static Item MachineGunDrone = new Item("machineGunDrone");
        public static Item ChaserDrone = new Item("chaserDrones");
        public static Item HeavyDrone = new Item("heavyDrone");
    }

    public static void initialize() {
        Item[] items = {Gadgets.Adrenaline, Gadgets.AirStrike, Gadgets.MachineGunDrone, Gadgets.ChaserDrone, Gadgets.HeavyDrone};
        for (Item item : items) {
            // Percent 100 keeps the definition's price. The cast truncates, so a price of 19.9
            // becomes 19, and a gadget with no definition gets 0.
            item.price = (int) InformationCenter.getPrice(item.id, 100, 0);
        }
    }
}
