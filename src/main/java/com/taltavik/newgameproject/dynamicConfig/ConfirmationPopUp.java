/*
 * Builds the popup text from a header chosen by isIAP plus the outputs, and shows it through
 * PlatformService as dialog DIALOG_ID with a single OK button.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Tells the player what a bought pack gave: one line per output item and amount.
 */
public class ConfirmationPopUp {
    public static final int DIALOG_ID = 10021;

    public static void show(DictionaryKeyValue outputs, boolean isIAP, String productActionId) {
        StringBuilder text = new StringBuilder(isIAP ? "Purchase complete." : "Rewards received.");
        if (outputs != null) {
            for (Object item : outputs.keys()) {
                // Each entry adds a line such as "coins x50"; a null outputs leaves only the
                // header.
                text.append('\n').append(item).append(" x").append(outputs.get(item));
            }
        }
        PlatformService.showMessage(DIALOG_ID, "Rewards", text.toString(), new String[]{"OK"});
    }
}
