/*
 * Pairs fixed table data from the constructor with three saved fields: count, equipped and seen.
 * These load from Storage under "ability.<id>." keys and are written back together by save, which
 * every mutator calls. active and activated are per-level flags that are never saved and are
 * cleared by reset. isUnlocked compares requiredXp with the player level from PlayerDataManager,
 * and isNew means unlocked and not yet marked seen.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.platform.Storage;

/**
 * One ability: bought with coins once the player's level reaches requiredXp, equipped into a slot
 * of the tabbed view, used up when a level starts with it, and active for that level.
 */
public class AbilityInfo {
    public String id;
    /**
     * The ability's key: HUD icon file, and what AbilityManager.isAbilityActive looks for.
     */
    public String name;
    public String title;
    public String description;
    public int cost;
    /**
     * Compared with the player level, not with an XP total.
     */
    public int requiredXp;

    /**
     * The number of uses bought and not yet consumed; isPurchased means count > 0.
     */
    public int count;
    public boolean equipped;
    public boolean seen;
    /**
     * Active for the level being played.
     */
    public boolean active;
    /**
     * The HUD shows the ability in a slot.
     */
    public boolean activated;

    public AbilityInfo(String id, String name, String title, String description, int cost, int requiredXp) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.cost = cost;
        this.requiredXp = requiredXp;
        // Missing keys default to 0 and false. A saved count that is not a number makes parseInt
        // throw here.
        count = Integer.parseInt(Storage.get("ability." + id + ".count", "0"));
        equipped = Boolean.parseBoolean(Storage.get("ability." + id + ".equipped", "false"));
        seen = Boolean.parseBoolean(Storage.get("ability." + id + ".seen", "false"));
    }

    public final void save() {
        // All three values are written every time, so any single change rewrites them all.
        Storage.save("ability." + id + ".count", "" + count);
        Storage.save("ability." + id + ".equipped", "" + equipped);
        Storage.save("ability." + id + ".seen", "" + seen);
    }

    public int getCost() {
        return cost;
    }

    /**
     * The player level that unlocks the ability.
     */
    public int getRequiredXp() {
        return requiredXp;
    }

    public boolean isUnlocked() {
        // For example, requiredXp 3 unlocks at level 3 and above.
        return PlayerDataManager.getLevel() >= requiredXp;
    }

    public boolean isNew() {
        return isUnlocked() && !seen;
    }

    public boolean isHighlighted() {
        return isNew();
    }

    public void markSeen() {
        seen = true;
        save();
    }

    public boolean isPurchased() {
        return count > 0;
    }

    public void purchase() {
        // Each purchase adds one use; AbilityManager.consumeAbility takes one away.
        count++;
        save();
    }

    public boolean isEquipped() {
        return equipped;
    }

    public boolean isSelected() {
        return isEquipped();
    }

    public void equip() {
        equipped = true;
        save();
    }

    public void unequip() {
        equipped = false;
        save();
    }

    /**
     * A level starts with it: the slot is emptied.
     */
    public void onUse() {
        // Only unequips; the count is reduced separately by AbilityManager.consumeAbility.
        unequip();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Ends the level's use.
     */
    public void reset() {
        // Only the per-level flags are cleared; count, equipped and seen are kept.
        active = false;
        activated = false;
    }
}
