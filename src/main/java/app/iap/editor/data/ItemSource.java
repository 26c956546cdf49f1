/*
 * Holds one static list of screen names, which is null until load fills it. The three getters
 * return that same array rather than a copy, so a change made through one is seen by all.
 */
package app.iap.editor.data;

/**
 * The game's screens, the spots where a pack can show: the spot editor's rows, the spot condition's
 * boxes and the runtime variable currentSpot.
 */
public class ItemSource {
    public static String[] spots;

    /**
     * The screens that MainFrame.screenIdOf gives fixed ids.
     */
    public static void load() {
        spots = new String[]{"menu", "level_select", "character_select", "level_loading", "level_pause", "level_complete", "level_over", "help", "credits", "shop"};
    }

    public static String[] getItems() {
        return spots;
    }

    public static String[] getNames() {
        return spots;
    }

    public static String[] getSpotNames() {
        return spots;
    }
}
