/*
 * Keeps one balance per currency type, indexed by GEMS and COINS and stored under "wallet." plus
 * the index. Every change saves every balance, and addToWallet and getCurrency simply pass through
 * to addCurrency and getBalance.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.Storage;

/**
 * The player's currencies by type (1 coins, 0 gems), kept in Storage.
 */
public class PlayerWallet {
    public static final int GEMS = 0;
    public static final int COINS = 1;

    /**
     * A type outside 0 and 1 throws ArrayIndexOutOfBoundsException in every method.
     */
    public static int[] balances = new int[2];

    public static void load() {
        for (int i = 0; i < balances.length; i++) {
            balances[i] = Integer.parseInt(Storage.get("wallet." + i, "0"));
        }
    }

    public static void save() {
        for (int i = 0; i < balances.length; i++) {
            Storage.save("wallet." + i, "" + balances[i]);
        }
    }

    public static int getBalance(int type) {
        return balances[type];
    }

    public static int getCurrency(int type) {
        return getBalance(type);
    }

    public static void addCurrency(int amount, int type) {
        // Not checked, so a negative amount lowers the balance.
        balances[type] += amount;
        save();
    }

    public static void addToWallet(int amount, int type) {
        addCurrency(amount, type);
    }

    /**
     * Takes the amount if the balance covers it; false leaves the wallet as it was.
     */
    public static boolean spend(int amount, int type) {
        // With a balance of 40, spending 50 returns false and spending 40 leaves 0.
        if (balances[type] < amount) {
            return false;
        }
        balances[type] -= amount;
        save();
        return true;
    }
}
